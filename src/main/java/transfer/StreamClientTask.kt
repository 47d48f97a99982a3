/*
 * Opens a TCP connection to a server, writes a single framed packet (a header, optional proto
 * bytes, then file or callback content), half-closes the socket, and reads one length-prefixed
 * reply. run() must complete first, because it creates the socket and stores the buffered output
 * and the raw input streams in inherited fields that writePacket dereferences with !!. Both
 * methods update the inherited state and one shared sendResult object, and they report progress
 * through onMessage at the CONNECTED, SENT and RECEIVED stages. Any exception becomes the
 * EXCEPTION state with a classified error code instead of propagating to the caller.
 */
package transfer

import com.ixnelia.obmevo.base.common.utils.BaseTypeUtils
import errors.NetworkErrorClassifier
import task.TaskResult
import task.TaskState
import config.TaskConfig
import packet.TransportSession
import java.io.BufferedOutputStream
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.OutputStream
import java.net.InetSocketAddress
import java.net.Socket

/**
 * rwTimeOut becomes the socket's read timeout in milliseconds, so it also bounds the blocking
 * reply reads in writePacket; onMessage's returned ByteArray is ignored at every call site.
 */
class StreamClientTask(
    val host :String, port: Int,
    transId: Int = -1,
    private val rwTimeOut : Int,
    val onMessage: ((TaskResult<ByteArray>) -> ByteArray?)? = null) : TransferTask<TaskResult<ByteArray>>(port, transId, "StreamClientTask") {

    /**
     * On success it returns sendResult in the CONNECTED state; a terminated task returns a fresh
     * FINISHED result without invoking onMessage.
     */
    override fun run(): TaskResult<ByteArray> {
        try {
            val startTime = System.currentTimeMillis()
            logDebug("client($port)| start connect: $host, with port: $port")
            if(!terminated) {
                with(Socket()) {
                    // The timeout is set before connect so it is already in force for every later
                    // read; the socket is stored before connecting, so the field is populated even
                    // if connect throws.
                    soTimeout = rwTimeOut
                    socket = this
                    //阻塞直到连接服务器
                    (socket as Socket).connect(InetSocketAddress(host, port), TaskConfig.Default.CONNECT_TIME_OUT)
                }
                logVerbose("client($port）|connection established (${System.currentTimeMillis() - startTime}ms)")
                state = TaskState.CONNECTED
                sendResult.state = TaskState.CONNECTED
                sendResult.message = "client($port connection established"
                // sendResult is one mutable object reused for every notification, so a callback
                // that keeps the reference will later see the SENT and RECEIVED values too.
                onMessage?.invoke(sendResult)
                (socket as Socket).getOutputStream().run {
                    outputStream = BufferedOutputStream(this)
                }
                val bis = (socket as Socket).getInputStream()
                logDebug("client($port) make a reader to socket")
                inputStream = bis
            } else {
                logError("this client has already been terminated,abort trans task")
                return TaskResult(
                    TaskState.FINISHED,
                    "this client has already been terminated,abort trans task "
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
            logError("client($port) task connected with  Exception:$e")
            // A NullPointerException from a missing field or a timeout during connect both land
            // here, and NetworkErrorClassifier maps the exception to sendResult.code.
            state = TaskState.EXCEPTION
            sendResult.state = TaskState.EXCEPTION
            sendResult.code = NetworkErrorClassifier.toErrorCode(e)
            sendResult.message = "client($port) task connected with exception ${e.localizedMessage}"
            try {
                // Either stream may still be null if connect failed, so the safe calls skip it.
                inputStream?.close().also { logVerbose("client($port) bis closed") }
                outputStream?.close().also { logVerbose("client($port) bos closed") }
            }catch (e : Exception){
                logError("client($port) task run with  finally  with exception:$e")
            }
        }
        return sendResult
    }


    /**
     * 写数据模块独占系统资源
     */
    @Synchronized
    fun writePacket(
        pkt : TransportSession, file : File, onDataFlush:( (OutputStream) -> Unit)?) : TaskResult<ByteArray>?{
        // Holding the instance lock means two callers cannot interleave their header and payload
        // bytes on the shared stream; if run() has not connected, outputStream!! throws and the
        // catch records EXCEPTION.
        logDebug("write() invoked file :${file.path},with fis len ${file.length()}")
        try {
            val startTime = System.currentTimeMillis()
            outputStream!!.write(BaseTypeUtils.int2Bytes(pkt.protoVersion))
            logDebug("client($port) write protocolsVersion:${pkt.protoVersion} finished(${System.currentTimeMillis() - startTime} ms)")
            // The timestamp written is the method's start time, and the following debug lines
            // measure elapsed time from it.
            outputStream!!.write(BaseTypeUtils.long2Bytes(startTime))
            logDebug("client($port) write ts:${startTime} finished(${System.currentTimeMillis() - startTime} ms)")
            outputStream!!.write(BaseTypeUtils.int2Bytes(pkt.transId))
            logDebug("client($port) write transId:${pkt.transId} finished(${System.currentTimeMillis() - startTime} ms)")
            outputStream!!.write(BaseTypeUtils.int2Bytes(pkt.sessionId))
            logDebug("client($port)write sessionId:${pkt.sessionId} finished(${System.currentTimeMillis() - startTime} ms)")
            outputStream!!.write(BaseTypeUtils.int2Bytes(pkt.protoBytes?.size ?: 0) )
            logDebug("client($port)write protoLen:${pkt.protoBytes?.size ?: 0},finished(${System.currentTimeMillis() - startTime} ms)")
            // A fixed -1 goes in the data-length slot, so the content's extent is marked only by
            // the output shutdown after the payload.
            outputStream!!.write(BaseTypeUtils.long2Bytes(-1))
            logDebug("client($port)write dataLen:-1,finished(${System.currentTimeMillis() - startTime}ms)")

            // Without a digest (null or empty), "null" padded with '0' to the header's 32 bytes is
            // sent in its place.
            val md5 = (pkt.payload.md5() ?: "null").padEnd(32, '0')
            outputStream!!.write(md5.toByteArray())
            logDebug("client($port)write md5-value32:${md5} finished(${System.currentTimeMillis() - startTime} ms)")

            logInfo("client($port) write header ,version: ${pkt.protoVersion},transId:${pkt.transId},sessionId:${pkt.sessionId},protoLen:${pkt.protoBytes?.size ?: 0},dataLen:${pkt.payload.dataSize()},md5-value:${md5}")

            if(pkt.protoBytes != null){
                outputStream!!.write(pkt.protoBytes)
                logDebug("client($port) write proto data finished,protoPos:${pkt.protoBytes!!.size},dataPos:${pkt.payload.dataSize()}")
            }

            var pos: Long = 0
            var len : Int
            val fileStartTime = System.currentTimeMillis()
            // A supplied callback writes the content itself and the file is never opened;
            // otherwise a zero-length or nonexistent file sends no content at all.
            if(onDataFlush != null){
                onDataFlush.invoke(outputStream!!)
            } else if (file.length() != 0L) {
                FileInputStream(file).use { fileInput ->
                    while (true) {
                        // read returns -1 at end of file, which ends the loop through the break.
                        len = fileInput.read(readBuffer.array())
                        if (len > 0){
                            outputStream!!.write(readBuffer.array(),0,len)
                            pos += len
                            logError("client($port),readLen $len, readPos $pos,->${file.length()}")
                        } else break
                    }
                }
            }
            outputStream!!.flush()
            (socket as Socket).shutdownOutput()
            logInfo("client($port) write content data finished(${System.currentTimeMillis() - fileStartTime} ms),dataPos:${pkt.payload.dataSize()},pos $pos-> ${file.length()}}")
            outputStream!!.flush()
            state = TaskState.SENT
            sendResult.state = TaskState.SENT
            sendResult.message = "client($port send data success"
            onMessage?.invoke(sendResult)
            logDebug( "client($port) send finished... waiting server reply ")
            //write finished wait reply
            var replyLen = 0
            // readFully blocks until headerBuf is full, or fails on a short stream or when the
            // rwTimeOut read timeout expires.
            DataInputStream(inputStream!!).readFully(headerBuf)
            logInfo("reply read size ${headerBuf.size}")
            replyLen = BaseTypeUtils.bytes2Int(headerBuf)
            logInfo("reply len $replyLen ")
            // Rejecting a negative length keeps minOf below from producing a negative read count.
            if (replyLen < 0) {
                throw IOException("client($port) invalid reply length $replyLen")
            }
            val replyBytes = ByteArrayOutputStream()
            val chunk = readBuffer.array()
            var readLen = 0
            val readStartTime = System.currentTimeMillis()
            while (readLen < replyLen) {
                // Each read asks for at most the remaining bytes; with a 4096-byte chunk and
                // replyLen 10000, the requests are 4096, 4096, then 1808.
                val n = inputStream!!.read(chunk, 0, minOf(chunk.size, replyLen - readLen))
                // If the stream ends early, the loop stops and replyData holds fewer than replyLen
                // bytes.
                if (n <= 0) break
                replyBytes.write(chunk, 0, n)
                readLen += n
            }
            val replyData = replyBytes.toByteArray()
            logInfo("client($port) read reply-msg from server success with: $readLen(${System.currentTimeMillis() - readStartTime}ms)")
            state = TaskState.RECEIVED
            sendResult.state = TaskState.RECEIVED
            sendResult.message = "task finished"
            sendResult.data = replyData
            onMessage?.invoke(sendResult)
            logInfo("received finished...")
        } catch (e: Exception) {
            e.printStackTrace()
            logError("client($port) with sessionId ${pkt.sessionId} occurs Exception:$e")
            // A failure at any step, including a timeout while awaiting the reply, overwrites
            // whatever state the earlier stages had set.
            state = TaskState.EXCEPTION
            sendResult.state = TaskState.EXCEPTION
            sendResult.code = NetworkErrorClassifier.toErrorCode(e)
            sendResult.message = "client($port) with sessionId ${pkt.sessionId}|task failed wit exception ${e.localizedMessage}"
        }
        // Callers get the same shared sendResult instance that the callbacks received.
        return sendResult
    }
}
