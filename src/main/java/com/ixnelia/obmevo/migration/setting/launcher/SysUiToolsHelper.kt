/*
 * Drives a system UI tools app's backup and restore through broadcasts: each operation sends a
 * request action, then blocks the calling thread on a BlockingLock until the matching finished
 * broadcast unlocks it or 10000 ms pass. Backup output is staged at
 * BackupPaths.launcherDirSystemUiBackup and then copied to BackupPaths.systemUiBackupFile. Restore
 * copies the saved file into that same staging path and points the request at it. The two
 * receivers and two locks are object-level state that every call shares.
 */
package com.ixnelia.obmevo.migration.setting.launcher

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import app.migration.backup.BackupPaths
import app.result.StoragePaths
import com.ixnelia.obmevo.base.common.app.BaseBroadcastReceiver
import com.ixnelia.obmevo.base.common.utils.BlockingLock
import com.ixnelia.obmevo.base.common.utils.FileUtils
import com.ixnelia.obmevo.base.common.utils.registerReceiverExport
import logging.BaseLogger
import java.io.File

object SysUiToolsHelper : BaseLogger("BX-MIGRATION", "SysUIToolsHelper") {

    /**
     * Locked by runBackupAndWait while it waits. It is released either by backupReceiver or by the
     * timeout path.
     */
    private val backupLock = BlockingLock()

