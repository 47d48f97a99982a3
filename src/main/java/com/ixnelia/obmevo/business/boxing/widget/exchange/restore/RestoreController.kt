/*
 * Runs a one-at-a-time restore of files and app-data groups. Paused files reported through
 * onFileUpdated are locked and given a progress weight. unlockFile or markFinished moves them into
 * waitingFiles, and restoreNext moves one entry into restoringFiles and hands it to the bound
 * RestoreBackend. Backend callbacks move each entry to successFiles, failureFiles or back to
 * waiting, update RestoreProgress and call restoreNext again, so the loop advances on events plus
 * a one-second retry on the main-looper Handler. Listeners get state and progress changes, and
 * SUCCESS is reported only after markFinished, once both queues are empty and all weights are
 * complete.
 */
package com.ixnelia.obmevo.business.boxing.widget.exchange.restore

import android.os.Handler
import android.os.Looper
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import boxing.progress.BoxingFileGroup
import boxing.progress.BoxingFileItem
import com.ixnelia.obmevo.migration.base.MigrationCallback
import kotlin.math.min
import logging.BaseLogger
import app.result.ErrorCode
import app.boxing.RestoreState

class RestoreController : BaseLogger("BX-BOXING-EX-RESTORE"), RestoreSession {

    /**
     * Files held back after being reported as paused, keyed by file key, until unlockFile or
     * markFinished releases them into waitingFiles.
     */
    private val lockedFiles: MutableMap<String, RestoreFile> =
        HashMap<String, RestoreFile>()
    /**
     * restoreNext never lets restoringFiles grow past this, so only one backend restore runs at a
     * time.
     */
    private val maxRestoreCount = 1
    private val restoringFiles = RestoringQueue()
    private val waitingFiles = RestoreFileQueue()
    /**
     * The failed entries are also what fileList exposes.
     */
    private val failureFiles = mutableListOf<RestoreFile>()
    /**
     * Package names from notifyAppdataFailure; hasFailedApp treats these as failed even when no
     * failed entry exists for them.
     */
    private val failedPkgNames = mutableListOf<String>()
    private val successFiles = mutableListOf<RestoreFile>()
    private val progress = RestoreProgress()

    /**
     * Backed by Compose state so observers recompose on change; setState is the only writer.
     */
    private val restoreState: MutableState<RestoreState> = mutableStateOf(RestoreState.INIT)

    override val fileList: List<RestoreFile>
        get() = failureFiles
    override val state: RestoreState
        get() = restoreState.value

    private val callbacks = mutableListOf<RestoreListener2>()
    private val handler = Handler(Looper.getMainLooper())
    private var restoreServer: RestoreBackend? = null
    /**
     * Set once by markFinished; restoreNext needs it before reporting SUCCESS, and isPkgIgnored
     * uses it to stop waiting for app data.
     */
    private var finished = false
    /**
     * After one low-priority entry has been let through, later low-priority entries are no longer
     * deferred.
     */
    private var lowPriorityTried = false

    /**
     * True only for a media group whose package has no type-30 item yet in successFiles or
     * failureFiles; non-media groups never wait here.
     */
    private fun isAppNotRecorded(appData: BoxingFileGroup): Boolean {
        if (!appData.isMediaGroup) {
            return false
        }
        val pkgName = appData.groupName

        val pkgSuccess = successFiles.firstOrNull {
            it is BoxingFileItem &&
                    it.file.type == 30 &&
                    it.groupName == pkgName
        }
        val pkgFailure = failureFiles.firstOrNull {
            it is BoxingFileItem &&
                    it.file.type == 30 &&
                    it.groupName == pkgName
        }
        return pkgSuccess == null && pkgFailure == null
    }

    /**
     * Records the package and re-runs the loop, so a waiting media group of that package fails on
     * its next turn instead of waiting.
     */
    override fun notifyAppdataFailure(pkgName: String) {
        logInfo("notifyAppdataFailure, pkgName = $pkgName")
        failedPkgNames += pkgName
        restoreNext()
    }

