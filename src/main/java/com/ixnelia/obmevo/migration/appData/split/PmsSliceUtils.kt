/*
 * Wraps AppDataOperator calls for slice-based app data backup and restore, and builds the on-disk
 * layout under StoragePaths.appCachePath that the slice model classes use. backupData and
 * restoreData convert both paths with toDataMediaPath before handing them over, and they return
 * the operator's integer code unchanged. slicePath maps a source directory to
 * <cache><package>/user_<id>/<dataDir>/slice_<n>/, and resolveDataDir maps such a dataDir name
 * back to a source path. The capture-log helpers do nothing unless AppConfig2.syncEnabled is true;
 * resetLogFile shrinks the log before it starts capture, and clearPmsLog stops capture before it
 * shrinks the log.
 */
package com.ixnelia.obmevo.migration.appData.split

import com.ixnelia.obmevo.base.common.utils.FileUtils
import com.ixnelia.obmevo.base.logger.utils.LogArchiver
import com.ixnelia.obmevo.base.logger.utils.ZipPolicy
import com.ixnelia.obmevo.migration.utils.AppDataOperator
import com.ixnelia.obmevo.migration.utils.PackageAsUserUtils
import app.result.AppConfig2
import app.result.StoragePaths
import logging.BaseLogger
import java.io.File

