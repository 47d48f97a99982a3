/*
 * Routes transfer-engine events to two audiences: observers in joiners, run inside taskDispatcher
 * tasks, and UI callbacks, which each task posts to the main thread after its joiners have handled
 * the event. Progress events build a fresh ExProcess that each joiner sees in list order before
 * callbacks get it. FinishWatcher, kept last, decides from that process when to call
 * onTransFinished and onProceedFinished. The finished flag lets only one of success or failure be
 * reported and stops later progress, while processedFinished lets onProcessedFinished fire once.
 * release must come last; it drops queued work and empties both lists.
 */
package com.ixnelia.obmevo.business.boxing.widget.exchange.transfer.base.adapter

import android.os.Handler
import android.os.Looper
import app.transfer.group.TransEntity
import app.transfer.group.TransGroup
import boxing.progress.BoxingExProgressTracker
import boxing.progress.ExProcess
import com.ixnelia.obmevo.base.common.base.Services
import com.ixnelia.obmevo.business.boxing.widget.typeselect.isMediaType
import com.ixnelia.obmevo.business_base.link.transmgr.TransferSummary
import com.ixnelia.obmevo.common.widget.utils.TimeoutWorkHandler
import com.ixnelia.obmevo.migration.utils.MediaScanHelper
import executor.InlineTaskExecutor
import file.toDisplayString
import java.util.Collections
import java.util.concurrent.atomic.AtomicBoolean
import protocol.HandShake
import protocol.TransferSlice

