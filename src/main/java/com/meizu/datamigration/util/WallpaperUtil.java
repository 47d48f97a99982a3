/*
 * Reads, saves and sets the launcher and lock-screen wallpapers. The constructor gets the platform
 * WallpaperManager and, through a reflective static getInstance, a separate lock-screen manager.
 * It then clears the loaded wallpaper cached in each, so later bitmap reads load fresh ones.
 * Launcher calls go to wallpaperManager and lock-screen calls to lockWallpaperManager, mostly by
 * reflection. saveBitmap, setLockWallpaperBitmap and a successful setBitmap recycle the bitmap
 * they are given, so callers must not reuse it.
 */
package com.meizu.datamigration.util;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class WallpaperUtil {
    private static final String TAG = "WallpaperManagerUtil";
    public WallpaperManager wallpaperManager;
    /**
     * Typed as Object because its class is only reached through reflection.
     */
    public Object lockWallpaperManager;

    public Context context;
    public static Object lock = new Object();

    public WallpaperUtil(Context context) {
        MigrationLog.logDebugTagged(TAG, "WallpaperManagerUtil init");
        // Keeps the application context, so the instance does not hold on to an activity.
        this.context = context.getApplicationContext();
        wallpaperManager = WallpaperManager.getInstance(this.context);
        wallpaperManager.forgetLoadedWallpaper();
        
        lockWallpaperManager = ReflectUtil.callStaticWithArgs("meizu.wallpaper.FlymeWallpaperManager", "getInstance", new Class[]{Context.class}, context);
        ReflectUtil.callNoArg(lockWallpaperManager, "forgetLoadedLockWallpaper");

    }

    /**
     * Resolves the file URI with the context argument, not the stored one. If the file cannot be
     * opened, the wallpaper call is skipped and only a log entry remains.
     */
    public void setLauncherWallpaper(Context context, File file) {
        Uri imageFileUri = Uri.fromFile(file);
        InputStream imageStream = null;
        try {
            imageStream = context.getContentResolver().openInputStream(imageFileUri);
        } catch (FileNotFoundException e) {
            MigrationLog.logDebugTagged(TAG, e.toString());
        }

        if (imageStream != null) {
            MigrationLog.logDebugTagged(TAG, " createNightModeLauncherWallpaper file " + file.getAbsolutePath());
            // 设置壁纸
            ReflectUtil.callWithArgs(wallpaperManager, "createNightModeLauncherWallpaper", new Class[]{InputStream.class}, imageStream);
            try {
                imageStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Mirrors setLauncherWallpaper, but sends the stream to the lock manager's
     * createNightModeLockWallpaper.
     */
    public void setLockWallpaper(Context context, File file) {
        Uri imageFileUri = Uri.fromFile(file);
        InputStream imageStream = null;
        try {
            imageStream = context.getContentResolver().openInputStream(imageFileUri);
        } catch (FileNotFoundException e) {
            MigrationLog.logDebugTagged(TAG, e.toString());
        }

        if (imageStream != null) {
            MigrationLog.logDebugTagged(TAG, " createNightModeLauncherWallpaper file " + file.getAbsolutePath());
            // 设置壁纸
            ReflectUtil.callWithArgs(lockWallpaperManager, "createNightModeLockWallpaper", new Class[]{InputStream.class}, imageStream);
            try {
                imageStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    
    public Bitmap getWallpaperBitmap() {
        // Returns whatever the reflective getBitmap call yields, cast to Bitmap; a null result
        // passes through.
        return (Bitmap) ReflectUtil.callNoArg(wallpaperManager, "getBitmap");
    }

    public Bitmap getLockWallpaperBitmap() {
        return (Bitmap) ReflectUtil.callNoArg(lockWallpaperManager, "getLockWallpaperBitmap");
    }
    /**
     * Replaces any existing file with a PNG; PNG is lossless, so the quality argument has no
     * effect. The bitmap is recycled in finally even when writing fails.
     */
    public void saveBitmap(Bitmap bitmap, String savePath) {
        if(bitmap==null){
            return;
        }
        File saveFile = new File(savePath);
        if (saveFile.exists()) {
            saveFile.delete();
        }
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(saveFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            fileOutputStream.flush();
        } catch (Exception e) {
            MigrationLog.logErrorTaggedWithException(TAG, "saveBitmap", e);
        } finally{
            try {
                if (fileOutputStream != null)
                    fileOutputStream.close();
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            } catch (IOException e) {
                MigrationLog.logErrorTaggedWithException(TAG, "FileOutputStream close", e);
            }
        }
    }

    /**
     * The bitmap is recycled only when setBitmap succeeds; on IOException it is left intact.
     */
    public void setBitmap(Bitmap wallpaper) {
        try {
            wallpaperManager.setBitmap(wallpaper);
            if (!wallpaper.isRecycled()) {
                wallpaper.recycle();
            }
        } catch (IOException e) {
            MigrationLog.logErrorTaggedWithException(TAG, "setBitmap", e);
        }
    }

    /**
     * wallpaper must be non-null and is recycled after the reflective call returns.
     */
    public void setLockWallpaperBitmap(Bitmap wallpaper) {
        ReflectUtil.callWithArgs(lockWallpaperManager, "setBitmapToLockWallpaper", new Class[]{Bitmap.class}, wallpaper);
        if (!wallpaper.isRecycled()) {
            wallpaper.recycle();
        }
    }
}