    /**
     * Returns false for an unknown key. A non-blank URL that differs from the stored one replaces
     * it before the file is queued and the loop is kicked.
     */
    override fun unlockFile(restoreKey: String, fixedFileUrl: String?): Boolean {
        val lockedFile = lockedFiles.remove(restoreKey)
        logInfo("unlock file: $restoreKey")
        logInfo("lockedFiles: ${lockedFiles.values}")
        if (lockedFile == null) {
            logError("restore error, unlock not found : restoreKey = $restoreKey")
            return false
        }
        if (lockedFile is BoxingFileItem) {
            if (!fixedFileUrl.isNullOrBlank()) {
                if (lockedFile.file.url != fixedFileUrl) {
                    logWarn("unlock file and file url fixed: from ${lockedFile.file.url} to $fixedFileUrl")
                    lockedFile.file.url = fixedFileUrl
                }
            }
        }
        waitingFiles.add(lockedFile)
        restoreNext()
        return true
    }

    /**
     * Removing first means a callback added twice is notified once and moves to the end of the
     * list.
     */
    override fun addCallback(callback: RestoreListener2) {
        callbacks.remove(callback)
        callbacks += callback
    }

    override fun onTransferSuccess() {
        super.onTransferSuccess()
        restoreNext()
    }

    override fun onProcessedFinished() {
        super.onProcessedFinished()
        logInfo("onProceedFinished")
        markFinished()
    }

    override fun onTransferFailure() {
        logInfo("onTransferFailure")
        super.onTransferFailure()
        markFinished()
    }

    /**
     * Non-paused updates and repeat reports for an already locked key are ignored. The weight is
     * registered before locking, so the state can turn GOING as soon as any weight exists.
     */
    override fun onFileUpdated(file: RestoreFile) {
        super.onFileUpdated(file)
        if (!file.isPaused) {
            return
        }
        if (lockedFiles.contains(file.key)) {
            logError("restore error, lock file repeat : file = $file")
            return
        }
        logInfo("lock file: $file")
        registerFile(file)
        lockedFiles += file.key to file
        if (progress.getSubmitCount() > 0) {
            setState(RestoreState.GOING)
        }
    }

    /**
     * Does nothing when the state is unchanged; listeners get the old and the new state.
     */
    private fun setState(to: RestoreState) {
        val current = state
        if (current == to) {
            return
        }
        restoreState.value = to
        callbacks.forEach {
            it.onStateChanged(current, to)
        }
    }

    /**
     * Safe to call repeatedly, since it returns early once finished. The values are copied to a
     * list because unlockFile removes from lockedFiles during the loop. Each unlock runs
     * restoreNext while finished is still false, so SUCCESS can only come from the final
     * restoreNext after the flag is set.
     */
    private fun markFinished() {
        if (finished) {
            return
        }
        if (lockedFiles.isNotEmpty()) {
            lockedFiles.values
                .toList()
                .forEach { file ->
                    unlockFile(file.key)
                }
        }
        finished = true
        restoreNext()
    }

    override fun bindServer(server: RestoreBackend) {
        restoreServer = server
    }

    /**
     * Decides whether a group that failed with a not-installed error is given up on. It returns
     * true for one hard-coded package. After finishing, it returns true when no type-30 item for
     * the package is still waiting or restoring. It also returns true once a type-30 item for the
     * package has succeeded.
     */
    private fun isPkgIgnored(pkgName: String): Boolean {
        if (pkgName == "com.meizu.notepaper") {
            logInfo("special ignore $pkgName")
            return true
        }
        if (finished && !waitingFiles.anyMatch { it is BoxingFileItem && it.file.type == 30 && it.groupName == pkgName } && !restoringFiles.anyMatch { it is BoxingFileItem && it.file.type == 30 && it.groupName == pkgName }) {
            logInfo("unable retry ignore $pkgName")
            return true
        }
        val pkgSuccess = successFiles.firstOrNull {
            it is BoxingFileItem &&
                    it.file.type == 30 &&
                    it.groupName == pkgName
        }
        if (pkgSuccess != null) {
            logInfo("success ignore $pkgName")
            return true
        }
        return false
    }

    /**
     * Unlike the type-30 checks elsewhere, any failed item of the group counts here.
     */
    private fun hasFailedApp(pkgName: String): Boolean {
        val pkgFailed = failureFiles.firstOrNull {
            it is BoxingFileItem && it.groupName == pkgName
        } != null
        return pkgFailed || failedPkgNames.contains(pkgName)
    }