object PmsSliceUtils : BaseLogger(
    "BX-APP-SLICE", "PmsSliceUtils"
) {

    /**
     * Returns the raw code from stageBackup, which SliceWorkManager maps through
     * BackupResultCode.fromCode; that class calls this repeatedly with a fresh slice directory for
     * the same source until the code reports that everything is finished.
     */
    fun backupData(srcPath: String, destPath: String, weight: Int): Int {
        logInfo("backupData, srcPath=$srcPath, destPath=$destPath, weight=$weight")

        val srcPathEx = PackageAsUserUtils.toDataMediaPath(srcPath)
        val destPathEx = PackageAsUserUtils.toDataMediaPath(destPath)
        logInfo("backupData, changed, srcPath = $srcPathEx, destPath = $destPathEx")

        val ret = AppDataOperator.stageBackup(srcPathEx, destPathEx, weight)
        logInfo("backupData, finished. destPath=$destPathEx, ret=$ret")

        return ret
    }

    fun cloneFlagDir(packageName: String): String {
        // The fixed user id 999 is used whatever the caller, so the marker directory is the same
        // for the package across users, e.g. <cache>com.a/user_999/clone_flag/ with a trailing
        // separator.
        return "${userRootDir(packageName, userId = 999)}${File.separator}clone_flag${File.separator}"
    }

    fun clearPmsLog() {
        if (!AppConfig2.syncEnabled) return
        AppDataOperator.stopCaptureLog()
        shrinkLog()
    }

    fun resolveDataDir(packageName: String, srcPath: String, userId: Int): String {
        // Takes the text after the last separator, so a srcPath with a trailing separator yields
        // an empty name and falls to the else branch. "datadata" and "androiddata" are the names
        // slicePath writes; any other name is appended to the user's storage path.
        val dataDir = srcPath.split(File.separator).last()
        return when (dataDir) {
            "datadata" -> {
                PackageAsUserUtils.getUserDataPath(packageName, userId)
            }

            "androiddata" -> {
                PackageAsUserUtils.getExternalDataPath(packageName, userId)
            }

            else -> {
                PackageAsUserUtils.getUserStoragePath(userId) + dataDir
            }
        }
    }

    fun userRootDir(packageName: String, userId: Int = 0): String {
        // No separator is inserted between appCachePath and the package name, so appCachePath must
        // end with one; package com.a and user 0 give <cache>com.a/user_0, with no trailing
        // separator.
        return "${StoragePaths.appCachePath}${packageName}${File.separator}user_${userId}"
    }

    fun slicePath(
        packageName: String,
        srcPath: String,
        index: Int,
        userId: Int,
    ): String {
        // The user data path is tested first, then the external data path. Any other source keeps
        // its path relative to the user's storage root, so <storage>Music/x becomes Music/x. A
        // srcPath outside that root is kept whole, because substringAfter returns the input when
        // the delimiter is missing.
        val dataDir = when {
            srcPath.contains(
                PackageAsUserUtils.getUserDataPath(
                    packageName,
                    userId
                )
            ) -> "datadata"

            srcPath.contains(
                PackageAsUserUtils.getExternalDataPath(
                    packageName,
                    userId
                )
            ) -> "androiddata"

            else -> srcPath.substringAfter(PackageAsUserUtils.getUserStoragePath(userId))
        }
        // Example: com.a, a source under the user data path, index 2 and user 0 give
        // <cache>com.a/user_0/datadata/slice_2/, ending in a separator.
        return "${userRootDir(packageName, userId)}${File.separator}$dataDir${File.separator}slice_$index${File.separator}"
    }

    fun permissionDir(packageName: String): String {
        return "${userRootDir(packageName)}${File.separator}permission${File.separator}"
    }

    fun interruptPmsTask() {
        logInfo("interruptPmsTask")
        AppDataOperator.interruptBackup()
        logInfo("interruptPmsTask, finished.")
    }

    fun isPmsLocked(): Boolean {
        // Makes the same operator call as lockPms, with clear set to true and an empty package
        // name.
        return AppDataOperator.watchProcessDeath(true, "")
    }

    fun getPmsSize(): Long {
        return AppDataOperator.getBackupRecoveredSize()
    }

    fun getSrcSize(srcPath: String): Long {
        return AppDataOperator.getBackupTotalSize(srcPath)
    }

    fun removeSliceSuffix(srcPath: String): String {
        // Only the first slice_<digits><separator> match is removed, so .../datadata/slice_3/f
        // becomes .../datadata/f.
        val regex = Regex("slice_\\d+${File.separator}")
        return srcPath.replaceFirst(regex, "")
    }

    fun resetPmsTask() {
        logInfo("resetPmsTask")
        AppDataOperator.resetBackup()
        logInfo("resetPmsTask, finished.")
    }

    fun restoreData(srcPath: String, destPath: String): Int {
        logInfo("restoreData, srcPath = $srcPath, destPath = $destPath")
        val srcPathEx = PackageAsUserUtils.toDataMediaPath(srcPath)
        val destPathEx = PackageAsUserUtils.toDataMediaPath(destPath)
        logInfo("restoreData, changed, srcPath = $srcPathEx, destPath = $destPathEx")
        val result = AppDataOperator.restoreBackup(srcPathEx, destPathEx)
        logInfo("restoreData, finished. destPath = $destPathEx, ret = $result")
        return result
    }

    fun resetLogFile(logFilePath: String = StoragePaths.slicelogPath) {
        if (!AppConfig2.syncEnabled) return
        // Shrinking runs before capture starts, so an oversized log is archived before new output
        // goes into it.
        shrinkLog()
        AppDataOperator.startCaptureLog(logFilePath)
    }

    fun shrinkLog(logFilePath: String = StoragePaths.slicelogPath) {
        if (!AppConfig2.syncEnabled) return
        val logFile = File(logFilePath)
        logInfo("shrinkLog, path=${logFile.absolutePath}, exists=${logFile.exists()}, length=${logFile.length()}")
        if (logFile.exists()) {
            // Files of at least 10485760 bytes are passed to LogArchiver along with the installd
            // log path and the size arguments it takes; smaller files are left as they are.
            if (logFile.length() >= 10485760L) {
                logInfo("shrinkLog, start zip")
                LogArchiver.zipLogFile(
                    StoragePaths.installdLogPath,
                    logFile,
                    52428800,
                    10485760,
                    ZipPolicy.NORMAL
                )
            } else {
                logDebug("shrinkLog, do nothing")
            }
        } else {
            // A missing log file is created here instead of being archived.
            FileUtils.makefile(logFilePath)
        }
    }

    fun lockPms(clear: Boolean, packageName: String): Boolean {
        // Returns what watchProcessDeath reports for this package; clear is passed through
        // unchanged.
        return AppDataOperator.watchProcessDeath(clear, packageName)
    }
}
