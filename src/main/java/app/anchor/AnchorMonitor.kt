/*
 * Measures one elapsed span between start and stop, and records per-task durations from any
 * thread.
 */
package app.anchor

import logging.BaseLogger
import java.util.concurrent.ConcurrentHashMap

/**
 * 性能统计Anchor
 */
class AnchorMonitor : BaseLogger("BX-ANCHOR") {
    private var startTime: Long = 0L
    var elapsedTime: Long = 0L
        private set
    val taskCosts: MutableMap<Int, Long> = ConcurrentHashMap()
    /**
     * 统计某一耗时任务，记录一次
     */
    fun logTaskCost(taskId: Int, taskName: String, executeTime: Long) {
        logDebug("AnchorMonitor --> task $taskId, $taskName cost time: $executeTime ms, in thread: ${Thread.currentThread().name}")
        // A repeated task id overwrites its earlier cost.
        taskCosts[taskId] = executeTime
    }

    /**
     * 停止
     */
    fun stop() {
        // Without a prior start, startTime is 0, so this yields current epoch milliseconds.
        this.elapsedTime = System.currentTimeMillis() - startTime
    }

    /**
     * 开始
     */
    fun start() {
        this.startTime = System.currentTimeMillis()
    }

}
