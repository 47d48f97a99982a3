/*
 * Collects static helpers for file handling during migration: extracting a zip from assets or a
 * file into the app's files directory, recursive sizing and deletion, path and MIME checks, and
 * turning byte counts into percentages or display strings. unzipFromAssets and unzipFile only open
 * a stream and hand it to unzipStream, which extracts the first entry. Size text goes into
 * SizeInfo. formatFileSizeFixed and formatFileSizeTrimmed use different thresholds and rounding,
 * and the former relies on trimTrailingZeros to drop zeros after the decimal point. The
 * DecimalFormat and unit-array fields are shared static instances.
 */
package com.meizu.datamigration.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import action.ActionItem;

public class FileUtils2 {
    private static final String TAG = "FileUtils";
    public static DecimalFormat twoDecimalFormat = new DecimalFormat("#.00");
    /**
     * Used by formatPercent: one decimal with a leading zero, so 0.5 gives 0.5 and 12.34 gives
     * 12.3.
     */
    public static DecimalFormat oneDecimalFormat = new DecimalFormat("#0.0");
    /**
     * Ordered from largest to smallest unit, and formatFileSizeFixed indexes it as 0 for GB
     * through 3 for B.
     */
    public static final String[] sizeUnitsLong = new String[]{"GB", "MB", "KB", "B"};
    public static final String[] sizeUnitsShort = new String[]{"G", "M", "K", "B"};

