/*
 * Serves one accepted TCP client. An IO coroutine reads the socket, and each chunk is parsed as a
 * JSON beat and answered with a Gson-encoded beat. Every reply re-arms a HeartbeatChecker, so
 * silence for pingTaskDelayInMills triggers onTimeout and a disconnect. End of stream or a read
 * error also disconnects, and disconnect closes the socket and reports onPeerReset at most once.
 */
package com.ixnelia.obmevo.heartbeat.core.server

import android.os.SystemClock
import com.google.gson.Gson
import app.heartbeat.HeartBeat
import app.heartbeat.HeartbeatChecker
import app.heartbeat.ClientJoinStrategy
import app.heartbeat.HeartbeatConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import logging.BaseLogger
import org.json.JSONObject
import java.io.IOException
import java.net.Socket

class ServerConnectionImpl(
    private val socket: Socket,
    private val config: HeartbeatConfig,
    private val onTimeout: (ServerConnection) -> Unit,
    private val onPeerReset: (ServerConnection) -> Unit
) : ServerConnection, BaseLogger("BX-HEARTBEAT") {

    //region Connection
    private var lastBeat: HeartBeat? = null
    private val gsonLazy = lazy { Gson() }
    private var lastSentTime = -1L
    private val timeoutMillis: Long =
        if ((config.clientJoinStrategy == ClientJoinStrategy.KeepConnectWhenNewJoin)) {
            config.retryWaitTimeInMills
        } else {
            config.beatTimeoutInMills
        }
    private var self: ServerConnection = this
    private var isConnect = true
    //endregion

    private val timer = HeartbeatChecker(socket, config)

    init {
        logInfo("init $socket")
        // Reads run on a GlobalScope coroutine, so construction returns at once; the bytes of each
        // read, up to 1024, are decoded with the default charset and handled as one message.
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val inputStream = socket.getInputStream()
                val bytes = ByteArray(1024)
                var bytesRead = inputStream.read(bytes)
                while (bytesRead != -1) {
                    val msg = String(bytes.slice(0 until bytesRead).toByteArray())
                    handleMessage(msg)
                    bytesRead = inputStream.read(bytes)
                }
                logError("peer reset when finished")
                disconnect()
            } catch (e: Exception) {
                logError("peer reset with exception: $e")
                disconnect()
            }
        }
    }

    override fun disconnect() {
        logDebug("disconnect, isConnect: $isConnect")
        // After the first call this returns early, so onPeerReset fires once per
        // connection.
        synchronized(this) {
            if (!isConnect) return
            isConnect = false
        }
        timer.stop()
        try {
            socket.close()
            logInfo("disconnect, socket closed")
        } catch (e: Exception) {
            logError("disconnect socket close, ${e.message}")
        }
        // A checker timeout also ends here, so a silent client produces onTimeout followed by
        // onPeerReset.
        onPeerReset(self)
    }

    private val gson: Gson  by gsonLazy

    private fun handleMessage(msg: String) {
        logDebug("handleMessage, msg: $msg")
        // The pending timeout is cancelled on every incoming message and re-armed when the reply
        // is sent.
        timer.stop()

        try {
            // Missing keys fall back to the opt getters' defaults; a beat with value 7 is answered
            // with 8, and a message that is not JSON is answered with the last good value, or 0 if
            // none.
            val json = JSONObject(msg)
            val ip = json.optString("ip")
            val value = json.optInt("value")
            val time = json.optLong("time")
            val currentBeat = HeartBeat(ip, value, time)
            sendHeartbeat(currentBeat.value + 1)
            // Stored only after the reply, so the error path echoes the previous successful value.
            lastBeat = currentBeat
        } catch (e: Exception) {
            logError("handleMessage, message: ${e.message}")
            sendHeartbeat(lastBeat?.value ?: 0)
        }
    }

    private fun sendHeartbeat(beatIndex: Int) {
        val ip = socket.inetAddress.hostName
        val time = System.currentTimeMillis()
        val beat = HeartBeat(ip, beatIndex, time)
        lastSentTime = SystemClock.uptimeMillis()
        val msg = gson.toJson(beat)
        replyToClient(msg)
        // Re-armed after each reply, whether or not the asynchronous write succeeds.
        timer.startHeartbeat(config.pingTaskDelayInMills, {
            logError("offline and disconnect")
            onTimeout(self)
            disconnect()
        })
    }

    private fun replyToClient(msg: String) {
        // The write runs on its own IO coroutine; an IOException is only logged and does not
        // disconnect.
        GlobalScope.launch(Dispatchers.IO) {
            logDebug("replyToClient, $msg")
            try {
                val outputStream = socket.getOutputStream()
                outputStream.write(msg.toByteArray())
                outputStream.flush()
            } catch (e: IOException) {
                logError("sendToClient, write to output stream exception, message: ${e.message}")
            }
        }
    }
}
