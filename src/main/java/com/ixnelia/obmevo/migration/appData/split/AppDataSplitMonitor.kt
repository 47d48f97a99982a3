/*
 * Reports a single, never-decreasing percentage for split app migration by polling
 * PmsSliceUtils.getPmsSize. init sums the source sizes into totalEstimate and lengthens the poll
 * interval for large totals. startMonitoring registers one path and launches the polling flow on
 * an IO scope. Each query writes the current path's transferred size, re-sums all paths and
 * updates progress, capped at 100. distinctUntilChanged means the listener only sees changed
 * values. stop marks the current path as fully done and cancels the job. Shared maps are guarded
 * by @Synchronized on the public entry points and on queryProceed.
 */
package com.ixnelia.obmevo.migration.appData.split

import java.util.concurrent.CancellationException
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import logging.BaseLogger

class AppDataSplitMonitor : BaseLogger("BX-APP-SLICE", "AppDataSplitCloneMonitor") {

    /**
     * 中断进度监听
     */
    private var stopped = false

    /**
     * 已迁移应用大小映射表
     */
    private val proceedSizes = LinkedHashMap<String, Long>()

    /**
     * 迁移应用大小映射表
     */
    private val pathSizes = LinkedHashMap<String, Long>()

    /**
     * 当前迁移进度
     */
    @Volatile
    private var progress: Int = 0

    /**
     * 进度回调
     */
    private var progressListener: (Int) -> Unit = {}

    /**
     * 迁移开始回走的延迟时间
     */
    private var delayMillis = 500L

    /**
     * 迁移进度流，默认时间延迟为 500ms
     * 迁移结束会关闭流的信息
     */
    private val progressFlow: Flow<Int> = flow<Int> {
        // Polling ends once stopped is set or progress reaches 100; otherwise it queries, emits,
        // then waits delayMillis.
        while (true) {
            if (stopped || progress >= 100) {
                return@flow
            }
            queryProceed()
            emit(progress)
            delay(delayMillis)
        }
    }.distinctUntilChanged()
        .flowOn(Dispatchers.IO)
        .onEach { progressListener(it) }
        .onCompletion {
            logInfo("finish, $it")

            // Normal completion or cancellation sets stopped; any other exception leaves it
            // unchanged.
            if (it == null || it is CancellationException) {
                // 说明是发射方结束流传递的结束信息，程序处理结束
                stopped = true
            }
        }

    /**
     * 当前正在迁移的应用名，所以，在执行开启应用迁移方法时，需要指定应用名
     */
    private var currentPath = ""
    private var job: Job? = null

    /**
     * 当前需要迁移应用总大小
     */
    private var totalEstimate = 0L

    /**
     * 记录已转移的大小
     */
    private var totalProceed = 0L

    /**
     * 对分片应用的大小进行预估
     */
    @Synchronized
    fun init(directories: ArrayList<String>, onProgress: (Int) -> Unit) {
        // totalEstimate is added to and never reset here, so each init call builds on the previous
        // estimate.
        for (directory in directories) {
            totalEstimate += PmsSliceUtils.getSrcSize(directory)
            logInfo("init, directory=$directory, estimate=$totalEstimate(KB)")
        }
        // With a zero estimate, the method returns before the listener is set and before progress
        // is reset.
        if (totalEstimate <= 0L) {
            logError("init, directory size is 0")
            return
        }

        // The interval is multiplied, not assigned. From 500 ms, 6,000,000 is above 5×1024×1024
        // (5,242,880) but not above 10,485,760, so polling becomes 1000 ms; above 10,485,760 it
        // becomes 3000 ms. A second init compounds the change.
        if (totalEstimate > 10 * 1024 * 1024L) {
            delayMillis *= 6L
        } else if (totalEstimate > 5 * 1024 * 1024L) {
            delayMillis *= 2L
        }

        progressListener = onProgress
        proceedSizes.clear()
        totalProceed = 0L
        progress = 0
    }

    /**
     * 服务启动迁移时，需要把应用名和迁移总大小进行记录
     */
    @Synchronized
    fun startMonitoring(path: String) {
        val total = PmsSliceUtils.getSrcSize(path)
        stopped = false
        currentPath = path
        proceedSizes[path] = 0L
        pathSizes[path] = total
        // totalEstimate never shrinks below the sum of all registered path sizes, which keeps the
        // ratio at or below 1 once those sizes are known.
        totalEstimate = max(totalEstimate, getTotalSize())
        logInfo("start, path=$path, size=$total(KB), totalSize=$totalEstimate(KB), delayInMills=$delayMillis")
        // Each call launches a new flow in a fresh scope and replaces job, so stop cancels only
        // the latest one.
        job = progressFlow.launchIn(CoroutineScope(Dispatchers.IO))
    }

    /**
     * 返回迁移总大小和已迁移大小的进度百分比
     */
    private fun getProgress(): Int {
        // progress 总是增加，totalSize 的大小应该大于迁移 APP 的大小
        progress = min(100, max(progress, (totalProceed.toFloat() / totalEstimate * 100).toInt()))
        logInfo("updateProgress, progress -> $progress, totalProceed -> $totalProceed(KB)")
        return progress
    }

    /**
     * 结束监听
     */
    @Synchronized
    fun stop() {
        logInfo("stop")
        // 解决进度恢复时总是达不到全部进度
        pathSizes[currentPath]?.let {
            proceedSizes[currentPath] = it
        }
        stopped = true
        job?.cancel()
    }

    @Synchronized
    private fun queryProceed() {
        if (stopped) {
            return
        }
        // The reading is clamped at 0 and stored under currentPath only, so it is taken as the
        // current path's transferred size.
        val value = max(PmsSliceUtils.getPmsSize(), 0L)
        logInfo("queryProceed -> $value(KB)")
        proceedSizes[currentPath] = value
        totalProceed = getProceedSize()
        // Example: totalProceed 250 and totalEstimate 1000 give 25; if progress was already 30, it
        // stays 30.
        getProgress()
    }

    /**
     * The sum of the full sizes recorded by startMonitoring.
     */
    private fun getTotalSize() = pathSizes.values.sum()

    /**
     * The sum of transferred sizes across every path monitored so far.
     */
    private fun getProceedSize() = proceedSizes.values.sum()
}
