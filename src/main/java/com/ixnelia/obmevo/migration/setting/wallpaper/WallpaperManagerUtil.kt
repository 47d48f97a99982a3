/*
 * Wraps the system WallpaperManager, and a flymeWallpaperManager object when reflection yields
 * one, to read, write and save wallpaper bitmaps for a backup and restore flow. Most operations
 * call methods through ReflectUtils by name, so a method the device lacks shows up only in what
 * ReflectUtils returns and never as a compile error. Lock-screen reads and writes choose between
 * the two managers by SysUtils.isBiggerOverS, while lock night-mode creation uses only
 * flymeWallpaperManager. The methods that take a bitmap recycle it once done, so callers must not
 * use it afterwards.
 */
package com.ixnelia.obmevo.migration.setting.wallpaper

import android.app.WallpaperManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import com.ixnelia.obmevo.base.common.base.Services
import com.ixnelia.obmevo.base.common.utils.IOUtils
import com.ixnelia.obmevo.base.common.utils.ReflectUtils
import com.ixnelia.obmevo.base.common.utils.SysUtils
import logging.BaseLogger
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

class WallpaperManagerUtil : BaseLogger("BX-LOGGER") {
    private val context: Context
    private val wallpaperManager: WallpaperManager
    // Flyme lock screen wallpaper manager, obtained by reflection; null when the system has none
    private val flymeWallpaperManager: Any?

    init {
        logDebug("WallpaperManagerUtil init")
        context = Services.context
        // forgetLoadedWallpaper drops the manager's cached wallpaper, so later reads return the
        // wallpaper currently set and not an earlier cached copy.
        wallpaperManager = WallpaperManager.getInstance(context).also {
            it.forgetLoadedWallpaper()
        }
        logInfo("init mWallpaperManager. $wallpaperManager")
        val cur = System.currentTimeMillis()
        // flymeWallpaperManager holds whatever this static getInstance call returns. When it is
        // null, every flymeWallpaperManager branch below is skipped.
        flymeWallpaperManager = ReflectUtils.invokeStaticMethodWithReturn(
            "meizu.wallpaper.FlymeWallpaperManager",
            "getInstance",
            arrayOf(Context::class.java),
            context
        )
        logInfo("init mFlymeWallpaperManager. $flymeWallpaperManager")
        logInfo("reflect cost time:${System.currentTimeMillis() - cur}")
        flymeWallpaperManager?.also{
            logInfo("mFlymeWallpaperManager forgetLoadedLockWallpaper.")
            // As with the system manager, the cached lock wallpaper is cleared before any lock
            // bitmap is read.
            ReflectUtils.invokeDeclaredMethodWithReturn(it, "forgetLoadedLockWallpaper")
        }
    }

    fun hasNoDynamicWallpaper(): Boolean {
        // wallpaperInfo is non-null only for a live wallpaper, so true here means a static image
        // is set.
        val isStaticWp = wallpaperManager.wallpaperInfo == null
        return isStaticWp
    }

    fun getLauncherBitmap(): Bitmap? {
        logInfo("mWallpaperManager get bitmap start")
        return ReflectUtils.invokeDeclaredMethodWithReturn(wallpaperManager, "getBitmap") as Bitmap?
    }

    fun getLockBitmap(): Bitmap? {
        var bitmap: Bitmap? = null
        // When SysUtils.isBiggerOverS holds, the system manager's getLockBitmap is used;
        // otherwise flymeWallpaperManager is tried, and with neither the result is null.
        if(SysUtils.isBiggerOverS){
            bitmap = ReflectUtils.invokeDeclaredMethodWithReturn(wallpaperManager, "getLockBitmap") as Bitmap?
            logInfo("mWallpaperManager getLockBitmap return:$bitmap")
        } else if (flymeWallpaperManager != null){
            bitmap = ReflectUtils.invokeDeclaredMethodWithReturn(flymeWallpaperManager, "getLockWallpaperBitmap") as Bitmap?
            logInfo("mFlymeWallpaperManager getLockWallpaperBitmap return:$bitmap")
        }

        return bitmap
    }

    /**
     * Writes the bitmap as a PNG, replacing any file at path, and recycles the bitmap in finally
     * whether or not the write succeeded. Compression errors are logged rather than thrown, so a
     * failed save can leave an empty or partial file behind.
     */
    fun saveBitmap(bitmap: Bitmap?, path: String) {
        if(bitmap == null) return
        logInfo("save bit map start")
        var out :OutputStream? = null
        val file = File(path)
        if (file.exists()) {
            file.delete()
        }
        try {
            out = FileOutputStream(file)
            // PNG is lossless, so the quality argument of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
            out.flush()
            logInfo("save bit map success")
        }catch (e: Exception) {
            logError("saveBitmap failed. $e")
        }finally{
            try {
                IOUtils.closeQuietly(out)
                if (!bitmap.isRecycled) {
                    bitmap.recycle()
                }
            } catch (e: IOException) {
                logError("FileOutputStream close failed. $e")
            }
        }
    }

