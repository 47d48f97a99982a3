/*
 * Builds the backup directory paths from the storage volume that SdCardHelper.getUnmountedVolume
 * returns, which is its first non-removable volume. Reports free bytes on that volume and on the
 * data partition. On API 30 and up, paths go under the volume's Downloads folder, and below that
 * directly under the volume root. Each path or space query reads the SdCardHelper singleton again,
 * so the first call builds it and loads the volume list.
 */
package com.meizu.datamigration.backup.utils;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class BackupPathUtils {
    /**
     * Computed once at class load. With no volume on API 30+, the base path is "", so the value
     * becomes a rooted "/Download/backup/AppIcon/".
     */
    public static final String APP_ICON_DIR = (SystemUtils.isAboveAndroid10() ? getBasePath() + File.separator + Environment.DIRECTORY_DOWNLOADS + File.separator + "backup/AppIcon/" : getDownloadPath() + "backup/AppIcon/");
    /**
     * A plain static field with no locking; the setter and getter only store and read it.
     */
    public static int selectedIndex;

    public static void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    public static int getSelectedIndex() {
        return selectedIndex;
    }

    public static SdCardHelper.VolumeInfo getStorageVolume() {
        return SdCardHelper.getInstance().getUnmountedVolume();
    }

    public static String getDownloadPath() {
        String path;
        SdCardHelper.VolumeInfo storageVolume = getStorageVolume();
        if (SystemUtils.isAboveAndroid10()) {
            if (storageVolume != null) {
                path = storageVolume.getPath() + File.separator + Environment.DIRECTORY_DOWNLOADS + File.separator;
            } else {
                // With no volume this is the relative path "Download/", which File resolves
                // against the process working directory.
                path = Environment.DIRECTORY_DOWNLOADS + File.separator;
            }
            return path;
        } else if (storageVolume != null) {
            return storageVolume.getPath() + File.separator;
        } else {
            // Below API 30 with no volume, callers such as ensureBackupDir end up with the
            // relative "backup/".
            return "";
        }
    }

    public static String getBasePath() {
        SdCardHelper.VolumeInfo storageVolume = getStorageVolume();
        if (storageVolume != null) {
            return storageVolume.getPath();
        }
        return "";
    }

    public static long getFreeSpace() {
        SdCardHelper.VolumeInfo storageVolume = getStorageVolume();
        if (storageVolume != null) {
            return storageVolume.getAvailableSize();
        }
        return 0;
    }

    public static long getDataFreeSpace() {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        // Free bytes are available blocks times block size, for example 1000 blocks of 4096 bytes
        // give 4,096,000.
        long blockSizeLong = statFs.getBlockSizeLong();
        return statFs.getAvailableBlocksLong() * blockSizeLong;
    }

    public static boolean ensureBackupDir() {
        File file = new File(getDownloadPath() + "backup/");
        // An existing path counts as success; otherwise the result of mkdirs is returned, which is
        // false when creation fails.
        if (!file.exists()) {
            return file.mkdirs();
        }
        return true;
    }
}
