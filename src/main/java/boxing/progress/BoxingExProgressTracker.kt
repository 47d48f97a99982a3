/*
 * Tracks transfer progress per file category and publishes snapshots into an ExProcess as observer
 * callbacks arrive. onSummaryReady must come first: it resets all state and creates one progress
 * entry per category, seeding expected, already-processed and total sizes. Handshakes then grow
 * each category's total and, on the last handshake, pin the displayed size to that total, while
 * processed slices add bytes until a category reaches its displayed size. Every callback ends in
 * updateProgress, which copies all entries out, sets the finished flag and reports a byte rate.
 * Segments whose category has no entry are logged and skipped.
 */
package boxing.progress

import com.ixnelia.obmevo.business.boxing.widget.exchange.transfer.base.adapter.TransferObserver
import com.ixnelia.obmevo.business.boxing.widget.typeselect.FileType
import com.ixnelia.obmevo.business.boxing.widget.typeselect.categoryOf
import com.ixnelia.obmevo.business_base.link.transmgr.TransferSummary
import logging.BaseLogger
import protocol.HandShake
import protocol.TransferSlice

internal class BoxingExProgressTracker : BaseLogger("BX-BOXING-EX"), TransferObserver {

    /**
     * One entry per category, created only in onSummaryReady; the other callbacks only update
     * entries that already exist.
     */
    private val progressMap = mutableMapOf<FileType, TypeProgress>()

    /**
     * Taken from the most recent handshake; the transfer is reported finished only while this is
     * true and every category is complete.
     */
    private var isLastPiece = false
    /**
     * Processed bytes already present when the summary arrived, subtracted in calculateSpeed so
     * only new progress counts toward the rate.
     */
    private var totalProcessed = 0L

    /**
     * Start of the rate window, reset together with the summary.
     */
    @Volatile
    private var startTime: Long = System.currentTimeMillis()

    override fun onHandShakeProcess(exProcess: ExProcess, handShake: HandShake) {
        logInfo("onHandShake, is last one = ${handShake.lastFlag}")
        isLastPiece = handShake.lastFlag
        /*为进度追踪器推入总进度*/
        handShake.slicesList
            ?.map { slice ->
                slice.segmentsList
            }?.flatten()?.forEach { segment ->
                val mergeType = toMergeType(segment.fileType) ?: return@forEach
                val enlarge = segment.size
                val pgs = progressMap[mergeType]
                // A category seen only in a handshake never gets an entry, so its bytes are
                // dropped rather than tracked.
                if (pgs == null) {
                    logError("onHandShake, no pgs found, type = ${segment.fileType}, mergeType = $mergeType, segment = $segment")
                    return@forEach
                }
                pgs.totalSize += enlarge
            }
        // On the last handshake the displayed size becomes the accumulated total and completion is
        // recomputed against it, e.g. processed 80 with the total grown to 100 turns a completed
        // category back to incomplete.
        if (isLastPiece) {
            logInfo("before fix progress: $progressMap")
            progressMap.values.forEach {
                it.displaySize = it.totalSize
                it.isCompleted = it.processedSize >= it.displaySize
            }
            logInfo("after fix progress: $progressMap")
        }
        updateProgress(exProcess)
    }

    override fun onSliceProcessed(exProcess: ExProcess, slice: TransferSlice, tarProcessed: Long) {
        val segmentsList = slice.segmentsList
        if (segmentsList == null) {
            logError("onSlice error, segmentsList is null, slice = $slice")
            return
        }
        segmentsList.forEach { segment ->
            val mergeType = toMergeType(segment.fileType) ?: return@forEach
            // For a target slice every segment is credited with the whole tarProcessed value
            // instead of its own size.
            val enlarge = if (slice.target) {
                tarProcessed
            } else {
                segment.size
            }
            val pgs = progressMap[mergeType]
            if (pgs == null) {
                logError("onSlice, no pgs found, type = ${segment.fileType} mergeType = $mergeType, segment = $segment")
                return@forEach
            }
            // Once complete, a category takes no more bytes until the next summary or
            // last-handshake recompute.
            if (pgs.isCompleted) {
                logError("onSlice, pgs already complete, segment = $segment")
                return@forEach
            }
            // A category with nothing expected completes on its first slice without counting
            // bytes.
            if (pgs.displaySize == 0L) {
                pgs.isCompleted = true
                return@forEach
            }
            pgs.processedSize += enlarge
            if (pgs.processedSize >= pgs.displaySize) pgs.isCompleted = true
        }
        updateProgress(exProcess)
    }