    /**
     * Returns false if the asset cannot be opened, read or extracted.
     */
    public static boolean unzipFromAssets(Context context, String filePath) {
        MigrationLog.logDebugTagged(TAG, "unZip : " + filePath);
        InputStream is = null;
        try {
            AssetManager am = context.getAssets();
            is = am.open(filePath);
            // A false result from unzipStream and an exception both end in false. The finally
            // block closes the asset stream in every case.
            if (!unzipStream(context,is)) {
                return false;
            }
        }catch (Exception e) {
            MigrationLog.logDebugTagged(TAG, "unZip Exception : " + e);
            return false;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception ignored) {
                    MigrationLog.logErrorTagged(TAG, "Failed to clean up connections");
                }
            }
        }
        return true;
    }

    /**
     * Deletes children depth first, because File.delete only removes empty directories. A regular
     * file has null listFiles and is deleted directly. Failed deletions are ignored.
     */
    public static void deleteRecursively(File file) {
        if (file == null) {
            return;
        }
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                if (child.isDirectory()) {
                    deleteRecursively(child);
                } else {
                    child.delete();
                }
            }
        }
        file.delete();
    }

    /**
     * Any exception, such as the NullPointerException File's constructor throws for a null path,
     * is printed and swallowed.
     */
    public static void deletePath(String path) {
        try {
            final File f = new File(path);
            deleteRecursively(f);
            f.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void clearAppCache(Context context) {
        PackageManager pm = context.getPackageManager();
        Object retObj = null;
        try {
            // deleteApplicationCacheFiles is a hidden PackageManager method, so it is called by
            // reflection with a null observer. Its result, possibly null, is only logged.
            retObj = ReflectUtil.callWithArgs(pm, "deleteApplicationCacheFiles", new Class[]{String.class, Class.forName("android.content.pm.IPackageDataObserver")}, context.getPackageName(), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        MigrationLog.logDebugTagged(TAG, "deleteApplicationCacheFiles " + retObj);
    }

    public static void deleteFileIfExists(String filePath) {
        if (filePath == null) {
            return;
        }
        File file = new File(filePath);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * mkdirs also creates missing parents. An existing path, even a regular file, is left
     * untouched.
     */
    public static void createDirectory(String path) throws IOException {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
            MigrationLog.logErrorTagged(TAG, "Created new dir: " + path);
        }
    }

    /**
     * Caps the output at the string 100, so 100.0 and 123.4 both give 100. Lower values get one
     * decimal, for example 42.37 gives 42.4.
     */
    public static String formatPercent(double percent) {
        if (percent >= 100) {
            return "100";
        }
        return oneDecimalFormat.format(percent);
    }

    /**
     * Sums regular-file lengths recursively, and isCancel must be non-null. Once the flag turns
     * true each level stops its loop and returns the partial sum so far. Empty or unreadable
     * directories add 0.
     */
    public static long getFolderSize(File dir, AtomicBoolean isCancel) {
        long size = 0;
        File[] subFiles = dir.listFiles();
        if (subFiles != null && subFiles.length != 0) {
            for (File file : subFiles) {
                if (isCancel.get()) {
                    break;
                }
                if (file.isDirectory()) {
                    size += getFolderSize(file, isCancel);
                } else {
                    size += file.length();// 返回几个字节
                }
            }
        }
        return size;
    }

    public static String getFileExtension(String path) {
        if (path == null) {
            return null;
        }
        // Uses the last dot, so archive.tar.gz gives gz. A dot at index 0, as in .nomedia, or at
        // the end, as in file., yields null.
        int pos = path.lastIndexOf(".");
        if (pos <= 0 || pos == path.length() - 1) {
            return null;
        }
        return path.substring(pos + 1);
    }

    public static long getFileSize(File file, AtomicBoolean isCancel) {
        if (file.isDirectory()) {
            return getFolderSize(file, isCancel);
        }
        return file.length();
    }

    public static long getPathSize(String path) {
        // A new, never-set flag means this walk cannot be cancelled.
        return getPathSize(path, new AtomicBoolean(false));
    }

    public static long getPathSize(String path, AtomicBoolean isCancel) {
        File file = new File(path);
        return getFileSize(file, isCancel);
    }

    /**
     * Gets the MIME type for the given file.
     */
    public static String getMimeType(String filePath) {
        String mimeType = null;
        String extension = getFileExtension(filePath);
        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            mimeType = mime.getMimeTypeFromExtension(extension.toLowerCase());

            // Listed video extensions override the map's answer with video/ plus the extension as
            // written, so clip.RMVB gives video/RMVB rather than a lowercased type.
            if (isVideoExtension(extension)) {
                mimeType = "video/" + extension;
            }
        }

        return mimeType;
    }

    /**
     * Scales current (capped at max) from the range 0..max onto 0..newMaxValue.
     */
    public static double computeScaledValue(long current,
                                            long max,
                                            int newMaxValue,
                                            int defaultValue) {
        // A zero max returns defaultValue instead of dividing by zero. Values above max are
        // clamped: current 150, max 100 and newMaxValue 10 give 10.0. Negative values are not
        // clamped.
        if (max == 0) {
            return defaultValue;
        }
        current = current > max ? max : current;
        return newMaxValue * (double) current / (double) max;
    }

    /**
     * Passes 100 as the default, so a zero total reads as complete.
     */
    public static int computePercent(long current, long max) {
        return computeScaledInt(current, max, 100, 100);
    }

    public static int computePercentWithDefault(long current, long max, int defaultValue) {
        return computeScaledInt(current, max, 100, defaultValue);
    }

    public static int computeScaledInt(long current, long max, int newMaxValue, int defaultValue) {
        if (max == 0) {
            return defaultValue;
        }
        current = current > max ? max : current;
        // newMaxValue * current is computed in long before dividing, and the result is truncated:
        // current 1, max 3 and newMaxValue 100 give 33.
        return (int) (newMaxValue * current / max);
    }


    public static boolean isFolderEmpty(File dir) {
        boolean isFolderEmpty = true;
        // A null or non-directory argument counts as empty, as does a directory whose list call
        // returns null.
        if (dir != null && dir.isDirectory()) {
            String[] names = dir.list();
            isFolderEmpty = names == null || names.length == 0;
            MigrationLog.logDebugTagged(TAG, " isFolderEmpty = " + isFolderEmpty + " dir " + dir.getAbsolutePath());
        }
        return isFolderEmpty;
    }


    public static boolean isPathInvalid(String path) {
        // Returns true, meaning invalid, unless the path starts with ActionItem.cacheRoot, has no
        // segment beginning with a dot, exists, and is not hidden. For example,
        // cacheRoot/.thumbs/a.jpg is rejected by the segment check before the file system is
        // touched.
        if (path == null || !path.startsWith(ActionItem.cacheRoot)) {
            return true;
        }
        String[] dirs = path.split(File.separator);
        for (String dir : dirs) {
            if (dir.startsWith(".")) {
                MigrationLog.logDebugTagged(TAG, "FileDirectory is hidden : " + path);
                return true;
            }
        }

        File file = new File(path);
        if (file.exists()) {
            if (file.isHidden()) {
                MigrationLog.logDebugTagged(TAG, "File is hidden : " + file.getAbsolutePath());
                return true;
            }
        } else {
            MigrationLog.logDebugTagged(TAG, "File is not exists : " + file.getAbsolutePath());
            return true;
        }
        return false;
    }

    /**
     * 过滤软件任务
     */
    public static boolean isSupportedMediaType(int category) {
        // Every category is rejected on a device that DeviceUtil does not support. Otherwise only
        // the five listed codes pass.
        if (!DeviceUtil.isSupportedDevice()) {
            return false;
        }
        switch (category) {
            case 132609:
            case 132865:
            case 133121:
            case 133633:
            case 134145:
                return true;
            default:
                break;
        }
        return false;
    }

    public static boolean isVideoExtension(String extension) {
        // Compares case-insensitively by lowercasing; extension must not be null.
        return (extension.toLowerCase().equals("rm")
                || extension.toLowerCase().equals("rmvb")
                || extension.toLowerCase().equals("asf")
                || extension.toLowerCase().equals("wmv")
                || extension.toLowerCase().equals("vob"));
    }

    /**
     * Holds the formatted number and unit as separate strings. toString joins them with no space,
     * for example 1.5MB.
     */
    public static class SizeInfo {
        public String value;
        public String unit;

        @Override
        public String toString() {
            return value + unit;
        }
    }

    public static SizeInfo formatFileSize(long size) {
        return formatFileSizeFixed(size, false);
    }

    public static SizeInfo formatFileSizeFixed(long size, boolean forceShowFloat) {
        SizeInfo ret = new SizeInfo();
        float value = size;
        // GB is chosen from 1000 * 1024 * 1024 bytes and divided by that same value. So
        // 2,097,152,000 bytes formats as 2.00 and is trimmed to 2 GB.
        if (value >= (1000 * 1024 * 1024)) {
            ret.value = String.format("%.2f", value / (1000 * 1024 * 1024));
            ret.value = trimTrailingZeros(ret.value, forceShowFloat);
            ret.unit = sizeUnitsLong[0];
        } else if (value >= 1000 * 1024) {
            if ((value / (1024 * 1024) - 100) >= 0) {
                ret.value = String.format("%.0f", value / (1024 * 1024));
            } else {
                ret.value = String.format("%.1f", value / (1024 * 1024));
                ret.value = trimTrailingZeros(ret.value, forceShowFloat);
            }
            ret.unit = sizeUnitsLong[1];
        } else if (value >= 1000) {
            // Rounded to whole KB: 1500 bytes is 1.46 and shows as 1 KB.
            ret.value = String.format("%.0f", value / 1024);
            ret.unit = sizeUnitsLong[2];
        } else {
            // Zero and negative sizes both show as 0 KB. Positive sizes under 1000 show as exact
            // bytes.
            if (value > 0) {
                ret.value = String.valueOf(size);
                ret.unit = sizeUnitsLong[3];
            } else {
                ret.value = "0";
                ret.unit = sizeUnitsLong[2];
            }
        }
        return ret;
    }

    @SuppressLint("DefaultLocale")
    public static SizeInfo formatFileSizeTrimmed(long size) {
        SizeInfo ret = new SizeInfo();

//   基本
//   1,024 B  KB
//   1,048,576 B  MB
//   1,073,741,824 B  GB
//   1,099,511,627,776 B  TB
//   1,125,899,906,842,624 B  PB
//   1,152,921,504,606,846,976 B  EB
//   1,180,591,620,717,411,303,424 B  ZB
//   1,208,925,819,614,629,174,706,176 B  YB
//   1,237,940,039,285,380,274,899,124,224 B   Brontobyte
//   基本单位
//   1 B=8 bit
//   1 Byte=8 bit	字节
//   1 KB= 2^10 bytes	千字节。
//   1 MB= 2^20 bytes	兆字节（百万字节，2的20次方Byte），简称M，
//   1 GB= 2^30 bytes	吉字节（十亿字节，2的30次方Byte），简称G。
//   1 TB= 2^40 bytes	万亿字节（百万兆字节，2的40次方Byte），简称T。
//      注意：对于硬盘和其它存储介质，都是用10进制的方式来换算的。
//      例如：“500G” 硬盘的实际容量仅为500*1000*1000*1000 Byte，
//   PB petabyte  拍字节
//   EB exabyte  艾字节=2的60次方
//   ZB zettabyte  泽字节
//   YB yottabyte
//   NB brontobyte

        String fValue;
        // Each range picks its own unit and precision, and 999 of a unit already moves up to the
        // next one. For example, 1000 bytes gives 0.98 KB and 999 * 1024 bytes gives 0.98 MB.
        // Negative sizes match no range and fall through to the final TB branch.
        String fUnit = "KB";
        if (size == 0) {
            fValue = "0";
            fUnit = "KB";
        } else if (1 <= size && size < 999) {
            fValue = String.format("%d", size);
            fUnit = "B";
        } else if (999 <= size && size < 1024) {
            // fUnit keeps its initial KB value in this branch.
            fValue = String.format("%.2f", size / 1024.0);
        } else if (1024 <= size && size < (999 * 1024)) {
            fValue = String.format("%.0f", size / 1024.0);
            fUnit = "KB";
        } else if ((999 * 1024) <= size && size < 1048576) {
            fValue = String.format("%.2f", size / 1048576.0);
            fUnit = "MB";
        } else if (1048576 <= size && size < (999 * 1024 * 1024)) {
            fValue = String.format("%.1f", size / 1048576.0);
            fUnit = "MB";
        } else if ((999 * 1024 * 1024) <= size && size < 1073741824) {
            fValue = String.format("%.2f", size / 1073741824.0);
            fUnit = "GB";
        } else if (1073741824 <= size && size < ((long) 999 * 1024 * 1024 * 1024)) {
            fValue = String.format("%.2f", size / 1073741824.0);
            fUnit = "GB";
        } else if (((long) 999 * 1024 * 1024 * 1024) <= size && size < 1099511627776L) {
            fValue = String.format("%.2f", size / 1099511627776.0);
            fUnit = "TB";
        } else if (1099511627776L <= size && size < ((long) 999 * 1024 * 1024 * 1024 * 1024)) {
            fValue = String.format("%.2f", size / 1099511627776.0);
            fUnit = "TB";
        } else {
            fValue = String.format("%.2f", size / 1099511627776.0);
            fUnit = "TB";
        }
        // Drops one trailing zero and then a dangling dot, so 1.50 becomes 1.5 and 2.0 becomes 2.
        if (fValue.contains(".") && fValue.endsWith("0")) {
            fValue = fValue.substring(0, fValue.length() - 1);
            if (fValue.endsWith(".")) {
                fValue = fValue.substring(0, fValue.length() - 1);
            }
        }

        ret.unit = fUnit;
        ret.value = fValue;
        return ret;
    }

    public static String trimTrailingZeros(String text, boolean forceShowFloat) {
        if (forceShowFloat) {
            return text;
        }
        int pointIndex = text.indexOf('.');
        if (pointIndex < 0) {
            return text;
        }
        // Walks back over zeros and dots and stops once it passes the decimal point. So 2.50 gives
        // 2.5, 3.00 gives 3 and 10.00 gives 10. Text without a dot returns earlier, which keeps
        // the zeros of 100.
        int i = text.length() - 1;
        while (text.charAt(i) == '0' || text.charAt(i) == '.') {
            --i;
            if (i < pointIndex) {
                break;
            }
        }
        return text.substring(0, i + 1);
    }

    /**
     * Follows the same flow as unzipFromAssets but reads a file. A missing file makes
     * FileInputStream throw, which is caught and reported as false.
     */
    public static boolean unzipFile(Context context,File file) {
        MigrationLog.logDebugTagged(TAG, "unZip : " + file.getName());
        InputStream is = null;
        try {
            is = new FileInputStream(file);
            if (!unzipStream(context, is)) {
                return false;
            }
        }catch(Exception e){
            MigrationLog.logDebugTagged(TAG, "unZip Exception : " + e);
            return false;
        }finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception ignored ) {
                    MigrationLog.logErrorTagged(TAG, "Failed to clean up connections");
                }
            }
        }
        return true;
    }

    /**
     * Extracts into getFilesDir, creating it first if needed. Only the first zip entry is read. An
     * archive with no entries still returns true with nothing written.
     */
    public static boolean unzipStream(Context context, InputStream is) {
        boolean result = false;
        FileOutputStream fout = null;
        ZipInputStream zin = null;
        File file = null;
        File filesDir = context.getFilesDir();
        if (!filesDir.exists()) {
            filesDir.mkdirs();
        }
        try {
            zin = new ZipInputStream(is);   
            ZipEntry zipEntry = zin.getNextEntry();  
            // A 1 MiB copy buffer, reused for every read.
            byte[] buffer = new byte[1024 * 1024]; 
            int length = 0; 
            if(zipEntry != null){  
                MigrationLog.logDebugTagged(TAG, "zipEntry.getName() : " + zipEntry.getName());
                
                file = new File(context.getFilesDir() + File.separator + zipEntry.getName());  
                // 防止条目名称跳出目标目录
                if (!file.getCanonicalPath().startsWith(filesDir.getCanonicalPath() + File.separator)) {
                    throw new IOException("Illegal zip entry: " + zipEntry.getName());
                }
                fout = new FileOutputStream(file); 
                  
                while((length = zin.read(buffer)) > 0){  
                    fout.write(buffer,0,length);  
                }   
            } 
            result = true;
        } catch (Exception e) {
            MigrationLog.logErrorTagged(TAG, "unZip Exception : " + e);
            return false;
        } finally {
            try {
                // Closing the ZipInputStream also closes the stream it wraps, and the callers then
                // close that stream again in their own finally blocks.
                if (zin != null)
                    zin.close();
                if (fout != null)
                    fout.close();
            } catch (Exception e) {
                MigrationLog.logErrorTagged(TAG, "Failed to clean up connections");
            }
        }
        
        return result;
    }

}
