/*
 * Reports the state and free space of the primary external storage and answers a few other
 * environment questions. The mount state and storage directory are cached in static fields when
 * the class loads, and only refreshStorageState rereads them. isMediaMounted, getAllAvailableSize
 * and getExternalStorageDirectory therefore see the values from the last load or refresh. Free
 * space comes from StorageManager allocatable bytes on Android O and later, and from StatFs on
 * older releases, with -1 meaning unknown. Hidden platform methods are reached through
 * ReflectUtil, which falls back to the cached directory or false when reflection yields null.
 */
package com.meizu.datamigration.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import java.io.File;
import java.util.UUID;

import loader.AppIconLoader;

/**
 * Environment拓展
 *
 */
public class EnvironmentUtil2 {
    private static final String TAG = "EnvironmentUtil";
    /**
     * Set once at class load, so it can be stale after a mount or unmount until
     * refreshStorageState runs.
     */
    public static String mountState = Environment.getExternalStorageState();
    public static File externalStorageDir = Environment.getExternalStorageDirectory();

    @TargetApi(Build.VERSION_CODES.O)
    public static long getAllAvailableSize(Context context) {
        // -1 is returned both when the media is not mounted and when StatFs throws.
        long availableSize = -1;
        // Reads the cached state, so callers should refresh first if storage may have changed.
        if (!isMediaMounted()) {
            MigrationLog.logErrorTagged(TAG, "state is not Environment.MEDIA_MOUNTED");
            return availableSize;
        }

        if (DeviceUtil.isAndroidOOrLater()) {
            StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            StorageVolume volume = storageManager.getPrimaryStorageVolume();
            return EnvironmentUtil2.getAllocatableBytes(storageManager,
                    volume);
        } else {
            try {
                StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
                // Keeps four blocks in reserve: with 4096-byte blocks and 1000 free blocks the
                // result is 4096 * 996 = 4,079,616 bytes.
                availableSize = statFs.getBlockSizeLong() * (statFs.getAvailableBlocksLong() - 4); // 减去4个block
            } catch (Exception e) {
                e.printStackTrace();
                MigrationLog.logErrorTaggedWithException(TAG, "getAllAvailableSize : ", e);
            }
        }

        return availableSize;
    }

    @TargetApi(Build.VERSION_CODES.O)
    public static long getAllocatableBytes(StorageManager storageManager,StorageVolume volume) {
        // Either argument being null yields -1 without querying anything.
        if (storageManager == null || volume == null) {
            MigrationLog.logErrorTagged(TAG, "storageStatsManager " + storageManager + " volume " + volume);
            return -1;
        }
        long allocatableBytes = -1;
        try {
            String uuidStr = volume.getUuid();
            MigrationLog.logDebugTagged(TAG, " volume " + volume + " uuid " + volume.getUuid());
            // A null UUID string stands for the default volume, so StorageManager.UUID_DEFAULT is
            // used. A non-null string that UUID.fromString rejects throws, and the result stays
            // -1.
            UUID uuid = StorageManager.UUID_DEFAULT;
            if(uuidStr!=null){
                uuid = UUID.fromString(uuidStr);
            }
            allocatableBytes = storageManager.getAllocatableBytes(uuid);
            MigrationLog.logDebugTagged(TAG, " uuid " + uuid + " allocatableBytes " + allocatableBytes);
        } catch (Exception e) {
            e.printStackTrace();
            MigrationLog.logErrorTagged(TAG, e.toString());
        }
        return allocatableBytes;
    }

    public static File getExternalStorageDirectory() {
        return externalStorageDir;
    }

    public static File getPrimaryStorageDirectory(Context context) {
        if (context != null && DeviceUtil.isPrimaryVolumeSupported()) {
            StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            StorageVolume storageVolume = storageManager.getPrimaryStorageVolume();
            if (storageVolume != null) {
                // getPathFile is not public API, so it is invoked by reflection. A null result, or
                // an older device or null context, falls through to the cached directory.
                Object pathFile = ReflectUtil.callNoArg(storageVolume, "getPathFile");
                if (pathFile != null) {
                    File file = (File) pathFile;
                    MigrationLog.logDebugTagged(TAG, "getExternalStorageDirectory reflect " + "file " + file.toString());
                    return file;
                }
            }
        }
        return EnvironmentUtil2.getExternalStorageDirectory();
    }

    // 判断安全保险箱文件是否存在
    public static boolean hasProtectFile() {
        String dbPath = AppIconLoader.PROTECT_DB_PATH;
        String table = "protect_file";
        File file = new File(dbPath);
        boolean hasPrivateFile = false;
        // When the database file is missing the method returns false without opening anything.
        // Otherwise the database is opened read-only, and any row in protect_file makes the result
        // true.
        if (file.exists()) {
            SQLiteDatabase db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY);
            try {
                Cursor cursor = db.query(table, new String[]{"_id"}, null, null, null, null, null, null);
                try {
                    int count = cursor.getCount();
                    hasPrivateFile = count > 0;
                } finally {
                    cursor.close();
                }
            } finally {
                db.close();
            }
        }
        return hasPrivateFile;
    }
    
    public static boolean isMediaMounted() {
        return mountState.equals(Environment.MEDIA_MOUNTED);
    }

    public static boolean isStandardDirectory(File file) {
        if (file != null && file.isDirectory()) {
            // Environment.isStandardDirectory is called by reflection with the directory's name
            // only, not its full path. A null reflective result gives false.
            Object standard = ReflectUtil.callStaticWithArgs("android.os.Environment", "isStandardDirectory", new Class[]{String.class}, file.getName());
            if (standard != null) {
                boolean result = (Boolean) standard;
                MigrationLog.logDebugTagged(TAG, file.getName() + " isStandardDirectory " + result);
                return result;
            }
        }
        return false;
    }

    /**
     * Rereads both cached fields so later calls match the current system storage state.
     */
    public static void refreshStorageState() {
        mountState = Environment.getExternalStorageState();
        externalStorageDir = Environment.getExternalStorageDirectory();
    }
}
