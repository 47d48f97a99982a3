/*
 * Reads and writes one framed transfer over a pair of streams. A frame is a 64-byte header
 * (version int, send-time long, transId int, sessionId int, proto length int, payload length long,
 * 32-byte md5 text), then the proto bytes, then the payload. write emits this frame from a
 * TransportSession and flushes. receive parses one frame, checks the transId and protocol version,
 * reads the proto section whole, streams the payload into a ChunkWriter from bufferFactory, and
 * accepts it only if the md5 matches. close marks the task terminated before closing the socket,
 * so a read it breaks reports FINISHED.
 */
package transfer

import com.ixnelia.obmevo.base.common.utils.BaseTypeUtils
import chunk.ChunkWriter
import config.TaskConfig
import errors.NetworkErrorClassifier
import channel.TransferChannel
import task.SocketMode
import task.TaskResult
import task.TaskState
import packet.TransportSession
import logging.BaseLogger
import java.io.Closeable
import java.io.DataInputStream
import java.io.EOFException
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.nio.ByteBuffer

/**
 * inputStream must be assigned before receive and outputStream before write. Every access uses !!,
 * so a missing stream throws a NullPointerException, which the method's catch reports as a failed
 * result.
 */
abstract class TransferTask<out T>(val port: Int, val transId: Int, clzName: String) : BaseLogger("BX-TRANSFER", clzName),
    TransferChannel<T> {
    /**
     * Used only by close; while it is null, close just sets terminated.
     */
    @Volatile
    var socket: Closeable? = null

    /**
     * Set to true only by close and never cleared; receive's catch reads it to choose FINISHED
     * over EXCEPTION.
     */
    @Volatile
    var terminated: Boolean = false
        private set

    /**
     * Written by receive and write on each outcome; end-of-stream returns leave it unchanged.
     */
    @Volatile
    var state: TaskState? = null

    var inputStream: InputStream? = null
    var outputStream: OutputStream? = null
    private var dataBuffer: ChunkWriter? = null //读取的二进制内容
    private var protoBuffer: ByteBuffer? = null //读取proto内容字节流

    /**
     * Measured from before the first header read, so it includes any time spent waiting for the
     * frame to arrive.
     */
    private var readTimeMillis: Long = 0L
    private var readEndTime: Long = 0L
    private var md5Valid: Boolean? = null
    private var protoData: ByteArray? = null

    /**
     * Bytes of proto plus payload consumed in the current frame; it starts at protoLen once the
     * proto section has been read whole.
     */
    private var readPos: Int = 0
    private var lastReadCount: Int = 0

    /**
     * Scratch space reused for every 4-byte int header field; longBuf does the same for the two
     * 8-byte fields.
     */
    val headerBuf = ByteArray(4)
    private val longBuf = ByteArray(8)
    /**
     * One object that every write call mutates and returns, so a result kept from an earlier write
     * changes with the next write.
     */
    var sendResult :TaskResult<ByteArray> = TaskResult()
        private set
    var blockingMode: SocketMode = SocketMode.NONE_BLOCKING
    /**
     * Its 8192-byte capacity caps the size of each payload read in receive.
     */
    val readBuffer: ByteBuffer = ByteBuffer.allocate(8192)

    override fun close() {
        logInfo("close() invoked ${socket}")
        // Set before the socket is closed, so a read that fails because of this close already sees
        // terminated and reports FINISHED.
        terminated = true

        if (socket == null) {
            logInfo("socket is no created yet,mark terminated true")
            return
        }

        try {
            socket?.close()
            logInfo("socket closed!!")
        } catch (e: Exception) {
            logError("close() with exception ${e.message}")
        }
    }

    /**
     * Reads exactly one frame per call. It returns RECEIVED with the payload writer, sessionId as
     * code and the proto bytes on success, and EXCEPTION on a header mismatch, bad md5 or thrown
     * error (FINISHED if closed meanwhile).
     */
    fun receive(
        bufferFactory: (chunk: ByteArray, chunkSize: Long) -> ChunkWriter?,
        onReceive: (ChunkWriter) -> ByteArray
    ): TaskResult<ChunkWriter> {
        var ptlVersion: Int
        var tsMs: Long
        var transIdRead: Int
        var sessionId: Int
        var md5Hex: String? = null

        try {
            logInfo("$this($port)，do read.....")
            // Captured before the header read blocks; if the sender's timestamp is later than
            // this, the logged tsOffset is negative.
            var performTime = System.currentTimeMillis()

            // -100 means the stream ended before this field's first byte, and a field that really
            // carries -100 takes the same exit. A field cut short throws EOFException into the
            // catch instead.
            ptlVersion = inputStream!!.readInt(headerBuf)
            if (ptlVersion == -100) {
                logError("reach the end of the stream!!!!!")
                return TransferResults.END_OF_STREAM_RESULT
            }
            tsMs = inputStream!!.readLong(longBuf)
            if (tsMs == -100L) {
                logError("reach the end of the stream!!!!!")
                return TransferResults.END_OF_STREAM_RESULT
            }
            transIdRead = inputStream!!.readInt(headerBuf)
            if (transIdRead == -100) {
                logError("reach the end of the stream!!!!!")
                return TransferResults.END_OF_STREAM_RESULT
            }
            sessionId = inputStream!!.readInt(headerBuf)
            if (sessionId == -100) {
                logError("reach the end of the stream!!!!!")
                return TransferResults.END_OF_STREAM_RESULT
            }
            val protoLen = inputStream!!.readInt(headerBuf)
            if (protoLen == -100) {
                logError("reach the end of the stream!!!!!")
                return TransferResults.END_OF_STREAM_RESULT
            }
            val payloadLen = inputStream!!.readLong(longBuf)
            if (payloadLen == -100L) {
                logError("reach the end of the stream!!!!!")
                return TransferResults.END_OF_STREAM_RESULT
            }

            val md5Bytes = ByteArray(32)
            // DataInputStream adds no buffering, so this wrapper consumes exactly the 32 md5
            // bytes; a short stream throws EOFException.
            DataInputStream(inputStream!!).readFully(md5Bytes)
            md5Hex = String(md5Bytes, Charsets.UTF_8)

            logInfo(
                "server($port),version:${ptlVersion},transId:${transId}(${transIdRead}),sessionId:${sessionId},protoLen:${protoLen}," +
                        "dataLen:${payloadLen},md5-32Value:${md5Hex},tsOffset:${(performTime - tsMs)} ms"
            )

            /**
             * 协议头部验证成功
             */
            if (transIdRead == transId && ptlVersion == TaskConfig.Default.protocolVersion()) {
                // Negative lengths are rejected before ByteBuffer.allocate; the IOException
                // becomes an EXCEPTION result with a classified code.
                if (protoLen < 0 || payloadLen < 0) {
                    throw IOException("invalid header length,protoLen:${protoLen},dataLen:${payloadLen}")
                }
                val contentLen = protoLen

                // The whole proto section is read with one readFully. Its position is moved to the
                // end so the buffer counts as full; with protoLen 0 the buffer is empty.
                protoBuffer = ByteBuffer.allocate(contentLen)
                DataInputStream(inputStream!!).readFully(protoBuffer!!.array())
                protoBuffer!!.position(contentLen)
                readPos = contentLen
                // The factory gets the proto bytes and the declared payload length before any
                // payload is read. If it returns null, the next dataBuffer!! throws and the catch
                // reports the failure.
                dataBuffer = bufferFactory.invoke(protoBuffer!!.array(), payloadLen)
                if (payloadLen <= 0) {
                    logError("server($port) empty data")
                }

                // Example: with protoLen 100 and payloadLen 20000, the reads return 8192, 8192,
                // then 3616 bytes, and readPos goes 100, 8292, 16484, 20100.
                readLoop@ while (payloadLen > 0 && readPos < protoLen + payloadLen) {
                    // Each read asks for at most the bytes still owed to this frame, so it never
                    // consumes the next frame's header.
                    lastReadCount = inputStream!!.read(readBuffer.array(), 0, minOf(readBuffer.capacity().toLong(), protoLen + payloadLen - readPos).toInt())

                    if (lastReadCount > 0) {
                        readPos += lastReadCount
                        //读到完整的proto bytes
                        if (readPos >= protoLen) {
                            if (protoBuffer!!.position() < protoLen) {
                                //将剩下的部分proto bytes复制到protoBuffer
                                val remainLen = readPos - protoLen
                                protoBuffer!!.put(
                                    readBuffer.array(), 0, lastReadCount - remainLen
                                )

                                //将buffer字节数组写入dataBuffer
                                dataBuffer!!.putBytes(
                                    readBuffer.array(), lastReadCount - remainLen, remainLen
                                )

                                if (protoBuffer!!.position() >= protoLen) {
                                    if (payloadLen == dataBuffer!!.dataSize()) {
                                        logError("sessionId:${sessionId} finished(${protoLen},${payloadLen})/.......")
                                        break@readLoop
                                    }
                                }
                            } else {
                                // The chunk goes straight into the payload writer, and the loop
                                // stops as soon as the writer holds payloadLen bytes.
                                dataBuffer!!.putBytes(readBuffer.array(), 0, lastReadCount)
                                if (payloadLen == dataBuffer!!.dataSize()) {
                                    logError("sessionId:${sessionId} finished(${protoLen},${payloadLen})/.......")
                                    break@readLoop
                                }
                            }
                        } else {
                            protoBuffer!!.put(readBuffer.array(), 0, lastReadCount)
                        }
                        readBuffer.clear()
                    }

                    // A negative count means the stream ended mid-payload; the partial payload
                    // then goes through the md5 check below.
                    if (lastReadCount < 0) {
                        break@readLoop
                    }
                }



                readTimeMillis = System.currentTimeMillis() - performTime
                readEndTime = System.currentTimeMillis()


                // Compares the writer's md5 text with the 32 characters from the header; a null
                // md5 never equals that string.
                md5Valid = dataBuffer!!.md5() == md5Hex

                logInfo(
                    "server($port),sessionId:$sessionId ，readPos:$readPos,bufferPos ${dataBuffer!!.dataSize()},protoPos:${protoBuffer!!.position()} vs $contentLen,md5 validate:${md5Valid},readTime:${readTimeMillis},packTime:${System.currentTimeMillis() - readEndTime}"
                )

                // A mismatch returns before onReceive is called, so the payload is never handed
                // on.
                if (md5Valid != true) {
                    state = TaskState.EXCEPTION
                    return TaskResult(
                        TaskState.EXCEPTION,
                        "server($port)|sessionId:$sessionId payload md5 validate failed"
                    )
                }

                // RECEIVED is set before onReceive runs; if onReceive throws, the catch overwrites
                // it with EXCEPTION or FINISHED.
                state = TaskState.RECEIVED
                protoData = onReceive.invoke(dataBuffer!!)
                return TaskResult(
                    TaskState.RECEIVED,
                    data = dataBuffer,
                    code = sessionId, protoBytes = protoBuffer!!.array()
                )
            } else {
                // This frame's proto and payload bytes are not read here and stay on the stream.
                logError("transID is invalid or trans protocol version not matched,drop invalid  transfer task!!!!!")
                state = TaskState.EXCEPTION
                // Code 8 marks a version mismatch and 7 a transId mismatch; when both differ, the
                // version check wins, giving 8.
                return TaskResult(
                    TaskState.EXCEPTION,
                    "server($port)|task exception,${if (ptlVersion != TaskConfig.Default.protocolVersion()) "invalid trans version" else "invalid transtoken"}",
                    code = if (ptlVersion != TaskConfig.Default.protocolVersion()) 8 else 7
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
            logError("server($port) task  caught exception: ${e.toString()},stackTrace:${e.stackTrace.toList()}")

            return if (terminated) {
                logError("terminated!!!")
                state = TaskState.FINISHED
                TaskResult(
                    TaskState.FINISHED,
                    "server($port)|task finished by terminate"
                )
            } else {
                state = TaskState.EXCEPTION
                TaskResult(
                    TaskState.EXCEPTION,
                    "server($port)|task exception occurs ${e.message}",
                    code = NetworkErrorClassifier.toErrorCode(e)
                )
            }
        }
    }

    /**
     * Fills the whole 4-byte buffer through readWhole before decoding it, so a value split across
     * reads still decodes correctly.
     */
    fun InputStream.readInt(byteArray: ByteArray): Int {
        if (readWhole(byteArray) == -1) {
            return -100
        }
        return BaseTypeUtils.bytes2Int(byteArray)
    }

    fun InputStream.readLong(byteArray: ByteArray): Long {
        if (readWhole(byteArray) == -1) {
            return -100L
        }
        return BaseTypeUtils.bytes2Long(byteArray)
    }

    // -1 only when the stream ends before the first byte; a field cut short throws.
    private fun InputStream.readWhole(byteArray: ByteArray): Int {
        var off = 0
        // read may return fewer bytes than asked for. Example: an 8-byte long arriving as 3 then 5
        // bytes moves off to 3, then 8, and returns 8.
        while (off < byteArray.size) {
            val n = read(byteArray, off, byteArray.size - off)
            if (n < 0) {
                if (off == 0) return -1
                throw EOFException("stream ended after $off of ${byteArray.size} header bytes")
            }
            off += n
        }
        return off
    }

    /**
     * Synchronized so that two writes on one task cannot interleave their header and body bytes on
     * outputStream.
     */
    @Synchronized
    fun write(pkt: TransportSession): TaskResult<ByteArray> {
        logDebug("write1() invoked")

        try {
            // Sent as the header timestamp, which the receiver compares with its own clock for
            // tsOffset; it also times the log lines below.
            val startTs = System.currentTimeMillis()

            outputStream!!.write(BaseTypeUtils.int2Bytes(pkt.protoVersion))

            logDebug("client($port) write protocolsVersion:${pkt.protoVersion} finished(${System.currentTimeMillis() - startTs} ms)")

            outputStream!!.write(BaseTypeUtils.long2Bytes(startTs))
            logDebug("client($port) write ts:${startTs} finished(${System.currentTimeMillis() - startTs} ms)")

            outputStream!!.write(BaseTypeUtils.int2Bytes(pkt.transId))
            logDebug("client($port) write transId:${pkt.transId} finished(${System.currentTimeMillis() - startTs} ms)")

            outputStream!!.write(BaseTypeUtils.int2Bytes(pkt.sessionId))
            logDebug("client($port)write sessionId:${pkt.sessionId} finished(${System.currentTimeMillis() - startTs} ms)")

            // A null protoBytes is sent as length 0 with no proto section, matching a receiver
            // that reads zero proto bytes.
            outputStream!!.write(BaseTypeUtils.int2Bytes(pkt.protoBytes?.size ?: 0))
            logDebug("client($port)write protoLen:${pkt.protoBytes?.size ?: 0},finished(${(System.currentTimeMillis() - startTs)} ms)")

            outputStream!!.write(BaseTypeUtils.long2Bytes(pkt.payload.dataSize()))
            logDebug("client($port)write dataLen:${pkt.payload.dataSize()},finished(${System.currentTimeMillis() - startTs} ms)")

            // Padded with '0' to fill the 32-byte md5 field; a null md5 goes out as "null"
            // followed by 28 zeros.
            val md5 = (pkt.payload.md5() ?: "null").padEnd(32, '0')
            val md5Bytes = md5.toByteArray(Charsets.UTF_8)
            outputStream!!.write(md5Bytes)
            logDebug("client($port)write md5-value32:${md5} finished(${System.currentTimeMillis() - startTs} ms)")

            //发送请求协议头
            logInfo(
                "client($port) write header ,version: ${pkt.protoVersion}," +
                        "transId:${pkt.transId},sessionId:${pkt.sessionId},protoLen:${pkt.protoBytes?.size ?: 0},dataLen:${pkt.payload.dataSize()},md5-value:${md5}"
            )


            //发送请求内容proto实体数据
            if (pkt.protoBytes != null) {
                outputStream!!.write(pkt.protoBytes)
                logDebug("client($port) write proto data finished,dataPos:${pkt.payload.dataSize()}")
            }

            //发送数据内容
            pkt.payload.copyToStream(
                outputStream!!, 0, pkt.payload.dataSize()
            )
            logInfo("client($port) write content data finished(${System.currentTimeMillis() - startTs} ms),dataPos:${pkt.payload.dataSize()}}")

            //刷新缓存流
            outputStream!!.flush()

            state = TaskState.SENT
            sendResult.updateState(TaskState.SENT)
            sendResult.updateMessage("client($port send data success")
        } catch (e: Exception) {
            e.printStackTrace()

            logError("client($port) with sessionId ${pkt.sessionId} occurs Exception:${e}")
            // Any failure, including a missing outputStream, is recorded in sendResult with a
            // classified code instead of being thrown.
            state = TaskState.EXCEPTION
            sendResult.updateState(TaskState.EXCEPTION)
            sendResult.updateCode(NetworkErrorClassifier.toErrorCode(e))
            sendResult.updateMessage("client($port) with sessionId ${pkt.sessionId}|task failed wit exception ${e.localizedMessage}")
        }
        return sendResult
    }


}
