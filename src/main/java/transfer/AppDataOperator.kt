/*
 * Runs a TCP server loop that accepts one client connection at a time, reads a fixed 64-byte
 * header, then a protocol block and a payload stream, and replies with bytes supplied by the
 * caller. run binds the ServerSocket, and each pass of its do-while accepts a connection, parses
 * the header, fills a ByteBuffer of protoLen bytes and hands the remaining bytes to the
 * ChunkWriter built by bufferFactory. The callback is told of each state change (CONNECTED,
 * RECEIVED, SENT, EXCEPTION, FINISHED), and only its return value for RECEIVED is used, as the
 * reply body. State shared with SocketTask (socket, acceptedSocket, the streams, state,
 * blockingMode, terminated) is written here in that order. The loop ends when terminated is set,
 * when setting up an accepted connection throws a SocketException, or when the stream ends before
 * a request is fully read.
 */
package transfer

import android.annotation.SuppressLint
import chunk.ChunkWriter
import config.TaskConfig
import com.ixnelia.obmevo.base.common.utils.BaseTypeUtils
import errors.NetworkErrorClassifier
import task.SocketMode
import task.TaskResult
import task.TaskState
import java.io.IOException
import java.io.InputStream
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.SocketException
import java.nio.ByteBuffer

/**
 * server task: 接收客户端发来的数据流,回调处理后向客户端回复
 */