class TransferStateAdapter(
    private val isSender: Boolean
) : ForwardingTransferAdapter() {

    private val taskDispatcher = InlineTaskExecutor()
    /**
     * A separate worker for media fix-ups, so per-file EXIF and media-library work is not queued
     * on taskDispatcher.
     */
    private val attributeChanger = TimeoutWorkHandler(5000L, "FileAttributeChanger")

    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Set by whichever of onTransFinished or onError gets there first; both check and set it under
     * synchronized(finished). Once it is true, onStart, handshake, summary and slice events are
     * dropped.
     */
    private val finished = AtomicBoolean(false)

    private val lock = Any()
    private var processedFinished = false

    /**
     * Observers in dispatch order. FinishWatcher must stay last so it reads each ExProcess after
     * the tracker and any added joiner have run on it, which addJoiner keeps. Iteration holds the
     * list's lock, as synchronizedList requires.
     */
    private val joiners: MutableList<TransferObserver> = Collections.synchronizedList(
        mutableListOf(
            BoxingExProgressTracker(),
            FinishWatcher()
        )
    )
    /**
     * UI-side listeners, reached only from mainHandler posts; addCallback keeps each at most once.
     */
    private val callbacks = Collections.synchronizedList(ArrayList<TransferCallback>())

    override fun onTransItemProceed(item: TransGroup<TransEntity>) {
        logInfo("onTransItemProceed")
        taskDispatcher.execute {
            forEachJoiner {
                it.onGroupAvailable(item)
            }
        }
    }

    override fun onSliceProceed(slice: TransferSlice, pendingCount: Int?, allFinished: Boolean?) {}

    override fun onTransItemFinished(item: TransGroup<TransEntity>) {}

    override fun onTransItemChildProceed(child: TransEntity, groupId: Int) {
        attributeChanger.post {
            runCatching {
                // Only the receiving side rewrites media files. runCatching swallows any exception
                // from the EXIF or scan step, so it never propagates out of the posted task.
                if (isMediaType(child.type) && isSender.not()) {
                    logInfo("_media_, 开始恢复: ${child.data.toDisplayString()}")
                    // 修复exif信息
                    MediaScanHelper.syncExifDate(child)
                    // 通知媒体库文件更新
                    MediaScanHelper.scanMediaToLibrary(Services.context, child)
                }
            }
        }
    }

    override fun onTransItemChildFinished(child: TransEntity) {}

    /**
     * The finished path runs first when no terminal event came yet, so onTransferSuccess is
     * queued before onProcessedFinished.
     */
    override fun onProceedFinished() {
        super.onProceedFinished()
        logInfo("onProceedFinished")
        if (finished.get().not()) {
            logInfo("invoke onTransFinished by processed")
            onTransFinished()
        }
        // Under the lock only the first call sees false, so onProcessedFinished fires once
        // however often this runs.
        val lastState = synchronized(lock) {
            val last = processedFinished
            processedFinished = true
            last
        }
        if (lastState.not()) {
            taskDispatcher.execute {
                mainHandler.post {
                    forEachCallback {
                        it.onProcessedFinished()
                    }
                }
            }
        }
    }

    override fun onTransFinished() {
        super.onTransFinished()
        logInfo("onTransFinished")
        // Check and set share the monitor with onError, so of two racing terminal events exactly
        // one goes on; a second onTransFinished only logs.
        synchronized(finished) {
            if (finished.get()) {
                logError("transfer finished, error callback onSuccess")
                return
            }
            finished.set(true)
        }
        // Joiners are told inside the task, before onTransferSuccess is posted to the main thread.
        taskDispatcher.execute {
            forEachJoiner {
                it.onTransferFinished()
            }
            mainHandler.post {
                forEachCallback {
                    it.onTransferSuccess()
                }
            }
        }
    }

    override fun onHandShake(handShake: HandShake) {
        logInfo("onHandShake")
        if (finished.get()) {
            logError("transfer finished, error callback onHandShake")
            return
        }
        taskDispatcher.execute {
            // A new ExProcess per event: joiners work on it in list order, then the same object is
            // handed to onTransferProgress.
            val process = ExProcess()
            forEachJoiner {
                it.onHandShakeProcess(process, handShake)
            }
            mainHandler.post {
                forEachCallback {
                    it.onTransferProgress(process)
                }
            }
        }
    }

    override fun onError(code: Int, msg: String, errorReason: String) {
        logError("onError msg= $msg")
        // Handling waits 1000 ms on the main thread, so a success that arrives within that window
        // wins. notify is true only if finished was still false, and only then does
        // onTransferFailure go out.
        mainHandler.postDelayed({
            val notify = synchronized(finished) {
                val wasFinished = finished.get()
                finished.set(true)
                !wasFinished
            }
            if (notify) {
                logInfo("handle error")
                taskDispatcher.execute {
                    forEachJoiner {
                        it.onErrorCode(code)
                    }
                    mainHandler.post {
                        forEachCallback {
                            it.onTransferFailure()
                        }
                    }
                }
            }
            // Makes sure onProcessedFinished still reaches callbacks when the transfer ends by error.
            if (processedFinished.not()) {
                logInfo("invoke onProcessedFinished by error")
                // finished is already true here, so onProceedFinished skips onTransFinished and
                // only emits onProcessedFinished.
                onProceedFinished()
            }
        }, 1000)
    }

    override fun onTransferSummary(summary: TransferSummary?) {
        super.onTransferSummary(summary)
        logInfo("onPrepared summary = $summary")
        if (finished.get()) {
            logError("transfer finished, error callback onPrepared")
            return
        }
        // A null summary is dropped without any joiner or callback call.
        if (summary == null) {
            logError("onPrepared summary is null")
            return
        }
        taskDispatcher.execute {
            val process = ExProcess()
            forEachJoiner {
                it.onSummaryReady(process, summary)
            }
            mainHandler.post {
                forEachCallback {
                    it.onTransferPrepared(process)
                }
            }
        }
    }

    override fun onSliceTransferred(slice: TransferSlice, proceed: Long) {
        logInfo("onSliceTransFinished, segmentSize = ${slice.segmentsCount}, proceed = $proceed")
        if (finished.get()) {
            logError("transfer finished, error callback onSliceTransFinished")
            return
        }
        taskDispatcher.execute {
            // FinishWatcher, last in the list, uses this process to schedule the finish or to
            // restart its timeout.
            val process = ExProcess()
            forEachJoiner {
                it.onSliceProcessed(process, slice, proceed)
            }
            mainHandler.post {
                forEachCallback {
                    it.onTransferProgress(process)
                }
            }
        }
    }

    override fun onItemIntercepted(item: TransGroup<TransEntity>) {
        logInfo("onPartGroupAvailable item = ${item.name}")
        // Like onTransItemProceed, this is forwarded even after finished and never reaches
        // callbacks.
        taskDispatcher.execute {
            forEachJoiner {
                it.onPartGroupAvailable(item)
            }
        }
    }

    fun addCallback(callback: TransferCallback) {
        synchronized(callbacks) {
            // Remove then add keeps one copy and moves a re-added callback to the end, so
            // callbacks run in order of their latest registration.
            callbacks.remove(callback)
            callbacks.add(callback)
        }
    }

    private fun forEachCallback(op: (TransferCallback) -> Unit) {
        synchronized(callbacks) {
            callbacks.forEach(op)
        }
    }

    fun addJoiner(joiner: TransferObserver) {
        synchronized(joiners) {
            joiners.remove(joiner)
            // Inserting at lastIndex puts the joiner just before the current last entry: with
            // [tracker, FinishWatcher], lastIndex is 1 and the result is [tracker, joiner,
            // FinishWatcher]. The list must be non-empty, so this holds only before release.
            joiners.add(joiners.lastIndex, joiner)
        }
    }

    override fun onStart() {
        if (finished.get()) {
            logError("transfer finished, error callback onStart")
            return
        }
        taskDispatcher.execute {
            forEachJoiner {
                it.onTransferStart()
            }
        }
    }

    private fun forEachJoiner(op: (TransferObserver) -> Unit) {
        synchronized(joiners) {
            joiners.forEach(op)
        }
    }

    /**
     * Pending work is dropped first so no queued callback fires after onRelease.
     */
    fun release() {
        taskDispatcher.release()
        mainHandler.removeCallbacksAndMessages(null)

        // Callbacks get onRelease synchronously on the calling thread, not through mainHandler.
        synchronized(callbacks) {
            callbacks.forEach {
                it.onRelease()
            }
            callbacks.clear()
        }

        // onTransferEnd lets FinishWatcher cancel its timeout, which lives on its own handler and
        // so is not removed by the mainHandler clear above.
        forEachJoiner {
            it.onTransferEnd()
        }
        synchronized(joiners) {
            joiners.clear()
        }
    }

    inner class FinishWatcher : TransferObserver {
        /**
         * True when the last finished process had a summed displaySize of zero or less; finishTask
         * reads it.
         */
        private var empty = false

        /**
         * Runs on the main thread. onTransFinished does nothing if already finished, and when
         * empty this task also calls onProceedFinished itself instead of waiting for that event.
         */
        private val finishTask = Runnable {
            logInfo("execute finish task, empty = $empty")
            onTransFinished()
            if (empty) {
                // 这里认为双边都是空的
                onProceedFinished()
            }
        }

        private val timeoutHandler = Handler(Looper.getMainLooper())

        override fun onHandShakeProcess(
            exProcess: ExProcess,
            handShake: HandShake
        ) {
            super.onHandShakeProcess(exProcess, handShake)
            if (exProcess.isFinished) {
                // Example: displaySize values 0 and 0 sum to 0, so empty is true; 0 and 2048 sum
                // to 2048, so it is false.
                empty = exProcess.typeProgress.values.sumOf {
                    it.displaySize
                } <= 0
                // Empty transfers and receivers finish right away. A sender with data waits for an
                // external onProceedFinished or the slice timeout.
                if (empty) {
                    logInfo("finish because empty after handshake arrived")
                    scheduleFinish()
                } else if (isSender.not()) {
                    logInfo("finish because receiver after handshake arrived")
                    scheduleFinish()
                } else {
                    logInfo("do nothing after handshake finished")
                }
            }
        }

        override fun onSliceProcessed(
            exProcess: ExProcess,
            slice: TransferSlice,
            tarProcessed: Long
        ) {
            if (exProcess.isFinished) {
                empty = exProcess.typeProgress.values.sumOf {
                    it.displaySize
                } <= 0
                if (empty) {
                    logInfo("finish because empty after slice arrived")
                    scheduleFinish()
                } else if (isSender.not()) {
                    logInfo("finish because receiver after slice arrived")
                    scheduleFinish()
                } else {
                    logInfo("do nothing after slice finished")
                }
            } else {
                // Each unfinished slice restarts the timer. 60 * 60 * 1000 ms is one hour, so only
                // an hour with no new slice forces onProceedFinished, which calls onTransFinished
                // first since finished is still false.
                timeoutHandler.removeCallbacksAndMessages(null)
                timeoutHandler.postDelayed({
                    if (finished.get().not()) {
                        logInfo("finish because timeout")
                        mainHandler.post {
                            onProceedFinished()
                        }
                    }
                }, 60 * 60 * 1000)
            }
        }

        override fun onTransferEnd() {
            timeoutHandler.removeCallbacksAndMessages(null)
        }

        /**
         * Removing before posting keeps at most one finishTask pending, so a handshake and a slice
         * that both report finished run it once. release's mainHandler clear also drops it.
         */
        private fun scheduleFinish(delay: Long = 0L) {
            mainHandler.removeCallbacks(finishTask)
            mainHandler.postDelayed(finishTask, delay)
        }
    }

    companion object
}
