/*
 * Sends one transfer request to pkt.host and pkt.port over a new TCP socket and returns the
 * server's reply bytes. createSocket builds an unconnected socket and run retries it on failure,
 * then connects, writes the header, payload and proto bytes, half-closes its output and reads the
 * reply to end of stream. The inherited state and sendResult are updated in place at each stage,
 * and sendResult is what run returns, so it shows how far the exchange got.
 */
package transfer

import com.ixnelia.obmevo.base.common.utils.BaseTypeUtils
import com.ixnelia.obmevo.base.common.utils.IOUtils
import config.TaskConfig
import errors.NetworkErrorClassifier
import packet.TransportSession
import task.TaskResult
import task.TaskState
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Socket

/**
 * @desc  :描述每一次传输请求,包含了具体的数据操作逻辑
 */
internal class ClientTask(
    private val pkt: TransportSession,
    private val rwTimeout: Int
) : TransferTask<TaskResult<ByteArray>>(pkt.port!!, pkt.transId, "ClientTask") {

    /**
     * Only IOException is caught; any other exception leaves run once the finally block has closed
     * the socket.
     */
    override fun run(): TaskResult<ByteArray> {
        var bos: BufferedOutputStream? = null
        var bis: BufferedInputStream? = null
        try {
            val startTimeStamp = System.currentTimeMillis()
            logDebug(
                "client(${pkt.port})| start connect: ${pkt.host}, with port: ${pkt.port}" +
                        ", size: ${pkt.timestamp},handshakeSize:$${pkt.protoBytes?.size} sessionId: ${pkt.sessionId}.transId:${pkt.transId}"
            )

            if (!terminated) {
                var retryCount = 0
                var ret = false
                // At least one attempt is made; with retryCount() = 3 there are three attempts,
                // and each failure is followed by a sleep, the last one included.
                do {
                    ret = createSocket()
                    if (!ret) {
                        retryCount++
                        try {
                            Thread.sleep(TaskConfig.Default.retryInterval())
                        } catch (e: InterruptedException) {
                            logError("client(${pkt.port}) error, sleep : $e")
                        }
                        logWarn("client(${pkt.port}) create failed, retry=$retryCount")
                    }
                } while (!ret && retryCount < TaskConfig.Default.retryCount())
                // All attempts failed, so the task ends as EXCEPTION without connecting.
                if (!ret) {
                    logError("client(${pkt.port}) create failed withRetry ${TaskConfig.Default.retryCount()}")
                    state = TaskState.EXCEPTION
                    return TaskResult(state, "client(${pkt.port})|task exception createSocket")
                }
            }
            // Catches termination before run, when the loop is skipped, and during createSocket,
            // which closes the socket but still returns true.
            if (terminated) {
                logError("this client has already been terminated,abort trans task")
                state = TaskState.FINISHED
                return TaskResult(state, "this client has already been terminated,abort trans task ")
            }
            // Connecting happens here; connectTimeout bounds only this call, while reply reads are
            // bounded by the rwTimeout set as soTimeout.
            val connectTimeOut = TaskConfig.Default.connectTimeout()
            (socket as Socket).connect(InetSocketAddress(pkt.host, pkt.port!!), connectTimeOut)
            state = TaskState.CONNECTED
            sendResult.state = state
            sendResult.message = "client(${pkt.port} connection established"
            bos = BufferedOutputStream((socket as Socket).getOutputStream())
            logVerbose("client(${pkt.port}）|connection established (${System.currentTimeMillis() - startTimeStamp}ms)")
            // Never reset, so each logged duration below is cumulative since connecting.
            var bosTime = System.currentTimeMillis()

            // Header fields go in a fixed order: protoVersion, transId, sessionId, proto length,
            // data length, a 32-character md5, then the payload, then the proto bytes.
            startTimeStamp.let {
                //写入标记协议版本
                bos.write(BaseTypeUtils.int2Bytes(pkt.protoVersion))
                logDebug(
                    "client(${pkt.port}) write protocolsVersion:" +
                            "${pkt.protoVersion} finished(${System.currentTimeMillis() - bosTime} ms)"
                )
                //写入标记transId
                bos.write(BaseTypeUtils.int2Bytes(pkt.transId))
                logDebug("client(${pkt.port}) write transId:${pkt.transId} finished(${System.currentTimeMillis() - bosTime} ms)")
                //写入session数据
                bos.write(BaseTypeUtils.int2Bytes(pkt.sessionId))
                logDebug("client(${pkt.port})write sessionId:${pkt.sessionId} finished(${System.currentTimeMillis() - bosTime} ms)")

                //写入proto数据长度
                val protoLen = pkt.protoBytes?.size ?: 0
                // A null protoBytes is sent as length 0 and never written.
                bos.write(BaseTypeUtils.int2Bytes(protoLen))
                logDebug("client(${pkt.port})write protoLen:$protoLen,finished(${System.currentTimeMillis() - bosTime} ms)")
                //写入data数据长度
                val dataLen = pkt.payload.dataSize().toInt()
                bos.write(BaseTypeUtils.int2Bytes(dataLen))
                logDebug("client(${pkt.port})write dataLen:${pkt.payload.dataSize()},finished(${System.currentTimeMillis() - bosTime} ms)")
                // padEnd only lengthens: a null md5 becomes "null" plus 28 '0' characters, and a
                // value of 32 characters or more is written unchanged.
                val md5 = (pkt.payload.md5() ?: "null").padEnd(32, '0')
                val md5Bytes = md5.toByteArray()
                bos.write(md5Bytes)
                logDebug("client(${pkt.port})write md5-value32:$md5 finished(${System.currentTimeMillis() - bosTime} ms)")

                logInfo(
                    "client(${pkt.port}) write header ,version: ${pkt.protoVersion}" +
                            ",transId:${pkt.transId},sessionId:${pkt.sessionId},protoLen:$protoLen,dataLen:${pkt.payload.dataSize()},md5-value:$md5"
                )
                // 传输数据或者文件
                pkt.payload.copyToStream(bos, 0, pkt.payload.dataSize())
                logInfo("client(${pkt.port}) write content data finished(${System.currentTimeMillis() - bosTime} ms)")
            }

            pkt.protoBytes?.let {
                bos.write(it)
                logDebug("client(${pkt.port}) write proto data finished")
            }
            // Flush before shutdownOutput so all buffered bytes reach the socket; the half-close
            // signals end of stream while input stays open for the reply.
            bos.flush()
            (socket as Socket).shutdownOutput()
            /**
             * 清除写通道
             */
            state = TaskState.SENT
            sendResult.state = state
            sendResult.message = "client(${pkt.port} send data success"
            logDebug("client(${pkt.port})shutdown output and wait server reply ")

            val readTimeStamp = System.currentTimeMillis()
            bis = (socket as Socket).getInputStream().buffered()
            logDebug("client(${pkt.port}) make a reader to socket")

            // A failed read moves state from SENT to EXCEPTION and records a classified error
            // code.
            try {
                // Reads until the server closes its side; a silence longer than rwTimeout throws
                // SocketTimeoutException, which is an IOException.
                val replyMsg = bis!!.readBytes()
                logInfo("client(${pkt.port}) read reply-msg from server success with: $replyMsg(${System.currentTimeMillis() - readTimeStamp}ms)")
                state = TaskState.RECEIVED
                sendResult.state = state
                sendResult.message = "task finished"
                sendResult.data = replyMsg
            } catch (e: IOException) {
                e.printStackTrace()
                logError("client(${pkt.port}) with sessionId ${pkt.sessionId} occurs Exception:$e")
                state = TaskState.EXCEPTION
                sendResult.state = state
                sendResult.code = NetworkErrorClassifier.toErrorCode(e)
                sendResult.message = "client(${pkt.port}) with sessionId ${pkt.sessionId}|task failed wit exception ${e.localizedMessage}"
            }
        } catch (e: IOException) {
            e.printStackTrace()
            logError("client(${pkt.port}) with sessionId ${pkt.sessionId} occurs Exception:$e")
            state = TaskState.EXCEPTION
            sendResult.state = state
            sendResult.code = NetworkErrorClassifier.toErrorCode(e)
            sendResult.message = "client(${pkt.port}) with sessionId ${pkt.sessionId}|task failed wit exception ${e.localizedMessage}"
        } finally {
            // One try covers all three closes, so an exception from one skips the rest and is only
            // logged.
            try {
                socket?.close()
                logVerbose("client(${pkt.port}) socket closed")
                bis?.close()
                logVerbose("client(${pkt.port}) bis closed")
                bos?.close()
                logVerbose("client(${pkt.port}) bos closed")
            } catch (e: Exception) {
                logError("client(${pkt.port}) with sessionId ${pkt.sessionId} finally  with exception:$e")
            }
        }
        return sendResult
    }

    private fun createSocket(): Boolean {
        try {
            // The reachability result is only logged; an unresolvable host makes getByName throw,
            // which counts as a failed attempt.
            val pingRet = InetAddress.getByName(pkt.host).isReachable(200)
            logInfo("createSocket, client(${pkt.port}) start, ping ret = $pingRet")
            // Created unconnected; the soTimeout set here later bounds each reply read.
            socket = Socket().apply { soTimeout = rwTimeout }
            /**
             * check：socket is terminated
             */
            if (terminated) {
                // The socket is closed yet true is still returned, leaving run's terminated check
                // to stop the task.
                logError("createSocket, client(${pkt.port}) terminated, close socket while connected")
                IOUtils.closeQuietly(socket)
            }
            logInfo("createSocket, client(${pkt.port}) success")
            return true
        } catch (e: Exception) {
            logError("createSocket, client(${pkt.port}) exception ${e.message}")
            // Releases any socket already created; false makes run sleep and retry.
            IOUtils.closeQuietly(socket)
            return false
        }
    }

}
