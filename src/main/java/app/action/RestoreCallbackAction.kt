package app.action

import app.boxing.RestoreState
import com.ixnelia.obmevo.business.boxing.widget.exchange.restore.RestoreListener2
import com.ixnelia.obmevo.business.boxing.widget.exchange.transfer.base.adapter.TransferCallback

/**
 * Runs [action] once the whole job is over: for the sender when the transfer ends (success or
 * failure), for the receiver when the transfer has ended and the restore has reached SUCCESS or
 * FAILURE as well.
 */
class RestoreCallbackAction(
    private val isSender: Boolean,
    private val action: () -> Unit
) : TransferCallback, RestoreListener2 {

    private var transferEnded = false
    private var restoreEnded = false
    private var done = false

    override fun onTransferSuccess() {
        transferEnded = true
        checkDone()
    }

    override fun onTransferFailure() {
        transferEnded = true
        checkDone()
    }

    override fun onStateChanged(from: RestoreState, to: RestoreState) {
        if (to == RestoreState.SUCCESS || to == RestoreState.FAILURE) {
            restoreEnded = true
            checkDone()
        }
    }

    private fun checkDone() {
        if (done || !transferEnded || !(isSender || restoreEnded)) {
            return
        }
        done = true
        action()
    }
}
