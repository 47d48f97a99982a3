/*
 * Watches a link for liveness on a single-thread schedule. After start, checkBeat runs every
 * period and counts a miss when no onBeat arrived since the previous check and throughput stayed
 * at or below TRANS_MIN_SPEED. Subclasses supply the byte counts and the beat sending. After
 * HEART_BEAT_MISS_MAX misses in a row, the manager switches to TCP heartbeats once, then sends a
 * beat on every further missed check. stop resets all counters so that a later start begins fresh.
 */
package app.heartbeat

import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import logging.BaseLogger

abstract class HeartBeatManager(classTag: String) : BaseLogger("BX-HEARTBEAT", classTag) {

    /**
     * Counts onBeat calls since start. checkBeat compares it with beatDetectIndex to tell whether
     * any beat arrived during the last period.
     */
    private val beatIndex = AtomicLong(0)

    private var threadPool: ScheduledThreadPoolExecutor? = null

    private var missCount: AtomicInteger = AtomicInteger(0)

    private var started: AtomicBoolean = AtomicBoolean(false)

    @Volatile
    private var tcpHeartbeat: Boolean = false

    private var beatDetectIndex: Long = 0

    private var lastBytes: Long = 0
    private var lastTime: Long = 0

    abstract fun onBeatMissed(count: Int)

    fun resetMissCount() {
        missCount.set(0)
    }

    fun start() {
        logInfo("start, mStarted: $started")
        if (started.get()) {
            return
        }
        started.set(true)
        resetMissCount()
        lastTime = System.currentTimeMillis()
        lastBytes = getBytesTransferred()
        // The delay is fixed: each check starts 4000 ms after the previous one ends, and the first
        // starts 3000 ms after start. Five misses in a row therefore first trigger TCP at about 19
        // s.
        threadPool = ScheduledThreadPoolExecutor(1).apply {
            scheduleWithFixedDelay(
                ::checkBeat,
                HEART_BEAT_START_DELAY,
                HEART_BEAT_PERIOD,
                TimeUnit.MILLISECONDS
            )
        }
    }

    fun stop() {
        logError("stop, mThreadPool.isShutdown: ${threadPool?.isShutdown}")
        started.set(false)
        beatIndex.set(0)
        beatDetectIndex = 0
        tcpHeartbeat = false
        resetMissCount()
        threadPool?.shutdownNow()
    }

    fun onBeat() {
        if (started.get()) {
            beatIndex.getAndIncrement()
            // Only the first beat after start calls startBeat, because stop resets the index to
            // zero.
            if (beatIndex.get() == 1L) {
                startBeat()
            }
        }
    }

    private fun checkBeat() {
        if (!started.get()) return
        refreshTask()
        // Checked again because stop may run on another thread while refreshTask is running.
        if (!started.get()) return
        // The result is bytes per millisecond, roughly KB/s. For example, 1,000,000 bytes over
        // 4000 ms gives 250, which is under 500 and counts toward a miss.
        val speed = (getBytesTransferred() - lastBytes) / (System.currentTimeMillis() - lastTime)
        logInfo(
            "detect, $speed KB/S, mBeatIndex: ${beatIndex.get()}, mBeatDetectIndex: $beatDetectIndex"
        )
        if ((beatDetectIndex == beatIndex.get() && speed <= TRANS_MIN_SPEED)) {
            missCount.getAndIncrement()
            logWarn("missCount = ${missCount.get()}")
            onBeatMissed(missCount.get())
        } else {
            resetMissCount()
        }
        if (missCount.get() >= HEART_BEAT_MISS_MAX) {
            logWarn("using tcp heart beat: $tcpHeartbeat")
            if (!tcpHeartbeat) {
                tcpHeartbeat = true
                beatDetectIndex = beatIndex.get()
                switchToTcpHeartbeat()
                sendBeat()
            } else {
                sendBeat()
            }
        }
        beatDetectIndex = beatIndex.get()
        lastTime = System.currentTimeMillis()
        lastBytes = getBytesTransferred()
    }

    abstract fun startBeat()

    abstract fun sendBeat()

    abstract fun refreshTask()

    abstract fun switchToTcpHeartbeat()

    abstract fun getBytesTransferred(): Long

    companion object {
        const val HEART_BEAT_START_DELAY = 3000L
        const val HEART_BEAT_PERIOD = 4000L
        const val HEART_BEAT_MISS_MAX = 5
        const val TRANS_MIN_SPEED = 500
    }
}
