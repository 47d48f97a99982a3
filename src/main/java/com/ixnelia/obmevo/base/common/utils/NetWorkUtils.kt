/*
 * Measures this app's network throughput. It samples the per-UID receive and transmit byte
 * counters of TrafficStats on a java.util.Timer and pushes the rates to registered listeners. init
 * must run before startMeasuringNetSpeed: a uid of zero or less makes every sample 0, and the
 * interval is read when the task is scheduled. Each tick calls onSpeed on the timer's thread.
 * stopMeasuringNetSpeed cancels the timer and drops all listeners, so callers must register again
 * afterwards.
 */
package com.ixnelia.obmevo.base.common.utils

import android.net.TrafficStats
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.CopyOnWriteArraySet

object NetWorkUtils {
    private var lastTotalReceiveBytes: Long = 0
    private var lastTotalTransferBytes: Long = 0
    private var uid: Int = -1
    private var timer: Timer? = null
    private var timerTask: TimerTask? = null
    /**
     * Copy-on-write set, so listeners can be added or removed while the timer thread iterates;
     * registering the same callback twice keeps one entry.
     */
    private val speedCallback = CopyOnWriteArraySet<SpeedCallBack>()
    private var timerInterval = 5

    private fun calculateNetSpeed() {
        val totalReceiveBytes = getCurRxBytes()
        val totalTransferBytes = getCurTxBytes()
        // Each tick reports the change since the previous tick, or since measuring started.
        var receiveSpeed = totalReceiveBytes - lastTotalReceiveBytes
        var transferSpeed = totalTransferBytes - lastTotalTransferBytes
        lastTotalReceiveBytes = totalReceiveBytes
        lastTotalTransferBytes = totalTransferBytes
        // Integer division gives bytes per second: with interval 5 and 10,000 new received bytes,
        // down is 2,000.
        speedCallback.forEach { it.onSpeed(transferSpeed / timerInterval, receiveSpeed / timerInterval) }
    }

    private fun getCurRxBytes(): Long {
        return if (uid > 0) TrafficStats.getUidRxBytes(uid) else 0
    }

    private fun getCurTxBytes(): Long {
        return if (uid > 0) TrafficStats.getUidTxBytes(uid) else 0
    }

    fun init(uid: Int, timerInterval: Int) {
        this.uid = uid
        this.timerInterval = timerInterval
    }

    fun registerSpeedListener(callBack: SpeedCallBack) {
        speedCallback.add(callBack)
    }

    fun unregisterSpeedListener(callBack: SpeedCallBack) {
        speedCallback.remove(callBack)
    }

    fun startMeasuringNetSpeed() {
        // The guard makes repeated start calls no-ops; the baseline taken here makes the first
        // tick, which runs at once, report about zero.
        if (timer == null && timerTask == null) {
            lastTotalReceiveBytes = getCurRxBytes()
            lastTotalTransferBytes = getCurTxBytes()
            timer = Timer()
            val task = object : TimerTask() {
                override fun run() {
                    calculateNetSpeed()
                }
            }
            timerTask = task
            timer?.schedule(task, 0L, timerInterval * 1000L)
        }
    }

    fun stopMeasuringNetSpeed() {
        timerTask?.cancel()
        timerTask = null
        timer?.cancel()
        timer = null
        speedCallback.clear()
    }

    interface SpeedCallBack {
        fun onSpeed(up: Long, down: Long)
    }
}
