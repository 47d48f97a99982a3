/*
 * Receives framed messages from one TCP client: it binds a ServerSocket, accepts a single
 * connection, then reads frames until the task is terminated or a non-timeout error occurs. Each
 * frame is a 64-byte header followed by the proto bytes and then the data bytes. The header holds
 * the version, a long, the trans id, the session id, the proto length, the data length and 32
 * bytes of md5 text. The proto goes to bufferFactory, whose ChunkWriter takes the data and must
 * reproduce the header md5. Each stage is reported through callback, and the bytes it returns for
 * a RECEIVED result go back to the client as a length-prefixed reply.
 */
package transfer

import android.annotation.SuppressLint
import chunk.ChunkWriter
import com.ixnelia.obmevo.base.common.utils.BaseTypeUtils
import config.TaskConfig
import errors.NetworkErrorClassifier
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.EOFException
import java.io.IOException
import java.io.InputStream
import task.SocketMode
import task.TaskResult
import task.TaskState
import java.net.BindException
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.SocketException
import java.net.SocketTimeoutException
import java.nio.ByteBuffer

/**
 * callback is called for every state change (FINISHED, EXCEPTION, CONNECTED, RECEIVED, SENT), but
 * its return value is used only after RECEIVED, where it becomes the reply payload. The
 * ChunkWriter argument is non-null only for RECEIVED and SENT. timeOut bounds accept, readTimeOut
 * bounds each read on the accepted socket, and lingerTime is passed to SO_LINGER.
 */
