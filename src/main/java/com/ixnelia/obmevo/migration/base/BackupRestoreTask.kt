/*
 * Base for one migration item run as an AnchorTask off the main thread: execute restores on the
 * new phone and backs up otherwise, reporting through the listener cast to MigrationCallback.
 * Subclasses supply backup and override restore for a file or a group. Helpers create the backup
 * file and record collected files into taskInfo, and long loops can call interruptCheck to abort
 * once the thread or task is interrupted.
 */
package com.ixnelia.obmevo.migration.base

import android.content.Context
import app.anchor.task.AnchorTask
import app.result.ErrorCode
import app.transfer.group.TransGroup
import com.ixnelia.obmevo.base.common.utils.FileUtils
import com.ixnelia.obmevo.migration.utils.ImportRequest as LargeDataBackup
import java.io.File

abstract class BackupRestoreTask(val context: Context, val taskInfo: TaskInfo, clzName: String) :
    AnchorTask(taskInfo.name, "BX-MIGRATION", clzName), Backupable {

    /**
     * Copies a configured backup path onto taskInfo before anything reads it; with no configured
     * path, taskInfo.backupPath is left as it was.
     */
    init {
        taskInfo.config.backupPath?.let {
            taskInfo.backupPath = it
        }
    }

    /**
     * Assigned only inside execute, so anything that uses it, such as restoreCompleted, must run
     * after execute has started.
     */
    lateinit var taskCallback: MigrationCallback

    override fun isRunOnMainThread() = false

    override fun needInterrupt(): Boolean = true

    override fun execute() {
        // With no listener nothing could receive results, so the error is reported and the cast
        // below is never reached.
        if (!checkCallback()) {
            notifyError(ErrorCode.NULL_CALLBACK)
            return
        }
        // Any Throwable from the work below, including InterruptedException from interruptCheck,
        // is logged and reported as one EXCEPTION error.
        try {
            taskCallback = callBack as MigrationCallback
            if (taskInfo.isNewPhone) {
                logInfo("executeRestore start, $tag")
                executeRestore()
                logInfo("executeRestore finish, $tag")
            } else {
                logInfo("executeBackup start, $tag")
                executeBackup()
                logInfo("executeBackup finish, $tag")
            }
        } catch (e: Throwable) {
            logError("execute exception, $tag, errorMsg: ${e.localizedMessage}, stackTrace: ${e.printStackTrace()}")
            notifyError(ErrorCode.EXCEPTION)
        }
    }

    private fun checkCallback(): Boolean = callBack != null

    private fun checkRestoreFile(): Boolean {
        val restoreFile = taskInfo.restoreFile
        if (restoreFile == null) {
            return false
        }
        // Type 31 skips the disk check and counts as present even when url names no existing file.
        return if (restoreFile.type == 31) {
            true
        } else {
            File(restoreFile.url).run {
                isFile && exists()
            }
        }

    }

    private fun checkRestoreGroup(): Boolean = taskInfo.restoreGroup != null

    private fun executeBackup() {
        // Clears any earlier backup file first; onBackupFinished fires only if backup returns
        // without throwing.
        FileUtils.deleteFile(taskInfo.backupFilePath)
        backup()
        taskCallback.onBackupFinished(taskInfo)
    }

    private fun executeRestore() {
        // A usable restore file wins over a group; with neither, NULL_RESTORE_DATA is reported and
        // no restore runs.
        if (checkRestoreFile()) {
            val restoreFile = this.taskInfo.restoreFile!!
            restore(restoreFile)
        } else if (checkRestoreGroup()) {
            val restoreGroup = this.taskInfo.restoreGroup!!
            restore(restoreGroup)
        } else {
            notifyError(ErrorCode.NULL_RESTORE_DATA)
        }
    }

    open fun restore(file: FileBean) {
        //nothing
    }

    open fun restore(group: TransGroup<FileBean>) {
        logDebug("restore, group: $group")
    }

    override fun interrupt() {
        logInfo("interrupt, ${taskThread?.id}")
        taskThread?.interrupt()
    }

    fun notifyError(error: ErrorCode) {
        logError("notifyError, $error")
        notifyError(error.code, error.msg)
    }

    open fun isSupport(): Boolean {
        return true
    }

    open fun isCustom(): Boolean {
        return false
    }

    /**
     * With create true the file is built by FileUtils.makefile; otherwise only the parent
     * directory is made and the returned File may not exist yet.
     */
    fun makeBackupFile(create: Boolean = true): File {
        logInfo("makeBackupFile, ${taskInfo.backupFilePath}")
        return if (create) {
            FileUtils.makefile(taskInfo.backupFilePath, true)
        } else {
            val backupFile = File(taskInfo.backupFilePath)

            val parentDir = backupFile.parentFile
            if (parentDir != null) {
                if (!parentDir.exists()) {
                    parentDir.mkdirs()
                }
            }
            backupFile
        }
    }

    /**
     * Defaults describe a single item with no failures, so restoreCompleted() reports 0 failed of
     * 1.
     */
    open fun restoreCompleted(failedCount: Int = 0, totalCount: Int = 1) {
        logInfo("restoreCompleted, $tag, failed=$failedCount, total=$totalCount")
        //默认对客户端回调
        taskCallback.onRestoreCompleted(failedCount, totalCount)
        //删除恢复文件,防止存量
        FileUtils.deleteFile(taskInfo.restoreFile?.url)
    }

    open fun restoreBeforeComplete() {}

    fun updateCollect(file: File, type: Int, count: Int) {
        LargeDataBackup.updateCollectInfo(taskInfo, file, type, count)
    }

    /**
     * Throws only when interrupted and needInterrupt is true; taskInfo.addFiles gets it so large
     * additions can stop early.
     */
    val interruptCheck: () -> Unit = {
        if ((Thread.currentThread().isInterrupted || isInterrupted) && needInterrupt()) {
            throw InterruptedException("task interrupted")
        }
    }


    fun updateCollect(name: String, files: List<FileBean>, count: Int) {
        taskInfo.addGroup(name, files, count)
        logDebug("updateCollect, taskInfo: $taskInfo")
    }

    fun updateCollect(files: List<FileBean>) {
        taskInfo.addFiles(files, interruptCheck)
        logDebug("updateCollect, taskInfo: $taskInfo")
    }
}
