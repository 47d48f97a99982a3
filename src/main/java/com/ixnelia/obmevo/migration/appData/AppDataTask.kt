/*
 * Backs up and restores per-app private data for one migration task. Backup turns the configured
 * app list into AppInfo records and hands them to a transfer worker. The worker is kept in
 * currentTransfer so that interrupt and notifyGroupSendSuccess can reach it. Restore takes either
 * a single FileBean or a TransGroup named after the package, checks that the package is installed,
 * and then writes data into the package's data directory. When AppConfig2.debugMode is set, group
 * restores of non-custom tasks use the PmsSliceUtils slice path: permissions, clone install, and
 * per-user directories under a PMS lock. Otherwise the data is cloned as a whole through
 * AppUtils2.
 */
package com.ixnelia.obmevo.migration.appData

import android.content.Context
import app.result.AppConfig2
import app.result.ArchiveType
import app.result.ErrorCode
import app.transfer.group.TransGroup
import clone.AppCloneHelper
import com.ixnelia.obmevo.base.common.perf.BxPerf
import com.ixnelia.obmevo.base.common.utils.FileUtils
import com.ixnelia.obmevo.migration.app.AppCollector
import com.ixnelia.obmevo.migration.app.AppInfo
import com.ixnelia.obmevo.migration.appData.split.AppDataSplitMonitor
import com.ixnelia.obmevo.migration.appData.split.AppDataSplitWork
import com.ixnelia.obmevo.migration.appData.split.PmsSliceUtils
import com.ixnelia.obmevo.migration.base.BackupRestoreTask
import com.ixnelia.obmevo.migration.base.FileBean
import com.ixnelia.obmevo.migration.base.TaskInfo
import com.ixnelia.obmevo.migration.utils.AppUtils2
import java.io.File

