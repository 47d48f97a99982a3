/*
 * Keeps a TCP heartbeat exchange going with a server at the address set by connect(). start()
 * opens the socket on an IO coroutine, sends the first beat, then reads replies in a loop and
 * passes each one to handleMessage. handleMessage waits the beat interval and answers with a beat
 * numbered one past the received value. Each send starts a repeating timer that adds up waiting
 * time; past the timeout, the HeartbeatChecker chooses between retrying the beat and reconnecting.
 * The socket, timers, last beats and retry count are shared by the reader coroutine, send
 * coroutines and the Timer thread, and connect() must come before start() because ip is lateinit.
 */
package com.ixnelia.obmevo.heartbeat.core.client

import app.heartbeat.HeartBeat
import app.heartbeat.HeartbeatChecker
import app.heartbeat.ClientJoinStrategy
import app.heartbeat.HeartbeatConfig
import com.google.gson.Gson
import java.net.InetSocketAddress
import java.net.Socket
import java.util.Timer
import java.util.TimerTask
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import logging.BaseLogger
import org.json.JSONObject

class HeartbeatClient2(
    private val config: HeartbeatConfig
) : HeartbeatClient, BaseLogger("BX-HEARTBEAT") {

    /**
     * Set only by connect(); start() reads it in its first log line, so calling start() first
     * throws.
     */
    private lateinit var ip: String
    @Volatile
    private var connected: Boolean = false
    @Volatile
    private var quit: Boolean = false
    private var socket: Socket? = null

    /**
     * Its time drives the late-reply check in handleMessage, and its value is resent on retries
     * and parse errors.
     */
    private var mLastSendHeartBeat: HeartBeat? = null
    private var mLastReceivedHeartBeat: HeartBeat? = null
    private var mScheduler: HeartbeatChecker? = null
    /**
     * Counts retries since the last reply; handleMessage resets it to 0.
     */
    private var mRetryCount = 0

    /**
     * Milliseconds added per timer tick since the last send; stopTimers sets it back to 0.
     */
    private var elapsedTime: Long = 0
    private var timer: Timer? = null
    private var timerTask: TimerTask? = null

    private val gson by lazy {
        Gson()
    }
    private val listeners = mutableListOf<HeartbeatClient.HeartbeatListener>()

    /**
     * Returns at once if already connected; otherwise the connect and read loop run on the IO
     * dispatcher, and this call does not wait for them.
     */
    @Synchronized
    override fun start() {
        logInfo("connectToServer: $ip:${config.tcpPort}")
        if (connected) {
            logWarn("heartbeat client has connected $socket")
            return
        }

        GlobalScope.launch(Dispatchers.IO) {
            try {
                if (quit) return@launch

                // With soTimeout set, a read with no data for readWriteTimeOut throws
                // SocketTimeoutException, which lands in the catch and goes to tryReconnect().
                socket = Socket().apply { soTimeout = config.readWriteTimeOut }
                (socket as Socket).connect(
                    InetSocketAddress(ip, config.tcpPort),
                    config.connectionTimeOut
                )
                connected = true
                listeners.forEach { it.onConnected() }
                // A checker is built for each new socket; tryReconnect and the timeout timer act
                // only through it.
                mScheduler = HeartbeatChecker(socket, config)
                sendHeartbeat(beatIndex = config.beatStartIndex) // start heartbeat loop
                val inputStream = socket?.getInputStream()
                val buffer = ByteArray(1024)
                var bytesRead: Int? = inputStream?.read(buffer)
                while (bytesRead != -1) {
                    // Only the bytes filled by this read are decoded, and each read is treated as
                    // one whole message: a 40-byte reply yields a 40-byte string.
                    val message = buffer.slice(0 until bytesRead!!).toByteArray()
                    handleMessage(message.toString(Charsets.UTF_8))
                    bytesRead = inputStream?.read(buffer)
                }

                logError("connectToServer onDone, isQuit: $quit")
                // End of stream means the server closed the connection, so it is handled like an
                // error.
                tryReconnect()
                listeners.forEach { it.onDisconnected(quit) }

            } catch (e: Exception) {
                logError("connectToServer onError, isConnected: $connected, error: $e")

                tryReconnect()
                listeners.forEach { it.onError(e.toString()) }
            }
        }
    }

    /**
     * Called inline by the read loop, so the next read waits through the delay below. Any reply,
     * even one that cannot be parsed, first clears the timer and retry count. For a reply with
     * value 5, beat 6 is sent after beatIntervalInMills.
     */
    suspend fun handleMessage(message: String) {
        logDebug("client handleMessage, msg: $message")
        stopTimers()
        resetRetryCount()
        try {
            val jsonObject = JSONObject(message)
            val receivedBeat = HeartBeat(
                jsonObject.optString("ip"),
                jsonObject.optInt("value"),
                jsonObject.optLong("time")
            )

            mLastSendHeartBeat?.let {
                // For example, a beat sent at 1000 and a reply at 4500 with a 3000 timeout fires
                // onTimeout, but the reply is still processed.
                if (System.currentTimeMillis() - it.time > config.beatTimeoutInMills) {
                    listeners.forEach { it.onTimeout() }
                    logDebug("Hit single timeout!")
                }
            }

            delay(config.beatIntervalInMills)
            sendHeartbeat(beatIndex = receivedBeat.value + 1)
            mLastReceivedHeartBeat = receivedBeat

        } catch (e: Exception) {
            logError("handleMessage, message: ${e.message}")
            // On a parse failure, the last sent value is resent, or 0 if nothing was sent yet.
            sendHeartbeat(beatIndex = mLastSendHeartBeat?.value ?: 0)
        }
    }

    /**
     * With autoReconnect, the connection is torn down first and a checker success restarts
     * start(). In both branches, a failure calls reconnect() and then stop(), which ends the
     * client for good.
     */
    fun tryReconnect() {
        logWarn("reconnect, isQuit: $quit, autoReconnect: ${config.autoReconnect}")
        if (quit) {
            return
        }
        if (config.autoReconnect) {
            resetConnect()
            mScheduler?.startHeartbeat(
                onFail = {
                    reconnect()
                    stop()
                },
                onSuccess = { start() }
            )
        } else {
            mScheduler?.startHeartbeat(
                onFail = {
                    reconnect()
                    stop()
                }
            )
        }
    }

    /**
     * Timers and checker stop on every call, but the socket closes only while connected, so
     * repeated calls do not close it twice.
     */
    fun resetConnect() {
        logInfo("resetConnect, isConnected: $connected")
        stopTimers()
        mScheduler?.stop()
        if (connected) {
            connected = false
            closeSocket()
        }
    }

    /**
     * While a timer exists this is a no-op, so a send during a wait does not restart the count.
     * With a 500 ms interval and 3000 ms timeout, the first tick runs at once, and the sixth tick
     * (2500 ms later) reaches 3000. Later ticks call the checker again until stopTimers.
     */
    fun startTimeoutTimer() {
        if (timer == null) {
            // Accumulates waiting time until a reply arrives; past the timeout the checker decides between reconnect and retry
            timerTask = object : TimerTask() {
                override fun run() {
                    if (quit) {
                        return
                    }
                    elapsedTime += config.beatTimeoutIntervalInMills
                    if (elapsedTime >= config.beatTimeoutInMills) {
                        logWarn("hit single request timeout: $elapsedTime")
                        listeners.forEach { it.onTimeout() }
                        mScheduler?.startHeartbeat(
                            onFail = { tryReconnect() },
                            onSuccess = { retryHeartbeat() }
                        )
                    }
                }
            }
            timer = Timer().apply {
                schedule(timerTask, 0, config.beatTimeoutIntervalInMills)
            }
        }
    }

    fun retryHeartbeat() {
        logDebug("retryHeartbeat, isQuit: $quit, mRetryCount: $mRetryCount")
        // Retries run only under the KeepConnectWhenNewJoin strategy.
        if (!(config.clientJoinStrategy == ClientJoinStrategy.KeepConnectWhenNewJoin)) {
            logWarn("retryHeartbeat not allowed")
            return
        }
        if (quit) {
            logWarn("retryHeartbeat while quit")
            return
        }
        // With retryTimes 3, counts 0 to 3 pass, so four retries happen before onReconnected.
        if (mRetryCount <= config.retryTimes) {
            stopTimers()
            sendHeartbeat(ip, mLastSendHeartBeat?.value ?: 0)
            mRetryCount++
            listeners.forEach { it.onRetry(mRetryCount) }
        } else {
            logInfo("retryHeartbeat finished!")
            listeners.forEach { it.onReconnected() }
        }
    }

    fun sendHeartbeat(currentIp: String = ip, beatIndex: Int) {
        if (quit) {
            return
        }
        val beat = HeartBeat(currentIp, beatIndex, System.currentTimeMillis())
        // Recorded before the asynchronous write, so timeout and retry logic see this beat even if
        // the write fails.
        mLastSendHeartBeat = beat

        val message = gson.toJson(beat)
        sendToServer(message)
        startTimeoutTimer()
    }

    fun sendToServer(msg: String) {
        // Writes on its own coroutine; errors are only logged, and nothing is written while socket
        // is null.
        GlobalScope.launch(Dispatchers.IO) {
            if (quit) return@launch

            logDebug("sendToServer, $msg")
            try {
                val outputStream = socket?.getOutputStream()
                outputStream?.write(msg.toByteArray(Charsets.UTF_8))
                outputStream?.flush()

            } catch (e: Exception) {
                logError("sendToServer error : ${e.message}")
            }
        }
    }

    override fun connect(ip: String) {
        logInfo("setIP, $ip")
        this.ip = ip
    }

    fun resetRetryCount() {
        mRetryCount = 0
    }

    fun stopTimers() {
        // Both are dropped so the next startTimeoutTimer builds a fresh Timer, since a cancelled
        // java.util.Timer cannot schedule again.
        timerTask?.cancel()
        timerTask = null
        timer?.cancel()
        timer?.purge()
        timer = null
        elapsedTime = 0
    }

    /**
     * Sets the flag, then stops the timers and the checker and closes the socket, since
     * tryReconnect() returns early once the flag is set.
     */
    override fun stop() {
        if (quit) {
            logWarn("stop again")
        }
        logDebug("stop")
        quit = true
        resetConnect()
    }

    /**
     * Tears down the connection and notifies listeners; it does not open a new one.
     */
    override fun reconnect() {
        logInfo("disConnectToServer, isConnected: $connected")
        resetConnect()
        listeners.forEach { it.onDisconnected(quit) }
    }

    override fun addListener(listener: HeartbeatClient.HeartbeatListener) {
        listeners.add(listener)
    }

    fun closeSocket() {
        val current = socket
        if (current != null) {
            logWarn("closeSocket: $current")
            try {
                current.close()
                // Cleared only when close succeeds.
                socket = null
            } catch (e: Exception) {
                logError("closeSocket error: $e")
            }
        }
    }

}
