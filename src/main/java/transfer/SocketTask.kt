/*
 * Adds a second socket, acceptedSocket, to the transfer task and releases it, together with the
 * inherited streams and socket, after the inherited close logic runs.
 */
package transfer

import java.net.Socket

abstract class SocketTask<T>(
    port: Int,
    transId: Int,
    clzName: String
) : TransferTask<T>(port, transId, clzName) {

    var acceptedSocket: Socket? = null

    override fun close() {
        super.close()
        // One try covers every close, so the first exception skips the rest and is only logged.
        try {
            acceptedSocket?.close()
            outputStream?.close()
            inputStream?.close()
            acceptedSocket?.run {
                if (!isClosed && !isInputShutdown) {
                    shutdownInput()
                }
                if (!isClosed && !isOutputShutdown) {
                    shutdownOutput()
                }
                if (!isClosed) {
                    close()
                }
            }
            socket?.close()
        } catch (e: Exception) {
            logError("exception when close session socket ${e.message}")
        }
    }
}
