/*
 * Backs up and restores one package's permission state through PermissionMigrateManager, using an
 * XML file whose path comes from buildBackupPath. A copy of each backup or restored file goes to a
 * log folder under StoragePaths.permissionPath. Both public methods return the manager's result
 * code, or -1 when the call is never reached or throws. Errors are caught and logged instead of
 * being rethrown. The shared instance lives in the companion, and initializing the companion turns
 * on the manager's logging.
 */
package com.ixnelia.obmevo.migration.appData

import android.content.Context
import app.result.StoragePaths
import com.zalrelin.permission.migrate.PermissionMigrateManager
import com.ixnelia.obmevo.base.common.utils.FileUtils
import logging.BaseLogger
import java.io.File

class AppPermissionMigrator : BaseLogger("BX-MIGRATION", "AppPermissionCopy") {

    fun backupAppPermissions(context: Context, dir: File, pkgName: String): Int {
        logInfo("backupAppPermissionFile dir:${dir.absolutePath}")
        val before = System.currentTimeMillis()
        var result = -1
        try {
            if (!dir.exists()) {
                FileUtils.makeDirInSdcard(dir)
            }
            // The backup target is built the same way as in restoreAppPermissions, so both calls
            // must get the same dir and pkgName to find the file.
            val backupPath = buildBackupPath(dir, pkgName)
            logInfo("backupAppPermissionFile:$backupPath")
            val file = File(backupPath)
            // A leftover file is removed first, so the size logged below comes only from this
            // backup; if the backup writes nothing, 0 is logged.
            if (file.exists()) {
                logInfo("exit file:$backupPath")
                file.delete()
            }
            result = PermissionMigrateManager.get().backup(context, listOf(pkgName), backupPath)
            val backupFile = File(backupPath)
            copyFileToLog(backupFile, isRestore = false)
            logInfo("backupAppPermissionFile:$backupPath:" + (if (backupFile.exists()) backupFile.length() else 0))
            logInfo("backupAppPermissionFile result : $pkgName,$result")
        } catch (e: Exception) {
            logError("backupAppPermissionFile error:$e")
        }
        // Elapsed time is logged even when an exception left result at -1.
        val cost = System.currentTimeMillis() - before
        logInfo("$pkgName backupAppPermissionFile case:$cost and code:$result")
        return result
    }

    /**
     * The file name is the canonical dir, a separator, a fixed prefix, the package name and
     * ".xml", so each package gets its own file; for example, package com.a gives
     * "<dir>/<prefix>com.a.xml".
     */
    fun buildBackupPath(dir: File, pkgName: String) =
        dir.canonicalPath + File.separator + "per_com_meizu_datamigration" + pkgName + ".xml"

    fun restoreAppPermissions(context: Context, dir: File, pkgName: String): Int {
        val before = System.currentTimeMillis()
        val filePath = buildBackupPath(dir, pkgName)
        logInfo("restorePermissionFile fileName:$filePath")
        val file = File(filePath)
        var result = -1
        // When no backup file exists, the manager is not called and -1 is returned.
        if (file.exists()) {
            try {
                result = PermissionMigrateManager.get().restore(context, filePath)
                logInfo("restorePermissionFile,$pkgName,$filePath,$result")
                // The log copy is made only if restore did not throw, and it comes before the
                // finally block deletes the source.
                copyFileToLog(file)
            } catch (e: Exception) {
                logError("restorePermissionFile fail :$e")
            } finally {
                // The file is deleted whether restore succeeded or failed, so each backup can be
                // restored only once.
                file.delete()
                logInfo("restorePermissionFile file delete")
            }
        } else {
            logInfo("restorePermissionFile find $filePath null")
        }
        val cost = System.currentTimeMillis() - before
        logInfo("restorePermissionFile case:$cost and code :$result")
        return result
    }


    private fun copyFileToLog(file: File, isRestore: Boolean = true) {
        var oldPath: String? = null
        try {
            oldPath = file.absolutePath
            // The suffix "restore" or "backup" is joined to permissionPath with no separator
            // added.
            val newDir = File(
                StoragePaths.permissionPath + (if (isRestore) "restore" else "backup")
            )
            if (!newDir.exists()) {
                newDir.mkdirs()
            }
            val newPath = newDir.absolutePath + File.separator + file.name
            FileUtils.copyFile(file.absolutePath, newPath)
        } catch (e: Exception) {
            logError("savePerFileToLog:$oldPath error:$e")
        }
    }


    companion object {
        @JvmField
        val instance = AppPermissionMigrator()

        /**
         * This runs after instance is assigned, when the companion is first initialized.
         */
        init {
            PermissionMigrateManager.get().openLog(true)
        }
    }
}
