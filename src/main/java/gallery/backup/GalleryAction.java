/*
 * Backs up the chosen photos into a record's .Gallery folder and restores them to device storage,
 * for plain folders and zip archives. During backup, prepare copies each photo with backupPhoto
 * and appends a line "original:backup" to path.gal through appendPathRecord. During restore,
 * execute reads those lines into mPathFile and picks one of three routes: by directory listing, by
 * file name lookup with findSourcePath, or line by line from the folder or the zip. Per-file
 * outcomes accumulate in the inherited counters failureCount (copies that succeed) and
 * progressCount (those that fail), which both entry points check when done. Restored paths are
 * queued in mRefreshWaitSet and handed to the media scanner in batches.
 */
package gallery.backup;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import net.lingala.zip4j.model.FileHeader;

import com.meizu.datamigration.backup.controll.ActionBase;
import com.meizu.datamigration.backup.data.ItemInfo;
import com.meizu.datamigration.backup.data.PhotoInfo;
import com.meizu.datamigration.backup.data.RecordItem;
import com.meizu.datamigration.backup.ui.ItemContentViewData;
import com.meizu.datamigration.backup.utils.BackupPathUtils;
import com.meizu.datamigration.backup.utils.Logger2;
import com.meizu.datamigration.backup.utils.MediaScanTask;
import com.meizu.datamigration.backup.utils.MzBackupDataManager;
import com.meizu.datamigration.backup.utils.UsageStatsUtils;
import com.meizu.datamigration.meizu.R;
import com.ixnelia.obmevo.migration.utils.MediaScanHelper;

import com.meizu.datamigration.backup.exception.BackupException;

import net.lingala.zip4j.ZipFile;