    private fun printFiles() {
        logInfo(
            "printFiles" +
                    "\nrestoringFiles = $restoringFiles" +
                    "\nwaitingFiles = $waitingFiles" +
                    "\nfailureFiles = $failureFiles" +
                    "\nsuccessFiles = $successFiles" +
                    "\n"
        )
    }

    /**
     * Drops queued work, listeners and pending retries and unbinds the backend. lockedFiles,
     * failedPkgNames, the state and both flags keep their values.
     */
    override fun release() {
        logInfo("release restore controller")
        printFiles()
        waitingFiles.clear()
        restoringFiles.clear()
        successFiles.clear()
        failureFiles.clear()
        restoreServer?.unbind()
        callbacks.clear()
        progress.printAndReset()
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * Always reports current progress first. With a targetKey, a waiting entry with that key is
     * preferred; for example, after a type-30 item succeeds, its group name is passed so the
     * matching entry goes next.
     */
    private fun restoreNext(targetKey: String? = null) {
        logInfo(
            "pgs, completeCount = ${progress.getCompleteCount()}, submitCount = ${progress.getSubmitCount()}",
        )
        callbacks.forEach {
            it.onProgress(progress.getSubmitCount(), progress.getCompleteCount())
        }

        if (!finished) {
            setState(RestoreState.GOING)
        }

        /**
         * 结束
         */
        if (restoringFiles.isEmpty() && waitingFiles.isEmpty && progress.isAllComplete() && finished) {
            setState(RestoreState.SUCCESS)
            logInfo("restore complete")
            return
        }

        /**
         * 获取下一个准备恢复的文件
         */
        val targetFile = if (targetKey != null) {
            waitingFiles.findByKey(targetKey) ?: waitingFiles.first()
        } else {
            waitingFiles.first()
        }

        // Nothing waiting: the loop idles until an unlock, callback or scheduled retry calls it
        // again.
        if (targetFile == null) {
            logInfo("no file to restore, targetKey = $targetKey")
            return
        }

        /**
         * 已达到最多运行的恢复连接数, 将任务放在队列首部
         */
        if (restoringFiles.size() >= maxRestoreCount) {
            waitingFiles.add(targetFile)
            logInfo("restore count limit and move to first, targetKey = $targetKey")
            return
        }

        // A low-priority entry is pushed back and polled every second while something is restoring
        // or the run is not finished. It goes ahead once both are clear, or once the flag is
        // already set.
        if (targetFile.priority == RestorePriority.LOW) {
            if (!lowPriorityTried && (!restoringFiles.isEmpty() || !finished)) {
                logInfo("low priority restore in last, targetKey = $targetKey")
                waitingFiles.add(targetFile)
                scheduleRetry()
                return
            }
            lowPriorityTried = true
            logInfo("try restore low priority")
        }

        /**
         * 检测APP任务执行条件
         */
        if (targetFile is BoxingFileGroup) {
            if (targetFile.isMediaGroup) {
                if (hasFailedApp(targetFile.groupName)) {
                    logInfo("failure due to app failure, $targetFile")
                    failureFiles.add(targetFile)
                    updateProgress(targetFile, 1.0f)
                    scheduleRetry()
                    return
                }
                if (isAppNotRecorded(targetFile)) {
                    logInfo("wait app installed $targetFile")
                    waitingFiles.add(targetFile)
                    scheduleRetry()
                    return
                }
            }
        }

        /**
         * 开始执行恢复
         */
        restoringFiles.add(targetFile)
        setState(RestoreState.GOING)
        if (targetFile is BoxingFileItem) {
            restoreFile(targetFile)
        } else if (targetFile is BoxingFileGroup) {
            restoreGroup(targetFile)
        } else {
            // Only items and groups can be restored; any other RestoreFile type throws.
            throw RuntimeException("error restore file type, targetFile = $targetFile")
        }
    }

    /**
     * Clearing every pending message keeps at most one delayed restoreNext queued, so repeated
     * calls push the retry back by another 1000 ms.
     */
    private fun scheduleRetry() {
        handler.removeCallbacksAndMessages(null)
        handler.postDelayed({
            restoreNext()
        }, 1000)
    }

    /**
     * 执行恢复一个文件
     */
    private fun restoreFile(item: BoxingFileItem) {
        logInfo("restore file start, file = $item")

        val file= item.file
        if (restoreServer == null) {
            logError("restore file failure, restore server is null")
        }
        // With no backend bound, nothing is called and the item stays in restoringFiles, blocking
        // the one-slot limit.
        restoreServer?.restoreFile(item.file, object : MigrationCallback {

            override fun onInsertProgress(inserted: Int, totalSize: Int, percent: Int) {
                super.onInsertProgress(inserted, totalSize, percent)
                // Percent is turned into a fraction capped at 1; for example, 150 becomes 1.0.
                updateProgress(item, min(1.0f, percent / 100.0f))
            }

            override fun onRestoreCompleted(failedCount: Int, totalCount: Int) {
                super.onRestoreCompleted(failedCount, totalCount)
                logDebug("restore file success :" + item)
                item.percent = failedCount
                // false means the entry is already gone, for example after release; only an error
                // is logged, but the loop still continues.
                val removeSuccess = restoringFiles.remove(item)
                var nextKey: String? = null
                if (removeSuccess) {
                    updateProgress(item, 1.0f)
                    successFiles.add(item)
                    // After a type-30 item, its group name steers the next pick towards the
                    // matching waiting entry.
                    nextKey = if (file.type == 30) item.groupName else null
                } else {
                    logError("restore error, file not found when success, exFile = $item")
                }
                restoreNext(nextKey)
            }

            override fun onError(code: Int, msg: String) {
                logDebug("restore file error:$item, errorCode = $code,  errorMsg = $msg")
                val removeSuccess = restoringFiles.remove(item)
                if (removeSuccess) {
                    updateProgress(item, 1.0f)
                    failureFiles.add(item)
                } else {
                    logError("restore error, file not found when failure, exFile = $item")
                }
                restoreNext()
            }

        })
    }

    /**
     * 执行恢复一个APP分组
     */
    private fun restoreGroup(
        group: BoxingFileGroup
    ) {
        logInfo("restore group start, group = $group")
        if (restoreServer == null) {
            logError("restore group failure, restore server is null")
        }
        restoreServer?.restoreAppData(group, object : MigrationCallback {

            override fun onInsertProgress(inserted: Int, totalSize: Int, percent: Int) {
                super.onInsertProgress(inserted, totalSize, percent)
                updateProgress(group, min(1.0f, percent / 100.0f))
            }

            override fun onRestoreCompleted(failedCount: Int, totalCount: Int) {
                logInfo("restore group success, group = $group")
                super.onRestoreCompleted(failedCount, totalCount)
                val removeSuccess = restoringFiles.remove(group)
                if (removeSuccess) {
                    updateProgress(group, 1.0f)
                    successFiles.add(group)
                }
                restoreNext()
            }

            override fun onError(code: Int, msg: String) {
                logInfo("restore group error, group = $group, errorCode = $code, errorMsg = $msg")
                val removeSuccess = restoringFiles.remove(group)
                if (removeSuccess) {
                    // A not-installed error requeues the group unless isPkgIgnored gives up on the
                    // package; any other error, or an ignored package, fails it at full progress.
                    val notInstalled = code == ErrorCode.APP_DATA_NOT_INSTALLED.code
                    if (notInstalled && !isPkgIgnored(group.groupName)) {
                        waitingFiles.add(group)
                    } else {
                        updateProgress(group, 1.0f)
                        failureFiles.add(group)
                    }
                } else {
                    logError("restore error, group not found when failure, group = $group")
                }
                restoreNext()
            }

        })
    }

    /**
     * Listeners are notified only when the file has a registered weight.
     */
    private fun updateProgress(file: RestoreFile, percent: Float) {
        if (progress.updateProgressOf(file, percent)) {
            callbacks.forEach {
                it.onProgress(progress.getSubmitCount(), progress.getCompleteCount())
            }
        }
    }

    private fun registerFile(file: RestoreFile) {
        progress.calculateSubCount(file)
    }

}
