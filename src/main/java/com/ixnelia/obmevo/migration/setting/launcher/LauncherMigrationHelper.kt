/*
 * Backs up and restores the launcher layout by sending broadcasts to the launcher. After each
 * request, the calling thread blocks on a BlockingLock until a reply broadcast, a file event or a
 * timeout arrives. Backup tries up to three strategies in order: a broadcast with a finished
 * reply, then a FileObserver on the cache file, then an export from the launcher database. The
 * second and third strategies run only when the cache file fails validation. Restore stages the
 * backup file at a path the launcher reads and, depending on OS level and boot mode, either hands
 * off to a boot-time receiver, waits for a finished reply, or just sends the request. Each
 * strategy uses its own lock.
 */
package com.ixnelia.obmevo.migration.setting.launcher

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.FileObserver
import app.launcher.backup.LauncherDbObserver
import app.migration.backup.BackupPaths
import app.result.StoragePaths
import com.ixnelia.obmevo.base.common.app.BaseBroadcastReceiver
import com.ixnelia.obmevo.base.common.utils.BlockingLock
import com.ixnelia.obmevo.base.common.utils.FileUtils
import com.ixnelia.obmevo.base.common.utils.IOUtils
import com.ixnelia.obmevo.base.common.utils.SysUtils
import com.ixnelia.obmevo.base.common.utils.registerReceiverExport
import logging.BaseLogger
import java.io.File
import java.io.FileInputStream

/**
 *  launcher备份/恢复工具类。
 */
object LauncherMigrationHelper : BaseLogger("BX-MIGRATION", "LauncherProvider") {

    /**
     * This is the upper bound for each single wait. A backup that falls through all three
     * strategies can block for about 3 × 10000 ms = 30 s.
     */
    private const val TIMEOUT_IN_MILLS = 10000L

    // 保存当前正在监听的FileObserver
    private var activeObserver: FileObserver? = null

    // ==== fileObserver备份策略 ====
    private val fileObserverLock = BlockingLock()

    // ==== LauncherDb备份策略 ====
    private val dbExportLock = BlockingLock()

    // ==== 系统广播备份策略 ====
    private val backupBroadcastLock = BlockingLock()

    // 接收桌面备份完成通知
    private val backupFinishedReceiver: BroadcastReceiver = object : BaseBroadcastReceiver("BX-MIGRATION") {
        override fun onReceive(context: Context?, intent: Intent?) {
            intent ?: return
            val action = intent.action
            logInfo("[launcher:backup] broadcastReceiver action $action")
            if ("com.meizu.flyme.local.backup.finished" == action) {
                logInfo("[launcher:backup] broadcastReceiver unlock ")
                // Releases the wait in waitForBackupBroadcast before its timeout.
                backupBroadcastLock.unLock()
            }
        }
    }

    // ==== 系统广播恢复策略 ====
    private val restoreLock = BlockingLock()

    // 接收桌面恢复完成通知
    private val restoreFinishedReceiver: BroadcastReceiver =
        object : BaseBroadcastReceiver("BX-MIGRATION") {
            override fun onReceive(context: Context?, intent: Intent?) {
                intent ?: return
                val action = intent.action
                logInfo("[launcher:restore] broadcastReceiver action $action")
                if ("com.meizu.flyme.local.restore.finished" == action) {
                    logInfo("[launcher:restore] broadcastReceiver unlock ")
                    // Releases the wait in the non-boot branch of restoreLauncher.
                    restoreLock.unLock()
                }
            }
        }