    /**
     * Hands the bitmap to the system manager and recycles it afterwards. If setBitmap throws an
     * IOException, the error is logged and the bitmap is not recycled.
     */
    fun setLauncherBitmap(bitmap: Bitmap?) {
        try {
            logInfo( "mWallpaperManager set bitmap start")
            wallpaperManager.setBitmap(bitmap)
            logInfo("mWallpaperManager set bitmap end")
            if (!bitmap!!.isRecycled) {
                bitmap.recycle()
                logInfo("bitmap recycle")
            }
        } catch (e: IOException) {
            logError("setBitmap error: $e")
        }
    }

    /**
     * Opens the file as a file URI through the content resolver and passes the stream to the
     * manager's createNightModeLauncherWallpaper by reflection. If opening fails, the step is
     * skipped after logging. The stream is closed here once the call returns.
     */
    fun applyNightModeLauncherWallpaper(context: Context, file: File) {
        val fileUri = Uri.fromFile(file)
        var inputStream: InputStream? = null
        try {
            inputStream = context.contentResolver.openInputStream(fileUri)
            logInfo("createNightModeLauncherWallpaper open input stream $inputStream")
        } catch (e: FileNotFoundException) {
            logError("createNightModeLauncherWallpaper failed. $e")
        }
        inputStream?.apply {
            logDebug("createNightModeLauncherWallpaper file: $file")
            val result = ReflectUtils.invokeDeclaredMethodWithReturn(
                wallpaperManager,
                "createNightModeLauncherWallpaper",
                arrayOf(InputStream::class.java),
                this,
            )
            logInfo("createNightModeLauncherWallpaper call end return result:$result")
            IOUtils.closeQuietly(this)
        }
    }

    /**
     * Sets the lock wallpaper through the system manager when SysUtils.isBiggerOverS holds, and
     * otherwise through flymeWallpaperManager if it is present; with neither, nothing is set. The
     * bitmap is recycled and the broadcast is sent in every case, even when no manager took the
     * bitmap.
     */
    fun setLockBitmap(bitmap: Bitmap?) {
        if(SysUtils.isBiggerOverS){
            val result = ReflectUtils.invokeDeclaredMethodWithReturn(
                wallpaperManager,
                "setLockBitmap",
                arrayOf(Bitmap::class.java),
                bitmap
            )
            logInfo("mWallpaperManager setLockBitmap return:$result")
        }
        else if(flymeWallpaperManager != null){
            val result = ReflectUtils.invokeDeclaredMethodWithReturn(
                flymeWallpaperManager,
                "setBitmapToLockWallpaper",
                arrayOf(Bitmap::class.java),
                bitmap
            )
            logInfo("mFlymeWallpaperManager setBitmapToLockWallpaper return:$result")
        }

        if (bitmap != null && !bitmap.isRecycled) {
            bitmap.recycle()
            logInfo("lockWallpaperBitmap bit map recycle")
        }
        val intent = Intent("com.alnovia.systemuieditor.setwallpaper.receiver")
        // setPackage limits delivery of the broadcast to that single package.
        intent.setPackage("com.alnovia.systemuieditor")
        context.sendBroadcast(intent)
        logInfo( "lockWallpaperBitmap sendBroadcast=$intent")
    }

    fun applyNightModeLockWallpaper(context: Context, file: File) {
        val fileUri = Uri.fromFile(file)
        var inputStream: InputStream? = null
        try {
            inputStream = context.contentResolver.openInputStream(fileUri)
            logInfo("createNightModeLockWallpaper open input stream $inputStream")
        } catch (e: FileNotFoundException) {
            logError("createNightModeLockWallpaper failed. $e")
        }

        inputStream?.apply {
            logDebug("createNightModeLockWallpaper file: $file")
            // Unlike setLockBitmap, this does not check SysUtils.isBiggerOverS and calls only
            // flymeWallpaperManager. Without it, the stream is opened and closed with no effect.
            if(flymeWallpaperManager != null){
                val result = ReflectUtils.invokeDeclaredMethodWithReturn(
                    flymeWallpaperManager,
                    "createNightModeLockWallpaper",
                    arrayOf(InputStream::class.java),
                    this
                )
                logInfo("createNightModeLockWallpaper call end return result:$result")
            }
            IOUtils.closeQuietly(this)
        }
    }
}
