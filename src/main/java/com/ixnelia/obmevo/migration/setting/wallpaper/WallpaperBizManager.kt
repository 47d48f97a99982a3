/*
 * Backs up the launcher and lock wallpapers as PNG files and restores them from those files,
 * handing every read, write and system call to a WallpaperManagerUtil. The path map is keyed by
 * the literal names LauncherWallpaper.png and LockWallpaper.png, and a missing key skips that
 * wallpaper. backupWallpaper calls its callback once on either branch, synchronously, after both
 * saves finish. Restore applies each image first as a bitmap and then, from the same file, as its
 * night-mode variant.
 */
package com.ixnelia.obmevo.migration.setting.wallpaper

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import logging.BaseLogger
import java.io.File

class WallpaperBizManager(private val context: Context) : BaseLogger("BX-LOGGER") {
    private val wallpaperUtil = WallpaperManagerUtil()

    fun backupWallpaper(filePathMap: Map<String, String>, callback: () -> Unit) {
        // hasNoDynamicWallpaper is false when a live wallpaper is set. In that case nothing is
        // saved, but the callback still runs, so the caller goes on with whatever files already
        // exist at the mapped paths.
        if (!wallpaperUtil.hasNoDynamicWallpaper()) {
            logInfo("nonsupport dynamic wallpaper setting. ignore it")
            callback()
        } else {
            logInfo("start backup wallpaper.")
            // cur measures the read and the write together, while readStart measures only the
            // bitmap read.
            var cur = System.currentTimeMillis()
            filePathMap["LauncherWallpaper.png"]?.let { saveBitmapFromProvider(it) {
                val readStart = System.currentTimeMillis()
                wallpaperUtil.getLauncherBitmap().also {
                    logInfo("read launcher bitmap cost:${System.currentTimeMillis() - readStart}")
                }
            }
            }
            logInfo(("save launcher bitmap cost:${System.currentTimeMillis() - cur}"))
            cur = System.currentTimeMillis()
            filePathMap["LockWallpaper.png"]?.let { it ->
                val readStart = System.currentTimeMillis()
                saveBitmapFromProvider(it) {
                    wallpaperUtil.getLockBitmap()
                }
                logInfo("read lock bitmap cost:${System.currentTimeMillis() - readStart}")
            }
            logInfo(("save lock bitmap cost:${System.currentTimeMillis() - cur}"))
            callback()
        }
    }

    /**
     * If the provider returns null, nothing is written and the target file is left as it was.
     */
    fun saveBitmapFromProvider(savedPath: String, provider: () -> Bitmap?) {
        val bitmap = provider()
        bitmap?.also {
            wallpaperUtil.saveBitmap(it, savedPath)
            logInfo("wallpaperBizManager saveBitmap end")
        }
    }

    fun restoreWallpaper(filePathMap: Map<String,String>) {
        logInfo("start restore wallpaper.")
        filePathMap["LauncherWallpaper.png"]?.let {
            val launcherWpFile = File(it)
            // A path whose file is missing or zero bytes long is skipped, so nothing is decoded
            // from it.
            if (launcherWpFile.exists() && launcherWpFile.length() > 0) {
                logInfo("start restore launch  wallpaper.")
                wallpaperUtil.setLauncherBitmap(BitmapFactory.decodeFile(it))
                logInfo("restore launch  wallpaper end.")

                logInfo("start restore night node launch wallpaper.")
                // setLauncherBitmap recycles the decoded bitmap, so the night-mode step reads the
                // file again instead of reusing that bitmap.
                wallpaperUtil.applyNightModeLauncherWallpaper(context, launcherWpFile)
                logInfo("restore night node launch wallpaper end.")
            }
        }

        filePathMap["LockWallpaper.png"]?.let {
            val lockWpFile = File(it)
            if (lockWpFile.exists() && lockWpFile.length() > 0) {
                logInfo("start restore lock wallpaper.")
                wallpaperUtil.setLockBitmap(BitmapFactory.decodeFile(it))
                wallpaperUtil.applyNightModeLockWallpaper(context, lockWpFile)
                logInfo("restore lock wallpaper end.")
            }
        }
    }
}