import net.lingala.zip4j.exception.ZipException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GalleryAction extends ActionBase {
    /**
     * Lines read from path.gal, each "original:backup"; readPathFile appends to it and
     * findSourcePath removes the lines it matches.
     */
    public ArrayList<String> mPathFile;
    public HashMap<Long, String> mSrcFileNames;
    public long mMaxWaitForMs;
    public long mWaitForTime;
    /**
     * Restored paths waiting for a media scan; flushRefresh empties it.
     */
    public List<String> mRefreshWaitSet;


    public GalleryAction(Context context, RecordItem recordItem, ItemInfo itemInfo, ItemContentViewData viewData) {
        super(context, recordItem, itemInfo, viewData);
        mPathFile = new ArrayList<>();
        mSrcFileNames = new HashMap<>();
        mMaxWaitForMs = 15000L;
        mWaitForTime = 0L;
        mRefreshWaitSet = new ArrayList<>();
        actionType = R.string.photo;
    }

    @Override
    public int countItems() throws BackupException {
        // Number of photos selected in the view; countFiles instead reports itemInfo's count,
        // which prepare overwrites with the number of photos handled.
        return progressView.getPhotos().size();
    }

    @Override
    public int countFiles() throws BackupException {
        return itemInfo.getCount();
    }

    @Override
    public void setPaused(boolean isBackup) {
        // Sums the sizes of all selected photos and reports them with cachedResult as a usage
        // event, choosing the backup or recover event by the flag.
        long size = 0L;
        List<PhotoInfo> photoInfos = progressView.getPhotos();
        for (PhotoInfo photoInfo : photoInfos) {
            size += photoInfo.getSize();
        }
        Map<String, String> map = new HashMap<>();
        map.put(UsageStatsUtils.PROPERTY_COUNT, String.valueOf(cachedResult));
        map.put(UsageStatsUtils.PROPERTY_SIZE, String.valueOf(size));
        if (isBackup) {
            UsageStatsUtils.onEventWithProperties(UsageStatsUtils.ACTION_BACKUP_GALLERY, 
                UsageStatsUtils.PAGE_BACKUP, map);
        } else {
            UsageStatsUtils.onEventWithProperties(UsageStatsUtils.ACTION_RECOVER_GALLERY, 
                UsageStatsUtils.PAGE_RECOVER, map);
        }
    }

    @Override
    public void prepare() throws BackupException {
        String storagePath = BackupPathUtils.getBasePath();
        String backupFoldPath = recordItem.getRecordDir() + File.separator + ".Gallery";
        Logger2.info("GalleryAction", ">>>>>>>backup dir = " + backupFoldPath);
        ensureDirectory(backupFoldPath);
        File pathFile = new File(backupFoldPath + File.separator + "path.gal");
        Logger2.info("GalleryAction", ">>>>>>create    backup path.gal ");
        int backupPhotosCnt = 0;
        List<PhotoInfo> photoInfos = progressView.getPhotos();
        for (PhotoInfo photoInfo : photoInfos) {
            // A stop request ends the loop before the next photo and skips writing itemInfo and
            // backup.xml below.
            if (stopped) {
                break;
            }
            try {
                // An IOException here is already counted in progressCount by backupPhoto, so it is
                // only logged and the loop goes on to the next photo.
                backupPhoto(storagePath, backupFoldPath, photoInfo, pathFile);
                backupPhotosCnt++;
            } catch (IOException e) {
                Logger2.info("GalleryAction", "startBackup -> " + e);
            } finally {
                Logger2.info("GalleryAction", ">>>>gallery success count = " + failureCount + 
                    ",   failed count = " + progressCount);
                // Each photo adds exactly one to failureCount or progressCount, so the sum reaches
                // the list size only after the last photo; then, if any failed, the backup fails.
                // With 3 photos and 1 failure, 2 + 1 == 3 and 1 > 0, so it throws.
                if (progressCount > 0 && failureCount + progressCount == photoInfos.size()) {
                    throw new BackupException(this);
                }
            }
        }
        if (stopped) {
            return;
        }

        // backupPhotosCnt also counts photos skipped for an empty path, since that path returns
        // normally.
        itemInfo.setCount(backupPhotosCnt);
        String xmlPath = backupFoldPath + "/backup.xml";
        prepareStorage(xmlPath, backupPhotosCnt, ".Gallery");

    }

    @Override
    public void execute() throws BackupException {
        String baseFileDir = itemInfo.getBaseFileDir();
        int total = itemInfo.getCount();
        Logger2.info("GalleryAction", ">>>>>>>recover dir = " + baseFileDir);
        // Decides how restorePhoto and restoreByPath cut backup paths: on "Gallery" when the base
        // directory contains it, otherwise on ".Gallery".
        boolean isGalleryFodler = baseFileDir.contains("Gallery");
        try {
            if (!recordItem.isZipped()) {
                ensureDirectory(baseFileDir);
            }
            try {
                // A missing path.gal leaves mPathFile empty, which sends the restore down the
                // directory listing route below.
                mPathFile = readPathFile(baseFileDir);
            } catch (FileNotFoundException e) {
                Logger2.warn("GalleryAction", ">>>>>>file suffix is not found!");
            }
            ArrayList<File> files = MzBackupDataManager.getGalleryFiles();
            int sourceFileSize = files.size();
            int galPathSize = mPathFile.size();
            if (sourceFileSize != 0 && sourceFileSize != galPathSize) {
                Logger2.info("GalleryAction", "source of image has been damaged");
            }
            // With neither path records nor files there is nothing to restore, so the restore
            // fails.
            if (galPathSize == 0 && sourceFileSize == 0) {
                throw new BackupException(this);
            }
            // No path records: every listed file goes to the DCIM folder under the download path,
            // by its name alone.
            if (galPathSize == 0 && sourceFileSize > 0) {
                Logger2.info("GalleryAction", "restore source detected from dir photo size = " + sourceFileSize);
                for (File file : files) {
                    restorePhoto(file, isGalleryFodler, false);
                    if (stopped) {
                        break;
                    }
                }
            }
            // More records than files: each file looks up its original location by name in
            // mPathFile, and the restore ends here.
            if (galPathSize > 0 && sourceFileSize > 0 && galPathSize > sourceFileSize) {
                Logger2.info("GalleryAction", "restore source detected from dir (path size > dir size) photo size = " + sourceFileSize);
                for (File file : files) {
                    restorePhoto(file, isGalleryFodler, true);
                    if (stopped) {
                        break;
                    }
                }
                return;
            }
            if (galPathSize > 0) {
                Logger2.info("GalleryAction", "restore by path got from .gal, photo size = " + galPathSize);
                for (int i = 0; i < mPathFile.size(); i++) {
                    String pathItem = mPathFile.get(i);
                    // Lines are "original:backup", so index 1 is the backup copy to read and index
                    // 0 the place to write it. A line that does not split into exactly two parts
                    // ends the whole restore.
                    String[] pathItems = pathItem.split(":");
                    if (pathItems.length != 2) {
                        return;
                    }
                    String srcPathName = pathItems[1];
                    String dstPathName = pathItems[0];
                    if (recordItem.isZipped()) {
                        // True only for the last line, so the pending media scan batch is flushed
                        // when the zip restore ends.
                        boolean oneErr = i >= mPathFile.size() - 1;
                        restoreFromZip(srcPathName, dstPathName, oneErr);
                    } else {
                        restoreByPath(srcPathName, dstPathName, baseFileDir, isGalleryFodler);
                    }
                    if (stopped) {
                        return;
                    }
                }
            }
        } catch (IOException e2) {
            Logger2.info("GalleryAction", "startRecover -> " + e2);
            throw new BackupException(this);
        } finally {
            Logger2.info("GalleryAction", "gallery failed count = " + progressCount + "  , success count = " + failureCount + "  ,  total = " + total);
            // Same rule as in prepare: once every one of the total photos has an outcome and at
            // least one failed, the restore fails. This also runs after the early returns above.
            if (progressCount > 0 && progressCount + failureCount == total) {
                throw new BackupException(this);
            }
        }
    }

    public final void appendPathRecord(File pathFile, String photoInfo) throws IOException {
        Logger2.info("GalleryAction", "backup Gallery path = " + photoInfo);
        RandomAccessFile raFile = null;
        try {
            // Mode "rw" creates path.gal if absent, and seeking to its length makes each call
            // append one line.
            raFile = new RandomAccessFile(pathFile, "rw");
            raFile.seek(raFile.length());
            raFile.write(photoInfo.getBytes());
            raFile.write("\n".getBytes());
        } catch (FileNotFoundException e) {
            Logger2.info("GalleryAction", "backupGalleryPath 1 -> " + e);
        } catch (IOException e2) {
            Logger2.info("GalleryAction", "backupGalleryPath 2 -> " + e2);
            throw e2;
        } finally {
            if (raFile != null) {
                try {
                    raFile.close();
                } catch (IOException e3) {
                    Logger2.info("GalleryAction", "backupGalleryPath 3 -> " + e3);
                }
            }
        }
    }

    public void backupPhoto(String storagePath, String backupFolder, PhotoInfo photoInfo, File pathFile) throws IOException {
        Logger2.info("GalleryAction", " backupPhoto photoInfo " + photoInfo + "\n  storagePath " + storagePath + " backupFolder " + backupFolder + " pathFile " + pathFile);
        String srcFileName = photoInfo.getPath();
        // An empty path falls back to the MediaStore data column for the photo's uri; if that is
        // empty too, the photo counts as a failure and is skipped without an exception.
        if (TextUtils.isEmpty(srcFileName)) {
            //srcFileName为空时，先根据媒体库uri去读取图片路径，若再为空，则跳过该图片
            srcFileName = getPathFromUri(photoInfo.getUri());
            if (TextUtils.isEmpty(srcFileName)){
                Logger2.info("GalleryAction", " the file is not a image");
                progressCount++;
                return;
            }
        } else {
            Logger2.info("GalleryAction", ">>>>>srcfile name = " + srcFileName);
        }
        // When srcFileName starts with storagePath and a separator: with "/storage/emulated/0"
        // and "/storage/emulated/0/DCIM/a.jpg", relativePath is "DCIM/a.jpg" and the copy goes to
        // backupFolder/DCIM/a.jpg. Any other path is kept whole, without its leading separator.
        String relativePath = srcFileName.startsWith(storagePath + File.separator)
                ? srcFileName.substring(storagePath.length() + 1)
                : srcFileName.substring(srcFileName.indexOf(File.separator) + 1);
        String dstFileName = backupFolder + File.separator + relativePath;
        try {
            File srcFile = new File(srcFileName);
            File dstFile = new File(dstFileName);
            helper.copyFile(srcFile, dstFile, false, false);
            // path.gal 每行记录：源路径:备份路径
            String pathRecord = srcFileName + ":" + dstFileName;
            appendPathRecord(pathFile, pathRecord);
            notifyIncrease();
            // failureCount is the counter of successful copies in this class; progressCount counts
            // failures.
            failureCount++;
        } catch (IOException e) {
            Logger2.info("GalleryAction", ">>>>backupPhoto failed exception : " + e.toString() + ",srcFileName : " + srcFileName + " " + e);
            progressCount++;
            throw e;
        }
    }

    public final ArrayList<String> readPathFile(String baseFileDir) throws IOException {
        InputStream inputStream = null;
        BufferedReader in = null;
        try {
            inputStream = openPathStream(baseFileDir);
            if (inputStream == null) {
                // With no path.gal the list is returned unchanged, so it stays as it was before
                // the call.
                return mPathFile;
            }
            in = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));
            while (true) {
                String line = in.readLine();
                // readLine gives null at end of file, and TextUtils.isEmpty treats null as empty,
                // so reading stops at the end or at the first blank line.
                if (TextUtils.isEmpty(line)) {
                    break;
                }
                // Collapses doubled separators, so "/a//b.jpg" becomes "/a/b.jpg".
                String photoPath = line.replace("//", "/");
                mPathFile.add(photoPath);
            }
        } catch (IOException e1) {
            Logger2.info("GalleryAction", "cacheFilePath 1 -> " + e1);
            throw e1;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e3) {
                    Logger2.info("GalleryAction", "cacheFilePath 2 -> " + e3);
                }
            }
        }
        return mPathFile;
    }

    public final void copyPhotoFile(File srcFile, File dstFile) {
        try {
            helper.copyFile(srcFile, dstFile, false, false);
            notifyIncrease();
            failureCount++;
        } catch (IOException e) {
            Logger2.info("GalleryAction", "copyPhoto -> " + e);
            progressCount++;
        } finally {
            // A MediaScanTask is made for the destination whether or not the copy worked.
            new MediaScanTask(context.getApplicationContext(), new String[]{dstFile.getAbsolutePath()});
        }
    }

    public final void copyPhotoStream(InputStream inputStream, File dstFile, long size, long lastModify, boolean isLast) {
        try {
            helper.copyStream(inputStream, dstFile, size, lastModify, false);
            notifyIncrease();
            failureCount++;
        } catch (IOException e) {
            Logger2.info("GalleryAction", "copyPhoto -> " + e);
            progressCount++;
        } finally {
            // Unlike copyPhotoFile, the path is queued for a batched scan and the queue is flushed
            // when isLast is true.
            notifyRefresh(isLast, dstFile.getAbsolutePath());
        }
    }

    /**
     * Takes the first line whose backup part ends with inPath as its file name and removes it, so
     * two files of the same name use different lines. With no match it returns "".
     */
    public final String findSourcePath(String inPath) {
        String backupPhotoPath = "";
        for (int i = 0; i < mPathFile.size(); i++) {
            String pathItem = mPathFile.get(i);
            // Every line must contain a ':', otherwise reading index 1 throws.
            backupPhotoPath = pathItem.split(":")[0];
            String gallerPhotoPath = pathItem.split(":")[1];
            // Matching on the separator plus the name keeps "a.jpg" from matching a backup named
            // "xa.jpg".
            if (gallerPhotoPath != null && gallerPhotoPath.endsWith(File.separator + inPath)) {
                mPathFile.remove(pathItem);
                return backupPhotoPath;
            }
        }
        return "";
    }

    public final InputStream openPathStream(String baseFileDir) {
        InputStream inputStream = null;
        if (recordItem.isZipped()) {
            try {
                // Entries in the archive are stored under the record's name, such as
                // "Rec/.Gallery/path.gal" for a record named Rec.
                String pathName = recordItem.getName() + File.separator + ".Gallery" + File.separator + "path.gal";
                // The archive is opened once and cached on recordItem, protected by the account
                // name when the record has account info; restoreFromZip reuses the same object.
                ZipFile zipArchive = recordItem.getZipFile();
                if (zipArchive == null) {
                    zipArchive = new ZipFile(recordItem.getRecordDir() + ".zip");
                    if (recordItem.hasAccountInfo()) {
                        zipArchive.setPassword(recordItem.getAccountNameOrEmpty().toCharArray());
                    }
                    recordItem.setZipFile(zipArchive);
                }
                FileHeader archiveEntry = zipArchive.getFileHeader(pathName);
                if (archiveEntry != null) {
                    inputStream = zipArchive.getInputStream(archiveEntry);
                }
            } catch (IOException e) {
                Logger2.error("GalleryAction", e);
            }
        } else {
            File pathFile = new File(baseFileDir + File.separator + "path.gal");
            if (pathFile.exists()) {
                try {
                    inputStream = new FileInputStream(pathFile);
                } catch (FileNotFoundException e) {
                    Logger2.error("GalleryAction", e);
                }
            }
        }
        // Null when the entry or file is missing or could not be opened; readPathFile treats that
        // as an empty path list.
        return inputStream;
    }

    public final String getPathFromUri(Uri uri) {
        String path = "";

        ContentResolver contentResolver = context.getContentResolver();

        Cursor cursor = contentResolver.query(uri, new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    // Takes the first row whose id is not -1; if every row has id -1, the last
                    // row's path is kept. No rows or a null cursor give "".
                    while (cursor.moveToNext()) {
                        long id = cursor.getLong(0);
                        path = cursor.getString(1);
                        if (id != -1) {
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                // An error while reading rows is logged and the path read so far is returned.
                Logger2.info("GalleryAction","getSrcFileNameFromUri -> " + e);
            } finally {
                cursor.close();
            }
        }


        return path;
    }

    public final void notifyRefresh(boolean isLast, String filePathName) {
        try {
            mRefreshWaitSet.add(filePathName);
            // Scans run in batches of 100, or earlier for the last file or after a stop, so the
            // scanner is not called once per photo.
            if (mRefreshWaitSet.size() >= 100 || isLast || stopped) {
                Logger2.info("GalleryAction", "refresh now:" + mRefreshWaitSet.size() + " ,  isLast:" + isLast);
                flushRefresh();
            }
        } catch (Exception e) {
            Logger2.info("GalleryAction","notifyRefresh error:"+e.toString());
        }
    }

    private void flushRefresh() {
        try {
            if (!mRefreshWaitSet.isEmpty()) {
                // The queue is copied and cleared before the scan, so a scan that throws does not
                // send the same paths again.
                String[] filesPath = mRefreshWaitSet.toArray(new String[mRefreshWaitSet.size()]);
                mRefreshWaitSet.clear();
                MediaScanHelper.INSTANCE.scanPaths(context.getApplicationContext(), filesPath);
            }
        } catch (Exception e) {
            Logger2.info("GalleryAction","notifyRefresh error:"+e.toString());
        }
    }

    public final void restorePhoto(File srcFile, boolean isGalleryFodler, boolean isNoArray) {
        if (srcFile != null && srcFile.exists()) {
            String srcFileName = srcFile.getAbsolutePath();
            String dstFileName;
            if (isGalleryFodler) {
                // Recovers the original location from path.gal by the backup file's name; the
                // result is checked against the storage base like any other destination.
                if (isNoArray) {
                    String backupPhotoName = srcFileName.substring(srcFileName.lastIndexOf(File.separator) + 1);
                    dstFileName = findSourcePath(backupPhotoName);
                    if (!isInsideBasePath(new File(dstFileName))) {
                        Logger2.info("GalleryAction", "destination outside storage: " + dstFileName);
                        progressCount++;
                        return;
                    }
                } else {
                    dstFileName = BackupPathUtils.getDownloadPath() + File.separator + "DCIM" + File.separator + srcFile.getName();
                }
            } else {
                // lastIndexOf(".Gallery") + 8 + 1 skips ".Gallery/": "/r/.Gallery/DCIM/a.jpg"
                // gives "DCIM/a.jpg", appended to the download path with no separator added.
                dstFileName = BackupPathUtils.getDownloadPath() + srcFileName.substring(srcFileName.lastIndexOf(".Gallery") + 8 + 1);
            }
            Logger2.info("GalleryAction", "copyPhoto srcFileName:" + srcFileName + " destFileName:" + dstFileName);
            File dstFile = new File(dstFileName);
            copyPhotoFile(new File(srcFileName), dstFile);
        }
    }

    public final void restoreByPath(String srcPathName, String dstPathName, String baseFileDir,
            boolean isGalleryFodler) {
        File srcFile = new File(srcPathName);
        File dstFile = new File(dstPathName);
        // Destinations read from path.gal must resolve under the storage base; any other
        // destination counts as a failure and nothing is written.
        if (!isInsideBasePath(dstFile)) {
            Logger2.info("GalleryAction", "destination outside storage: " + dstPathName);
            progressCount++;
            return;
        }
        // When the recorded backup copy is gone, the path is rebuilt under baseFileDir. With
        // "/old/.Gallery/DCIM/a.jpg", cutting 7 characters after "Gallery" leaves "/DCIM/a.jpg",
        // which gives baseFileDir + "/DCIM/a.jpg".
        if (!srcFile.exists()) {
            if (isGalleryFodler) {
                srcPathName = baseFileDir + srcPathName.substring(srcPathName.lastIndexOf("Gallery") + 7);
            } else {
                srcPathName = baseFileDir + srcPathName.substring(srcPathName.lastIndexOf(".Gallery") + 8);
            }
            srcFile = new File(srcPathName);
            if (!srcFile.exists()) {
                progressCount++;
                return;
            }
        }
        Logger2.info("GalleryAction", "copyPhoto srcFileName:" + srcPathName + " destFileName:" + dstPathName);
        copyPhotoFile(srcFile, dstFile);
    }

    public final void restoreFromZip(String srcPathName, String dstPathName, boolean isLastErr) {
        // The entry name starts at the last occurrence of the record name: "/x/Rec/.Gallery/a.jpg"
        // with name Rec gives "Rec/.Gallery/a.jpg". The name must appear in the path, or substring
        // throws.
        String zipEntryName = srcPathName.substring(srcPathName.lastIndexOf(recordItem.getName()));
        try {
            ZipFile zipArchive = recordItem.getZipFile();
            if (zipArchive == null) {
                zipArchive = new ZipFile(recordItem.getRecordDir() + ".zip");
                if (recordItem.hasAccountInfo()) {
                    zipArchive.setPassword(recordItem.getAccountNameOrEmpty().toCharArray());
                }
                recordItem.setZipFile(zipArchive);
            }
            FileHeader archiveEntry = zipArchive.getFileHeader(zipEntryName);
            if (archiveEntry == null) {
                progressCount++;
                // Failures on the last line still flush the scan queue, since copyPhotoStream is
                // not reached to do it.
                if (isLastErr) {
                    flushRefresh();
                }
                return;
            }
            File dstFile = new File(dstPathName);
            if (!isInsideBasePath(dstFile)) {
                Logger2.info("GalleryAction", "destination outside storage: " + dstPathName);
                progressCount++;
                if (isLastErr) {
                    flushRefresh();
                }
                return;
            }
            InputStream inputStream = zipArchive.getInputStream(archiveEntry);
            // Keeps the entry's size and modification time for the copy, and passes isLastErr
            // through to decide the final scan flush.
            copyPhotoStream(inputStream, dstFile, archiveEntry.getUncompressedSize(), archiveEntry.getLastModifiedTimeEpoch(), isLastErr);
        } catch (IOException e) {
            progressCount++;
            Logger2.error("GalleryAction", e);
            if (isLastErr) {
                flushRefresh();
            }
        }
    }

    private static boolean isInsideBasePath(File file) {
        try {
            // Canonical paths resolve ".." and links before comparison, so "/base/../etc" is
            // refused.
            String base = new File(BackupPathUtils.getBasePath()).getCanonicalPath();
            String target = file.getCanonicalPath();
            // The trailing separator keeps a sibling such as "/base2/x" from matching "/base"; the
            // base itself is not counted as inside.
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            Logger2.info("GalleryAction", "isInsideBasePath -> " + e);
            // A path that cannot be resolved is treated as outside, so the caller skips it.
            return false;
        }
    }
}