    override fun onTransferEnd() {
    }

    /**
     * A null category makes every caller skip that item.
     */
    private fun toMergeType(fileType: Int): FileType? = categoryOf(fileType)

    /**
     * Also called at the start of onSummaryReady, so each summary starts from empty progress and a
     * fresh rate window.
     */
    internal fun reset() {
        progressMap.clear()
        isLastPiece = false
        totalProcessed = 0L
        startTime = System.currentTimeMillis()
    }

    /**
     * Sums processed and displayed sizes over all categories and stores a copy() of each entry in
     * exProcess, so later changes here do not touch what was published.
     */
    private fun updateProgress(exProcess: ExProcess) {
        var totalProceed = 0L
        var totalSize = 0L
        progressMap.forEach { (type, pgs) ->
            totalProceed += pgs.processedSize
            totalSize += pgs.displaySize
            exProcess.typeProgress[type] = pgs.copy()
        }
        /*上报数据*/
        exProcess.isFinished = isAllComplete() && isLastPiece
        exProcess.processedSize = calculateSpeed(totalProceed)

        // Percent is integer-truncated, e.g. 30 of 120 bytes logs 25%, and shows 0% when nothing
        // is expected.
        logInfo("updateProcess:\n" +
                "totalProceed = $totalProceed, totalSize = $totalSize " +
                ",percent = ${if (totalSize != 0L) (totalProceed * 1.0f / totalSize * 100).toInt() else 0}%\n" +
                exProcess.toString())
    }

    private fun isAllComplete(): Boolean {
        // With no entries, no summary has arrived, so the transfer cannot count as finished.
        if (progressMap.isEmpty()) {
            return false
        }
        progressMap.values.forEach {
            if (!it.isCompleted) {
                return false
            }
        }
        return true
    }

    override fun onSummaryReady(exProcess: ExProcess, summary: TransferSummary) {
        /*重置进度*/
        reset()
        logInfo("onJPrepared, summary = $summary")
        summary.transferSums?.forEach { sum ->
            val mergeType = toMergeType(sum.fileType) ?: return@forEach
            // A zero or negative expected size is only logged; the entry is still created and
            // later completes on its first slice.
            if (sum.impreciseSum <= 0L) {
                logError("onJPrepared, size is zero, type = ${sum.fileType}")
            }
            val mayContainedPgs = progressMap[mergeType]
            // Several file types can map to the same category, so their sums accumulate into one
            // entry.
            val pgs = mayContainedPgs ?: TypeProgress().also {
                progressMap[mergeType] = it
            }
            pgs.displaySize += sum.impreciseSum
            pgs.processedSize += sum.processedSum
            // Total starts at what is already processed; handshakes then add the sizes still to be
            // sent.
            pgs.totalSize += sum.processedSum
            pgs.pendingCount += sum.displayCount
        }
        // Becomes the rate baseline used by calculateSpeed.
        totalProcessed = progressMap.values.sumOf { it.processedSize }
        updateProgress(exProcess)
    }

    /**
     * Returns new bytes per millisecond since the summary, e.g. 5,000,000 processed, baseline
     * 1,000,000 and 2,000 ms elapsed gives 2,000.
     */
    private fun calculateSpeed(processed: Long): Long {
        if (processed == 0L) {
            return 0L
        }
        val timeConsume = System.currentTimeMillis() - startTime
        // Guards the division when called in the same millisecond as the reset.
        if (timeConsume == 0L) {
            return 0L
        }
        return Math.abs(processed - totalProcessed) / timeConsume
    }
}