    /**
     * Registered only for the span of runBackupAndWait. It ignores null intents and every action
     * except backup-finished, so only that reply wakes the waiting thread.
     */
    val backupReceiver = object : BaseBroadcastReceiver("BX-MIGRATION") {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent != null) {
                val action = intent.action
                logInfo("[sysuitools:backup] broadcastReceiver action $action")
                if ("com.meizu.flyme.systemuitools.backup.finished" == action) {
                    logInfo("[sysuitools:backup] broadcastReceiver unlock ")
                    backupLock.unLock()
                }
            }
        }
    }

    private val restoreLock = BlockingLock()

    /**
     * Registered only on the non-boot-up restore path. As with backupReceiver, only the
     * restore-finished action unlocks.
     */
    val restoreReceiver = object : BaseBroadcastReceiver("BX-MIGRATION") {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent != null) {
                val action = intent.action
                logInfo("[sysuitools:restore] broadcastReceiver action $action")
                if ("com.meizu.flyme.systemuitools.restore.finished" == action) {
                    logInfo("[sysuitools:restore] broadcastReceiver unlock ")
                    restoreLock.unLock()
                }
            }
        }
    }

    /**
     * Clears any old staging file first so the copy cannot pick up an earlier run's data, then
     * recreates it. It waits for the remote backup, copies staging into systemUiBackupFile and
     * deletes the staging file. A failed copy is only logged, so the method still logs success and
     * returns normally.
     */
    fun backupSysUiTools(context: Context) {
        clearDownloadCache()

        val downloadCache = FileUtils.makefile(BackupPaths.launcherDirSystemUiBackup, true)
        val backupCache =
            FileUtils.makefile(BackupPaths.systemUiBackupFile, true)

        val startTime = System.currentTimeMillis()
        runBackupAndWait(context)
        copyBackupFile(downloadCache.absolutePath, backupCache.absolutePath)
        logInfo("[sysuitools:backup] success, downloadCache=${downloadCache.absolutePath}, length=${downloadCache.length()}B")
        // The time is measured from startTime, so it covers both the broadcast wait and the copy.
        logInfo("[sysuitools:backup] success, backupCache=${backupCache.absolutePath}, length=${backupCache.length()}B, time=${System.currentTimeMillis() - startTime}ms")

        //  delete downloadCache
        downloadCache.delete()
    }

    private fun runBackupAndWait(context: Context) {

        logInfo("[sysuitools:backup] start")
        val backupFilter = IntentFilter("com.meizu.flyme.systemuitools.backup.finished")
        // The receiver is registered before the request goes out, so an immediate reply is not
        // missed.
        context.registerReceiverExport(backupReceiver, backupFilter)

        sendBackupBroadcast(context)

        // Blocks for at most 10000 ms. If waitForResult reports false, this thread releases the
        // lock itself and carries on as if the backup had finished.
        backupLock.lock()
        if (!backupLock.waitForResult(10000L)) {
            logError("[sysuitools:backup] timeout unlock")
            backupLock.unLock()
        }

        // Unregistered on both paths, so a reply arriving after a timeout reaches no receiver.
        context.unregisterReceiver(backupReceiver)
    }

    /**
     * Exceptions from FileUtils.copyFile are caught and logged, never rethrown, so callers cannot
     * tell a failed copy from a good one.
     */
    private fun copyBackupFile(sourcePath: String, targetPath: String) {
        try {
            logInfo("[sysuitools:copy] start")
            FileUtils.copyFile(sourcePath, targetPath)
        } catch (e: Exception) {
            logError("[sysuitools:copy] failed, ${e.message}")
        }
    }

    /**
     * Deletes only when the path exists. The boolean that File.delete returns is ignored.
     */
    private fun clearDownloadCache() {
        logInfo("[sysuitools:clear] start")
        val downloadCache = File(BackupPaths.launcherDirSystemUiBackup)
        if (downloadCache.exists()) {
            downloadCache.delete()
        }
    }

    /**
     * When isFromBootUp is true, the method stages the file and hands the work to a
     * SysUIToolsBootupReceiver built with the staging path, then returns without waiting. When it
     * is false, it stages the file, sends the restore request now and blocks up to 10000 ms for
     * the finished reply. The final success log runs on both paths, including after a timeout.
     */
    fun restoreSysUiTools(context: Context, filePath: String, isFromBootUp: Boolean) {

        clearDownloadCache()

        logInfo("[sysuitools:restore] start, isFromBootUp: $isFromBootUp, filePath: $filePath")
        if (isFromBootUp) {
            logInfo("[sysuitools:restore] from boot up")
            copyBackupFile(filePath, BackupPaths.launcherDirSystemUiBackup)
            context.registerReceiverExport(
                SysUIToolsBootupReceiver(BackupPaths.launcherDirSystemUiBackup),
                SysUIToolsBootupReceiver.createFilter()
            )
        } else {
            logInfo("[sysuitools:restore] is not setup mode, just send broadcast now")

            val restoreFilter = IntentFilter("com.meizu.flyme.systemuitools.restore.finished")
            // Registered before staging and sending so the finished reply cannot slip past.
            context.registerReceiverExport(restoreReceiver, restoreFilter)
            val path = BackupPaths.launcherDirSystemUiBackup
            copyBackupFile(filePath, path)
            sendRestoreBroadcast(context, path)

            restoreLock.lock()
            if (!restoreLock.waitForResult(10000L)) {
                logInfo("[sysuitools:restore] timeout unlock")
                restoreLock.unLock()
            }

            context.unregisterReceiver(restoreReceiver)
            // The staged copy is removed only on this path; the boot-up path leaves it for the
            // boot-up receiver, which was given that path.
            FileUtils.deleteFile(path)
        }
        logInfo("[sysuitools:restore] success.")
    }

    private fun sendBackupBroadcast(context: Context) {
        val backIntent = Intent("com.meizu.flyme.systemuitools.backup")
        // The request carries only a destination directory in the backuppath extra.
        backIntent.putExtra("backuppath", StoragePaths.downloadsPath)
        context.sendBroadcast(backIntent)
    }

    private fun sendRestoreBroadcast(context: Context, restorePath: String) {
        val restoreIntent = Intent("com.meizu.flyme.systemuitools.restore")
        // restorepath points at the staged copy, not at the caller's original file.
        restoreIntent.putExtra("restorepath", restorePath)
        context.sendBroadcast(restoreIntent)
    }
}
