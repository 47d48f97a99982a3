/*
 * Tracks a file transfer by building groups and file items from the handshake, then adding slice
 * byte counts to them until each file and group completes. onHandShakeProcess must run before
 * onSliceProcessed, because segments whose group or file id is not registered by then are logged
 * and skipped. Completed files and some completed groups raise per-category display counts in the
 * ExProcess passed in, and completed groups leave the registry. File and group creation are
 * announced to ExListener instances on the main thread, and onTransferEnd drops all listeners.
 */
package boxing.progress

import android.os.Handler
import android.os.Looper
import com.ixnelia.obmevo.business.boxing.widget.exchange.transfer.base.adapter.TransferObserver
import com.ixnelia.obmevo.business.boxing.widget.typeselect.categoryOf
import com.ixnelia.obmevo.business.boxing.widget.typeselect.resolveFileNumber
import com.ixnelia.obmevo.common.widget.utils.TimeoutWorkHandler
import com.ixnelia.obmevo.migration.base.FileBean
import app.result.AppConfig2 as AppConfig
import java.io.File
import logging.BaseLogger
import protocol.HandShake
import protocol.TransferSlice

class TransferManager : BaseLogger("BX-BOXING-EX"), TransferObserver {

    /**
     * Iterated inside runnables posted to the main looper; addListener keeps each listener at most
     * once.
     */
    private val listeners = mutableListOf<ExListener>()

    private val mainHandler = Handler(Looper.getMainLooper())
    val groups = GroupRegistry()
    /**
     * Collects the filePath of every handshake item of type 32, whether or not that type is in
     * skipTypes.
     */
    val urls = mutableListOf<String>()


    override fun onHandShakeProcess(exProcess: ExProcess, handShake: HandShake) {
        super.onHandShakeProcess(exProcess, handShake)
        handShake.groupsList.forEach {
            val groupId = it.groupId
            var isNewGroup = false
            // A repeated group id reuses the existing group, and its totals keep accumulating, but
            // the created callback fires only for a new group.
            val group = groups.groups[groupId] ?: BoxingFileGroup(it.groupId, it.name).also { newGroup ->
                groups.groups.put(groupId, newGroup)
                isNewGroup = true
            }
            // Set from the first item of the first handshake that carries one; later handshakes
            // never overwrite it.
            group.rawType = group.rawType ?: it.transItemsList.firstOrNull()?.fileType
            it.transItemsList.forEach { trans ->
                group.totalSize += trans.fileLength
                // Only zero-length items are counted, since they add nothing to totalSize; e.g.
                // items of 10, 0 and 0 bytes give totalSize 10 and totalCount 2.
                group.totalCount += if (trans.fileLength == 0L) 1 else 0
                // Items of skipped types still add to the group totals but get no BoxingFileItem,
                // so their progress is tracked at group level only.
                if (!skipTypes.contains(trans.fileType)) {
                    val id = trans.entityId
                    // Directory and name are joined with no separator added, so any separator must
                    // already end suggestSaveDir.
                    val url = "${trans.suggestSaveDir}${trans.name}"
                    val file = FileBean(url, trans.fileLength, trans.name, trans.fileType).apply {
                        lastModified = trans.lastModified
                    }
                    val exFile = BoxingFileItem(file, id, it.groupId, it.name)
                    var isNewFile = true
                    group.files[id]?.let {
                        isNewFile = false
                        logError("exFile: Create error, existFile = ${it.file.url}, repeatFile = $url")
                    }
                    group.files[id] = exFile // 重复文件会覆盖
                    if (isNewFile) { // 重复文件只回调一次创建
                        postFileCreated(exFile)
                    }
                }
                if (trans.fileType == 32) urls.add(trans.filePath)
            }
            if (isNewGroup) {
                postGroupCreated(group)
            }
        }
    }