open class AppDataTask(
    context: Context,
    taskInfo: TaskInfo,
    clzName: String = "AppDataTask"
) : BackupRestoreTask(context, taskInfo, clzName) {

    private var appInfos: List<AppInfo> = ArrayList()

    /**
     * Set by backup and read by interrupt and notifyGroupSendSuccess; it stays null until backup
     * has built a worker.
     */
    internal var currentTransfer: AppDataCollector2? = null

    override fun backup() {
        appInfos = AppCollector.getBatchAppInfo(
            context,
            taskInfo.config.appList,
            interruptCheck
        )
        // debugMode selects the split worker; otherwise AppDataWorker is used, and its start
        // blocks this thread in its transfer loop.
        val transfer = if (AppConfig2.debugMode) {
            AppDataSplitWork(context, taskCallback, appInfos, interruptCheck = interruptCheck)
        } else {
            AppDataWorker(context, taskCallback, appInfos, interruptCheck = interruptCheck)
        }?.also {
            currentTransfer = it
        }
        transfer?.start()
    }

    private fun copyAppData(srcPath: String, packageName: String) {
        AppPermissionMigrator.instance.restoreAppPermissions(context, File(srcPath), packageName)
    }

    /**
     * Created on first use; restoreDataBySpit calls init once per app, and restoreCacheDirs starts
     * and stops it for each directory.
     */
    private val splitHelper by lazy { AppDataSplitMonitor() }

    override fun interrupt() {
        // The PMS slice task is interrupted and reset only in debugMode, the same mode in which
        // backup and restore use the slice path.
        if (AppConfig2.debugMode) {
            PmsSliceUtils.apply {
                interruptPmsTask()
                resetPmsTask()
            }
        }
        currentTransfer?.stop()
        super.interrupt()
    }

    /**
     * Depth-first search that returns true at the first regular file with a positive length. For
     * example, a tree holding only an empty directory and a 0-byte file gives false, so
     * restoreAppDataFiles skips the clone.
     */
    private fun hasNonEmptyFile(file: File): Boolean {
        if (!file.exists()) {
            // 如果文件或目录不存在，直接返回 false
            return false
        }
        if (file.isFile) {
            // 如果是普通文件，检查文件大小
            return file.length() > 0
        }
        if (file.isDirectory) {
            // 如果是目录，递归遍历所有子文件
            val files = file.listFiles()!!
            for (child in files) {
                // 如果任何子文件或子目录非空，直接返回 true
                if (hasNonEmptyFile(child)) {
                    return true
                }
            }
        }
        // 如果目录及其子文件/子目录全部为空，返回 false
        return false
    }

    private fun restoreApp(appInfo: AppInfo) {
        val split = AppConfig2.debugMode
        logInfo("realRestore, spit: $split")
        // Custom tasks always take the whole-copy path, even in debugMode.
        if (split && !isCustom()) {
            restoreDataBySpit(appInfo)
            return
        }
        restoreAppDataFiles(appInfo)
    }

    /**
     * Restores each immediate subdirectory of baseDir to the path that
     * PmsSliceUtils.resolveDataDir maps it to for userId, monitoring one directory at a time. A
     * negative restoreData result stops the loop and returns false, leaving baseDir in place. Only
     * when every subdirectory succeeds, or when there are none, is baseDir deleted and true
     * returned.
     */
    private fun restoreCacheDirs(pkgName: String, baseDir: String, userId: Int): Boolean {
        interruptCheck()
        val cacheDirs = File(baseDir).listFiles { file ->
            file.isDirectory()
        }.orEmpty()
        var costTotalTime = 0L
        repeat(cacheDirs.size) { index ->
            interruptCheck()
            val cacheDir = cacheDirs[index]
            logInfo("restoreAppData, cacheDir: ${cacheDir.absolutePath}")
            val destPath = PmsSliceUtils.resolveDataDir(pkgName, cacheDir.absolutePath, userId)
            logInfo("restoreAppData, originDir: $destPath")
            splitHelper.startMonitoring(cacheDir.absolutePath)
            BxPerf.recordLog("# 恢复应用：$pkgName\t文件路径：${cacheDir.absolutePath}")
            val startTime = System.currentTimeMillis()
            val success = PmsSliceUtils.restoreData(cacheDir.absolutePath, destPath)

            val costTime = System.currentTimeMillis() - startTime
            logInfo("restoreAppData, finished ret=${success}. destPath = $destPath, cost time = ${costTime}ms")
            splitHelper.stop()
            // Running total for the perf log: directories taking 100 ms and 250 ms log totals of
            // 100 ms and then 350 ms.
            costTotalTime += costTime
            BxPerf.recordLog("恢复结果：${success}\t单次耗时：${costTime}ms\t总耗时：${costTotalTime}ms")
            if (success < 0) {
                return false
            }
        }
        FileUtils.delDirectory(baseDir, true)
        return true
    }

    /**
     * Returns true only when the flag file exists and installClone succeeds. The flag directory is
     * removed before installing, so a failed install leaves no flag behind.
     */
    private fun restoreCloneApp(pkgName: String): Boolean {
        val backupDirPath = PmsSliceUtils.cloneFlagDir(pkgName)
        val cloneFlagFile = File(backupDirPath, "Nevermore.bx")
        val cloneFlag = cloneFlagFile.exists()
        if (!cloneFlag) {
            logError("restoreCloneApp, flag file not exists")
            return false
        }
        FileUtils.deleteFolder(backupDirPath)
        val success = AppCloneHelper.instance.installClone(context, pkgName)
        if (!success) {
            logError("restoreCloneApp, failed with no clone or install not success")
            return false
        }
        return true
    }

    /**
     * Non-split restore. Permissions are applied from the backed-up data before the black-data
     * check, so black-data apps still get them but get no data copy, and restoreCompleted is
     * reported here. Data is cloned only when the tree has at least one non-empty file; cache
     * deletion and owner changes for extra paths run either way.
     */
    private fun restoreAppDataFiles(appInfo: AppInfo) {
        val pkgName = appInfo.packageName
        val appDataPath = AppUtils2.getAppDataPath(pkgName)
        val dataPath = "$appDataPath${File.separator}$pkgName"
        copyAppData(dataPath, pkgName)
        if (appInfo.isBlackData) {
            logInfo("restore $pkgName is black data app")
            restoreCompleted()
            return
        }
        val isFileHasSize = hasNonEmptyFile(File(dataPath))
        logInfo("$pkgName isFileHasSize:$isFileHasSize")
        if (isFileHasSize) {
            AppUtils2.cloneAppData(context, appDataPath, appInfo.dataDataDir)
        }
        AppUtils2.deleteAppDataCache(pkgName)
        appInfo.extraInfoList.map {
            it.path
        }.forEach {
            AppUtils2.changeOwner(it, pkgName)
        }
    }

    /**
     * Split restore. Permissions are applied first, then the clone app is reinstalled if it is
     * flagged, both before the black-data exit. The user 0 directory, plus the user 999 directory
     * only when the clone was installed, are restored between lockPms(true) and lockPms(false).
     * splitHelper reports their progress through onInsertProgress.
     */
    private fun restoreDataBySpit(appInfo: AppInfo) {
        val pkgName = appInfo.packageName
        val permissionDir = PmsSliceUtils.permissionDir(pkgName)
        copyAppData(permissionDir, pkgName)
        FileUtils.deleteFolder(permissionDir)
        val cloneFlag = restoreCloneApp(pkgName)
        if (appInfo.isBlackData) {
            logInfo("restoreDataBySpit $pkgName is black data app")
            restoreCompleted()
            return
        }
        PmsSliceUtils.lockPms(true, pkgName)
        val restoreDirs = arrayListOf<String>()
        val userOwnerDataDir = PmsSliceUtils.userRootDir(pkgName, 0)
        restoreDirs.add(userOwnerDataDir)
        val cloneDataDir = PmsSliceUtils.userRootDir(pkgName, 999)
        if (cloneFlag) {
            restoreDirs.add(cloneDataDir)
        }
        splitHelper.init(restoreDirs) {
            logInfo("realRestore, $pkgName, onProgress -> $it")
            taskCallback.onInsertProgress(0, 0, it)
        }
        restoreCacheDirs(pkgName, userOwnerDataDir, 0)
        if (cloneFlag) {
            restoreCacheDirs(pkgName, cloneDataDir, 999)
        }
        PmsSliceUtils.lockPms(false, pkgName)
    }

    /**
     * Single-file restore: rejects a null or empty package name and an uninstalled package, resets
     * the owners of the app's extra paths, then clones file.url into the package's dataDir and
     * clears its cache.
     */
    override fun restore(file: FileBean) {
        val pkgName = file.pkgName
        logError("restore, package: $pkgName, type: ${file.type}, url: ${file.url}")
        if (pkgName == null || pkgName.isEmpty()) {
            notifyError(ErrorCode.APP_DATA_NULL_PACKAGE)
            return
        }
        if (!AppUtils2.isPackageInstalled(context, pkgName)) {
            notifyError(ErrorCode.APP_DATA_NOT_INSTALLED)
            return
        }
        AppCollector.getAppInfo(context, pkgName, interruptCheck = interruptCheck)?.run {
            extraInfoList?.map {
                it.path
            }?.forEach {
                AppUtils2.changeOwner(it, pkgName)
            }
        }
        val appInfo = AppUtils2.getApplicationInfo(context, pkgName)
        if (appInfo != null) {
            AppUtils2.cloneAppData(context, file.url, appInfo.dataDir)
            AppUtils2.deleteAppDataCache(pkgName)
            restoreCompleted()
        } else {
            notifyError(ErrorCode.APP_DATA_NO_APPLICATION_INFO)
        }
    }

    /**
     * Passes the group id on to the worker; AppDataWorker wakes its waiting transfer loop only if
     * the id matches the group it is currently sending.
     */
    fun notifyGroupSendSuccess(groupName: String, groupId: Int) {
        logInfo("notifyGroupSendSuccess, groupId=$groupId")
        currentTransfer?.onGroupStart(groupName, groupId)
    }

    override fun restore(group: TransGroup<FileBean>) {
        val pkgName = group.name
        if (pkgName.isEmpty()) {
            notifyError(ErrorCode.APP_DATA_NULL_PACKAGE)
            return
        }
        if (!AppUtils2.isPackageInstalled(context, pkgName)) {
            notifyError(ErrorCode.APP_DATA_NOT_INSTALLED)
            return
        }
        AppUtils2.getApplicationInfo(context, pkgName) ?: run {
            notifyError(ErrorCode.APP_DATA_NO_APPLICATION_INFO)
            return
        }
        // TAR archives are unpacked entry by entry before the app info is read and the app is
        // restored.
        if (AppConfig2.archiveType == ArchiveType.TAR_FILE) {
            group.entries.forEach {
                AppCollector.unpackTar(it.url)
            }
        }
        val collected = AppCollector.getAppInfo(context, pkgName, interruptCheck = interruptCheck)
        collected?.run {
            restoreApp(this)
        }
        restoreBeforeComplete()
        // Black-data apps already reported restoreCompleted inside restoreApp, so it is skipped
        // here to avoid a second report. When no AppInfo is found, collected is null and
        // completion is still reported.
        if (collected?.isBlackData != true) {
            restoreCompleted()
        }
    }
}
