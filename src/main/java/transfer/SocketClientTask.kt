/*
 * Runs the client side of a socket transfer. run opens a TCP connection and stores the socket's
 * streams in base-class fields. writePacket must come after a successful run: it writes a header,
 * the optional proto bytes and the payload, then blocks until a length-prefixed reply arrives.
 * Both methods record progress in the shared sendResult and hand it to the optional callback at
 * each milestone, and the callback's returned array is ignored. Failures are caught, turned into
 * an error code and returned instead of thrown.
 */
package transfer

import com.ixnelia.obmevo.base.common.utils.BaseTypeUtils
import config.TaskConfig
import errors.NetworkErrorClassifier
import task.TaskResult
import task.TaskState
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.EOFException
import java.io.IOException
import java.io.InputStream
import java.net.InetSocketAddress
import java.net.Socket
import packet.TransportSession

private const val TAG = "ClientTask2"

@Suppress("unused")
class SocketClientTask(
    private val host: String,
    port: Int,
    transId: Int = -1,
    private val soTimeout: Int,
    private val callback: ((TaskResult<ByteArray>) -> ByteArray)? = null
) : TransferTask<TaskResult<ByteArray>>(
    port,
    transId,
    TAG
) {
    override fun run(): TaskResult<ByteArray> {
        //client建立socket连接
        try {
            val connectionTs = System.currentTimeMillis()
            logDebug("client($port)| start connect: $host, with port: $port")
            // A terminated task returns a fresh FINISHED result rather than sendResult, so earlier
            // state in sendResult is left untouched.
            if (terminated) {
                logError("this client has already been terminated,abort trans task")
                return TaskResult(
                    TaskState.FINISHED, "this client has already been terminated,abort trans task "
                )
            }
            // soTimeout bounds every later blocking read on this socket, including the reply wait
            // in writePacket. A read that exceeds it throws a timeout, which ends up in
            // writePacket's catch.
            socket = (Socket().apply {
                /* Sets the socket timeout in milliseconds. */
                soTimeout = this@SocketClientTask.soTimeout
            })


            (socket as Socket).connect(
                InetSocketAddress(host, port),
                TaskConfig.Default.connectTimeout()
            )
            (socket as Socket).tcpNoDelay = true

            val connectionEstablished = System.currentTimeMillis()
            logVerbose("client($port）|connection established (${connectionEstablished - connectionTs}ms)")
            state = TaskState.CONNECTED
            sendResult.updateState(state)
            sendResult.updateMessage("client($port connection established")
            callback?.invoke(sendResult)
            // The streams are stored only after a successful connect, so a failed run leaves them
            // null and a later writePacket fails on the first `!!`, reporting EXCEPTION.
            outputStream = (socket as Socket).getOutputStream()
            val bufferReader = (socket as Socket).getInputStream()
            logDebug("client($port) make a reader to socket")
            inputStream = bufferReader
        } catch (e: Exception) {
            e.printStackTrace()
            logError("client($port) task connected with  Exception:$e")
            //异常通知
            state = TaskState.EXCEPTION
            sendResult.updateState(state)
            sendResult.updateCode(NetworkErrorClassifier.toErrorCode(e))
            sendResult.updateMessage("client($port) task connected with exception ${e.localizedMessage}")
            try {
                inputStream?.close()
                logVerbose("client($port) bis closed")
                outputStream?.close()
                logVerbose("client($port) bos closed")
            } catch (ex: Exception) {
                logError("client($port) task run with  finally  with exception:$ex")
            }
        }
        return sendResult
    }

    /**
     * Synchronized so two callers cannot interleave header, body and reply bytes on the one
     * stream, which would leave the reply read out of step.
     */
    @Synchronized
    fun writePacket(pkt: TransportSession): TaskResult<ByteArray> {
        logDebug("write() invoked")
        try {
            //发送数据
            //1-header
            val sendStartTs = System.currentTimeMillis()
            // The field order here must match what the receiver parses: version, timestamp,
            // transId, sessionId, proto length, data length, then the checksum text.
            outputStream!!.write(BaseTypeUtils.int2Bytes(pkt.protoVersion))
            logDebug("client($port) write protocolsVersion:${pkt.protoVersion} finished(${System.currentTimeMillis() - sendStartTs} ms)")
            outputStream!!.write(BaseTypeUtils.long2Bytes(sendStartTs))
            logDebug("client($port) write ts:$sendStartTs finished(${System.currentTimeMillis() - sendStartTs} ms)")
            outputStream!!.write(BaseTypeUtils.int2Bytes(pkt.transId))
            logDebug("client($port) write transId:${pkt.transId} finished(${System.currentTimeMillis() - sendStartTs} ms)")

            outputStream!!.write(BaseTypeUtils.int2Bytes(pkt.sessionId))
            logDebug("client($port)write sessionId:${pkt.sessionId} finished(${System.currentTimeMillis() - sendStartTs} ms)")

            val writtenProtoBytes = pkt.protoBytes
            outputStream!!.write(BaseTypeUtils.int2Bytes(if (writtenProtoBytes != null) writtenProtoBytes.size else 0))
            logDebug("client($port)write protoLen:${if (writtenProtoBytes != null) writtenProtoBytes.size else 0},finished(${System.currentTimeMillis() - sendStartTs} ms)")

            outputStream!!.write(BaseTypeUtils.long2Bytes(pkt.payload.dataSize()))
            logDebug("client($port)write dataLen:${pkt.payload.dataSize()},finished(${System.currentTimeMillis() - sendStartTs} ms)")


            // The header holds 32 checksum bytes; a checksum not to be had is padded to them.
            val md5Str = (pkt.payload.md5() ?: "null").padEnd(32, '0')
            val md5Byte = md5Str.toByteArray()
            outputStream!!.write(md5Byte)
            logDebug("client($port)write md5-value32:$md5Str finished(${System.currentTimeMillis() - sendStartTs} ms)")
            logInfo(
                "client($port) write header ," +
                        "version: ${pkt.protoVersion}," +
                        "transId:${pkt.transId}," +
                        "sessionId:${pkt.sessionId}," +
                        "protoLen:${if (writtenProtoBytes != null) writtenProtoBytes.size else 0}," +
                        "dataLen:${pkt.payload.dataSize()}," +
                        "md5-value:$md5Str"
            )

            if (pkt.protoBytes != null) {//2-proto
                outputStream!!.write(pkt.protoBytes)
                logDebug("client($port) write proto data finished,protoPos:${pkt.protoBytes!!.size},dataPos:${pkt.payload.dataSize()}")
            }
            //3-data
            pkt.payload.copyToStream(outputStream!!, 0, pkt.payload.dataSize())
            outputStream!!.flush()
            logInfo("client($port) write content data finished(${System.currentTimeMillis() - sendStartTs} ms),dataPos:${pkt.payload.dataSize()}}")

            //消息发送成功回调
            state = TaskState.SENT
            sendResult.updateState(state)
            sendResult.updateMessage("client($port send data success")
            callback?.invoke(sendResult)




            //读取server返回结果
            logDebug("client($port) send finished... waiting server reply ")
            val readStartTs = System.currentTimeMillis()
            // readFully blocks until headerBuf is full. It throws EOFException if the server
            // closes the stream first, so a short header is never parsed.
            DataInputStream(inputStream!!).readFully(headerBuf)
            logInfo("reply read size ${headerBuf.size}")
            // The reply length is decoded from headerBuf and decides how many more bytes readReply
            // must collect.
            val protoLen = BaseTypeUtils.bytes2Int(headerBuf)
            logInfo("reply len $protoLen ")
            val protoBuf = readReply(inputStream!!, protoLen)
            val protoPos = protoBuf.size
            logInfo("client($port) read reply-msg from server success with: $protoPos(${System.currentTimeMillis() - readStartTs}ms)")
            //发送并接收完成,更新消息状态
            state = TaskState.RECEIVED
            sendResult.updateState(state)
            sendResult.updateMessage("task finished")
            // Only on this path does sendResult carry data. Every failure leaves whatever data it
            // held before.
            sendResult.updateData(protoBuf)
            callback?.invoke(sendResult)
            logInfo("received finished...")
        } catch (e: Exception) {
            e.printStackTrace()
            logError("client($port) with sessionId ${pkt.sessionId} occurs Exception:$e")
            //异常通知
            state = TaskState.EXCEPTION
            sendResult.updateState(state)
            sendResult.updateCode(NetworkErrorClassifier.toErrorCode(e))
            sendResult.updateMessage("client($port) with sessionId ${pkt.sessionId}|task failed wit exception ${e.localizedMessage}")

        }
        return sendResult//返回reply-proto结果
    }

    /**
     * Reads exactly length bytes, because a single read may return fewer than asked. A length of 0
     * skips the loop and returns an empty array.
     */
    private fun readReply(input: InputStream, length: Int): ByteArray {
        if (length < 0) {
            throw IOException("invalid reply length: $length")
        }
        // Both buffers are capped at 8192 bytes, so a large declared length does not allocate its
        // full size up front. For example, length 20000 uses an 8192-byte chunk, and the loop
        // keeps reading until remaining reaches 0.
        val out = ByteArrayOutputStream(minOf(length, 8192))
        val chunk = ByteArray(minOf(length, 8192))
        var remaining = length
        while (remaining > 0) {
            val n = input.read(chunk, 0, minOf(remaining, chunk.size))
            // If the stream ends early, the message records how many bytes arrived. writePacket
            // catches this and reports EXCEPTION.
            if (n < 0) {
                throw EOFException("reply ended after ${length - remaining} of $length bytes")
            }
            out.write(chunk, 0, n)
            remaining -= n
        }
        return out.toByteArray()
    }


}
