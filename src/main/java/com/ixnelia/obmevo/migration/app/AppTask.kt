/*
 * Backs up and restores apps as one migration task. Backup collects installed apps through
 * AppCollector, checking interruptCheck, and hands them to updateCollect. Restore reads the APK's
 * package info and rejects files it cannot parse. It removes any installed copy of the package
 * first, then starts an asynchronous install. AppInstallCallBack turns the installer's outcome
 * into error codes, progress and completion calls on the task callback.
 */
package com.ixnelia.obmevo.migration.app

import android.content.Context
import android.net.Uri
import com.ixnelia.obmevo.base.common.utils.FileUtils
import com.ixnelia.obmevo.migration.base.BackupRestoreTask
import com.ixnelia.obmevo.migration.base.FileBean
import com.ixnelia.obmevo.migration.base.MigrationCallback
import com.ixnelia.obmevo.migration.base.TaskInfo
import com.ixnelia.obmevo.migration.utils.AppUtils2 as AppUtils
import com.ixnelia.obmevo.migration.utils.PackageDeleteHelper
import install.InstallCallback
import install.InstallError
import install.InstallStatus
import app.installer.AsyncPackageInstaller
import logging.BaseLogger
import app.result.ErrorCode
import java.io.File

class AppTask(
    context: Context,
    taskInfo: TaskInfo
) : BackupRestoreTask(context, taskInfo, "AppTask") {

    /**
     * Created on first use, so backup alone never builds an installer.
     */
    private val installer: AsyncPackageInstaller by lazy {
        AsyncPackageInstaller()
    }

    /**
     * startTime defaults to construction time, so the logged durations cover the whole
     * asynchronous install.
     */
    class AppInstallCallBack(
        private val appPath: String,
        private val startTime: Long = System.currentTimeMillis(),
        private val callback: MigrationCallback
    ) : BaseLogger("BX-MIGRATION", "BxInstallerCallback"), InstallCallback {
        override fun onFailure(error: InstallError) {
            logError(
                "installApp failure, path: $appPath, error: ${error.name}, time: ${
                    System.currentTimeMillis() - startTime
                }"
            )
            // Maps each known installer error to its matching app error code; any other value
            // becomes APP_UNKNOWN.
            callback.onErrorOccurred(
                when (error) {
                    InstallError.BLOCKED -> ErrorCode.APP_BLOCKED
                    InstallError.ABORTED -> ErrorCode.APP_ABORTED
                    InstallError.INVALID_APK -> ErrorCode.APP_INVALID_APK
                    InstallError.CONFLICT -> ErrorCode.APP_CONFLICT
                    InstallError.OUT_OF_STORAGE -> ErrorCode.APP_OUT_OF_STORAGE
                    InstallError.INCOMPATIBLE -> ErrorCode.APP_INCOMPATIBLE
                    InstallError.SCHEME_UNKNOWN -> ErrorCode.APP_SCHEME_UNKNOWN
                    InstallError.PACKAGE_ERROR -> ErrorCode.APP_PACKAGE_ERROR
                    else -> ErrorCode.APP_UNKNOWN
                }
            )
            // Failure reports completion as (1, 1) and success as (0, 1), the same pattern restore
            // uses for an unreadable APK.
            callback.onRestoreCompleted(1, 1)
        }

        override fun onStatusChange(status: InstallStatus) {
            logDebug("installApp $appPath, status: $status")
        }

        override fun onSuccess() {
            val useTime = System.currentTimeMillis() - startTime
            logDebug("installApp success, path: $appPath, time: $useTime")
            callback.onInsertProgress(1, 1, 100)
            callback.onRestoreCompleted(0, 1)
            // The APK file is deleted only after a successful install; on failure it stays on
            // disk.
            FileUtils.deleteFile(appPath)
        }
    }

    @Throws(InterruptedException::class)
    override fun backup() {
        updateCollect(AppCollector.collectApp(context, interruptCheck))
    }

    override fun restore(file: FileBean) {
        val apkFile = File(file.url)
        val info = AppUtils.getApkInfo(context, apkFile)
        // A null result means the APK could not be parsed, so the task reports an invalid APK,
        // marks itself complete and never calls the installer.
        if (info == null) {
            taskCallback.onErrorOccurred(ErrorCode.APP_INVALID_APK)
            taskCallback.onRestoreCompleted(1, 1)
            return
        }
        val packageName = info.packageName
        // The result of the uninstall is only logged; installation goes ahead whatever it
        // returned.
        if (AppUtils.isPackageInstalled(context, packageName)) {
            val ret = PackageDeleteHelper(context).deletePackage(packageName)
            logInfo("installApp, delete package: $packageName, ret: $ret")
        }
        installer.installAsync(Uri.fromFile(File(file.url)), AppInstallCallBack(file.url, callback = taskCallback))
    }
}
