/*
 * Gathers what a backup or restore can contain. It counts SMS, MMS, contact, call-log and calendar
 * rows through ContentResolver queries, lists MediaStore photos and installed or backed-up apps
 * with their sizes, and finds backup records stored as timestamped directories or as zip archives
 * whose comment holds an encrypted JSON record. All state is static: queryBackupRecords clears and
 * refills the shared records, photoSizes and galleryFiles caches while holding queryLock, and
 * getPhotoSize only answers for URIs that queryPhotos has already stored. App sizes come either
 * synchronously from StorageStatsManager or later from PkgSizeObserver callbacks. Those callbacks
 * count completions under countLock and notify the thread waiting in getAllAppInfos once the
 * completed count reaches the total.
 */
package com.meizu.datamigration.backup.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.os.Build;
import android.os.RemoteException;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.CalendarContract;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;

import com.meizu.datamigration.backup.data.AccountInfo;
import com.meizu.datamigration.backup.data.AppInfo;
import com.meizu.datamigration.backup.data.PhotoInfo;
import com.meizu.datamigration.backup.data.RecordItem;
import com.meizu.datamigration.backup.model.mms.MmsUris;
import com.meizu.datamigration.meizu.R;
import com.meizu.datamigration.backup.data.RecordList;
import app.vcalendar.CalendarColumns;
import app.wifibackup.AesUtils;
import e9.BackupConfigStore;
import vmsg.SmsUris;
import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.FileHeader;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.locks.ReentrantLock;

public class MzBackupDataManager {

    /**
     * Byte sizes keyed by media content URI. queryPhotos fills it, clearRecordCache empties it,
     * and getPhotoSize reads it.
     */
    public static HashMap<Uri, Long> photoSizes = new HashMap<>();
    /**
     * Backup records from the latest scan, shared by all callers. queryBackupRecords rebuilds it
     * under queryLock, but queryBackupPath appends to it directly without taking the lock.
     */
    public static ArrayList<RecordItem> records = new ArrayList<>();
    /**
     * Replaced as a whole by getGalleryFromDir and emptied by clearRecordCache.
     */
    public static ArrayList<File> galleryFiles = new ArrayList<>();
    public static HashMap<File, RecordItem> fileRecords = new HashMap<>();
    /**
     * Reset to 0 at the start of each getMmsCount call, then summed there from m_size values.
     */
    public static long mmsSizeTotal = 0;
    /**
     * Monitor for the completion handshake between getAllAppInfos, which waits, and
     * PkgSizeObserver, which notifies.
     */
    public static final Object countLock = new Object();
    /**
     * Child directory names that removeIgnoredDirs deletes from disk inside each scanned backup
     * folder before records are read.
     */
    public static HashSet<String> ignoredDirNames;
    /**
     * Serialises queryBackupRecords so two scans cannot clear and refill records at the same time.
     */
    public static ReentrantLock queryLock = new ReentrantLock();

    static {
        ignoredDirNames = new HashSet<>();
        ignoredDirNames.add("Calendar");
        ignoredDirNames.add("Mms");
        ignoredDirNames.add("DisplaySettings");
        ignoredDirNames.add("BookMarks");
        ignoredDirNames.add("SoundVibration");
    }

    /**
     * Progress counters for app size lookups. getAllAppInfos resets them and advances them, and
     * PkgSizeObserver advances them under countLock and resets them when they meet.
     */
    public static int appInfoCompletedCount;
    public static int appInfoTotalCount;

    /**
     * Answers from the cache only: returns 0 for any URI that queryPhotos has not stored. The
     * context argument is not used.
     */
    public static long getPhotoSize(Context context,Uri uri){
        if (photoSizes.containsKey(uri)) {
            return photoSizes.get(uri);
        } else {
            return 0;
        }
    }

