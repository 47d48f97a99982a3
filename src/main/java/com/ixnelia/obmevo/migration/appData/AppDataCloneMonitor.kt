/*
 * Turns the growing size of a directory into a 0–100 progress value. start resets state and
 * launches a flow on the IO dispatcher that measures the directory once a second, and stop sets
 * the cancel flag and cancels that job. Progress never decreases, and a normal or cancelled finish
 * sends a final 100 to the listener.
 */
package com.ixnelia.obmevo.migration.appData

import com.ixnelia.obmevo.base.common.utils.FileUtils
import com.ixnelia.obmevo.base.common.utils.toSizeUnit
import java.io.File
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import logging.BaseLogger

class AppDataCloneMonitor : BaseLogger("BX-MIGRATION", "AppDataCloneMonitor") {
    private var job: Job? = null
    private var cancelled = false
    private var progress: Int = 0
    private var estimateSize: Long = 0

    private var directory: File? = null
    private var onProgress: (Int) -> Unit = {}

    // Polls the directory size once per second until stopped or complete
    private val progressFlow = flow {
        while (!cancelled && progress < 100) {
            val size = calculateFileSize()
            logInfo("update -> size=$size(${size.toSizeUnit()})")
            // The local value shadows the field; computeProgress updates the field, and that field
            // is what the loop condition checks.
            val progress = computeProgress(size)
            emit(progress)
            delay(1_000L)
        }
    }.conflate()
        .flowOn(Dispatchers.IO)
        .onEach { value -> onProgress(value) }
        .onCompletion { cause ->
            logInfo("finish, $cause")
            // stop cancels the job, so a stop also ends here with CancellationException and
            // delivers 100.
            if (cause == null || cause is CancellationException) {
                cancelled = true
                onProgress(100)
            }
        }

    private fun calculateFileSize(): Long {
        val now = System.currentTimeMillis()
        val size = directory?.takeIf { f -> f.exists() }
            ?.run { FileUtils.getFileLength(this, AtomicBoolean(cancelled)) } ?: 0
        logVerbose("cost ${System.currentTimeMillis() - now}")
        return size
    }

    @Synchronized
    fun start(directory: File, estimate: Long, onProgress: (Int) -> Unit) {
        logInfo("start, directory=$directory, estimate=$estimate(${estimate.toSizeUnit()})")
        this.directory = directory
        this.estimateSize = estimate
        this.onProgress = onProgress

        this.cancelled = false
        this.progress = 0
        this.job = progressFlow.launchIn(CoroutineScope(Dispatchers.IO))
    }

    private fun computeProgress(processed: Long): Int {
        // Keeps the larger of the last value and the new ratio, capped at 100: with an estimate of
        // 400 MB and 100 MB present this gives 25, and a later smaller size still reports 25.
        progress = min(100, max(progress, (processed.toFloat() / estimateSize * 100).toInt()))
        return progress
    }

    @Synchronized
    fun stop() {
        logInfo("stop")

        cancelled = true
        job?.cancel()
    }
}
