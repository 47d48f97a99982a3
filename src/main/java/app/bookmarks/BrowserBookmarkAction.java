/*
 * Backs up the browser's bookmarks and settings from its content providers into text files plus
 * separate blob files, and restores them by parsing those files back into ContentValues. runTask
 * drives a backup in two calls: backupBookmarks and backupSettings write files under dataRoot,
 * then the next call sends that folder on. handleTask drives a restore: parseBackupFile turns each
 * line into ContentValues, restoreBookmarks inserts folders first to build an old-to-new id map,
 * and then it re-parents and inserts the other rows. cancelFlag is checked between steps.
 * writeFailed is shared by writeBackupFile and writeBlob so that runTask can fail the backup.
 */
package app.bookmarks;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.meizu.datamigration.meizu.R;
import com.meizu.datamigration.util.FileUtils2;
import com.meizu.datamigration.util.MigrationLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import action.ActionBase;
import app.batch.BatchInfo;
import app.batch.ItemInfo2;
import app.migration.action.BaseMailAction;

/**
 * 浏览器
 * <p/>
 * 1.备份书签和浏览器设置信息 2.恢复书签和浏览器设置信息
 */
public class BrowserBookmarkAction extends BaseMailAction {
    /**
     * Identifies this action; it is stored as actionType and passed with the backup folder to
     * sendCommand.
     */
    private static final int ACTION_TYPE = 67844;
    private static final String DATA_DIR = "BookMarks";
    /**
     * Relative to the storage root. Restore prefixes ActionBase.rootPath, and toRestorePath
     * rejects blob paths that resolve outside this folder.
     */
    private static final String BACKUP_DIR = "/Download/DataMigration" + File.separator + DATA_DIR;
    /**
     * Both names are used under dataRoot on backup and under the backup folder on restore.
     */
    private static final String BACKUP_BOOKMARK_FILE_NAME = "bookmarks";
    private static final String BACKUP_SETTING_FILE_NAME = "settings";

    /**
     * Both URIs are set by initUris during construction, based on the installed browser's version
     * code.
     */
    public Uri bookmarksUri;
    public Uri settingsUri;
    /**
     * Only incremented, once per bookmark row added in backupBookmarks.
     */
    public int backupCount = 0;
    /**
     * Reset at the start of each backup pass and set by writeBackupFile or writeBlob on an
     * IOException.
     */
    private boolean writeFailed = false;

    public BrowserBookmarkAction(Context c, WeakReference<Handler> handler) {
        super(c, handler);
        // Backup files land in a BookMarks subfolder, the same path segment that toRestorePath
        // searches for in stored blob paths.
        dataRoot = dataRoot + File.separator + DATA_DIR;
        MigrationLog.logDebugTagged("BrowserAction", "---root dir " + dataRoot);
        actionType = ACTION_TYPE;
        // Must be a BlobStreamReader, because backupSettings and readBlobFile cast ioHelper to
        // that type.
        ioHelper = new BlobStreamReader();
        // Starts unset, so the first runTask call writes the files rather than sending them.
        ready = false;
        skipped = false;
        sortOrder = R.drawable.action_settings;
        nameResId = R.string.action_name_browser_bookmarks;
        name = c.getString(nameResId);
        initUris(c);
    }