    override fun onSliceProcessed(
        exProcess: ExProcess,
        slice: TransferSlice,
        tarProcessed: Long
    ) {
        super.onSliceProcessed(exProcess, slice, tarProcessed)
        for (segment in slice.segmentsList) {
            val file = File(segment.suggestSaveDir, segment.name)
            val group = groups.groups[segment.groupId]
            if (group == null) {
                logError("GroupOp: not found, groupId = ${segment.groupId}, segmentSize = ${segment.size}")
                // Only this segment is skipped; the rest of this slice's segments are still processed.
                continue
            }
            // For a skipped type exFile is forced to null, so only the group counters advance; for
            // other types a missing entry drops the segment.
            val exFile = group.files[segment.entityId].takeIf { !skipTypes.contains(segment.fileType) }
            if (exFile == null && !skipTypes.contains(segment.fileType)) {
                logError("exFile: not exist  $segment")
                continue
            }
            // When slice.target is set, tarProcessed is credited to each segment in place of that
            // segment's own size.
            val incProcess = if (slice.target) {
                tarProcessed
            } else {
                segment.size
            }
            if (exFile != null) {
                // isChecked latches completion, so later bytes for the same file are logged and
                // never counted or added to type progress again.
                if (!exFile.isChecked) {
                    exFile.transferredBytes += incProcess
                    if (exFile.transferredBytes >= exFile.file.size) {
                        if (exFile.transferredBytes > exFile.file.size) {
                            logError("exFile: overSize: $exFile, processed = ${exFile.transferredBytes}, size = ${exFile.file.size}")
                        }
                        exFile.isChecked = true
                        logInfo("exFile: complete, file = ${exFile.file.url},")
                        updateTypeProgress(exFile, exProcess)
                    } else {
                        // Integer percent of bytes received; e.g. 250 of 1000 bytes gives 25.
                        val percent = if (exFile.file.size == 0L) 0
                        else (exFile.transferredBytes * 1f / exFile.file.size * 100).toInt()
                        logInfo("exFile: processing, file = ${exFile.file.url}, percent = ${percent}%, processed = ${exFile.transferredBytes}, size = ${exFile.file.size}")
                    }
                } else {
                    logError("exFile: alreadyComplete, file = ${exFile.file.url}")
                }
            }
            if (!group.isCompleted) {
                group.processedSize += incProcess
                // A zero-byte increment counts as one finished empty item, mirroring how
                // totalCount was built in the handshake.
                group.processedCount += if (incProcess == 0L) 1 else 0
                logInfo("GroupOp: process, group = ${group.groupName}, groupId = ${group.groupId}, processedSize = ${group.processedSize}, size = ${group.totalSize}, processedEmptyCount = ${group.processedCount}, emptyCount = ${group.totalCount}")
                // Both conditions must hold; e.g. with totalSize 10 and totalCount 2 the group
                // completes only after 10 bytes and two zero-size segments.
                if (group.processedSize >= group.totalSize && group.processedCount == group.totalCount) {
                    group.isCompleted = true
                    // completeGroup removes the group, so any later segment for it takes the
                    // not-found branch above.
                    completeGroup(group, exProcess)
                }
            }
        }
    }

    override fun onErrorCode(code: Int) {
        super.onErrorCode(code)
    }

    override fun onTransferEnd() {
        // Runnables already posted still run but iterate the now empty list, so they notify
        // nobody.
        listeners.clear()
    }

    fun addListener(callback: ExListener) {
        // Removing first prevents duplicates and moves a re-added listener to the end of the
        // notify order.
        listeners.remove(callback)
        listeners.add(callback)
    }

    private val pendingMedia = TimeoutWorkHandler(1000, "PendingMedia")

    private fun updateTypeProgress(file: BoxingFileItem, exProcess: ExProcess) {
        // Only categories already present in exProcess.typeProgress are updated; types 19 and 20
        // are counted once per group in completeGroup instead.
        val category = categoryOf(file.file.type) ?: return
        if (file.file.type == 19
            || file.file.type == 20
            || file.file.type == 31
            || file.file.type == 32
        ) return
        val typeProgress = exProcess.typeProgress[category]
        typeProgress?.let {
            // Adds the number returned by resolveFileNumber for this file, which is not fixed at
            // one.
            it.displayCount += file.file.resolveFileNumber()
        }
    }

    private fun completeGroup(group: BoxingFileGroup, exProcess: ExProcess) {
        logVerbose("GroupOp: completeGroup = $group, groupId = ${group.groupId}, processed = ${group.processedSize}, size = ${group.totalSize}")
        // A group without fileType falls back to 9999, which matches neither 19 nor 20, so only
        // the registry removal happens.
        val groupType = group.fileType ?: 9999
        if (groupType == 19 || groupType == 20) {
            val category = categoryOf(groupType) ?: return
            val typeProgress = exProcess.typeProgress[category]
            typeProgress?.let {
                it.displayCount += 1
            }
        }
        groups.groups.remove(group.groupId)
    }

    private fun postFileCreated(exFile: BoxingFileItem) {
        logInfo("exFile: Create, file = $exFile")
        // Delivery is deferred to the main thread, so a listener may receive an item after slices
        // have already updated it.
        mainHandler.post {
            listeners.forEach {
                it.onFileCreated(exFile)
            }
        }
    }

    private fun postGroupCreated(exGroup: BoxingFileGroup) {
        logInfo("GroupOp: create = $exGroup, groupId = ${exGroup.groupId}, processedSize = ${exGroup.processedSize}、size = ${exGroup.totalSize}、processedEmptyCount = ${exGroup.processedCount}、emptyCount = ${exGroup.totalCount}")
        mainHandler.post {
            listeners.forEach {
                it.onGroupCreated(exGroup)
            }
        }
    }

    /**
     * skipTypes depends on AppConfig.isTarArchive(), read once when the companion is initialized.
     */
    companion object {
        // 不逐文件统计进度的类型
        private val skipTypes = if (AppConfig.isTarArchive()) hashSetOf(
            9999
        ) else hashSetOf(
            31,
            32
        )
    }
}