    // 备份
    fun backupLauncher(context: Context) {
        logInfo("[launcher:backup] start")

        // Stale staged files are removed first, so validateCache cannot pass on output left by an
        // earlier run.
        clearLauncherCache()

        val layoutDownloadCache = FileUtils.makefile(BackupPaths.launcherDirBackup, true)
        val layoutBackupCache = FileUtils.makefile(BackupPaths.externalDalvoDor, true)
        val startTime = System.currentTimeMillis()

        // 1. 优先使用系统广播备份
        waitForBackupBroadcast(context)
        // 2. 使用FileObserver
        layoutDownloadCache.validateCache {
            // Runs only if the broadcast attempt left the cache file empty, unreadable or without
            // "screen".
            waitForFileObserver(context, layoutDownloadCache)
        }
        // 3. 使用Launcher的db文件导出
        layoutDownloadCache.validateCache {
            // The file is validated again here, so the database export runs only when both earlier
            // strategies failed to produce usable content.
            exportFromLauncherDb(context, layoutDownloadCache)
        }

        // 将launcher备份文件复制到可压缩的目录
        copyFileSafely(layoutDownloadCache.absolutePath, layoutBackupCache.absolutePath)

        logInfo(
            "[launcher:backup] success, " +
                    "layoutDownloadCache=${layoutDownloadCache.absolutePath}, length=${layoutDownloadCache.length()}B"
        )
        logInfo(
            "[launcher:backup] success, " +
                    "layoutBackupCache=${layoutBackupCache.absolutePath}, length=${layoutBackupCache.length()}B, " +
                    "time=${System.currentTimeMillis() - startTime}ms"
        )

        // 4. 删除外置备份文件
        layoutDownloadCache.delete()
    }

    /**
     * Reads the whole file into a string. Any read error, including a missing file, yields an
     * empty string and so triggers planB. The test is a plain substring match, not a JSON parse:
     * for example, a file containing only {"screens":[]} counts as valid.
     */
    private fun File.validateCache(planB: () -> Unit) {
        logDebug("[launcher:validate] start")

        var stream: FileInputStream? = null
        val cacheJson = try {
            stream = FileInputStream(this)
            val bytes = ByteArray(stream.available())
            stream.read(bytes)
            String(bytes)
        } catch (e: Exception) {
            logError("[launcher:validate] error=$e")
            ""
        } finally {
            IOUtils.closeQuietly(stream)
        }

        // 缓存文件为空，或缓存文件内容没有"screen"字段，表示Launcher内部缓存异常
        if (cacheJson.isEmpty() || !cacheJson.contains("screen")) {
            planB()
        }
    }

    private fun waitForBackupBroadcast(context: Context) {
        // 使用系统广播的方式备份
        logInfo("[launcher:broadcast] start")

        // The receiver is registered before the request is sent, so a fast reply cannot be missed.
        context.registerReceiverExport(
            backupFinishedReceiver,
            IntentFilter("com.meizu.flyme.local.backup.finished")
        )
        sendBackupBroadcast(context)

        backupBroadcastLock.lock()
        // On timeout, unLock is called as well, so the lock is released on both paths before the
        // receiver is removed.
        if (!backupBroadcastLock.waitForResult(TIMEOUT_IN_MILLS)) {
            // 超时unlock
            logInfo("[launcher:broadcast] timeout unlock")
            backupBroadcastLock.unLock()
        }

        // backupFinishedReceiver is a single shared instance. It is unregistered here so that the
        // next backup can register it again.
        context.unregisterReceiver(backupFinishedReceiver)
    }

    private fun waitForFileObserver(context: Context, cacheFile: File) {
        logInfo("[launcher:fileObserver] start")
        // 使用FileObserver的方式备份
        val startTime = System.currentTimeMillis()
        // The callback fires when the launcher finishes writing launcher_backup.json, and it
        // releases the wait below.
        val fileObserver = LauncherCacheObserver(cacheFile.absolutePath) {
            fileObserverLock.unLock()

            logInfo(
                "[launcher:fileObserver] success," +
                        "cache=${cacheFile.absolutePath}," +
                        "length=${cacheFile.length()}B," +
                        "time=${System.currentTimeMillis() - startTime}ms"
            )
        }
        activeObserver = fileObserver
        fileObserver.startWatching()
        // The same backup request is sent again. This time, completion is detected by the file
        // being closed after writing, not by a reply broadcast.
        sendBackupBroadcast(context)

        fileObserverLock.lock()
        if (!fileObserverLock.waitForResult(TIMEOUT_IN_MILLS)) {
            logInfo("[launcher:fileObserver] timeout unlock")
            fileObserverLock.unLock()
        }
        // On success the observer has already stopped itself, so this call matters only on the
        // timeout path.
        fileObserver.stopWatching()
    }

