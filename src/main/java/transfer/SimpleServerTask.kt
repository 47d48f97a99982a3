/*
 * Opens a listening socket, waits for one client within the accept timeout and returns a
 * TaskResult describing the outcome, without reading any data. On success, the accepted socket
 * gets the read timeout and linger settings, and its streams are stored in the SocketTask fields.
 * The result is then CONNECTED with the client's IP address bytes. Bind, timeout and socket
 * failures come back as EXCEPTION results carrying the exception message.
 */
package transfer

import android.annotation.SuppressLint
import config.TaskConfig
import task.SocketMode
import task.TaskResult
import task.TaskState
import java.net.BindException
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.SocketException
import java.net.SocketTimeoutException

class SimpleServerTask(
    port: Int = 0,
    transId: Int = -1,
    private val timeOut: Int = TaskConfig.Default.acceptTimeout(),
    private val readTimeOut: Int = TaskConfig.Default.readTimeout(),
    private val lingerTime: Int = TaskConfig.Default.lingerTime()
) : SocketTask<TaskResult<ByteArray>>(port, transId, "ServerTask2") {

    /**
     * No callback is involved, so the caller learns the outcome only from the returned TaskResult.
     * Exceptions from accept other than SocketTimeoutException and SocketException are not caught
     * and propagate out of run.
     */
    @SuppressLint("SuspiciousIndentation")
    override fun run(): TaskResult<ByteArray> {
        logVerbose("server($port) start")
        //step1 : creating server socket
        try {
            socket = ServerSocket()
        } catch (ex: Exception) {
            logError("server socket create with exception ${ex.message}")
            state = TaskState.EXCEPTION
        }

        val serverSocket = socket as ServerSocket
        with(serverSocket) {
            // must set before bind port,
            reuseAddress = true
            try {
                bind(InetSocketAddress(port))
            } catch (ex: BindException) {
                // On a bind failure the listener is closed and EXCEPTION is returned. A failure
                // while closing is only logged.
                try {
                    (socket as ServerSocket).close()
                    logError("server task  bind with bind exception ${ex.message}")
                    state = TaskState.EXCEPTION

                    return TaskResult(
                        state,
                        message = "server(${port})" +
                                "|task exception occurs " + ex.message
                    )

                } catch (ex: Exception) {
                    logError("catch exception:$ex")
                }

            }
            // This bounds the accept wait in milliseconds, and expiry becomes the
            // SocketTimeoutException case below.
            soTimeout = this@SimpleServerTask.timeOut


            // Closing an already terminated task makes accept throw SocketException, which is
            // returned as EXCEPTION.
            if (terminated) {
                logError("server($port) terminated, close socket while connected")
                serverSocket.close()
            }

        }


        //step2 : accept the first connection .
        try {
            (socket as ServerSocket).accept().let { socket ->
                acceptedSocket = socket
                // The read timeout applies to later reads on the stored input stream, and linger
                // makes close wait up to lingerTime seconds.
                with(socket) {
                    soTimeout = this@SimpleServerTask.readTimeOut
                    setSoLinger(true, this@SimpleServerTask.lingerTime)
                }
                logDebug("server($port)|" +
                        "a client(${socket.inetAddress.hostAddress}) requesting " )
                blockingMode = SocketMode.NONE_BLOCKING
                state = TaskState.CONNECTED

                logDebug("server($port)| accept ")
                // blockingMode ends as BLOCKING_RECEIVE, even though nothing is read here.
                blockingMode = SocketMode.BLOCKING_RECEIVE
                inputStream = socket.getInputStream()
                outputStream = socket.getOutputStream()
                return TaskResult(
                    state,
                    message = "server(${port})" +
                            "|connection established",
                    data = socket.inetAddress.address
                )
            }
        } catch (ex: SocketTimeoutException) {
            // On timeout the listening socket is closed before returning, so this task cannot
            // accept another client.
            logError("server($port) accept timeout: ${ex.message}")
            try {
                serverSocket.close()
            } catch (e: Exception) {
                logError("catch exception:$e")
            }
            return TaskResult(
                TaskState.EXCEPTION,
                message = "server($port)|${ex.message}"
            )
        } catch (ex: SocketException) {
            logError("run task with exception: ${ex.message}")
            return TaskResult(
                TaskState.EXCEPTION,
                message = "server($port)|${ex.message}"
            )
        }
    }

}
