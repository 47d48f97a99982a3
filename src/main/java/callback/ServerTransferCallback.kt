package callback

import com.ixnelia.obmevo.business.boxing.widget.exchange.transfer.base.adapter.TransferCallback
import com.ixnelia.obmevo.business.boxing.widget.exchange.transfer.base.server.TransferServer

/**
 * Stops the transfer server (keeping the service) once the transfer is over: on failure on
 * both sides; on success the sender stops at once, the receiver once everything received has
 * been processed.
 */
class ServerTransferCallback(
    private val transferServer: TransferServer,
    private val isSender: Boolean
) : TransferCallback {

    override fun onTransferSuccess() {
        if (isSender) {
            transferServer.stopServer(false, false, "sender transfer success")
        }
    }

    override fun onProcessedFinished() {
        if (!isSender) {
            transferServer.stopServer(false, false, "receiver processed finished")
        }
    }

    override fun onTransferFailure() {
        transferServer.stopServer(false, false, "transfer failure, sender=$isSender")
    }
}
