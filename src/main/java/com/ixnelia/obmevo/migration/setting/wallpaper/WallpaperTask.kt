/*
 * Runs the wallpaper part of a backup and restore task. Backup saves both wallpapers into a fixed
 * wallpaper folder under StoragePaths.backupPath and zips that folder into the task's backup file.
 * Restore unzips an archive, applies the images and then deletes the extracted folder. All
 * wallpaper work goes through WallpaperBizManager, so the keys of the path maps must match the
 * names it looks up.
 */
package com.ixnelia.obmevo.migration.setting.wallpaper

import android.content.Context
import app.result.StoragePaths
import com.ixnelia.obmevo.base.common.utils.FileUtils
import com.ixnelia.obmevo.base.common.utils.ZipUtil
import com.ixnelia.obmevo.migration.base.BackupRestoreTask
import com.ixnelia.obmevo.migration.base.FileBean
import com.ixnelia.obmevo.migration.base.TaskInfo
import java.io.File

class WallpaperTask(context: Context, taskInfo: TaskInfo
) : BackupRestoreTask(context, taskInfo, "WallpaperTask") {
    private val bizManager = WallpaperBizManager(context)

    override fun backup() {
        logInfo("wallpaper task start backup")
        val file = makeBackupFile(false)
        val wallpaperDir = wallpaperDir
        var launcherWallpaperPath: String =  "$wallpaperDir${File.separator}LauncherWallpaper.png"
        var lockWallpaperPath: String = "$wallpaperDir${File.separator}LockWallpaper.png"
        FileUtils.makefile(launcherWallpaperPath, true)
        FileUtils.makefile(lockWallpaperPath, true)
        val pathMap = mapOf(
            "LauncherWallpaper.png" to launcherWallpaperPath,
            "LockWallpaper.png" to lockWallpaperPath
        )
        logInfo("wallpaper task backup pathMap:$pathMap")
        // The lambda runs synchronously inside backupWallpaper, either after both saves or at once
        // when a live wallpaper is set. So the zip and updateCollect happen in both cases, and
        // before the end log.
        bizManager.backupWallpaper(pathMap) {
            interruptCheck()
            ZipUtil.zipFolder(wallpaperDir, StoragePaths.backupPath, file.path, true)
            updateCollect(file, 14, 2)
        }
        logInfo("wallpaper task backup end")
    }

    override fun restore(file: FileBean) {
        val zipFile = File(file.url)
        logInfo("wallpaper task start restore")
        ZipUtil.unzipFile(zipFile, StoragePaths.restorePath, false)
        // The images are looked up in a wallpaper folder beside the zip file, not under
        // StoragePaths.restorePath. restoreWallpaper skips any image that is missing there.
        val restorePath = zipFile.parent + File.separator + "wallpaper"
        val launcherWallpaperPath = restorePath + File.separator + "LauncherWallpaper.png"
        val lockWallpaperPath   = restorePath + File.separator + "LockWallpaper.png"
        val pathMap = mapOf(
            "LauncherWallpaper.png" to launcherWallpaperPath,
            "LockWallpaper.png" to lockWallpaperPath
        )
        logInfo("wallpaper task restore pathMap:$pathMap")
        bizManager.restoreWallpaper(pathMap)
        logInfo("wallpaper task restore end")
        // The extracted folder is deleted only after restoreWallpaper returns, and
        // restoreCompleted is signalled last.
        FileUtils.deleteFile(restorePath, true)
        logInfo("wallpaper task restore end and delete files")
        restoreCompleted()
    }

    companion object {
        /**
         * This path is shared by every instance, so each backup writes into and zips the same
         * folder.
         */
        private val wallpaperDir = StoragePaths.backupPath + File.separator + "wallpaper"
    }
}