    private fun exportFromLauncherDb(context: Context, cacheFile: File) {
        logInfo("[launcher:db] file is corrupt, export from launcher db")
        val startTime = System.currentTimeMillis()
        // Watches the launcher's data directory. The callback releases dbExportLock, ending the
        // wait below early.
        val fileObserver = LauncherDbObserver(
            BackupPaths.meizuLauncherDataDir,
            cacheFile.absolutePath
        ) {
            dbExportLock.unLock()
            logDebug(
                "[launcher:db] success,cache=${cacheFile.absolutePath},length=${cacheFile.length()}B,time=${System.currentTimeMillis() - startTime}ms"
            )
        }
        activeObserver = fileObserver
        fileObserver.startWatching()
        // The wait starts only after the observer is watching, so an early export is not missed.
        context.sendBroadcast(Intent("com.meizu.launcher.copytosdcard"))

        dbExportLock.lock()
        if (!dbExportLock.waitForResult(TIMEOUT_IN_MILLS)) {
            logInfo("[launcher:db] timeout unlock")
            dbExportLock.unLock()
        }
        fileObserver.stopWatching()
    }

    private fun copyFileSafely(src: String, dest: String) {
        try {
            logInfo("[launcher:copy] start")
            FileUtils.copyFile(src, dest)
        } catch (e: Exception) {
            // no throw
            logError("[launcher:copy] failed, ${e.message}")
        }
    }

    // 清除Launcher的快配缓存
    private fun clearLauncherCache() {
        // Deletes both staging files: the one used on newer OS levels and the one used on older
        // ones.
        logInfo("[launcher:clear] deleteLauncherCache")
        val launcherDirBackup = File(BackupPaths.launcherDirBackup)
        if (launcherDirBackup.exists()) {
            launcherDirBackup.delete()
        }
        val dalvoDorBackup = File(BackupPaths.dalvoDorFile)
        if (dalvoDorBackup.exists()) {
            dalvoDorBackup.delete()
        }
    }

    // 恢复
    fun restoreLauncher(context: Context, filePath: String, isFromBootUp: Boolean) {
        logInfo("[launcher:restore] start, isFromBootUp: $isFromBootUp, filePath: $filePath")

        // Clears old staged files, so the launcher never reads a leftover file from a previous
        // run.
        clearLauncherCache()

        if (SysUtils.isBiggerThanQ) {
            // In boot mode, the file is only staged and LauncherBootupReceiver is registered. That
            // receiver sends the restore request once desktop-complete arrives. This method
            // returns without waiting.
            if (isFromBootUp) {
                logInfo("[launcher:restore] from boot up")
                // boot中，直接走boot上层恢复
                copyFileSafely(filePath, BackupPaths.launcherDirBackup)
                context.registerReceiverExport(
                    LauncherBootupReceiver(),
                    LauncherBootupReceiver.createFilter()
                )
            } else {
                logInfo("[launcher:restore] is not setup mode, just send broadcast now")
                // 注册接收桌面恢复完成通知
                context.registerReceiverExport(
                    restoreFinishedReceiver,
                    IntentFilter("com.meizu.flyme.local.restore.finished")
                )

                copyFileSafely(filePath, BackupPaths.launcherDirBackup)
                sendRestoreBroadcast(context, BackupPaths.launcherDirBackup)

                restoreLock.lock()
                if (!restoreLock.waitForResult(TIMEOUT_IN_MILLS)) {
                    // 超时unlock
                    logInfo("[launcher:restore] timeout unlock")
                    restoreLock.unLock()
                }

                // The staged file is removed after the reply or after the 10 s timeout, whichever
                // comes first.
                FileUtils.deleteFile(BackupPaths.launcherDirBackup)
                context.unregisterReceiver(restoreFinishedReceiver)
            }
        } else {
            logInfo("[launcher:restore] lower than Q")
            // Q以下版本
            copyFileSafely(filePath, BackupPaths.dalvoDorFile)
            sendRestoreBroadcast(context, BackupPaths.dalvoDorFile)
        }
        logInfo("[launcher:restore] success.")
    }

    private fun sendBackupBroadcast(context: Context) {
        val intent = Intent("com.meizu.flyme.local.backup")
        intent.putExtra("backuppath", StoragePaths.downloadsPath)
        context.sendBroadcast(intent)
    }

    private fun sendRestoreBroadcast(context: Context, restorePath: String) {
        val intent = Intent("com.meizu.flyme.local.restore")
        intent.putExtra("restorepath", restorePath)
        context.sendBroadcast(intent)
    }

}