class BufferServerTask(
    port: Int = 0,
    private val bufferFactory: (proto: ByteArray, dataLength: Long) -> ChunkWriter,
    private val timeOut: Int = TaskConfig.Default.acceptTimeout(),
    private val readTimeOut: Int = TaskConfig.Default.readTimeout(),
    private val lingerTime: Int = TaskConfig.Default.lingerTime(),
    transId: Int = -1,
    private val callback: (result: TaskResult<ByteArray>, writer: ChunkWriter?) -> ByteArray
) : SocketTask<Unit>(port, transId, "ServerTask1") {
    /**
     * Delegates to loop, which blocks the calling thread for the whole life of the connection.
     */
    override fun run() {
        this.loop()
    }

    /**
     * Reads exactly size bytes, at most chunk.size per read, reusing chunk as scratch space. For
     * example, size 10000 with an 8192-byte chunk takes 8192 and then 1808 bytes when each read
     * fills its request. A size of 0 returns an empty array without reading, and a stream that
     * ends early raises EOFException, which the frame loop treats as fatal.
     */
    private fun readProto(input: InputStream, size: Int, chunk: ByteArray): ByteArray {
        // The initial capacity is capped at one chunk, so a large declared size does not
        // preallocate the whole proto.
        val out = ByteArrayOutputStream(minOf(size, chunk.size))
        var remaining = size
        while (remaining > 0) {
            val n = input.read(chunk, 0, minOf(remaining, chunk.size))
            if (n < 0) {
                throw EOFException("server($port) stream ended while reading proto")
            }
            out.write(chunk, 0, n)
            remaining -= n
        }
        return out.toByteArray()
    }

    /**
     * Drains size bytes so the next header starts at the right offset. For example, 100 proto plus
     * 20000 data bytes are drained as 8192, 8192 and 3716 when reads fill their requests. A size
     * of zero or below reads nothing.
     */
    private fun skipBytes(input: InputStream, size: Long, chunk: ByteArray) {
        var remaining = size
        while (remaining > 0) {
            // Taking the min with chunk.size keeps the long count inside Int range before the
            // cast.
            val n = input.read(chunk, 0, minOf(remaining, chunk.size.toLong()).toInt())
            if (n < 0) {
                throw EOFException("server($port) stream ended while skipping payload")
            }
            remaining -= n
        }
    }


    /**
     * Setup failures report once and return without entering the frame loop, and every exit from
     * the loop reports FINISHED and closes the sockets. A frame with the wrong trans id or version
     * is skipped and the loop continues. A read timeout reports EXCEPTION but also continues,
     * while any other failure ends the connection.
     */
    @SuppressLint("SuspiciousIndentation")
    fun loop() {
        logVerbose("server($port) start")
        //step1 : creating server socket
        if (terminated) {
            state = TaskState.FINISHED
            callback(
                TaskResult(
                    state,
                    message = "server(${port}) " +
                            " has been terminated,abort task!!!"
                ), null
            )
            logError("server($port) " +
                    " has been terminated,abort task!!!")
            return
        }

        try {
            socket = ServerSocket()
        } catch (ex: Exception) {
            logError("server socket create with exception ${ex.message}")

            state = TaskState.EXCEPTION
            callback(
                TaskResult(
                    state,
                    message = "server(${port})" +
                            "|task exception occurs " +  ex.message
                ), null
            )
            return
        }

        val serverSocket = socket as ServerSocket
        with(serverSocket) {
            // must set before bind port,
            reuseAddress = true
            try {
                bind(InetSocketAddress(port))
            } catch (ex: BindException) {
                // The listener is closed before the callback. If close itself throws, the callback
                // is skipped and only the error is logged.
                try {
                    (socket as ServerSocket).close()
                    logError("server task  bind with bind exception ${ex.message}")
                    state = TaskState.EXCEPTION
                    callback(
                        TaskResult(
                            state,
                            message = "server(${port})" +
                                    "|task exception occurs " +  ex.message
                        ), null
                    )

                } catch (ex: Exception) {
                    logError("catch exception:$ex")
                }
                return
            }
            // The accept wait is bounded in milliseconds. When it expires, accept throws
            // SocketTimeoutException, an IOException handled by the catch below.
            soTimeout = this@BufferServerTask.timeOut


            // Closing here makes the accept below throw SocketException, so a task terminated
            // during setup reports through the IOException path.
            if (terminated) {
                logError("server($port) terminated, close socket while connected")
                serverSocket.close()
            }
        }


        // step2 : wait for connecting ,
        val byteBuffer = ByteBuffer.allocate(8192)
        // These scratch arrays hold the header's four-byte ints and eight-byte longs and are
        // reused for every frame. The 8192-byte buffer above serves proto reads, skips and data
        // reads.
        val transBufferReader = ByteArray(4)
        val dataBufferReader = ByteArray(8)
        try {
            (socket as ServerSocket).accept().also { socket ->
                acceptedSocket = socket
                // With the read timeout set, a silent client causes SocketTimeoutException in the
                // frame loop instead of blocking forever. Linger makes close wait up to lingerTime
                // seconds for unsent data.
                with(socket) {
                    soTimeout = this@BufferServerTask.readTimeOut
                    setSoLinger(true, this@BufferServerTask.lingerTime)
                }
                logDebug("server($port)|" +
                        "a client(${socket.inetAddress.hostAddress}) requesting " )
                blockingMode = SocketMode.NONE_BLOCKING
                state = TaskState.CONNECTED
                // CONNECTED carries the client's raw IP address bytes, for example four bytes for
                // IPv4.
                callback(
                    TaskResult(
                        state,
                        message = "server(${port})" +
                                "|connection established",
                        data = socket?.inetAddress?.address
                    ), null
                )


                logDebug("server($port)| accept ")
                blockingMode = SocketMode.BLOCKING_RECEIVE
                // Turning off Nagle batching means short replies go out without waiting to be
                // coalesced.
                socket?.tcpNoDelay = true
                inputStream = socket?.getInputStream()
                outputStream = socket?.getOutputStream()

            }
        } catch (ex: IOException) {
            // When accept fails or the listener was closed, both sockets are closed and EXCEPTION
            // is reported. The frame loop is never entered.
            try {
                serverSocket.close()
                acceptedSocket?.close()
            } catch (closeEx: Exception) {
                logError("close server socket with exception :${closeEx.message}")
            }
            callback(
                TaskResult(
                    TaskState.EXCEPTION,
                    message = "server($port)|${ex.message}"
                ), null
            )
            return
        }



        // Each iteration handles one frame. continue jumps to the while check, so a skipped frame
        // still ends the loop if terminated has been set meanwhile.
        mainloop@ do {
            try {
                //step3 : read the header: version, timestamp, transId, sessionId, proto length, data length, md5
                logInfo("server($port)，do read.....")
                // Because this time is taken before the header read, readTime also includes any
                // wait for the client to start the frame.
                val readStartTime = System.currentTimeMillis()

                // A value of -100 from readInt or readLong is treated as end of stream. It leaves
                // the loop without an EXCEPTION report and goes straight to the final FINISHED
                // report.
                val version = inputStream!!.readInt(transBufferReader)
                if (version == -100) {
                    logError("reach the end of the stream!!!!!")
                    break@mainloop
                }

                val transTsOffset = inputStream!!.readLong(dataBufferReader)
                if (transTsOffset == -100L) {
                    logError("reach the end of the stream!!!!!")
                    break@mainloop
                }

                val receivedTransId = inputStream!!.readInt(transBufferReader)
                if (receivedTransId == -100) {
                    logError("reach the end of the stream!!!!!")
                    break@mainloop
                }

                val sessionId = inputStream!!.readInt(transBufferReader)
                if (sessionId == -100) {
                    logError("reach the end of the stream!!!!!")
                    break@mainloop
                }

                val protoSize = inputStream!!.readInt(transBufferReader)
                if (protoSize == -100) {
                    logError("reach the end of the stream!!!!!")
                    break@mainloop
                }
                val dataSize = inputStream!!.readLong(dataBufferReader)
                if (dataSize == -100L) {
                    logError("reach the end of the stream!!!!!")
                    break@mainloop
                }
                // readFully throws EOFException if the stream ends inside these 32 bytes. The
                // bytes are decoded with the default charset and later compared as text.
                val md5Read = ByteArray(32)
                DataInputStream(inputStream!!).readFully(md5Read)
                val md5Value = String(md5Read )

                // tsOffset is logged as the local read-start time minus the header's long value.
                logInfo(
                    "server($port),version:${version},transId:$transId($receivedTransId),sessionId:$sessionId," +
                            "protoLen:$protoSize,dataLen:$dataSize,md5-32Value:$md5Value," +
                            "tsOffset:${readStartTime - transTsOffset} ms"
                )

                // The version is checked first, so it decides the code: 8 for a wrong version,
                // otherwise 7 for a wrong trans id. For example, with the right version, trans id
                // 5 where 3 is expected gives code 7. The frame's proto and data are then drained
                // so the stream stays aligned on the next header.
                if (receivedTransId != transId || version != TaskConfig.Default.protocolVersion()) {
                    state = TaskState.EXCEPTION
                    callback(
                        TaskResult(
                            state,
                            message = "server($port)|" +
                                    "task exception,${
                                        if (version != TaskConfig.Default.protocolVersion())
                                            "invalid trans version"
                                        else
                                            "invalid transtoken"
                                    }",
                            code = if (version != TaskConfig.Default.protocolVersion()) {
                                8
                            } else {
                                7
                            }
                        ), null
                    )
                    logError("transID is invalid or trans protocol version not matched,drop invalid  transfer task!!!!!")
                    skipBytes(inputStream!!, protoSize.toLong() + dataSize, byteBuffer.array())
                    continue@mainloop
                }

                // A negative length throws an IOException. It is not a timeout, so after the
                // EXCEPTION report the catch below ends the connection.
                if (protoSize < 0 || dataSize < 0) {
                    throw IOException("server($port) invalid header,protoLen:$protoSize,dataLen:$dataSize")
                }

                // bytes read after the header: proto first, then data
                var readTotal = 0L

                //step10 :  read proto
                val protoBuffer = ByteBuffer.wrap(readProto(inputStream!!, protoSize, byteBuffer.array()))
                var readSize: Int
                // readTotal counts the bytes consumed after the header, and it starts at protoSize
                // because the proto has already been read in full.
                readTotal += protoSize
                // With the position at protoSize the proto counts as complete, so the data loop
                // sends every later byte to the chunk writer through the branch at the second
                // putBytes.
                protoBuffer.position(protoSize)


                // step11: hand the proto to the buffer factory, the data goes to the returned chunk writer
                val payLoadBuffer =  protoBuffer.array()
                // bufferFactory gets the complete proto and the declared data length before any
                // data byte is read.
                var chunkWriter = bufferFactory(payLoadBuffer, dataSize)
                // Each read fills up to 8192 bytes. The loop ends when the writer's dataSize
                // equals the declared length exactly, when the stream ends, or at once for an
                // empty payload. For example, 20000 data bytes arriving as reads of 8192, 8192 and
                // 3616 finish on the third write.
                loopLoadData@ do {

                    if (dataSize > 0) {
                        readSize = inputStream!!.read(byteBuffer.array())
                        if (readSize > 0) {
                            readTotal += readSize
                            if (readTotal >= protoSize) {
                                if (protoBuffer.position() < protoSize) {
                                    // the chunk holds the proto end and the data start
                                    val destDataLength = (readTotal - protoSize).toInt()
                                    protoBuffer.put(
                                        byteBuffer.array(),
                                        0,
                                        readSize - destDataLength
                                    )
                                    chunkWriter.putBytes(
                                        byteBuffer.array(),
                                        readSize - destDataLength, destDataLength
                                    )
                                    if (protoBuffer.position() >= protoSize &&
                                        dataSize == chunkWriter.dataSize()
                                    ) {
                                        logError("sessionId:$sessionId finished($protoSize,$dataSize)/.......")
                                        break@loopLoadData
                                    } else {
                                        logInfo("read data pos ${chunkWriter.dataSize()},---<dataLen} ," + "$readTotal")
                                    }

                                } else {
                                    // Since the proto is already complete, the whole read goes to
                                    // the writer.
                                    chunkWriter.putBytes(byteBuffer.array(), 0, readSize)
                                    if (dataSize == chunkWriter.dataSize()) {
                                        logError("sessionId:$sessionId finished($protoSize,$dataSize)")
                                        break@loopLoadData
                                    }
                                }

                            } else {
                                protoBuffer.put(byteBuffer.array(), 0, readSize)
                                logInfo("read data-proto pos ${chunkWriter.dataSize()},${readTotal - protoSize}")
                            }
                            // clear only resets position and limit, and the next read overwrites
                            // the array contents.
                            byteBuffer.clear()

                        } else if (readSize < 0) {
                            // If the stream ends mid-payload, the frame goes on to the md5 check
                            // with whatever data arrived.
                            break@loopLoadData
                        }
                    } else {
                        // A data length of zero skips reading, and the writer's md5 must still
                        // match the header text.
                        logError("server($port) empty data")
                        break@loopLoadData
                    }

                } while (true)

                val readTime = System.currentTimeMillis() - readStartTime

                val unpackStartTime = System.currentTimeMillis()


                // The frame is accepted only if the writer's md5 text equals the header text
                // exactly, including letter case. A mismatch throws and, after an EXCEPTION
                // report, ends the connection.
                val localMd5Value = chunkWriter.md5()
                var md5Check = localMd5Value == md5Value
                logInfo(
                    "server($port),sessionId:$sessionId " +
                            "，readPos:$readTotal,bufferPos ${chunkWriter.dataSize()}" +
                            ",protoPos:${protoBuffer.position()}" +
                            " vs ${protoSize}" +
                            ",md5 validate:$md5Check" +
                            ",readTime:$readTime" +
                            ",packTime:${System.currentTimeMillis() - unpackStartTime}"
                )
                if (!md5Check) {
                    throw IOException("server($port) md5 validate failed,sessionId:$sessionId")
                }

                // RECEIVED passes the sessionId as code, along with the proto bytes and the filled
                // writer. The array that callback returns becomes the reply.
                state = TaskState.RECEIVED
                callback(
                    TaskResult(
                        state,
                        message = "server($port)" +
                                "| received success",
                        data = null,
                        code = sessionId,
                        protoBytes = protoBuffer.array()
                    ), chunkWriter
                ).let {
                    logDebug(
                        "server($port),sessionId:$sessionId, " +
                                "on callback finished,with reply msg ${it.decodeToString()} to client"
                    )
                    // The reply goes out as int2Bytes of its length and then the bytes themselves.
                    // For example, a 2-byte reply sends the encoding of 2, then the 2 bytes, then
                    // flushes.
                    blockingMode = SocketMode.BLOCKING_REPLY
                    // agreement replied message size must be 4 bytes
                    outputStream!!.write(BaseTypeUtils.int2Bytes(it.size))
                    outputStream!!.write(it)
                    logDebug("server($port) write reply-msg(  ${it.decodeToString()}) finished with tid: ${Thread.currentThread().id}")
                    outputStream!!.flush()
                    state = TaskState.SENT

                    // SENT reports the reply that was written, and the return value of this second
                    // call is ignored.
                    callback(
                        TaskResult(
                            state,
                            data = it,
                            code = sessionId,
                            protoBytes = protoBuffer.array()
                        ), chunkWriter
                    )

                }

                protoBuffer.clear()
                // NONE_BLOCKING marks the gap between frames until the next header read starts.
                blockingMode = SocketMode.NONE_BLOCKING
                logDebug("server($port)| task keep alive to do next receiving ")
            } catch (ex: Exception) {
                ex.printStackTrace()
                logError("server($port) task  caught exception: $ex,stackTrace:${ex.stackTrace}")
                try {
                    // If terminated is already set, the failure is reported as FINISHED. Otherwise
                    // it is reported as EXCEPTION with a code from NetworkErrorClassifier. Errors
                    // thrown by callback here are printed and swallowed, so the decision below
                    // still runs.
                    if (terminated) {
                        state = TaskState.FINISHED
                        callback(
                            TaskResult(
                                state,
                                message = "server(${port})" +
                                        "|task finished by terminate"
                            ), null
                        )
                    } else {
                        state = TaskState.EXCEPTION
                        callback(
                            TaskResult(
                                state,
                                message = "server(${port})" +
                                        "|task exception occurs " + "${ex.message}",
                                code = NetworkErrorClassifier.toErrorCode(ex)
                            ), null
                        )
                    }

                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
                // Only a read timeout on a live task lets the loop return to reading a header.
                // Every other exception, including md5, EOF and header errors, ends the
                // connection.
                if (!terminated && ex is SocketTimeoutException) {
                    logInfo("ignore this exception,continue next loop")
                } else {
                    logError("terminated!!!")
                    break@mainloop
                }
            }
        } while (!terminated)

        logError("server($port) socket loop finished")
        // Every loop exit reaches this point, so a closed peer, a fatal error or termination each
        // finish with a FINISHED report.
        state = TaskState.FINISHED
        callback(
            TaskResult(
                state,
                message = "server($port) " +
                        " has been terminated,abort task!!!"
            ), null
        )

        // Both closes share one try, so if closing the listener throws, the accepted socket is not
        // closed here.
        try {
            //step6 : finish transfer task.
            (socket as ServerSocket).let {
                if (!it.isClosed) {
                    socket?.close()
                    logVerbose("server($port) socket closed")
                }
            }

            acceptedSocket?.close()
        } catch (ex: Exception) {
            logError("close server socket with exception :${ex.message}")
        }

    }

}