    /**
     * On Android 10 and later every external image is queried. On older releases the query keeps
     * only images whose _data contains the download directory and whose size exceeds 20480 bytes
     * (1024 * 20). Rows with id 0 or size 0 are skipped, and each kept photo is also cached in
     * photoSizes.
     */
    public static ArrayList<PhotoInfo> queryPhotos(Context context){
        ArrayList<PhotoInfo> list = new ArrayList<> ();
        String row[] = { "_id", "_data", "_size"};

        // If getDownloadPath returns an empty string, the default "/" makes the LIKE pattern
        // '%/%', which matches any absolute path.
        String downloadDir = "/";
        if (!BackupPathUtils.getDownloadPath().equals("")) {
            downloadDir = BackupPathUtils.getDownloadPath();
        }
        ContentResolver cr = getContentResolver(context);
        if (cr == null) {
            return list;
        }
        Cursor cursor = null;
        if(SystemUtils.isAboveAndroid10()){
            try {
                // Any exception is caught on this branch, while the older branch catches only
                // SecurityException; either way cursor stays null and an empty list is returned.
                cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row, null, null, null);
            } catch (Exception e) {
                e.printStackTrace();
                Logger2.info("MzBackupDataManager", " query exception "+e.toString());
            }
        }else {
            try {
                // The filter text is built by string concatenation, so the download path is
                // inserted verbatim into the SQL.
                cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row, "_data like '%"+ downloadDir + "%' and _size > " + 1024 * 20, null, null);
            } catch (SecurityException e) {
                Logger2.error("MzBackupDataManager", "getGalleryUriValue: " + e.getMessage());
            }
        }
        if(cursor!=null){
            Logger2.info("MzBackupDataManager", "photo count = " + cursor.getCount());
            try {
                // On an empty cursor moveToFirst fails and isAfterLast is true, so the loop body
                // never runs.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    int index_id = cursor.getColumnIndex("_id");
                    int iId = cursor.getColumnIndex("_size");
                    long size = cursor.getLong(iId);
                    int id = cursor.getInt(index_id);
                    if (id != 0 && size != 0) {
                        // The URI is rebuilt from the row id rather than read from the cursor.
                        Uri uri = Uri.parse("content://media/external/images/media/" + id);
                        if (uri != null) {
                            PhotoInfo photo = new PhotoInfo();
                            photo.setUri(uri);
                            photo.setSize(size);
                            // On Android 10 and later the path is set only when _data is
                            // non-empty. The older branch reads column 1, which is _data in the
                            // row projection above.
                            if(SystemUtils.isAboveAndroid10()){
                                int dataIndex = cursor.getColumnIndex("_data");
                                String data = cursor.getString(dataIndex);
                                Logger2.info("MzBackupDataManager", " photo data "+data);
                                if(data!=null && !TextUtils.isEmpty(data)){
                                    photo.setPath(data);
                                }
                            }else {
                                photo.setPath(cursor.getString(1));
                            }

                            photoSizes.put(uri, size);
                            list.add(photo);
                        }
                    }
                    cursor.moveToNext();
                }
            } catch (Exception e) {
                // An exception ends the loop, but photos added before it stay in the returned list
                // and in photoSizes.
                Logger2.errorWithCause("MzBackupDataManager", "getGalleryUriValue -> ", e);
            } finally {
                cursor.close();
            }
        }
        return list;
    }



    /**
     * Counts inbox and sent messages (msg_box 1 or 2) whose m_type is 128 or 132. When
     * SystemUtils.isEnabled is true, it also adds m_size to mmsSizeTotal for each protocol 2 row
     * whose file_link resolves to an existing file. Any exception is logged and the count reached
     * so far is returned.
     */
    public static int getMmsCount(Context context) {
        mmsSizeTotal = 0;
        ContentResolver cr = getContentResolver(context);
        if (cr == null) {
            return 0;
        }
        Cursor cursor = null;
        String selection = "(msg_box = 1 OR msg_box = 2) AND (m_type = 128 OR m_type = 132)";
        int cnt = 0;

        try {
            if (SystemUtils.isEnabled()) {
                // The getInt and getLong indexes below depend on this order: 7 is protocol, 9 is
                // m_size, 10 is file_link.
                String[] mmsProjVer = {"_id", "msg_box", "m_id", "date", "date_sent", "read", "locked", "protocol", "is_favorite", "m_size", "file_link"};
                cursor = cr.query(MmsUris.contentUri, mmsProjVer, selection, null, "date DESC");
                if (cursor == null) {
                    if (cursor != null) {
                        cursor.close();
                    }
                    return cnt;
                }
                // column 7 is protocol, 9 is m_size, 10 is file_link
                while (cursor.moveToNext()) {
                    String filePath = cursor.getString(10);
                    if (cursor.getInt(7) == 2) {
                        if (hasFile(context, filePath)) {
                            mmsSizeTotal += cursor.getLong(9);
                        }
                    }
                }
                // The count is taken only after the loop, so an exception thrown while summing
                // sizes makes the method return 0.
                cnt = cursor.getCount();
            } else {
                String[] mmsProjBlade = {"_id", "msg_box", "m_id", "date", "date_sent", "read", "locked", "m_size"};
                cursor = cr.query(MmsUris.contentUri, mmsProjBlade, selection, null, "date DESC");
                if (cursor == null) {
                    if (cursor != null) {
                        cursor.close();
                    }
                    return cnt;
                }
                cnt = cursor.getCount();
                mmsSizeTotal = 0;
            }
        } catch (Exception e) {
            Logger2.info("MzBackupDataManager", "getMmsCountValue -> " + e);
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return cnt;
    }

    public static int getMmsCountBySlot(Context context, int slotId) {
        Logger2.info("MzBackupDataManager", ">>>>mms>>slotId = " + slotId);
        String imsi = SimCardUtils.getImsi(context, slotId);
        // The imsi value is appended as a bare, unquoted literal. A null or empty imsi becomes '',
        // which matches only rows whose imsi is an empty string.
        String mmsSelection = "(msg_box = 1 OR msg_box = 2) AND (m_type = 128 OR m_type = 132) AND imsi = " + (TextUtils.isEmpty(imsi) ? "''" : imsi);
        String[] mmsProj = {"_id", "msg_box", "m_id", "date", "date_sent", "read", "locked", "m_size"};
        ContentResolver cr = getContentResolver(context);
        if (cr == null) {
            return 0;
        }
        int cnt = 0;
        Cursor cursor = null;
        try {
        // A SecurityException leaves cursor null, so the method returns 0.
        cursor = cr.query(MmsUris.contentUri, mmsProj, mmsSelection, null, "date DESC");
        }catch (SecurityException e){
            Logger2.error("MzBackupDataManager", "getMmsCountValue: " + e.getMessage());
        }
        if (cursor != null) {
            try {
                cnt = cursor.getCount();
            } catch (Exception e) {
                Logger2.errorWithCause("MzBackupDataManager", "getMmsCountValue -> ", e);
            } finally {
                cursor.close();
            }
        }
        Logger2.info("MzBackupDataManager", ">>>>mms>>count = " + cnt);
        return cnt;
    }

    /**
     * Returns [7, 10] when MzBackupUtils reports a non-empty Wi-Fi configuration, otherwise [10].
     */
    public static ArrayList<Integer> getDataTypes(Context context) {
        ArrayList<Integer> dataTypes = new ArrayList<>();
        if (!MzBackupUtils.isWifiConfigEmpty(context)) {
            dataTypes.add(7);
        }
        dataTypes.add(10);

        return dataTypes;
    }

    /**
     * Counts SMS rows of types 1, 2, 4 and 5, excluding protocol 266.
     */
    public static int getSmsCount(Context context) {
        ContentResolver cr = getContentResolver(context);
        if (cr == null) {
            return 0;
        }
        Cursor cursor = null;
        // In SQL, protocol != 266 alone would drop rows where protocol is NULL, so the OR keeps
        // them.
        String smsSelection = "(type= 1 OR type= 2 OR type = 4 OR type = 5) AND (protocol !=266 OR protocol is null)";
        String[] smsProjBlade = {"type", "address", "body", "locked", "read", "date", "date_sent", "protocol"};
        int cnt = 0;
        try {
            cursor = cr.query(SmsUris.contentUri, smsProjBlade, smsSelection, null, "date DESC");
        }catch (SecurityException e){
            Logger2.error("MzBackupDataManager", "getSmsCountValue: " + e.getMessage());
        }
        if (cursor != null) {
            try {
                cnt = cursor.getCount();
            } catch (Exception e) {
                Logger2.errorWithCause("MzBackupDataManager", "getSmsCountValue -> ", e);
            } finally {
                cursor.close();
            }
        }

        return cnt;
    }

    public static int getSmsCountBySlot(Context context, int slotId) {
        Logger2.info("MzBackupDataManager", ">>>>>>>sms>slotId = " + slotId);
        String imsi = SimCardUtils.getImsi(context, slotId);
        // Unlike getMmsCountBySlot, an empty imsi appends the Java null as text, giving the clause
        // imsi=null. No SQL row satisfies that comparison, so the count is 0.
        String smsSelection = "(type= 1 OR type= 2 OR type = 4 OR type = 5) AND (protocol !=266 OR protocol is null)" + " AND imsi=" + (TextUtils.isEmpty(imsi) ? null : imsi);
        String[] smsProjBlade = {"type", "address", "body", "locked", "read", "date", "date_sent", "protocol"};
        ContentResolver cr = getContentResolver(context);
        if (cr == null) {
            return 0;
        }
        Cursor cursor = null;
        try {
             cursor = cr.query(SmsUris.contentUri, smsProjBlade, smsSelection, null, "date DESC");
        }catch (SecurityException e){
            Logger2.error("MzBackupDataManager", "getSmsCountValue: " + e.getMessage());
        }
        int cnt = 0;
        if (cursor != null) {
            try {
                cnt = cursor.getCount();
            } catch (Exception e) {
                Logger2.errorWithCause("MzBackupDataManager", "getSmsCountValue -> ", e);
            } finally {
                cursor.close();
            }
        }
        Logger2.info("MzBackupDataManager", ">>>>>sms>count = " + cnt);

        return cnt;
    }

    public static String parseFilePath(Context context, String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }

        if (path.startsWith("file://")) {
            path = Uri.parse(path).getPath();
        } else if (path.startsWith("content://")) {
            Uri uri = Uri.parse(path);
            Cursor c = context.getContentResolver().query(uri, new String[]{"_data"}, null, null, null);
            if (c != null) {
                try {
                    if (c.getCount() != 0 && c.moveToFirst()) {
                        path = c.getString(0);
                    } else {
                        path = "";
                    }
                } catch (Exception e) {
                    Logger2.errorWithCause("MzBackupDataManager", "parseFilePath -> ", e);
                    path = "";
                } finally {
                    c.close();
                }
            } else {
                path = "";
            }
        }
        return path;
    }

    public static ArrayList<RecordItem> queryBackupRecords() {
        // If another scan holds the lock, this call waits for it to finish before rebuilding.
        queryLock.lock();
        try {
            // Clearing first is required because queryBackupPath only appends; without it records
            // from the previous scan would be listed twice.
            clearRecordCache();
            RecordList.clearAllRecord();
            // Four locations are scanned in order: backup/ and backups/ under the download path,
            // then the same two under the SD card when it is mounted. Directory de-duplication in
            // queryBackupPath compares against every record gathered so far, including records
            // from earlier paths.
            String localDownloadBackupPath = BackupPathUtils.getDownloadPath() + "backup/";
            String localDownloadBackupsPath = BackupPathUtils.getDownloadPath() + "backups/";
            boolean sdCardMounted = SdCardHelper.getInstance().isMounted();
            Logger2.info("MzBackupDataManager", "start query records, sdcard mounted is" + sdCardMounted);
            queryBackupPath(localDownloadBackupPath);
            queryBackupPath(localDownloadBackupsPath);

            if (sdCardMounted) {
                queryBackupPath(SdCardHelper.getInstance().getPath() + "backup/");
                queryBackupPath(SdCardHelper.getInstance().getPath() + "backups/");
            }

            if (records.size() > 0) {
                // Newest first, according to RecordDateComparator.
                Collections.sort(records, new RecordDateComparator());
            }
            // A copy, so a later scan does not clear or refill the list the caller holds.
            return new ArrayList<>(records);
        } finally {
            queryLock.unlock();
        }
    }

    /**
     * Depth-first walk that adds each regular file and recurses into directories; empty or
     * unreadable directories add nothing. The same list is returned so calls can be chained.
     */
    public static ArrayList<File> collectFiles(ArrayList<File> files, File file) {
        if (file.isFile()) {
            files.add(file);
        }
        if (file.isDirectory()) {
            File[] childs = file.listFiles();
            if (childs == null || childs.length == 0) {
            } else {
                for (File child : childs) {
                    collectFiles(files, child);
                }
            }
        }
        return files;
    }

    /**
     * Lists the entries of path and first deletes the ignored subdirectories inside each entry. It
     * then reads each non-directory entry as a zip record and keeps each directory whose name
     * parses as a timestamp. A name containing "-" is parsed with yyyy-MMdd-HHmmss, any other with
     * yyyyMMddHHmmss, and a directory whose name fails to parse is skipped.
     */
    public static void queryBackupPath(String path) {
        Logger2.info("MzBackupDataManager", ">>>>>>>>query path = " + path);
        File[] files = new File(path).listFiles();
        if (files == null || files.length == 0) {
            Logger2.info("MzBackupDataManager", "----" + path + "  has no files");
            return;
        }
        // This deletes data on disk before any record is read.
        removeIgnoredDirs(files);
        ArrayList<File> recordDirList = new ArrayList<>();
        for (File file : files) {
            if (file == null) {
                continue;
            } else if (file.isDirectory()) {
                SimpleDateFormat sdf;
                if(file.getName().contains("-")){
                    sdf = new SimpleDateFormat("yyyy-MMdd-HHmmss");
                }else {
                    sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                }
                Date dir = null;
                try {
                    dir = sdf.parse(file.getName());
                } catch (ParseException e) {
                    Logger2.info("MzBackupDataManager", "scanBackupPath " + e.toString());
                }
                if (dir == null) {
                    continue;
                }
            }
            if (!file.isDirectory()) {
                // Any plain file is passed in; readRecordFromZip returns null for names not ending
                // in zip, and such files are dropped.
                RecordItem record = readRecordFromZip(file);
                if (record != null) {
                    records.add(record);
                }
            } else {
                recordDirList.add(file);
            }
        }
        // A directory becomes a bare RecordItem only if no record's directory equals its path
        // (ignoring case) or is contained in it. For example /x/backup/A.zip yields record
        // directory /x/backup/A, so a sibling directory /x/backup/A is not added a second time.
        for (File dir: recordDirList) {
            if (dir == null) { continue; }
            boolean inList = false;
            for (RecordItem record: records) {
                if (record != null && (dir.getAbsolutePath().equalsIgnoreCase(record.getRecordDir())
                        || dir.getAbsolutePath().contains(record.getRecordDir()))) {
                    inList = true;
                    break;
                }
            }
            if (!inList) {
                records.add(new RecordItem(dir.getAbsolutePath()));
            }
        }
    }

    /**
     * Accepts only names whose text after the last dot is exactly zip (case-sensitive). The
     * archive comment is Base64-decoded, decrypted with AesUtils and parsed as JSON into a
     * RecordItem. Any failure, including a missing comment, is logged and returns null.
     */
    public static RecordItem readRecordFromZip(File file) {
        String fileName = file.getName();
        String suffixName = fileName.substring(fileName.lastIndexOf(".") + 1);
        if (!"zip".equals(suffixName)) {
            return null;
        }

        RecordItem ret = null;
        try {
            ZipFile zipArchive = new ZipFile(file);
            String basePath = zipArchive.getComment();
            // Flag 0 is Base64.DEFAULT.
            byte[] data = Base64.decode(basePath, 0);
            data = AesUtils.decryptBytes(data);
            String content = new String(data);
            ret = RecordItem.fromJson(content);
            // Dropping the last 4 characters removes ".zip", so the record directory always
            // becomes the archive path without its extension, whatever the JSON stored.
            String filePath = file.getPath().substring(0, file.getPath().length() - 4);
            if (!filePath.equals(ret.getRecordDir())) {
                ret.setRecordDir(filePath);
            }
        } catch (Exception e) {
            Logger2.error("MzBackupDataManager", e.getMessage());
            ret = null;
        }

        return ret;
    }

    /**
     * Calls the hidden PackageManager.getPackageSizeInfo(String, IPackageStatsObserver) by
     * reflection. The size arrives later in PkgSizeObserver.onGetStatsCompleted on a binder
     * thread. If the method cannot be found or invoked, the error is logged, no callback arrives,
     * and the completion counter does not move for this app.
     */
    public static void updateAppSizeLegacy(AppInfo appInfo) {
        PackageManager pm = BackupConfigStore.getContext().getPackageManager();
        try {
            Class<?> intArgTypes[] = new Class<?>[] { String.class, IPackageStatsObserver.class };
            Object intArgs[] = new Object[] {appInfo.getPackageName(), new PkgSizeObserver(appInfo) };
            Method submitMethod = null;
            submitMethod = pm.getClass().getMethod("getPackageSizeInfo", intArgTypes);
            submitMethod.invoke(pm, intArgs);
        } catch (NoSuchMethodException | InvocationTargetException | IllegalArgumentException | IllegalAccessException e) {
            Logger2.errorWithCause("MzBackupDataManager", "updateAppSize ", e);
        }
    }

    @TargetApi(26)
    public static void updateAppSizeStorageStats (AppInfo appInfo) {
        StorageStatsManager m =
                (StorageStatsManager) BackupConfigStore.getContext().getSystemService(Context.STORAGE_STATS_SERVICE);
        StorageManager sm =
                (StorageManager) BackupConfigStore.getContext().getSystemService(Context.STORAGE_SERVICE);
        List<StorageVolume> storageVolumes = sm.getStorageVolumes();
        UserHandle user = android.os.Process.myUserHandle();
        for (StorageVolume storageVolume : storageVolumes) {
            String tmpUuid = storageVolume.getUuid();
            UUID uuid = StorageManager.UUID_DEFAULT;
            if (tmpUuid != null) {
                // UUID.fromString needs five dash-separated groups, so a short volume id such as
                // "ABCD-1234" splits into 2 parts and is skipped.
                if (tmpUuid.split("-").length != 5) {
                    Logger2.info("MzBackupDataManager", " uuid "+tmpUuid+" is not real uuid ");
                    continue;
                }
                uuid = UUID.fromString(tmpUuid);
            }
            Logger2.info("MzBackupDataManager", " storageVolume "+storageVolume+" uuid "+uuid);
            try {
                StorageStats stats = m.queryStatsForPackage(uuid, appInfo.getPackageName(), user);
                appInfo.setSize(stats.getAppBytes() + stats.getDataBytes());
            } catch (PackageManager.NameNotFoundException | IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static Object getCountLock() {
        return countLock;
    }

    public static int getCompletedCount() {
        return appInfoCompletedCount;
    }

    /**
     * Returns its argument so calls can be nested, as in setCompletedCount(setTotalCount(0)) in
     * PkgSizeObserver.
     */
    public static int setCompletedCount(int count) {
        appInfoCompletedCount = count;
        return count;
    }

    public static int incrementCompletedCount() {
        // Post-increment: the value returned is the count before this call.
        return appInfoCompletedCount++;
    }

    public static int getTotalCount() {
        return appInfoTotalCount;
    }

    public static int setTotalCount(int count) {
        appInfoTotalCount = count;
        return count;
    }

    public static boolean hasFile(Context context, String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        path = parseFilePath(context, path);
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        return new File(path).exists();
    }

    /**
     * records is assigned in its declaration and never reassigned here, so the guard passes.
     * trimToSize also releases the old backing array.
     */
    public static void clearRecordCache() {
        if (records != null) {
            records.clear();
            records.trimToSize();
            fileRecords.clear();
            photoSizes.clear();
            galleryFiles.clear();
        }
    }

    /**
     * Deletes on a new background thread and returns at once. Only directory entries are deleted,
     * through MzBackupUtils.deleteDirectory, and plain files are left in place. An exception stops
     * the remaining deletions and is only logged.
     */
    public static void deleteTempFiles(final File[] files) {
        if (files == null || files.length == 0) {
            Log.d("MzBackupDataManager", "deleteTempleFile files null");
            return;
        }
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                long useTime = System.currentTimeMillis();
                try {
                    Logger2.info("MzBackupDataManager", "start delete tmp:" + files.length);
                    for (File file : files) {
                        if (file.isDirectory()) {
                            String dir=file.getPath();
                            MzBackupUtils.deleteDirectory(dir);
                            Logger2.info("MzBackupDataManager", "delete temp file success for path:" + file.getPath());
                        }
                    }
                } catch (Exception e) {
                    Logger2.error("MzBackupDataManager", "deleteTempleFile error:" + e.toString());
                }
                Logger2.info("MzBackupDataManager", "deleteTempleFile over use time:" + (System.currentTimeMillis() - useTime));
            }
        });
        t.start();
    }

    /**
     * Post-order delete that stops at the first child that fails and returns false, leaving later
     * siblings untouched. When listFiles returns null the directory itself is still tried, and the
     * delete fails if the directory is not empty.
     */
    public static boolean deleteRecursively(File file) {
        if (file.isDirectory()) {
            File[] list = file.listFiles();
            if (list != null) {
                for (File f : list) {
                    if (!deleteRecursively(f)) {
                        return false;
                    }
                }
            }
        }
        return file.delete();
    }

    /**
     * Works one level deep: for each entry it deletes the children whose names are in
     * ignoredDirNames. Plain files have no children and are passed over, and deletion results are
     * ignored.
     */
    public static void removeIgnoredDirs(File[] files) {
        for (File dir : files) {
            File[] childs = dir.listFiles();
            if (childs == null || childs.length == 0) {
                continue;
            }
            for (File child : childs) {
                if (MzBackupDataManager.ignoredDirNames.contains(child.getName())) {
                    deleteRecursively(child);
                }
            }
        }
    }

    /**
     * Takes the first account of the type in getFirstAccount and looks up that account's name as
     * userId in the account content provider. It copies four columns from the first matching row,
     * and returns null when there is no account or no row.
     */
    public static AccountInfo getAccountInfo(Context context) {
        Account account = getFirstAccount(context);
        if (account == null) {
            return null;
        }
        String where = "userId=?";
        String[] args = new String[] {account.name};
        Uri uri = Uri.parse("content://com.meizu.account");
        uri = Uri.withAppendedPath(uri, "account");
        Cursor cursor = context.getContentResolver().query(uri, null, where, args, null);
        AccountInfo info = null;
        if (cursor != null && cursor.moveToFirst()) {
            info = new AccountInfo();
            info.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
            info.setFlyme(cursor.getString(cursor.getColumnIndex("flyme")));
            info.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
            info.setNickName(cursor.getString(cursor.getColumnIndex("nickName")));
        }
        if (cursor != null) {
            cursor.close();
        }
        return info;
    }

    /**
     * Non-recursive. It returns absolute paths of direct children whose extension equals apk in
     * any case. A null, missing or non-directory argument gives an empty list.
     */
    public static ArrayList<String> listApkPaths(File apkDir) {
        ArrayList<String> result = new ArrayList<>();
        if (apkDir == null) return result;
        if (apkDir.exists() && !apkDir.isFile()) {
            File[] allFiles = apkDir.listFiles();
            if (allFiles == null) return result;
            for (File eachFile : allFiles) {
                String prefix = MzBackupUtils.getFileExtension(eachFile);
                if (prefix != null && prefix.equalsIgnoreCase("apk")) {
                    result.add(eachFile.getAbsolutePath());
                }
            }
        }
        return result;
    }

    @SuppressLint("NewApi")
    public static synchronized ArrayList<AppInfo> getAllAppInfos(Context context) {
        ArrayList<AppInfo> appList = new ArrayList<AppInfo>();
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> appsList = pm.getInstalledPackages(0);
        // Counters are reset before any lookup starts; total ends as the number of apps added
        // below.
        appInfoCompletedCount = 0;
        appInfoTotalCount = 0;
        for (int i = 0; i < appsList.size(); i++) {
            PackageInfo packageInfo = appsList.get(i);
            if (packageInfo.packageName.equals("com.tencent.qqlive.player.meizu")) {
                Logger2.info("MzBackupDataManager", " pak name filtered  " + packageInfo.packageName);
            } else if (packageInfo.packageName.equals("com.meizu.flyme.alphatravel")) {
            } else if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {
                AppInfo appInfo = new AppInfo();
                appInfo.setApplicationInfo(packageInfo.applicationInfo);
                try {
                    appInfo.setIcon(pm.getApplicationIcon(packageInfo.applicationInfo));
                } catch (OutOfMemoryError e) {
                    // If the icon does not fit in memory, a bundled default drawable is used.
                    appInfo.setIcon(context.getResources().getDrawable(R.drawable.mzbackup_ic_default_launcher));
                }
                appInfo.setName(pm.getApplicationLabel(packageInfo.applicationInfo).toString());
                appInfo.setPackageName(packageInfo.applicationInfo.packageName);
                // dataDir is stored as the source path and sourceDir, the APK, as the version
                // name. PkgSizeObserver sizes the file named by getVersionName, so it measures the
                // APK.
                appInfo.setSourcePath(packageInfo.applicationInfo.dataDir);
                appInfo.setVersionName(packageInfo.applicationInfo.sourceDir);
                appList.add(appInfo);
                appInfoTotalCount++;
            }
        }
        boolean isAndroid8 = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            isAndroid8 = true;
        }
        boolean granted;
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(
                Context.APP_OPS_SERVICE);
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                android.os.Process.myUid(), context.getPackageName());
        // MODE_DEFAULT defers to the PACKAGE_USAGE_STATS permission check; any other mode counts
        // as granted only when it is MODE_ALLOWED.
        if (mode == AppOpsManager.MODE_DEFAULT) {
            granted = (context.checkCallingOrSelfPermission(
                    android.Manifest.permission.PACKAGE_USAGE_STATS)
                    == PackageManager.PERMISSION_GRANTED);
        } else {
            granted = (mode == AppOpsManager.MODE_ALLOWED);
        }
        // On Android 8 and later the counter is advanced here once per app in both branches. On
        // older releases it is advanced only by the PkgSizeObserver callbacks.
        for (AppInfo appInfo: appList) {
            if (isAndroid8) {
                if (granted) {
                    updateAppSizeStorageStats(appInfo);
                }else{
                    updateAppSizeLegacy(appInfo);
                }
                appInfoCompletedCount++;
            } else {
                updateAppSizeLegacy(appInfo);
            }
        }
        try {
            synchronized (getCountLock()) {
                // Waits at most once, and only if lookups are still pending; it returns after the
                // first notify or an interrupt. wait releases countLock so callbacks can take it
                // and advance the counter.
                if (getCompletedCount() < getTotalCount()) {
                    Logger2.info("MzBackupDataManager", "getAllAppInfoInUser before wait:" + appList.toString() + "\n Thread:" + Thread.currentThread().toString());
                    countLock.wait();
                }
                Logger2.info("MzBackupDataManager", "getAllAppInfoInUser: " + appList.toString());
            }
        } catch (InterruptedException e) {
            Logger2.errorWithCause("MzBackupDataManager", "getAllAppInfoInUser ", e);
        }
        return appList;
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    public static AppInfo parseApkFile(Context context, String filePath) {
        File apkFile = new File(filePath);
        if (!(apkFile.exists() && filePath.toLowerCase().endsWith(".apk"))) {
            return null;
        }
        try {
            String PATH_PackageParser = "android.content.pm.PackageParser";
            Class<?> pkgParserCls = Class.forName(PATH_PackageParser);
            Object pkgParser = pkgParserCls.newInstance();
            DisplayMetrics mDisplayMetrics = new DisplayMetrics();
            mDisplayMetrics.setToDefaults();
            Method mPackageParser_parsePackageMtd = pkgParserCls.getDeclaredMethod("parsePackage", new Class<?>[]
                    {File.class, int.class});
            Object pkgParserPkg = mPackageParser_parsePackageMtd.invoke(pkgParser, new File(filePath), 0);
            if (pkgParserPkg == null) {
                return null;
            }
            Field appInfoFld = pkgParserPkg.getClass().getDeclaredField("applicationInfo");
            if (appInfoFld.get(pkgParserPkg) == null) {
                return null;
            }
            ApplicationInfo info = (ApplicationInfo) appInfoFld.get(pkgParserPkg);
            Class<?> assetMagCls = Class.forName("android.content.res.AssetManager");
            Object assetMagCt = assetMagCls.newInstance();
            Method assetMag_addAssetPathMtd = assetMagCls.getDeclaredMethod("addAssetPath", new Class<?>[]
                    {String.class});
            assetMag_addAssetPathMtd.invoke(assetMagCt, filePath);

            Class<Resources> clazz = Resources.class;
            Resources res = context.getResources();
            // The constructor is looked up by the runtime classes of the three arguments passed to
            // newInstance below.
            Constructor<Resources> ctor = clazz.getConstructor(assetMagCt.getClass(),
                    res.getDisplayMetrics().getClass(), res.getConfiguration().getClass());
            Resources mRes = ctor.newInstance(assetMagCt, res.getDisplayMetrics(), res.getConfiguration());
            AppInfo appInfo = new AppInfo();
            appInfo.setApplicationInfo(info);
            if (info != null) {
                if (info.icon != 0) {
                    try {
                        appInfo.setIcon(mRes.getDrawable(info.icon));
                    } catch (OutOfMemoryError e) {
                        appInfo.setIcon(null);
                    }
                } else {
                    try {
                        // When the APK declares no icon, a bundled backup launcher drawable is
                        // shown instead.
                        appInfo.setIcon(context.getResources().getDrawable(R.drawable.mzbackup_ic_backup_launcher));
                    } catch (OutOfMemoryError e) {
                        appInfo.setIcon(null);
                    }
                }
                if (info.labelRes != 0) {
                    appInfo.setName(mRes.getText(info.labelRes).toString());
                } else {
                    String fileName = apkFile.getName();
                    appInfo.setName(fileName.substring(0, fileName.lastIndexOf(".")));
                }
                appInfo.setPackageName(info.packageName);
                PackageInfo pInfo = context.getPackageManager().getPackageArchiveInfo(filePath, 1);
                if (pInfo != null) {
                    // The archive's versionName is stored through setLabel.
                    appInfo.setLabel(pInfo.versionName);
                }
                File file = new File(filePath);
                long dataSize = 0;
                try {
                    // The app data is looked for beside the APK as a .zip, e.g. "/b/app/foo.apk"
                    // becomes "/b/app/foo.zip". Only the extension is replaced.
                    File dataFile = new File(filePath.substring(0, filePath.lastIndexOf(".")) + ".zip");
                    dataSize = MzBackupUtils.getFileOrDirSize(dataFile);
                } catch (Exception e) {
                    Logger2.error("MzBackupDataManager", ">>>>>>>data file is not exists." + e);
                }
                // The size is the APK size plus the size of the sibling data zip; dataSize stays 0
                // when that lookup throws.
                appInfo.setSize(MzBackupUtils.getFileOrDirSize(file) + dataSize);
                appInfo.setIconPath(filePath);
                return appInfo;
            }
        } catch (Exception e) {
            Logger2.errorWithCause("MzBackupDataManager", "delete app which has problem ", e);
            MzBackupUtils.deleteDirectory(filePath);
        }
        return null;
    }

    /**
     * Parses each APK in the directory and keeps the non-null results. A failing APK may be
     * deleted by parseApkFile.
     */
    public static ArrayList<AppInfo> getAppsFromApkDir(Context context, String apkDir) {
        ArrayList<AppInfo> appList = new ArrayList<AppInfo>();
        ArrayList<String> apkPaths = listApkPaths(new File(apkDir));
        for (int i = 0; i < apkPaths.size(); ++i) {
            AppInfo ai = parseApkFile(context, apkPaths.get(i));
            if (ai != null) {
                appList.add(ai);
            }
        }
        return appList;
    }

    /**
     * Reads "<path>/app.info" through BackupConfigStore.parseAppInfos. A missing file or a parse
     * failure gives an empty list.
     */
    public static ArrayList<AppInfo> getAppsFromIni(String path) {
        Logger2.info("MzBackupDataManager", "getAppsFromIni");
        ArrayList<AppInfo> appInfos = new ArrayList<>();
        String appInfoIniFile = path + File.separator + "app.info";
        File iniFile = new File(appInfoIniFile);
        if (iniFile.exists()) {
            try {
                InputStream inputStream = new FileInputStream(appInfoIniFile);
                appInfos = BackupConfigStore.parseAppInfos(inputStream, path);
            } catch (Exception e) {
                Logger2.warnWithCause("MzBackupDataManager", e);
            }
        }
        return appInfos;
    }

    /**
     * Opens "<recordDir>.zip" and reads the entry "<last segment of recordDir>/app.info", e.g.
     * /x/backup/A gives A.zip and A/app.info. When the record has account info, its userId is set
     * as the zip password. Any failure gives an empty list.
     */
    public static ArrayList<AppInfo> getAppsFromZip(RecordItem item) {
        Logger2.info("MzBackupDataManager", "getAppsFromZip");
        ArrayList<AppInfo> appInfos = new ArrayList<>();
        try {
            ZipFile zs = new ZipFile(item.getRecordDir() + ".zip");
            AccountInfo accountInfo = item.getAccountInfo();
            if (accountInfo != null) {
                zs.setPassword(accountInfo.getUserId().toCharArray());
            }
            String appPath = item.getRecordDir();
            String appPathInZip = appPath.substring(appPath.lastIndexOf(File.separator) + 1)
                    + File.separator + "app.info";

            FileHeader iniFilePath = zs.getFileHeader(appPathInZip);
            InputStream appInfoInputStream = zs.getInputStream(iniFilePath);

            appInfos = BackupConfigStore.parseAppInfos(appInfoInputStream, appPath);
        } catch (Exception e) {
            Logger2.warnWithCause("MzBackupDataManager", e);
        }
        return appInfos;
    }

    public static Account getFirstAccount(Context context) {
        AccountManager am = AccountManager.get(context);
        // Accounts of this type only; when there are several, the first in the returned array is
        // used.
        Account[] accounts = am.getAccountsByType("com.meizu.account");
        if (accounts.length == 0) {
            return null;
        }
        return accounts[0];
    }

    /**
     * Counts events that are not deleted, are not exceptions of a recurring event (both
     * ORIGINAL_ID and ORIGINAL_SYNC_ID are null) and whose calendar access level is at least 500.
     * A SecurityException from the query is logged and gives 0. The sort order does not change the
     * count.
     */
    public static int getCalendarCount(Context context) throws SecurityException {
        ContentResolver cr = getContentResolver(context);
        if (cr == null) {
            return 0;
        }
        Cursor cursor = null;
        try {
            cursor = cr.query(CalendarContract.Events.CONTENT_URI, CalendarColumns.projection, "deleted=0"
                    + " AND " + CalendarContract.Events.ORIGINAL_ID + " IS NULL"
                    + " AND " + CalendarContract.Events.ORIGINAL_SYNC_ID + " IS NULL"
                    + " AND " + CalendarContract.Events.CALENDAR_ACCESS_LEVEL + ">=500",
                    null, CalendarContract.Events.DTSTART + " ASC," + CalendarContract.Events.DTEND + " ASC");
        }catch (SecurityException e){
            Logger2.error("MzBackupDataManager", "getCalendarCountValue: " + e.getMessage());
        }
        int cnt = 0;
        if (cursor != null) {
            try {
                cnt = cursor.getCount();
            } catch (Exception e) {
                Logger2.errorWithCause("MzBackupDataManager", "getCalendarCountValue -> ", e);
            } finally {
                cursor.close();
            }
        }
        return cnt;
    }

    public static int getCallLogCount(Context context) throws SecurityException {
        ContentResolver cr = getContentResolver(context);
        if (cr == null) {
            return 0;
        }
        int cnt = 0;
        Cursor cursor = null;
        try {
            // Every call log row is counted, with no filter.
            cursor = cr.query(CallLog.Calls.CONTENT_URI, null, null, null, CallLog.Calls.DEFAULT_SORT_ORDER);
        }catch (SecurityException e){
            Logger2.error("MzBackupDataManager", "getCallLogCountValue: " + e.getMessage());
        }
        if (cursor != null) {
            try {
                cnt = cursor.getCount();
            } catch (Exception e) {
                Logger2.errorWithCause("MzBackupDataManager", "getCallLogCountValue -> ", e);
            } finally {
                cursor.close();
            }
        }
        return cnt;
    }

    /**
     * Counts contacts plus the owner profile rows. For example, 120 contacts and one profile row
     * give 121. Each query's SecurityException is logged separately, so one failing query does not
     * stop the other.
     */
    public static int getContactCount(Context context) {
        ContentResolver cr = getContentResolver(context);
        if (cr == null) {
            return 0;
        }
        Cursor queryCursor = null;
        Cursor profileCursor = null;
        try {
             queryCursor = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
        }catch (SecurityException e){
            Logger2.error("MzBackupDataManager", "getContactCountValue: " + e.getMessage());
        }
        try {
             profileCursor = cr.query(ContactsContract.Profile.CONTENT_URI, null, null, null, null);

        }catch (SecurityException e){
            Logger2.error("MzBackupDataManager", "getContactCountValue: " + e.getMessage());
        }

        // The profile cursor is merged only when it has rows. Otherwise it is closed here, since
        // it takes no further part.
        if (null != profileCursor && profileCursor.getCount() > 0) {
            queryCursor = new MergeCursor(new Cursor[]{queryCursor, profileCursor});
        } else if (profileCursor != null) {
            profileCursor.close();
        }

        int cnt = 0;
        if (queryCursor != null) {
            try {
                cnt = queryCursor.getCount();
            } catch (Exception e) {
                Logger2.error("MzBackupDataManager", "getContactCountValue -> " + e);
            } finally {
                queryCursor.close();
            }
        } else {
            Logger2.error("MzBackupDataManager", "Cursor became null unexpectedly");
        }
        return cnt;
    }

    /**
     * A null context gives null with a warning. Every caller here treats that as a count of 0 or
     * an empty list.
     */
    public static ContentResolver getContentResolver(Context context) {
        if (context == null) {
            Logger2.warn("MzBackupDataManager", "context is null");
            return null;
        }
        return context.getContentResolver();
    }

    /**
     * Flattens the given files and directories into their regular files, in array order,
     * depth-first within each directory.
     */
    public static ArrayList<File> listAllFiles(File[] files) {
        ArrayList<File> ret = new ArrayList<>();
        if (files == null || files.length == 0) {
            return ret;
        }
        for (File file : files) {
            ret = collectFiles(ret, file);
        }
        return ret;
    }

    public static ArrayList<File> getGalleryFiles() {
        return galleryFiles;
    }

    /**
     * Lists the backed-up image files under the directory as PhotoInfo entries that carry only a
     * size, with the uri set to null. The full file list replaces galleryFiles.
     */
    public static ArrayList<PhotoInfo> getGalleryFromDir(String uriValueDirPath) {
        ArrayList<PhotoInfo> list = new ArrayList<PhotoInfo>();
        Logger2.info("MzBackupDataManager", "gallery dir " + uriValueDirPath);
        File dirFile = new File(uriValueDirPath);
        if (!dirFile.exists()) {
            // fall back to the gallery dir name used by older backups
            dirFile = new File(uriValueDirPath.replace(".Gallery", "Gallery"));
            Logger2.info("MzBackupDataManager", "outdated gallery dir " + dirFile.getPath());
            if (!dirFile.exists()) {
                return list;
            }
        }
        // The filter applies only to direct children; files nested deeper are collected by
        // collectFiles without it.
        FileFilter filter = new FileFilter() {
            @Override
            public boolean accept(File path) {
                String name = path.getName();
                if (name.endsWith(".xml") || name.endsWith(".gal")) {
                    return false;
                } else {
                    return true;
                }
            }
        };
        File[] children = dirFile.listFiles(filter);
        galleryFiles = listAllFiles(children);

        Logger2.info("MzBackupDataManager", "restore image size = " + galleryFiles.size());
        if (galleryFiles.size() == 0) {
            return list;
        }
        try {
            for (File file : galleryFiles) {
                PhotoInfo photo = new PhotoInfo();
                photo.setSize(MzBackupUtils.getFileOrDirSize(file));
                photo.setUri(null);
                list.add(photo);
            }
        } catch (Exception e) {
            Logger2.errorWithCause("MzBackupDataManager", "getGalleryFromDir -> ", e);
        }
        return list;
    }

    /**
     * Orders records by getTime, descending. A null item compares equal to anything.
     */
    public static class RecordDateComparator implements Comparator<RecordItem> {

        @Override
        public int compare(RecordItem item1, RecordItem item2) {
            if (item1 == null || item2 == null) {
                return 0;
            }
            long time1 = item1.getTime();
            long time2 = item2.getTime();
            // Explicit comparisons avoid the overflow a long subtraction could cause. For example,
            // times 5 and 9 give 1, so the older item sorts after the newer one.
            return (time1 < time2) ? 1 : ((time1 == time2) ? 0 : -1);
        }
    }

    /**
     * Binder callback for updateAppSizeLegacy. It sets the app's size to the size of the file
     * named by getVersionName, which getAllAppInfos fills with the APK path, plus the reported
     * dataSize. The succeeded flag is not checked.
     */
    public static class PkgSizeObserver extends IPackageStatsObserver.Stub {
        AppInfo mAppInfo;
        public PkgSizeObserver(AppInfo info) {
            mAppInfo = info;
        }
        @Override
        public void onGetStatsCompleted(final PackageStats pStats, boolean succeeded) throws RemoteException {
            long dataSize = MzBackupUtils.getFileOrDirSize(new File(mAppInfo.getVersionName()));
            dataSize += pStats.dataSize;
            mAppInfo.setSize(dataSize);
            // The increment and comparison happen under countLock, so they cannot interleave with
            // the wait check in getAllAppInfos.
            synchronized (getCountLock()) {
                incrementCompletedCount();
                Logger2.info("MzBackupDataManager", "getAllAppInfoInUser onGetDataCompleted: " + Thread.currentThread().toString() + " completedCount=" + getCompletedCount() + "totalCount=" + getTotalCount());
                if (getCompletedCount() == getTotalCount()) {
                    // When every lookup has reported, it wakes one thread waiting on countLock,
                    // then resets both counters to 0 for the next scan.
                    getCountLock().notify();
                    setCompletedCount(setTotalCount(0));
                    Logger2.info("MzBackupDataManager", "lock notify");
                }
            }
            // Releases the AppInfo reference once this single callback is done.
            mAppInfo = null;
        }
    }
}
