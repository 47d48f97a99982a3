package app.action

import app.boxing.RestoreState
import com.ixnelia.obmevo.business.boxing.widget.exchange.restore.RestoreListener2
import com.ixnelia.obmevo.business.boxing.widget.exchange.restore.RestoreSession
import com.ixnelia.obmevo.business.boxing.widget.exchange.transfer.base.adapter.TransferCallback
import com.ixnelia.obmevo.business.boxing.widget.exchange.transfer.base.adapter.TransferObserver
import logging.BaseLogger

/**
 * Hands the restore on by itself when the transfer breaks: on the receiver, an error code that
 * reaches the joiners tells the restore controller that processing is over, so whatever arrived
 * is restored without waiting for a tap. The sender has no controller and only logs. The
 * adapter's release (onTransferEnd) hands nothing on, as the controller is released with it.
 */
class AutoRestoreAction(
    private val isReceiver: Boolean,
    private val restoreController: RestoreSession?
) : BaseLogger("BX-BOXING-EX", "AutoRestoreAction"), TransferObserver, TransferCallback,
    RestoreListener2 {

    private var transferEnded = false

    override fun onErrorCode(code: Int) {
        logInfo("transfer error $code, receiver=$isReceiver")
        handOver()
    }

    override fun onTransferEnd() {
        logInfo("transfer released, receiver=$isReceiver, transferEnded=$transferEnded")
    }

    override fun onTransferSuccess() {
        transferEnded = true
        logInfo("transfer success, receiver=$isReceiver")
    }

    override fun onStateChanged(from: RestoreState, to: RestoreState) {
        logInfo("restore state $from -> $to, transferEnded=$transferEnded")
    }

    private fun handOver() {
        transferEnded = true
        if (isReceiver && restoreController?.state != RestoreState.SUCCESS) {
            restoreController?.onProcessedFinished()
        }
    }
}
