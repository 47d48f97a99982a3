/*
 * Turns restore events into a percent and drives the restore of each group. Each created group
 * adds to the total, and each available group adds to the done count through a post to the main
 * thread. updateProgress passes only rising percents to the callback set by setProgressCallback.
 * For every available group a restore key is derived from its first entry and handed to the
 * session's unlockFile, also on the main thread. onTransferSuccess rebases the counts,
 * onProcessedFinished forces 100, and onTransferEnd drops everything still queued.
 */
package com.ixnelia.obmevo.business.boxing.widget.exchange.restore

import android.os.Handler
import android.os.Looper
import com.ixnelia.obmevo.business.boxing.widget.exchange.transfer.base.adapter.TransferCallback
import com.ixnelia.obmevo.business.boxing.widget.exchange.transfer.base.adapter.TransferObserver
import com.ixnelia.obmevo.business.boxing.widget.typeselect.isCommonType
import com.ixnelia.obmevo.business.boxing.widget.typeselect.isSpecialType
import file.FileHandle
import logging.BaseLogger
import boxing.progress.BoxingFileGroup
import boxing.progress.BoxingFileItem
import boxing.progress.ExListener
import app.transfer.group.TransEntity
import app.transfer.group.TransGroup
import kotlin.math.max
import kotlin.math.min

/**
 * 还原进度跟踪
 */
class RestoreProgressTracker(
    private val restoreController: RestoreSession,
) : BaseLogger("BX-BOXING-EX"), TransferObserver, ExListener, TransferCallback {
    /**
     * 已创建的group个数
     */
    private var totalCount: Int = 0

    /**
     * 已接收的item个数
     */
    private var doneCount: Int = 0
    private var lastProgress = 0

    private var started = false

    private var callback: ProgressCallback? = null

    /**
     * Done counting and unlocks both go through this handler, so they run on the main thread in
     * the order they were posted.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    private fun onItemDone() {
        doneCount++
        updateProgress()
    }

    private fun restoreItem(
        restoreKey: String,
        fixedFileUrl: String?,
        firstEntity: TransEntity,
        item: TransGroup<TransEntity>,
    ) {
        // A false result is reported to the session only when the first entry's type is 30; other
        // failures are dropped.
        if (!restoreController.unlockFile(restoreKey, fixedFileUrl)) {
            if (firstEntity.type == 30) {
                restoreController.notifyAppdataFailure(item.name)
            }
        }
    }

    override fun onTransferSuccess() {
        super.onTransferSuccess()
        // Items already done leave the total and the done count restarts, so later percents cover
        // only what remains: a total of 10 with 4 done becomes 6 and 0.
        totalCount -= doneCount
        doneCount = 0
        started = true
        updateProgress()
    }

    override fun onFileCreated(exFile: BoxingFileItem) {
        restoreController.onFileUpdated(exFile)
    }

    override fun onTransferEnd() {
        // Clears every pending post on the main handler, including queued onItemDone and
        // restoreItem calls, which then never run.
        mainHandler.removeCallbacksAndMessages(null)
    }

    override fun onProcessedFinished() {
        super.onProcessedFinished()

        // Set and reported directly, bypassing the rising-only check in updateProgress.
        lastProgress = 100
        callback?.onPercent(lastProgress)
    }

    fun setProgressCallback( callback: ProgressCallback ) {
        this.callback = callback
    }

    /**
     * Nothing is reported until started is set, by a created group or by onTransferSuccess. The ratio is clamped to
     * 0..100 and reported only when it grows. For example, 3 of 8 done gives 37, so a later 37 or
     * lower is dropped.
     */
    private fun updateProgress() {
        if (!started) {
            return
        }

        // 先计算最新的进度
        var currentProgress = 0
        // Zero done or zero total stays at 0; min caps a done count above the total, so 5 of 4
        // gives 100.
        if (doneCount > 0 && totalCount > 0) {
            currentProgress = (max(0F, min(1F, doneCount * 1F / totalCount)) * 100).toInt()
        }
        if (currentProgress <= lastProgress) {
            return
        }
        lastProgress = currentProgress

        callback?.onPercent(lastProgress)
    }

    override fun onGroupCreated(exGroup: BoxingFileGroup) {
        super<ExListener>.onGroupCreated(exGroup)
        // 统计总个数
        totalCount++
        started = true
        updateProgress()
        restoreController.onFileUpdated(exGroup)
    }

    override fun onGroupAvailable(item: TransGroup<TransEntity>) {
        super<TransferObserver>.onGroupAvailable(item)
        // Posted before the checks below, so empty or keyless groups still count as done.
        mainHandler.post { onItemDone() }

        if (item.entries.isEmpty()) {
            logError("restore error empty group, groupName = ${item.name}, groupId = ${item.id}")
            return
        }

        val firstEntity = item.entries.first()
        // 设置项的恢复key
        var restoreKey: String? = null
        // 文件类的需要修复的url
        var fixedFileUrl: String? = null
        val isSettingType = isSpecialType(firstEntity.type)
        if (isSettingType) {
            restoreKey = item.name
        } else if (isCommonType(firstEntity.type)) {
            // The key is suggestSaveDir joined to the data's name with no separator added, e.g.
            // "/a/" and "b.jpg" give "/a/b.jpg".
            restoreKey = firstEntity.suggestSaveDir + firstEntity.data.let {
                it.name()
            }
            fixedFileUrl = firstEntity.data.getPath()
        }
        // Types that are neither special nor common leave the key null and get no restore.
        if (restoreKey.isNullOrBlank()) {
            return
        }
        mainHandler.post {
            restoreItem(restoreKey, fixedFileUrl, firstEntity, item)
        }
    }
}
