/*
 * Polls the socket's remote host on a java.util.Timer thread and turns runs of probe results into
 * fail or success callbacks. startHeartbeat creates the timer once. Each tick updates two
 * counters, where one result resets the opposite count, and compares them with the config limits.
 * stop cancels the timer and zeroes both counters, so a later start begins fresh.
 */
package app.heartbeat

import java.net.InetAddress
import java.net.Socket
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.atomic.AtomicInteger
import logging.BaseLogger

/**
 * 链路心跳检测
 */
class HeartbeatChecker(
    private val socket: Socket?,
    private val config: HeartbeatConfig
) : BaseLogger("BX-HEARTBEAT") {

    private var timer: Timer? = null
    private var pingTask: TimerTask? = null
    private val failCount = AtomicInteger(0)
    private val successCount = AtomicInteger(0)

    /**
     * 利用Socket检测
     */
    private fun isHostReachable(timeout: Int): Boolean {
        // A null or closed socket counts as a failed probe, and no network call is made.
        return if (socket != null && !socket.isClosed) {
            val inetAddress = InetAddress.getByName(socket.inetAddress.hostName)
            inetAddress.isReachable(timeout)
        } else {
            false
        }
    }

    /**
     * 启动轮询定时器
     */
    fun startHeartbeat(
        delay: Long = 0L,
        onFail: (() -> Unit)? = null,
        onSuccess: (() -> Unit)? = null
    ) {
        // A non-null timer means a heartbeat is running, so repeated calls are ignored until stop
        // clears it.
        if (timer == null) {
            pingTask = object : TimerTask() {
                override fun run() {
                    if (isHostReachable(config.pingTimeoutInMills)) {
                        failCount.set(0)
                        successCount.getAndIncrement()
                    } else {
                        failCount.getAndIncrement()
                        successCount.set(0)
                    }
                    logWarn("======${failCount.get()}======")
                    // The limits are checked on every tick, so once one is met its callback fires
                    // again on each later tick with the same result; with a limit of 3, failures
                    // 3, 4 and 5 each call onFail.
                    if (failCount.get() >= config.maxPingFailedCount) {
                        logError("ping $socket failed times reached: ${failCount}")
                        onFail?.invoke()
                    } else if (successCount.get() >= config.maxPingSucceedCount) {
                        logError("ping $socket succeed times reached: ${successCount}")
                        onSuccess?.invoke()
                    }
                }
            }
            timer = Timer().apply {
                schedule(pingTask, delay, config.pingIntervalInMills)
            }
        }
    }

    fun stop() {
        logInfo("stop()")
        pingTask?.cancel()
        pingTask = null
        timer?.cancel()
        timer?.purge()
        timer = null
        successCount.set(0)
        failCount.set(0)
    }
}