    /**
     * Builds a parenthesised test that matches NULL with IS NULL, because "= NULL" matches no row
     * in SQL. Example: ("url", "a'b") gives "(url = 'a''b')", ("url", null) gives "(url IS NULL
     * )", and a null field name gives "".
     */
    public static String sqlEquals(String fieldName, String v) {
        if (fieldName == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        if (v == null) {
            sb.append("(");
            sb.append(fieldName);
            sb.append(" IS NULL ");
        } else {
            sb.append("(");
            sb.append(fieldName);
            sb.append(" = ");
            sb.append(DatabaseUtils.sqlEscapeString(v));
        }
        sb.append(")");
        return sb.toString();
    }

    /**
     * Copies the cursor's current row by column type. NULL-typed columns and null strings are left
     * out, so a restored row carries no explicit null for them. Integers are read as long and
     * floats as float.
     */
    public static ContentValues cursorToValues(Cursor cs) {
        ContentValues values = new ContentValues();
        int count = cs.getColumnCount();
        for (int i = 0; i < count; i++) {
            String name = cs.getColumnName(i);
            if (name == null || name.length() <= 0) {
                continue;
            }

            int type = cs.getType(i);
            switch (type) {
                case Cursor.FIELD_TYPE_BLOB:
                    values.put(name, cs.getBlob(i));
                    break;
                case Cursor.FIELD_TYPE_FLOAT:
                    values.put(name, cs.getFloat(i));
                    break;
                case Cursor.FIELD_TYPE_INTEGER:
                    values.put(name, cs.getLong(i));
                    break;
                case Cursor.FIELD_TYPE_STRING:
                    String str = cs.getString(i);
                    if (null != str) {
                        values.put(name, str);
                    }
                    break;
                default:
                    break;
            }
        }
        return values;
    }

    @Override
    public boolean runTask() {
        // Runs in two phases. The first call writes the files under dataRoot and sets ready. The
        // next call sends that folder to BACKUP_DIR. If the first call is cancelled or a backup
        // file cannot be written, it returns false and ready stays unset.
        if (ready) {
            // Second call: the files already exist, so only the folder is handed over.
            sendCommand(dataRoot, BACKUP_DIR, ACTION_TYPE);
        } else {
            MigrationLog.logDebugTagged("BrowserAction", "startBackupImpl bookmarks");
            // Cleared before each pass so an earlier failure does not fail this one.
            writeFailed = false;
            backupBookmarks(dataRoot);
            backupSettings(dataRoot);
            // On cancel, both backup methods return before writing, so ready stays false and the
            // next call writes again.
            if (cancelFlag.get() || writeFailed) {
                return false;
            }

            // Measured only after both files and all blob files are written, so the size includes
            // the blob subfolder.
            totalSize = FileUtils2.getPathSize(dataRoot);
            ready = true;
        }
        return true;
    }

    @Override
    public int getSelectedCount() {
        // The whole browser action counts as a single item, whatever the number of bookmarks.
        return 1;
    }

    @Override
    public int getCurrentCount() {
        return 1;
    }

    @Override
    public boolean handleTask(BatchInfo bi) {
        // The query result is discarded; a failure here is only logged and restore goes on.
        probeBookmarks();
        // Restore reads from rootPath plus BACKUP_DIR, not from dataRoot.
        String path = ActionBase.rootPath + File.separator + BACKUP_DIR;
        MigrationLog.logDebugTagged("BrowserAction", "startRecoverImpl book marks dir = " + path);
        // Only keys that are current columns of the bookmarks provider survive parsing.
        List<ContentValues> bookmarks = parseBackupFile(path + File.separator + BACKUP_BOOKMARK_FILE_NAME, bookmarksUri);
        restoreBookmarks(bookmarks);
        boolean cancelled = false;
        // Settings are skipped if bookmark restore was cancelled. onFinished is called in both
        // cases with the cancelled flag, and the method returns true either way.
        if (!cancelFlag.get()) {
            restoreSettings(path + File.separator + BACKUP_SETTING_FILE_NAME);
        } else {
            cancelled = true;
        }
        callback.onFinished(actionType, cancelled);
        return true;
    }

    @Override
    public boolean handleEvent(ItemInfo2 group) {
        // Restore goes through handleTask; this entry point only prints a stack trace and reports
        // false.
        new Exception("Should not call this method when recovering bookmarks!").printStackTrace();
        return false;
    }

    public final void initUris(Context c) {
        int versionCode = getBrowserVersionCode(c);
        MigrationLog.logDebugTagged("BrowserAction", "Browser versionCode : " + versionCode);
        // At or above this version code the provider lives under another authority. A missing
        // package gives 0 and so selects the older authority.
        if (versionCode >= 6105400) {
            bookmarksUri = buildContentUri("com.meizu.flyme.browser", "bookmarks");
            settingsUri = buildContentUri("com.meizu.flyme.browser", "settingfiles");
        } else {
            bookmarksUri = buildContentUri("com.android.browser", "bookmarks");
            settingsUri = buildContentUri("com.android.browser", "settingfiles");
        }
    }

    public final int getBrowserVersionCode(Context c) {
        int versionCode = 0;
        try {
            // The version is always looked up under the older package name. Any failure, such as
            // the package not being installed, leaves 0.
            versionCode = c.getPackageManager()
                    .getPackageInfo("com.android.browser", 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * 探测一次书签数据库，查询失败只记录日志
     */
    public final void probeBookmarks() {
        Cursor cursor = null;
        try {
            // The result is discarded.
            cursor = context.getContentResolver().query(bookmarksUri, null, null, null, null);
        } catch (Exception e) {
            MigrationLog.logErrorTaggedWithException("BrowserAction", "queryBookMarks ", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public final void backupBookmarks(String dir) {
        Cursor cursor = null;
        ArrayList<String> fieldList = new ArrayList<>();
        // This set decides which provider columns count as extras to back up and which get the
        // EXTENDED_FIELD prefix in the file.
        Set<String> defaultFields = getStandardColumns();
        try {
            // "NULL LIMIT 1" as the sort order appends a LIMIT to the SQL, so the query costs at
            // most one row; only the column names are used.
            cursor = context.getContentResolver().query(bookmarksUri, null, null, null,
                    "NULL LIMIT 1");
            if (cursor != null) {
                String[] columnNames = cursor.getColumnNames();
                for (String columnName : columnNames) {
                    // Standard columns missing from BOOKMARK_COLUMNS (such as favicon, thumbnail,
                    // touch_icon, host, type, parent_source and insert_after_source) are neither
                    // extras nor queried, so they are not backed up.
                    if (!TextUtils.isEmpty(columnName) && !defaultFields.contains(columnName)) {
                        fieldList.add(columnName);
                    }
                }
            }
        } catch (Exception e) {
            MigrationLog.logErrorTaggedWithException("BrowserAction", "get bookmarks columnNames failed!", e);
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }

        ArrayList<ContentValues> bookmarks = new ArrayList<ContentValues>();
        try {
            // If the schema lookup failed or found no extras, only the 21 fixed columns are
            // queried.
            if (fieldList.size() != 0) {
                int fieldLen = fieldList.size();
                String[] defaultFieldArray = BookmarkColumns.BOOKMARK_COLUMNS;
                int defaultFieldLen = defaultFieldArray.length;
                int lenth = fieldLen + defaultFieldLen;
                // Example: with 2 extra columns the projection has 21 + 2 = 23 entries.
                String[] mSearchCol = new String[lenth];
                // 默认字段在前，浏览器新增的字段在后
                System.arraycopy(defaultFieldArray, 0, mSearchCol, 0,
                        defaultFieldLen);
                // toArray returns Object[]; arraycopy into the String[] works because every
                // element is a String.
                System.arraycopy(fieldList.toArray(), 0, mSearchCol,
                        defaultFieldLen, fieldList.size());
                cursor = context.getContentResolver().query(bookmarksUri, mSearchCol, null, null, null);
            } else {
                cursor = context.getContentResolver().query(bookmarksUri,
                        BookmarkColumns.BOOKMARK_COLUMNS, null, null, null);
            }
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    ContentValues cv = cursorToValues(cursor);
                    if (cv != null && cv.size() > 0) {
                        // Cancellation is checked once per non-empty row. The rows kept so far are
                        // dropped, because the method returns before writing.
                        if (cancelFlag.get()) {
                            break;
                        }
                        bookmarks.add(cv);
                        backupCount++;
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            MigrationLog.logErrorTaggedWithException("BrowserAction", "Failed to backup bookmarks:", e);
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Skipping the write means a cancelled backup leaves no bookmarks file.
        if (cancelFlag.get()) {
            MigrationLog.logDebugTagged("BrowserAction", "stop browser avoid write to file");
            return;
        }
        String filePath = dir + "/" + BACKUP_BOOKMARK_FILE_NAME;
        // The default set is passed so that extra columns are prefixed with EXTENDED_FIELD.
        writeBackupFile(filePath, bookmarks, defaultFields);
    }

    public final void backupSettings(String dir) {
        ArrayList<ContentValues> setting = new ArrayList<ContentValues>();
        Cursor cursor = null;
        try {
            // Only the first settings row is used.
            cursor = context.getContentResolver().query(settingsUri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                ContentValues cv = cursorToValues(cursor);
                if (cv != null && cv.size() > 0) {
                    InputStream in = null;
                    try {
                        // Returning here still runs both finally blocks, closing the null stream
                        // quietly and the cursor.
                        if (cancelFlag.get()) {
                            return;
                        }
                        in = ioHelper.openUriStream(context, settingsUri);
                        byte[] data = ((BlobStreamReader) ioHelper).readBytes(in);
                        if (data != null) {
                            cv.put("_data", data);
                        }
                        // The row is kept even when the stream gave no data; it is then written
                        // without "_data".
                        setting.add(cv);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        ioHelper.closeQuietly(in);
                    }
                }
            }
        } catch (Exception e) {
            MigrationLog.logErrorTaggedWithException("BrowserAction", " e = ", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (cancelFlag.get()) {
            return;
        }
        String filePath = dir + "/" + BACKUP_SETTING_FILE_NAME;
        // Null default fields means no settings key gets the EXTENDED_FIELD prefix.
        writeBackupFile(filePath, setting, null);
    }

    /**
     * Writes one line per non-empty row. Each non-null field is written as the key, the separator
     * "!mzbam><", the value and the terminator "mzbaam><!", and the line ends with "\r\n".
     * Example: {title=A, url=u} gives "title!mzbam><Amzbaam><!url!mzbam><umzbaam><!\r\n". Field
     * order follows valueSet and is not fixed.
     */
    public final void writeBackupFile(String file, List<ContentValues> bookmarks, Set<String> defaultFields) {
        File bookmarkFile = new File(file);

        Writer bw = null;
        try {
            bw = ioHelper.newUtf8Writer(bookmarkFile);
            int bookmarkNumber = bookmarks.size();
            int blobIndex = 0;
            for (int j = 0; j < bookmarkNumber; j++) {
                ContentValues bookmark = bookmarks.get(j);
                if (bookmark != null && bookmark.size() > 0) {
                    Set<Map.Entry<String, Object>> bookmarkSet = bookmark.valueSet();
                    for (Map.Entry<String, Object> bookmarkEntry : bookmarkSet) {
                        String bookmarkField = bookmarkEntry.getKey();
                        Object data = bookmarkEntry.getValue();
                        if (!TextUtils.isEmpty(bookmarkField) && data != null) {
                            // 非默认字段加上EXTENDED_FIELD前缀，解析时需要识别该key并去掉
                            if (defaultFields != null && !defaultFields.contains(bookmarkField)) {
                                // An extra key becomes "EXTENDED_FIELD!mzbam><name", so on parse
                                // the field splits into three parts.
                                bookmarkField = "EXTENDED_FIELD" + "!mzbam><" + bookmarkField;
                            }
                            ioHelper.writeString(bw, bookmarkField);
                            ioHelper.writeString(bw, "!mzbam><");

                            if (data instanceof byte[]) {
                                // Blob files are numbered from 1 across the whole file; for
                                // example, the third blob in the bookmarks file goes to
                                // <dir>/blob/bookmarks_3. The "[" prefix marks the value as a blob
                                // path for parseBackupLine.
                                String dataPath = bookmarkFile.getParent() + "/blob/" + bookmarkFile.getName() + "_" + (++blobIndex);
                                writeBlob(dataPath, data);
                                ioHelper.writeString(bw, "[" + dataPath);
                            } else {
                                // Numbers are stored as text; on restore they go back as strings,
                                // which ContentValues.getAsInteger still converts.
                                ioHelper.writeString(bw, String.valueOf(data));
                            }

                            ioHelper.writeString(bw, "mzbaam><!");
                        }
                    }
                    // Rows that are null or empty produce no line at all.
                    ioHelper.writeString(bw, "\r\n");
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
            // The file may be left partly written; the flag makes runTask fail this backup pass.
            writeFailed = true;
        } finally {
            ioHelper.closeQuietly(bw);
        }
    }

    /**
     * A write error is printed and marks the backup failed, as a failed blob would leave its path
     * in the backup file.
     */
    public final void writeBlob(String filePath, Object data) {
        File modelFile = new File(filePath);

        FileOutputStream fs = null;
        try {
            fs = ioHelper.openFileOutput(modelFile);
            // The only caller passes byte[] values.
            byte[] dataBytes = (byte[]) data;
            fs.write(dataBytes);
            fs.flush();
        } catch (IOException e) {
            e.printStackTrace();
            writeFailed = true;
        } finally {
            ioHelper.closeQuietly(fs);
        }
    }

    /**
     * Only the first parsed row is inserted. Its "_data" blob comes back through parseBackupLine
     * if "_data" is a column of the settings provider.
     */
    public final void restoreSettings(String path) {
        MigrationLog.logDebugTagged("BrowserAction", "----begin restore browser setting");
        List<ContentValues> settings = parseBackupFile(path, settingsUri);
        ContentValues setting = null;
        if (settings != null && settings.size() > 0) {
            setting = settings.get(0);
        }
        if (setting != null) {
            // The insert result is not checked.
            context.getContentResolver().insert(settingsUri, setting);
        }
    }

    public final void restoreBookmarks(List<ContentValues> bookmarks) {
        int bookmarkNumber;
        MigrationLog.logDebugTagged("BrowserAction", "---begin restore book marks");
        // First pass: folders are inserted in file order and non-folders are set aside. A
        // subfolder listed before its parent keeps its old parent id.
        bookmarkNumber = bookmarks.size();
        List<ContentValues> normalInsertList = new ArrayList<ContentValues>();
        Map<Integer, Integer> mapFolder = new HashMap<Integer, Integer>();
        for (int j = 0; j < bookmarkNumber; j++) {
            ContentValues bookmark = bookmarks.get(j);
            if (!isValidBookmark(bookmark)) {
                MigrationLog.logDebugTagged("BrowserAction", " it a invalid marks");
                continue;
            }
            Integer folder = bookmark.getAsInteger("folder");
            // Unboxing is safe here because isValidBookmark rejects a missing folder value.
            if (folder == 1) {
                int rawId = bookmark.getAsInteger("_id");
                // A parent folder restored before this one is translated to its new id. The root
                // folder's parent (0) has no mapping and stays as it is.
                Integer mappedParent = mapFolder.get(bookmark.getAsInteger("parent"));
                if (mappedParent != null) {
                    bookmark.put("parent", mappedParent);
                }
                // A failed insert (-1) is not mapped, so children of that folder fall back to
                // parent 1 in the second pass.
                int lastInsertId = restoreBookmark(bookmark);
                if (lastInsertId != -1) {
                    mapFolder.put(rawId, lastInsertId);
                }
            } else {
                normalInsertList.add(bookmark);
            }
        }

        for (int i = 0; i < normalInsertList.size(); i++) {
            ContentValues value = normalInsertList.get(i);
            // Example: a bookmark with parent 5, where folder 5 was restored as 42, gets parent
            // 42; one with parent 7 and no restored folder 7 gets parent 1.
            Integer insertId = mapFolder.get(value.getAsInteger("parent"));
            int parent;
            if (insertId != null) {
                parent = insertId;
            } else {
                parent = 1;
            }

            value.put("parent", parent);
            restoreBookmark(value);
        }
    }

    /**
     *
     * @param bookmark 要导入的书签对象
     * @return 已存在或新插入书签的_ID，否则返回-1
     */
    public final int restoreBookmark(ContentValues bookmark) {
        // Looks up an existing row with the same sourceid, url, parent and account. A match with
        // the same title is left alone, a match with another title is renamed, and no match leads
        // to an insert.
        String newTitle = bookmark.getAsString("title");
        String newUrl = bookmark.getAsString("url");
        String sourceId = bookmark.getAsString("sourceid");
        // Read after restoreBookmarks may have replaced parent with a mapped id, so matching uses
        // the new parent.
        String parent = bookmark.getAsString("parent");
        String account = bookmark.getAsString("account_name");
        String type = bookmark.getAsString("account_type");
        String selection = buildBookmarkSelection(newUrl, parent, account, type);
        int id = -1;
        String title = null;
        try {
            String[] idAndTitle = findBookmarkIdAndTitle(selection, sourceId);
            // An empty id means no matching row was found.
            if (!TextUtils.isEmpty(idAndTitle[0])) {
                id = Integer.parseInt(idAndTitle[0]);
                title = idAndTitle[1];
            }
        } catch (Exception e) {
            e.printStackTrace();
            MigrationLog.logDebugTagged("BrowserAction", "getNewTitle Exception" + e);
        }
        // A cancel after the lookup returns without writing anything.
        if (cancelFlag.get()) {
            return id;
        }
        if (!TextUtils.isEmpty(title)) {
            if (!newTitle.equals(title)) {
                MigrationLog.logDebugTagged("BrowserAction", "update the title = " + newTitle + ",   url = " + newUrl);
                if (sourceId != null) {
                    // Every row with this sourceid is renamed, not only the matched one.
                    updateTitle(newTitle, sourceId);
                } else {
                    // A local bookmark has no sourceid, so only the matched row is renamed.
                    ContentValues value = new ContentValues();
                    value.put("title", newTitle);
                    context.getContentResolver().update(bookmarksUri, value, "_id=?", new String[]{String.valueOf(id)});
                }
            } else {
                MigrationLog.logDebugTagged("BrowserAction", "already exits. title = " + newTitle + ", url = " + newUrl);
            }

        } else {
            Uri uri = insertBookmark(bookmark);
            if (uri != null) {
                MigrationLog.logDebugTagged("BrowserAction", "insert bookmark success. title = " + newTitle + ", url = " + newUrl);
                // parseId reads the trailing numeric segment of the returned URI; the long is
                // narrowed to int.
                id = (int)ContentUris.parseId(uri);
            } else {
                MigrationLog.logErrorTagged("BrowserAction", "insert bookmark failed. title = " + newTitle + ", url = " + newUrl);
            }
        }
        return id;
    }

    public final String buildBookmarkSelection(String newUrl, String parent, String account, String type) {
        // sourceid stays a placeholder so findBookmarkIdAndTitle can bind it or swap in IS NULL.
        // Example: "( sourceid=? AND (url = 'x') AND (parent = '3') AND deleted = 0 AND
        // (account_name IS NULL ) AND (account_type IS NULL ) )".
        return "( "
                + "sourceid" + "=? AND "
                + sqlEquals("url", newUrl) + " AND "
                + sqlEquals("parent", parent) + " AND "
                + "deleted" + " = 0 AND "
                + sqlEquals("account_name", account) + " AND "
                + sqlEquals("account_type", type) + " )";
    }

    public final void updateTitle(String title, String sourceId) {
        ContentValues value = new ContentValues();
        value.put("title", title);
        // Renames every row sharing the sourceid.
        context.getContentResolver().update(bookmarksUri, value, "sourceid=?", new String[]{sourceId});

    }

    public final String[] findBookmarkIdAndTitle(String selection, String sourceId) {
        String[] idAndTitle = new String[2];
        Cursor cursor = null;
        try {
            // With no sourceid, the placeholder is replaced by an IS NULL test, so the query has
            // no "?" to match the null argument array.
            String sel = sourceId == null
                    ? selection.replace("sourceid" + "=?", sqlEquals("sourceid", null)) : selection;
            cursor = context.getContentResolver().query(bookmarksUri,
                    new String[]{"_id", "title"}, sel, sourceId == null ? null : new String[]{sourceId}, null);
            // Only the first matching row is used.
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    idAndTitle[0] = cursor.getString(0);
                    idAndTitle[1] = cursor.getString(1);
                }
            }
        } catch (Exception e) {
            MigrationLog.logDebugTagged("BrowserAction", " e = " + e);
            e.printStackTrace();
            // Rethrown so that restoreBookmark logs it and goes on with id -1 and no title, which
            // leads to an insert unless cancelled.
            throw e;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return idAndTitle;
    }

    /**
     * Rules: folder must be present; a non-folder (0) needs both title and url; a folder (1) needs
     * a title. Any other folder value passes. Example: folder=1 with a title and no url is valid;
     * folder=0 with no url is not.
     */
    public final boolean isValidBookmark(ContentValues value) {
        if (value != null && value.size() > 0) {
            String title = value.getAsString("title");
            String url = value.getAsString("url");
            Integer isFolder = value.getAsInteger("folder");
            if (isFolder == null) {
                return false;
            }
            if (TextUtils.isEmpty(title) || TextUtils.isEmpty(url)) {
                if (isFolder == 0) {
                    return false;
                }
            }

            if (TextUtils.isEmpty(title) && isFolder == 1) {
                return false;
            }

            return true;
        }

        return false;
    }

    /**
     * Returns the empty array if opening or reading throws, or null when readBytes read nothing.
     */
    public final byte[] readBlobFile(String dataPath) {
        MigrationLog.logDebugTagged("BrowserAction", "---begin restore blob");
        byte[] filenameBytes = new byte[0];

        FileInputStream fs = null;
        try {
            File modelFile = new File(dataPath);
            fs = ioHelper.openFileInput(modelFile);
            filenameBytes = ((BlobStreamReader) ioHelper).readBytes(fs);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            ioHelper.closeQuietly(fs);
        }
        return filenameBytes;
    }

    /**
     * The column set comes from the live provider, so fields unknown on this device are dropped. A
     * missing or unreadable file is printed and yields an empty list. Lines that parse to no
     * fields are skipped.
     */
    public final List<ContentValues> parseBackupFile(String string, Uri uri) {
        HashSet<String> columns = queryColumnNames(uri);
        ArrayList<ContentValues> data =
                new ArrayList<ContentValues>();
        BufferedReader br = null;
        try {
            br = ioHelper.newUtf8Reader(new File(string));
            String data2 = null;
            while ((data2 = ioHelper.readNonBlankLine(br)) != null) {
                ContentValues data3 = parseBackupLine(data2, columns);
                if (data3.size() > 0) {
                    data.add(data3);
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            ioHelper.closeQuietly(br);
        }
        return data;
    }

    public final ContentValues parseBackupLine(String string, HashSet<String> columns) {
        // String.split drops the trailing empty piece after the last terminator. Example:
        // "title!mzbam><Amzbaam><!EXTENDED_FIELD!mzbam><x!mzbam><1mzbaam><!" gives title=A and
        // x=1.
        String[] data = string.split("mzbaam><!");
        ContentValues dataItem = new ContentValues();
        if (data != null && data.length > 0) {
            int lenth = data.length;
            for (int i = 0; i < lenth; i++) {
                String item = data[i];
                if (item != null) {
                    String[] line = item.split("!mzbam><");
                    // A field written with an empty value splits to a single part and is skipped.
                    if (line != null && line.length >= 2) {
                        String key = line[0];
                        String value = line[1];
                        // The extended-key form is recognised only with exactly three parts.
                        if ("EXTENDED_FIELD".equals(key) && line.length == 3) {
                            key = line[1];
                            value = line[2];
                        }
                        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                            if (columns.contains(key)) {
                                // A blob reference is "[" followed by an absolute path; a value
                                // without "[/" is kept as plain text.
                                if (value.startsWith("[/")) {
                                    value = value.substring(1);
                                    // The path is rebuilt under the current rootPath from the
                                    // BookMarks segment onward, so blob paths recorded under
                                    // another root still resolve here.
                                    String newPath = toRestorePath(value);
                                    byte[] byteValue = readBlobFile(newPath);
                                    MigrationLog.logDebugTagged("BrowserAction", "---blob data = " + byteValue);
                                    // Missing or empty blobs leave the key out of the row.
                                    if (byteValue != null && byteValue.length > 0) {
                                        byteValue = readBlobFile(newPath);
                                        dataItem.put(key, byteValue);

                                    }
                                } else {
                                    dataItem.put(key, value);
                                }
                            }
                        }

                    }
                }
            }
        }

        return dataItem;
    }

    public final Uri buildContentUri(String authority, String id) {
        return Uri.parse("content://" + authority + "/" + id);
    }

    /**
     * Includes columns outside BookmarkColumns, so they are never counted as extras.
     */
    public final Set<String> getStandardColumns() {
        Set<String> standardColumns = new HashSet<String>();
        standardColumns.add("sync5");
        standardColumns.add("parent_source");
        standardColumns.add("thumbnail");
        standardColumns.add("insert_after");
        standardColumns.add("url");
        standardColumns.add("position");
        standardColumns.add("favicon");
        standardColumns.add("version");
        standardColumns.add("_id");
        standardColumns.add("type");
        standardColumns.add("sync4");
        standardColumns.add("dirty");
        standardColumns.add("sync2");
        standardColumns.add("host");
        standardColumns.add("modified");
        standardColumns.add("account_type");
        standardColumns.add("sync3");
        standardColumns.add("insert_after_source");
        standardColumns.add("parent");
        standardColumns.add("touch_icon");
        standardColumns.add("title");
        standardColumns.add("folder");
        standardColumns.add("deleted");
        standardColumns.add("mapping");
        standardColumns.add("account_name");
        standardColumns.add("sync1");
        standardColumns.add("created");
        standardColumns.add("sourceid");
        return standardColumns;
    }

    public final HashSet<String> queryColumnNames(Uri uri) {
        HashSet<String> fieldSet = new HashSet<String>();
        Cursor cursor = null;
        try {
            // Same one-row schema query as in backupBookmarks. On failure the set is empty, and
            // parseBackupLine then keeps no field.
            cursor = context.getContentResolver().query(uri, null, null, null,
                    "NULL LIMIT 1");
            if (cursor != null) {
                Collections.addAll(fieldSet, cursor.getColumnNames());
            }
        } catch (Exception e) {
            MigrationLog.logErrorTaggedWithException("BrowserAction", "get bookmarks columnNames failed!", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return fieldSet;
    }

    /**
     * Example: ".../Download/DataMigration/BookMarks/blob/bookmarks_1" becomes rootPath + "/" +
     * "/Download/DataMigration/" + "BookMarks/blob/bookmarks_1". A result outside the backup
     * folder is replaced with "".
     */
    public final String toRestorePath(String data) {
        if (TextUtils.isEmpty(data)) {
            return "";
        }
        String strSub = "BookMarks";
        int index = data.indexOf(strSub);
        data = data.substring(index);
        String path = ActionBase.rootPath + File.separator + "/Download/DataMigration" + File.separator
                + data;
        MigrationLog.logDebugTagged("BrowserAction", "destPath = " + path);
        if (!isInsideDir(new File(ActionBase.rootPath + File.separator + BACKUP_DIR), new File(path))) {
            MigrationLog.logErrorTagged("BrowserAction", "blob path outside backup dir: " + path);
            return "";
        }
        return path;
    }

    /**
     * Canonical paths resolve ".." and symbolic links. The appended separator stops a sibling such
     * as "BookMarks2" from matching, and the base folder itself does not count as inside.
     */
    private static boolean isInsideDir(File base, File file) {
        try {
            String basePath = base.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            return filePath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    public final Uri insertBookmark(ContentValues value) {
        // Removing _id lets the provider assign a new one. This changes the caller's
        // ContentValues.
        value.remove("_id");
        return context.getContentResolver().insert(bookmarksUri, value);
    }
}