class AppDataOperator(
    port: Int = 0,
    private val bufferFactory: (ByteArray, Long, InputStream) -> ChunkWriter?,
    private val timeOut: Int = TaskConfig.Default.acceptTimeout(),
    private val readTimeOut: Int = TaskConfig.Default.readTimeout(),
    private val lingerTime: Int = TaskConfig.Default.lingerTime(),
    transId: Int = -1,
    private val callback: (taskResult: TaskResult<ByteArray>, operator: ChunkWriter?) -> ByteArray,
) : SocketTask<Unit>(port, transId, "StreamServerTask") {

    /**
     * Failure paths before the loop report through callback and return at once, so they never
     * reach the final close(); a task already terminated reports FINISHED without opening a
     * socket.
     */
    @SuppressLint("SuspiciousIndentation")
    override fun run() {
        logVerbose("server(${port}) start")
        if (terminated) {
            state = TaskState.FINISHED
            callback.invoke(
                TaskResult(
                    TaskState.FINISHED,
                    "server($port) " + " has been terminated,abort task!!!"
                ), null
            )
            logError("server($port) " + " has been terminated,abort task!!!")
            return
        }

        /**
         * create and bind the server socket
         */
        try {
            socket = ServerSocket()
        } catch (e: Exception) {
            logError("create server socket failed with exception $e")
            state = TaskState.EXCEPTION
            callback.invoke(
                TaskResult(
                    TaskState.EXCEPTION,
                    "server($port)" + "|task exception occurs " + e.message
                ), null
            )
            return
        }

        (socket as ServerSocket).reuseAddress = true
        // reuseAddress is set before bind because the option only takes effect when set before
        // binding; a port of 0 lets the system pick a free port.
        try {
            (socket as ServerSocket).bind(InetSocketAddress(port))
        } catch (ex: Exception) {
            // On bind failure the socket is closed here, and the nested catch keeps an exception
            // from close or from the callback from escaping run.
            try {
                (socket as ServerSocket).close()
                logError("server task  bind with bind exception ${ex.message}")
                state = TaskState.EXCEPTION
                callback.invoke(
                    TaskResult(
                        TaskState.EXCEPTION,
                        "server($port)" + "|task exception occurs " + ex.message
                    ), null
                )
            } catch (e1: Exception) {
                logError("catch exception:$e1")
            }
            return
        }
        (socket as ServerSocket).soTimeout = timeOut
        // If termination arrived during binding, the socket is closed now; the loop still runs
        // once, accept on the closed socket throws SocketException, which reports EXCEPTION and
        // breaks out to the FINISHED report.
        if (terminated) {
            logError("server($port)" + " terminated, close socket while connected")
            (socket as ServerSocket).close()
        }
        // 8192-byte scratch buffer reused for every payload read across connections.
        val buffer = ByteBuffer.allocate(8192)

        // Scratch arrays passed to readInt and readLong: the one 4-byte array serves every int
        // field and the one 8-byte array every long field.
        val versionArr = ByteArray(4)
        val timestampArr = ByteArray(8)

        // accept a new connection
        do {
            // The outer try turns any IOException from one connection into a callback report and,
            // unless terminated, moves on to the next accept; accept timeouts land here too, since
            // SocketTimeoutException is an IOException but not a SocketException.
            try {
                try {
                    // Blocks for at most timeOut ms; each pass takes a new connection, so one
                    // connection carries one request and one reply.
                    val clientSocket = (socket as ServerSocket).accept()
                    clientSocket.soTimeout = readTimeOut
                    clientSocket.setSoLinger(true, lingerTime)
                    logDebug("server($port)" + "|a client(${clientSocket.inetAddress.hostAddress})" + " requesting ")
                    // The previous client socket stays open after its reply, because only its
                    // output was shut down, and is closed here.
                    acceptedSocket?.close()
                    acceptedSocket = clientSocket
                    blockingMode = SocketMode.NONE_BLOCKING
                    state = TaskState.CONNECTED
                    // CONNECTED carries the client's raw IP address bytes.
                    callback.invoke(
                        TaskResult(
                            TaskState.CONNECTED,
                            "server($port)" + "|connection established",
                            acceptedSocket!!.inetAddress.address
                        ), null
                    )
                    logDebug("server($port)" + "| accept ")
                    blockingMode = SocketMode.BLOCKING_RECEIVE
                    inputStream = acceptedSocket!!.getInputStream()
                    outputStream = acceptedSocket!!.getOutputStream()
                } catch (e: SocketException) {
                    // A SocketException here ends the whole server loop, not just this connection.
                    callback.invoke(
                        TaskResult(
                            TaskState.EXCEPTION,
                            "server($port)" + "|${e.message}"
                        ), null
                    )
                    break
                }

                //do receive logic here
                logInfo("server($port)，do read.....")
                // sendTime is the local time reading starts; tsOffset in the log is this minus the
                // client's timestamp, e.g. 1000 local against 950 sent gives 50 ms.
                val sendTime = System.currentTimeMillis()
                // Header order: version(4), timestamp(8), trans(4), sessionId(4), protoLen(4),
                // dataLen(8), md5(32), 64 bytes in all. A return of -100 from readInt or readLong
                // is treated as end of stream and ends the loop.
                var version = inputStream!!.readInt(versionArr)
                if (version == -100) {
                    logError("reach the end of the stream!!!!!")
                    break
                }
                var timestamp: Long = inputStream!!.readLong(timestampArr)
                if (timestamp == -100L) {
                    logError("reach the end of the stream!!!!!")
                    break
                }
                val trans = inputStream!!.readInt(versionArr)
                if (trans == -100) {
                    logError("reach the end of the stream!!!!!")
                    break
                }
                val sessionId = inputStream!!.readInt(versionArr)
                if (sessionId == -100) {
                    logError("reach the end of the stream!!!!!")
                    break
                }
                val protoLen = inputStream!!.readInt(versionArr)
                if (protoLen == -100) {
                    logError("reach the end of the stream!!!!!")
                    break
                }
                val dataLen: Long = inputStream!!.readLong(timestampArr)
                if (dataLen == -100L) {
                    logError("reach the end of the stream!!!!!")
                    break
                }
                val md5Arr = ByteArray(32)
                var md5Read = 0
                // read may return fewer bytes than asked, so this loops until all 32 md5 bytes
                // arrive or the stream ends.
                while (md5Read < md5Arr.size) {
                    val n = inputStream!!.read(md5Arr, md5Read, md5Arr.size - md5Read)
                    if (n < 0) break
                    md5Read += n
                }
                if (md5Read < md5Arr.size) {
                    logError("reach the end of the stream!!!!!")
                    break
                }
                // The md5 arrives as 32 text characters and is later compared as a string with the
                // writer's md5().
                val md5Value = String(md5Arr)
                logInfo(
                    "server($port)" + ",version:$version" + ",transId:$transId($trans)" + ",sessionId:$sessionId" + ",protoLen:$protoLen" + ",dataLen:$dataLen" + ",md5-32Value:$md5Value,tsOffset:${sendTime - timestamp}" + " ms"
                )
                // A version mismatch reports code 8 and a wrong transfer id code 7, with version
                // checked first when both differ. continue jumps to the while check, so the rest
                // of this connection is left unread and its socket is closed when the next client
                // is accepted or at the end.
                if (trans != transId || version != TaskConfig.Default.transVersion()) {
                    state = TaskState.EXCEPTION
                    callback.invoke(
                        TaskResult(
                            TaskState.EXCEPTION,
                            "server($port)" + "|task exception," + if (version != TaskConfig.Default.transVersion()) "invalid trans version" else "invalid transtoken",
                            code = if (version != TaskConfig.Default.transVersion()) 8 else 7
                        ), null
                    )
                    logError("transID is invalid or trans protocol version not matched,drop invalid  transfer task!!!!!")
                    continue
                }
                // Negative lengths would make ByteBuffer.allocate throw, so they are rejected here
                // and the connection is dropped the same way.
                if (protoLen < 0 || dataLen < 0L) {
                    state = TaskState.EXCEPTION
                    callback.invoke(
                        TaskResult(
                            TaskState.EXCEPTION,
                            "server($port)" + "|task exception,invalid length"
                        ), null
                    )
                    logError("protoLen($protoLen) or dataLen($dataLen) is invalid,drop invalid transfer task!!!!!")
                    continue
                }
                // One read takes only what has arrived, possibly less than protoLen; read counts
                // bytes consumed after the header, and position marks how much of the proto block
                // is filled.
                val byteBuffer = ByteBuffer.allocate(protoLen)
                var read = inputStream!!.read(byteBuffer.array())
                if (read < 0) {
                    logError("reach the end of the stream!!!!!")
                    break
                }
                byteBuffer.position(read)

                // hand the stream data to the writer
                var operator = bufferFactory.invoke(byteBuffer.array(), dataLen, inputStream!!)
                operator?.apply {
                    do {
                        // Each chunk is split by the running total read: bytes up to protoLen go
                        // to byteBuffer, bytes past it go to the writer. A read of 0 keeps
                        // looping; a negative read ends it.
                        val data = inputStream!!.read(buffer.array())
                        logVerbose("server($port)" + "read size $data")
                        if (data > 0) {
                            read += data
                            if (read >= protoLen) {
                                if (byteBuffer.position() < protoLen) {
                                    // Example: protoLen 100, the first read gave 60, this read
                                    // gives 8192; read becomes 8252, remaining is 8152 payload
                                    // bytes and before is 40 proto bytes that complete the block.
                                    val remaining = read - protoLen
                                    val before = data - remaining
                                    byteBuffer.put(buffer.array(), 0, before)
                                    this.putBytes(buffer.array(), before, remaining)
                                    // Stops once the proto block is full and the writer holds
                                    // exactly dataLen bytes; otherwise reading continues.
                                    if (byteBuffer.position() >= protoLen && dataLen == this.dataSize()) {
                                        logError("sessionId:$sessionId " + " finished($protoLen,$dataLen)/.......")
                                        break
                                    } else {
                                        logInfo("read data pos ${this.dataSize()},---<dataLen} ,$read")
                                    }
                                } else {
                                    this.putBytes(buffer.array(), 0, data)
                                    // The proto block is already complete, so the whole chunk is
                                    // payload; stops as soon as the writer size reaches dataLen.
                                    if (dataLen == this.dataSize()) {
                                        logError("sessionId:$sessionId " + " finished($protoLen,$dataLen)/.......")
                                        break
                                    }
                                }
                            } else {
                                // The chunk lies entirely inside the proto block.
                                byteBuffer.put(buffer.array(), 0, data)
                                logInfo("read data-proto pos ${this.dataSize()},${read - protoLen}")
                            }
                            buffer.clear()
                        }
                    } while (data >= 0)
                } ?: kotlin.run {
                    logInfo("write stream finished")
                }
                // With no writer, desMd5 is null so end is false, but the check below is skipped
                // because operator is null.
                val desMd5 = operator?.md5()
                val end = (desMd5 == md5Value)
                val readTime = System.currentTimeMillis() - sendTime

                val mid = System.currentTimeMillis()
                logInfo("server($port" + "),sessionId:$sessionId" + " ，readPos:$read" + ",bufferPos ${operator?.dataSize()},protoPos:${byteBuffer.position()} vs $protoLen" + ",md5 validate:$end" + ",readTime:$readTime" + ",packTime:${System.currentTimeMillis() - mid}")
                // A checksum mismatch is thrown as IOException, so the outer catch reports
                // EXCEPTION with a classified code and the loop goes on to the next connection.
                if (operator != null && !end) {
                    throw IOException("server($port) md5 validate failed,sessionId:$sessionId")
                }

                state = TaskState.RECEIVED
                // The callback's return value for RECEIVED becomes the reply body; every other
                // invocation's return value is ignored.
                val uploadCallbackMsg = callback.invoke(
                    TaskResult(
                        TaskState.RECEIVED, "server($port)" + "| received success",
                        null,
                        sessionId,
                        byteBuffer.array()
                    ), operator
                )

                logDebug(
                    "server($port)" + ",sessionId:$sessionId" + ", on callback finished,with reply msg " + uploadCallbackMsg.decodeToString() + " to client"
                )
                blockingMode = SocketMode.BLOCKING_REPLY
                // The reply is framed as a length prefix from int2Bytes followed by the reply
                // bytes.
                outputStream!!.write(BaseTypeUtils.int2Bytes(uploadCallbackMsg.size))
                outputStream!!.write(uploadCallbackMsg)
                logDebug(
                    "server($port)" + " write reply-msg(  " + uploadCallbackMsg.decodeToString() + ") finished with tid: ${
                        Thread.currentThread().id
                    }"
                )
                outputStream!!.flush()

                // Shutting down output signals end of stream to the client while the socket itself
                // stays open until the next accept closes it.
                acceptedSocket!!.shutdownOutput()

                // SENT passes sessionId in code and the reply in data, along with the proto bytes.
                state = TaskState.SENT
                callback.invoke(
                    TaskResult(
                        TaskState.SENT,
                        code = sessionId,
                        data = uploadCallbackMsg,
                        protoBytes = byteBuffer.array()
                    ), operator
                )
                // clear only resets position; the array already given to the callbacks keeps its
                // contents, and the next request allocates a new buffer.
                byteBuffer.clear()
                blockingMode = SocketMode.NONE_BLOCKING
                logDebug(
                    "server($port)" + "| task keep alive to do next receiving "

                )
            } catch (e: IOException) {
                e.printStackTrace()
                logError("server($port)" + " task " + " caught exception: $e,stackTrace:${e.stackTrace}")
                // This inner try keeps an exception thrown by the callback from escaping run.
                try {
                    if (terminated) {
                        state = TaskState.FINISHED
                        callback.invoke(
                            TaskResult(
                                TaskState.FINISHED,
                                "server($port)" + "|task finished by terminate"
                            ), null
                        )
                    } else {
                        // NetworkErrorClassifier.toErrorCode turns the IOException into the code
                        // passed to the caller.
                        state = TaskState.EXCEPTION
                        callback.invoke(
                            TaskResult(
                                TaskState.EXCEPTION,
                                "server($port)" + "|task exception occurs " + e.message,
                                code = NetworkErrorClassifier.toErrorCode(e)
                            ), null
                        )
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                if (terminated) {
                    logError("terminated!!!")
                    break
                } else {
                    logInfo("ignore this exception,continue next loop")
                }
            }
        } while (!terminated)

        // Reached after any break or once terminated is set; reports FINISHED and releases the
        // sockets through SocketTask's close().
        logError("server($port) socket loop finished")
        state = TaskState.FINISHED
        callback.invoke(
            TaskResult(
                TaskState.FINISHED,
                "server($port)" + "  has been terminated,abort task!!!"
            ), null
        )
        close()
    }
}
