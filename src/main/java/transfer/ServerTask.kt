/*
 * Runs a single-port TCP receiver that binds with retries and then accepts clients one at a time
 * in a loop until the task is terminated. Each client sends a 52-byte header of five 4-byte ints
 * and a 32-byte md5 string, then a body that serve splits into a data part and a proto part. Both
 * parts go to the callback, and the bytes it returns are written back as the reply. The callback
 * also hears of CONNECTED, SENT, EXCEPTION and FINISHED states, with a null buffer argument in
 * those cases.
 */
package transfer

import com.ixnelia.obmevo.base.common.utils.BaseTypeUtils
import com.ixnelia.obmevo.base.common.utils.IOUtils
import config.TaskConfig
import errors.NetworkErrorClassifier
import task.SocketMode
import task.TaskResult
import task.TaskState
import java.io.BufferedInputStream
import java.io.DataInputStream
import java.io.InputStream
import java.io.OutputStream
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import java.nio.ByteBuffer

/**
 * When buffer is given, it supplies the destination for each connection's data part; otherwise a
 * buffer of exactly dataLen bytes is allocated per connection. timeOut bounds each accept and
 * readTimeOut bounds each read on a client socket, both in milliseconds as soTimeout expects.
 */
class ServerTask(
    port: Int = 0,
    private val buffer: (() -> ByteBuffer)? = null,
    private val timeOut: Int = TaskConfig.Default.acceptTimeout(),
    private val readTimeOut: Int = TaskConfig.Default.readTimeout(),
    transId: Int = -1,
    private val callback: (TaskResult<ByteArray>, ByteBuffer?) -> ByteArray
) : TransferTask<Unit>(port, transId, "ServerTask") {


    /**
     * Closes the parent's resources first, then the two stream fields; a failure while closing
     * them is only logged.
     */
    override fun close() {
        super.close()
        try {
            outputStream?.close()
            inputStream?.close()
        } catch (e: Exception) {
            logError("exception when close session socket ${e.message}")
        }
    }

    override fun run() {
        serve()
    }

    /**
     * Returns true once bind and timeout setup succeed and false after any exception, in which
     * case the socket is closed. The socket field is set before binding so the catch can close it.
     * If termination is seen after binding, the socket is closed but true is still returned, and
     * serve checks terminated again right after.
     */
    fun createSocket(): Boolean {
        var succeed = false
        try {
            logInfo("createSocket, server($port) start")
            val tSocket = ServerSocket()
            this.socket = tSocket
            succeed = true
            // reuseAddress only takes effect when set before bind, letting the port be rebound
            // while an earlier socket lingers in TIME_WAIT.
            tSocket.reuseAddress = true
            tSocket.bind(InetSocketAddress(this.port))
            // Makes accept throw SocketTimeoutException after timeOut ms; serve's catch then
            // reports EXCEPTION and loops back to accept.
            tSocket.soTimeout = timeOut
            if (terminated) {
                logError("createSocket, server($port) terminated, close socket while connected")
                IOUtils.closeQuietly(this.socket)
            }
            logInfo("createSocket, server($port) success")
        } catch (e: Exception) {
            logError("createSocket, server($port) exception ${e.message}")
            IOUtils.closeQuietly(this.socket)
            succeed = false
        }
        return succeed
    }

    private fun serve() {
        // Records the state and reports it to the callback with no buffer; the callback's returned
        // bytes are discarded.
        fun notifyState(state: TaskState, msg: String?, extra: ByteArray? = null) {
            this.state = state
            callback(
                TaskResult(
                    state,
                    msg,
                    extra,
                ), null
            )
        }
        logVerbose("server($port) start")
        //task can be terminated outside，so check it
        if (!terminated) {
            var create = false
            var retry = 0
            // Tries createSocket until it succeeds or retry reaches retryCount, sleeping
            // retryInterval after each failure. With retryCount 3, three failed attempts and three
            // sleeps happen before giving up, and the body always runs at least once.
            do {
                create = createSocket()
                if (!create) {
                    try {
                        retry++
                        Thread.sleep(TaskConfig.Default.retryInterval())
                    } catch (e: InterruptedException) {
                        logError("server($port) error, sleep : $e")
                    }
                    logWarn("server($port) create failed, retry=${retry}")
                }
            } while (!create && retry < TaskConfig.Default.retryCount())
            if (!create) {
                logError("server($port) create failed withRetry ${TaskConfig.Default.retryCount()}")
                notifyState(TaskState.EXCEPTION, "server($port)|task exception createSocket")
                return
            }
        }
        // Catches termination both before binding and during it; in the first case no socket was
        // ever created.
        if (terminated) {
            notifyState(TaskState.FINISHED, "server($port)  has been terminated,abort task!!!")
            logError("server($port)  has been terminated,abort task!!!")
            return
        }
        var client: Socket? = null
        // One 8192-byte read buffer and one 4-byte header buffer are reused for every connection.
        val buf = ByteBuffer.allocate(8192)
        var bis: InputStream? = null
        var bos: OutputStream? = null

        val intBytes = ByteArray(4)

        while (true) {
            logDebug("server($port)| accept ")
            blockingMode = SocketMode.BLOCKING_RECEIVE
            try {
                // accept blocks for at most timeOut ms, and a timeout lands in the catch block.
                client = (socket as ServerSocket).accept()
                client.soTimeout = this.readTimeOut
                logDebug("server($port)|a client(${client.inetAddress.hostName}) requesting ")
                blockingMode = SocketMode.NONE_BLOCKING
                notifyState(
                    TaskState.CONNECTED,
                    "server($port)|connection established",
                    client.inetAddress.hostAddress?.toByteArray()
                )
                bis = BufferedInputStream(client.getInputStream(), 8192)
                // readFully throws EOFException if the client closes before all 52 header bytes
                // arrive, and SocketTimeoutException if a read waits past readTimeOut.
                val header = DataInputStream(bis)
                // header: version, transId, sessionId, protoLen, dataLen, then a 32-byte md5
                header.readFully(intBytes)
                val version = BaseTypeUtils.bytes2Int(intBytes)
                header.readFully(intBytes)
                val receivedTransId = BaseTypeUtils.bytes2Int(intBytes)
                header.readFully(intBytes)
                val sessionId = BaseTypeUtils.bytes2Int(intBytes)
                header.readFully(intBytes)
                val protoLen = BaseTypeUtils.bytes2Int(intBytes)
                header.readFully(intBytes)
                val dataLen = BaseTypeUtils.bytes2Int(intBytes)

                val md5Bytes = ByteArray(32)
                header.readFully(md5Bytes)
                // The md5 is only logged; nothing here checks the body against it.
                val md5 = String(md5Bytes, Charsets.UTF_8)
                logInfo("server($port),version:$version,transId:$transId($receivedTransId),sessionId:$sessionId,protoLen:$protoLen,dataLen:$dataLen,md5-32Value:$md5")
                // A client whose transId differs from this task's is dropped before its body is
                // read, and the server goes back to waiting for the next client.
                if (receivedTransId != transId) {
                    logError("transID is invalid,drop invalid  transfer task!!!!!")
                    client.close()
                    if (terminated) {
                        break
                    }
                    continue
                }
                var hasRead = 0
                val tick = System.currentTimeMillis()

                // The data part needs room for dataLen bytes. A supplied buffer that is too small,
                // or a proto part longer than protoLen, makes put throw BufferOverflowException,
                // which the catch reports as EXCEPTION.
                val bufferToUse: ByteBuffer = buffer?.invoke() ?: ByteBuffer.allocate(dataLen).also {
                    logInfo("allocate buffer with $dataLen")
                }
                val tempBuffer = ByteBuffer.allocate(protoLen)

                // Reads until the client shuts down its output and read returns -1. The first
                // dataLen bytes fill bufferToUse and all later bytes go to tempBuffer, splitting
                // any chunk that crosses the boundary. For example, with dataLen 10000 and two
                // 8192-byte reads, hasRead becomes 16384 and needBytes 6384, so 1808 bytes finish
                // the data part and 6384 start the proto part.
                while (true) {
                    // With both lengths at zero no body is read, so no EOF from the client is
                    // awaited.
                    if (dataLen <= 0 && protoLen <= 0) {
                        logError("server($port) empty data")
                        break
                    }
                    val bytes = bis.read(buf.array())
                    if (bytes > 0) {
                        hasRead += bytes
                        if (hasRead > dataLen) {
                            if (bufferToUse.position() < dataLen) {
                                val needBytes = hasRead - dataLen
                                bufferToUse.put(buf.array(), 0, bytes - needBytes)
                                tempBuffer.put(buf.array(), bytes - needBytes, needBytes)
                            } else {
                                tempBuffer.put(buf.array(), 0, bytes)
                            }
                        } else
                            bufferToUse.put(buf.array(), 0, bytes)
                        buf.clear()
                    }
                    if (bytes < 0)
                        break
                }
                val timeCost = System.currentTimeMillis() - tick
                logInfo("server($port),sessionId:$sessionId ,bufferPos ${bufferToUse.position()},protoPos:${tempBuffer.position()} vs $protoLen,readTime:$timeCost")
                // This is the whole backing array, so a supplied buffer larger than dataLen passes
                // its unused tail too; the buffer's position marks the filled length.
                val array = bufferToUse.array()
                //数据接收完成
                this.state = TaskState.RECEIVED
                // The callback consumes the received data and proto parts and returns the bytes to
                // send back to the client.
                val reply = callback.invoke(
                    TaskResult(
                        TaskState.RECEIVED,
                        "server($port)| received success",
                        array,
                        sessionId,
                        tempBuffer.array()
                    ),
                    bufferToUse
                )
                tempBuffer.clear()
                logDebug("server($port),sessionId:$sessionId, on callback finished,with reply msg ${reply.decodeToString()} to client")
                // Shutting down input before writing, and output after flushing, lets the client
                // read the reply up to EOF.
                client.shutdownInput()

                bos = client.getOutputStream()

                blockingMode = SocketMode.BLOCKING_REPLY
                bos.write(reply)
                logDebug("server($port) write reply-msg(  ${reply.decodeToString()}) finished with tid: ${Thread.currentThread().id}")
                bos.flush()
                client.shutdownOutput()

                // Reports the sent reply; whatever this callback returns is ignored.
                callback(TaskResult(TaskState.SENT, null, reply, sessionId), null)
                blockingMode = SocketMode.NONE_BLOCKING
                client.close()
                logDebug("server($port)| task keep alive to do next receiving ")
            } catch (e: Exception) {
                // Any failure on a connection, accept timeouts included, is reported, and the loop
                // goes on unless the task is terminated.
                logError("server($port) task  caught exception: $e")
                try {
                    if (terminated) {
                        notifyState(TaskState.FINISHED, "server($port)|task finished by terminate")
                    } else {
                        this.state = TaskState.EXCEPTION
                        // The error code goes in the position where successful results carry the
                        // sessionId.
                        val errorCode = NetworkErrorClassifier.toErrorCode(e)
                        callback(
                            TaskResult(
                                TaskState.EXCEPTION,
                                "server($port)|task exception occurs ${e.message}",
                                null,
                                errorCode
                            ), null
                        )
                    }
                } catch (ignored: Exception) {
                    // a failing callback must not stop the cleanup below
                } finally {
                    // bis and bos are declared outside the loop, so they may hold the streams of
                    // the current connection or of an earlier one.
                    bis?.close()
                    logVerbose("server($port) bis closed")
                    bos?.close()
                    logVerbose("server($port) bos closed")
                    client?.close()
                    logVerbose("server($port) socket closed")
                }
                if (terminated) {
                    logError("terminated!!!")
                    break
                }
                client?.close()
                logInfo("ignore this exception,continue next loop")
            }
            if (terminated) {
                break
            }
        }
        logError("server($port) socket loop finished")
        // The listening socket is closed only here, after the loop ends.
        socket?.close()
        logVerbose("server($port) socket closed")
    }
}
