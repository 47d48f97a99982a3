/*
 * Backs up the browser's bookmark rows and its settings file through content providers into text
 * files under the record's BookMarks folder, and restores them from there. For a backup, prepare
 * queries each provider, cursorToValues turns each row into ContentValues, and writeToFile writes
 * each row as one line, moving byte arrays into numbered blob files. For a restore, execute reads
 * those lines back through readFromFile and parseLine, restoreBookmarks inserts or renames rows,
 * and restoreSettings inserts the settings record. The stopped flag is checked between steps so
 * that a cancelled run skips the remaining work. writeFailed carries write errors from the writers
 * back to the backup methods.
 */
package bookmarks;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.meizu.datamigration.backup.controll.ActionBase;
import com.meizu.datamigration.backup.data.ItemInfo;
import com.meizu.datamigration.backup.data.RecordItem;
import com.meizu.datamigration.backup.ui.ItemContentViewData;
import com.meizu.datamigration.backup.utils.Logger2;
import com.meizu.datamigration.backup.exception.BackupException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 浏览器备份恢复
 */
public class BookmarkBackupRestore extends ActionBase {
    /**
     * Part of the record path before the first "backup"; resolveDestPath re-roots blob references
     * onto it during a restore. For example, "/sdcard/x/backup/rec" gives "/sdcard/x/".
     */
    public String rootDir;
    /**
     * Number of bookmark rows gathered by backupBookmarks. prepare reports it as the item count,
     * and the settings row is not included.
     */
    public int bookmarkCount;
    /**
     * Set by writeToFile or writeBlob on an IOException and cleared at the start of writeToFile,
     * so after that method returns it reflects only that call and its blobs.
     */
    private boolean writeFailed;

    public BookmarkBackupRestore(Context context, RecordItem recordItem,
            ItemInfo itemInfo, ItemContentViewData itemView) {
        super(context, recordItem, itemInfo, itemView);
        bookmarkCount = 0;
        int backupIndex = recordItem.getRecordDir().indexOf("backup");
        rootDir = recordItem.getRecordDir().substring(0, backupIndex);
        Logger2.info("---root dir " + rootDir);
    }

    @Override
    public void setPaused(boolean paused) {
    }

    @Override
    public void prepare() throws BackupException {
        String bookMarksPath = this.recordItem.getRecordDir() + File.separator
                + "BookMarks";
        this.notifyIncrease();

        backupBookmarks(bookMarksPath);
        backupSettings(bookMarksPath);
        itemInfo.setCount(bookmarkCount);

        if (stopped)
            return;
        prepareStorage(bookMarksPath + "/backup.xml", bookmarkCount,
                "BookMarks");
    }

    @Override
    public void execute() throws BackupException {
        String bookMarkDir = this.recordItem.getRecordDir() + File.separator
                + "BookMarks/bookmarks";
        Logger2.info("----recover book marks dir = " + bookMarkDir);
        List<ContentValues> bookmarksList = this.readFromFile(bookMarkDir);

        this.notifyIncrease();
        this.restoreBookmarks(bookmarksList);

        if (stopped)
            return;
        this.restoreSettings();
    }

    @Override
    public int countItems() throws BackupException {
        return 1;
    }

    @Override
    public int countFiles() throws BackupException {
        return 1;
    }

    /**
     * Reads every row of the bookmarks provider with the fixed projection and writes them to
     * dest/bookmarks. A query or cursor failure becomes a BackupException. After writeToFile
     * returns, writeFailed is checked so that a failed write is also reported.
     */
    public final void backupBookmarks(String dest) throws BackupException {
        Cursor c = null;
        List<ContentValues> bookmarksList = new ArrayList();
        try {
            c = context.getContentResolver().query(
                    BookmarkUris.BOOKMARKS_URI, BookmarkUris.PROJECTION, null,
                    null, null);
            ContentValues values;
            if (c != null && c.moveToFirst()) {
                do {
                    values = cursorToValues(c);
                    // A row whose columns are all null yields empty values; it is skipped and not
                    // counted.
                    if ((values == null) || (values.size() <= 0))
                        continue;
                    // On cancel, the loop stops before this row is added, and the cursor is still
                    // closed in finally.
                    if (stopped)
                        break;
                    bookmarksList.add(values);
                    bookmarkCount += 1;
                }while (c.moveToNext());
            }
        } catch (Exception ex) {
            Logger2.error(" e = ", ex);
            throw new BackupException(this);
        } finally {
            if (c != null) {
                c.close();
            }
        }

        // When cancelled, no bookmarks file is created, rather than a partial one being written.
        if (stopped) {
            Logger2.info("stop browser avoid write to file");
            return;
        }

        String filePath = dest + "/bookmarks";
        writeToFile(filePath, bookmarksList);
        if (writeFailed)
            throw new BackupException(this);
    }

    /**
     * Keeps only the first row of the settings provider and adds the raw bytes of that provider's
     * content stream under "_data". writeToFile then stores those bytes as a blob file and writes
     * its path in the line.
     */
    public final void backupSettings(String dest) throws BackupException {
        List<ContentValues> bookmarksList = new ArrayList();
        ContentValues values;
        Cursor c = null;
        InputStream stream = null;
        try {
            c = context.getContentResolver()
                    .query(BookmarkUris.SETTINGS_URI, null, null, null,
                            null);
            if (c != null && c.moveToFirst()) {
                values = cursorToValues(c);
                if ((values != null) && (values.size() > 0)) {
                    try {
                        // Returning here still runs both finally blocks, which close the stream
                        // and the cursor, and nothing is written.
                        if (stopped)
                            return;
                        stream = helper.openInputStream(context, BookmarkUris.SETTINGS_URI);
                        byte[] data = helper.readBytes(stream);
                        if (data != null) {
                            values.put("_data", data);
                        }
                        bookmarksList.add(values);
                    } catch (Exception e) {
                        Logger2.info("backupSettings -> " + e);
                        throw new BackupException(this);
                    } finally {
                        helper.closeQuietly(stream);
                    }
                }
            }
        } catch (Exception e) {
            Logger2.error(" e = ", e);
            throw new BackupException(this);
        } finally {
            if (c != null) {
                c.close();
            }
        }

        if (stopped) {
            return;
        }
        writeToFile(dest + "/settings", bookmarksList);
        if (writeFailed)
            throw new BackupException(this);
    }

    /**
     * Writes one line per non-empty record. Each line holds key, "!mzbam><", value and "mzbaam><!"
     * for every non-empty key with a non-null value, and ends with "\r\n". For example, a record
     * with title News and folder 0 becomes "title!mzbam><Newsmzbaam><!folder!mzbam><0mzbaam><!",
     * in the map's iteration order.
     */
    public final void writeToFile(String filename, List<ContentValues> contentValuesList) {
        File file = new File(filename);
        Writer writer = null;
        // Blob files are numbered from 1 again on every call to this method.
        int settingsIndex = 1;
        writeFailed = false;

        try {
            writer = helper.newWriter(file);
            int size = contentValuesList.size();
            for (int i = 0; i < size; i += 1) {
                ContentValues contentValues = contentValuesList.get(i);
                if ((contentValues != null) && (contentValues.size() > 0)) {
                    Set<Map.Entry<String, Object>> entrys = contentValues.valueSet();
                    for (Map.Entry<String, Object> entry : entrys) {
                        String key = entry.getKey();
                        Object value = entry.getValue();
                        if (!TextUtils.isEmpty(key) && value != null) {
                            helper.writeText(writer, key);
                            helper.writeText(writer, "!mzbam><");
                            // A byte array is not written inline. It goes to <dir>/blob/<n>, and
                            // the value field holds "[" followed by that path, which parseLine
                            // recognises by its "[/" prefix.
                            if (value instanceof byte[]) {
                                String blobPath = new StringBuilder(file.getParent()).
                                        append("/").append("blob").append("/").append(settingsIndex).toString();
                                settingsIndex += 1;
                                writeBlob(blobPath, value);
                                helper.writeText(writer, "[" + blobPath);
                            } else {
                                helper.writeText(writer, String.valueOf(value));
                            }
                            helper.writeText(writer, "mzbaam><!");
                        }
                    }
                    helper.writeText(writer, "\r\n");
                }
            }
        } catch (IOException e) {
            // Lines written before the failure stay in the file; the caller sees the failure only
            // through writeFailed.
            Logger2.info("writeToFile -> " + e);
            writeFailed = true;
        } finally {
            helper.closeQuietly(writer);
        }
    }

    /**
     * Writes the raw bytes to the given path; any IOException is reported only through
     * writeFailed.
     */
    public final void writeBlob(String dataFilename, Object data) {
        FileOutputStream out = null;
        try {
            out = helper.newFileOutputStream(new File(dataFilename));
            out.write((byte[])data);
            out.flush();
        } catch (IOException e) {
            Logger2.info("writeBlob -> " + e);
            writeFailed = true;
        } finally {
            helper.closeQuietly(out);
        }
    }

    /**
     * Returns one ContentValues per line; lines that parse to nothing are dropped. Open or read
     * errors are logged and end the read, so a missing file gives an empty list and a failure
     * partway through returns the records read so far.
     */
    public final List<ContentValues> readFromFile(String filename) {
        List<ContentValues> contentValuesList = new ArrayList();
        BufferedReader reader = null;
        try {
            reader = helper.newBufferedReader(new File(filename));
            String textLine;
            while ((textLine = helper.readLine(reader)) != null) {
                ContentValues contentValues = parseLine(textLine);
                if (contentValues.size() > 0) {
                    contentValuesList.add(contentValues);
                }
            }
        } catch (UnsupportedEncodingException e) {
            Logger2.info("readFromFile 1 -> " + e);
        } catch (FileNotFoundException e) {
            Logger2.info("readFromFile 1 -> " + e);
        } catch (IOException e) {
            Logger2.info("readFromFile 2 -> " + e);
        } finally {
            helper.closeQuietly(reader);
        }

        return contentValuesList;
    }

    public final ContentValues parseLine(String textLine) {
        // String.split drops the empty piece after the final terminator, so only key-value pairs
        // remain.
        String[] line = textLine.split("mzbaam><!");

        ContentValues cv = new ContentValues();
        if ((line != null) && (line.length > 0)) {
            int size = line.length;
            for (int i = 0; i < size; i += 1) {
                String text = line[i];
                if (null != text) {
                    String[] keyValue = text.split("!mzbam><");
                    // A pair needs exactly one separator and a non-empty key and value. A value
                    // that itself contains the separator, or that was empty, is dropped.
                    if ((keyValue != null) && (keyValue.length == 2)
                            && (!TextUtils.isEmpty(keyValue[0]))
                            && (!TextUtils.isEmpty(keyValue[1]))) {
                        String key = keyValue[0];
                        String value = keyValue[1];
                        // Blob references hold absolute paths, so they start with "[/". The "[" is
                        // stripped, and the path is re-rooted before it is read.
                        if (value.startsWith("[/")) {
                            String dataFilename = resolveDestPath(value.substring(1));
                            byte[] bData = readBlob(dataFilename);
                            Logger2.info("---blob data = " + bData);
                            // An empty or unreadable blob leaves the key out of the record.
                            if (null != bData && bData.length > 0) {
                                cv.put(key, readBlob(dataFilename));
                            }
                        } else {
                            // Every non-blob value comes back as a String. ContentValues converts
                            // it when getAsInteger is used, as isValidBookmark does with "folder".
                            cv.put(key, value);
                        }
                    }
                }
            }
        }
        return cv;
    }

    /**
     * A plain bookmark (folder 0) needs both a title and a url, and a folder (folder 1) needs a
     * title. For example, folder 0 with a title but no url is rejected, while folder 1 with no url
     * is accepted. Any other folder value passes.
     */
    public final boolean isValidBookmark(ContentValues values) {
        if ((values == null) || (values.size() <= 0)) {
            return false;
        }
        String title = values.getAsString("title");
        String url = values.getAsString("url");
        int folder = values.getAsInteger("folder").intValue();
        if ((TextUtils.isEmpty(title) || TextUtils.isEmpty(url)) && (folder == 0)) {
            return false;
        }
        if (TextUtils.isEmpty(title) && (folder == 1)) {
            return false;
        }

        return true;
    }

    /**
     * Renames every bookmark row whose sourceid equals sourceId.
     */
    public final void updateTitle(String newTitle, String sourceId) {
        ContentValues values = new ContentValues();
        values.put("title", newTitle);
        context.getContentResolver().update(
                BookmarkUris.BOOKMARKS_URI, values, "sourceid=?",
                new String[] { sourceId });
    }

    /**
     * Despite its name, it returns the title of the first row that matches the selection, or ""
     * when no row matches. The sourceid is bound to the "sourceid=?" placeholder that
     * buildSelection puts in the selection.
     */
    public final String getNewTitle(String selection, String sourceid) throws BackupException {
        String title = "";
        Cursor c = null;
        try {
            // A local bookmark has no sourceid, which cannot be bound, so it is matched by IS NULL.
            String sel = sourceid == null
                    ? selection.replace("sourceid=?", buildEqualsClause("sourceid", null)) : selection;
            c = this.context.getContentResolver().query(
                    BookmarkUris.BOOKMARKS_URI, new String[] { "_id",
                            "title" }, sel, sourceid == null ? null : new String[]{sourceid}, null);

            if ((c != null) && (c.getCount() > 0) && c.moveToFirst()) {
                title = c.getString(1);
            }
        } catch (Exception ex) {
            Logger2.info(" e = " + ex);
            throw new BackupException(this);
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return title;
    }

    /**
     * Restores folders first, in file order, and then the plain bookmarks in file order. Invalid
     * records are only logged.
     */
    public final void restoreBookmarks(List<ContentValues> contentValueList) {
        Logger2.info("---begin restore book marks");
        int size = contentValueList.size();
        List<ContentValues> bookmarkList = new ArrayList<ContentValues>();
        for (int i = 0; i < size; i += 1) {
            ContentValues values = contentValueList.get(i);
            if (!isValidBookmark(values)) {
                Logger2.info(" it a invalid marks");
            } else if (values.getAsInteger("folder").intValue() == 1) {
                restoreBookmark(values);
            } else {
                bookmarkList.add(values);
            }
        }

        for (int i = 0; i < bookmarkList.size(); i += 1) {
            restoreBookmark(bookmarkList.get(i));
        }
    }

    /**
     * Builds a parenthesised equality test for SQL. For example, ("url", "a'b") gives "(url =
     * 'a''b')", and ("parent", null) gives "(parent IS NULL )". A null column name gives "".
     */
    public static String buildEqualsClause(String columnName, String compareTo) {
        if (columnName == null) {
            return "";
        }
        StringBuilder sBuilder = new StringBuilder();
        if (compareTo == null) {
            sBuilder.append("(").append(columnName).append(" IS NULL ");
        } else {
            // Quotes inside the value are doubled to keep the SQL literal intact
            sBuilder.append("(").append(columnName).append(" = '")
                    .append(compareTo.replace("'", "''")).append("'");
        }
        sBuilder.append(")");
        return sBuilder.toString();
    }

    /**
     * Matches non-deleted rows with the same url, parent and account. It leaves a "sourceid=?"
     * placeholder that getNewTitle either binds or rewrites to IS NULL.
     */
    public final String buildSelection(String url, String parentId,
            String accountName, String accountType) {
        return "( sourceid=? AND " + buildEqualsClause("url", url)
                + " AND " + buildEqualsClause("parent", parentId)
                + " AND deleted = 0 AND "
                + buildEqualsClause("account_name", accountName) + " AND "
                + buildEqualsClause("account_type", accountType)
                + " )";
    }

    /**
     * Looks for an existing row that matches the record. If that row has the same title, nothing
     * is done; if its title differs, the row is renamed; if there is no match, the record is
     * inserted as a new row.
     */
    public final void restoreBookmark(ContentValues values) {
        String title = values.getAsString("title");
        String url = values.getAsString("url");
        String sourceId = values.getAsString("sourceid");
        String parentId = values.getAsString("parent");
        String accountName = values.getAsString("account_name");
        String accountType = values.getAsString("account_type");

        String clause = buildSelection(url, parentId, accountName, accountType);

        String oldTitle = null;
        try {
            // If the lookup fails, oldTitle stays null, so the record is inserted rather than
            // matched.
            oldTitle = getNewTitle(clause, sourceId);
        } catch (BackupException e) {
            Logger2.info("getNewTitle Exception" + e);
        }

        if (stopped)
            return;

        if (!TextUtils.isEmpty(oldTitle)) {
            if (title.equals(oldTitle)) {
                Logger2.info("already exits. title = " + title + ", url = "
                        + url);
            } else {
                Logger2.info("update the title = " + title + ",   url = " + url);

                if (sourceId != null) {
                    updateTitle(title, sourceId);
                } else {
                    // Without a sourceid only the rows the lookup matched are renamed.
                    ContentValues newTitle = new ContentValues();
                    newTitle.put("title", title);
                    context.getContentResolver().update(BookmarkUris.BOOKMARKS_URI, newTitle,
                            clause.replace("sourceid=?", buildEqualsClause("sourceid", null)), null);
                }
            }
        } else {
            Uri uri = insertBookmark(values);
            if (uri != null) {
                Logger2.info("insert bookmark success. title = " + title
                        + ", url = " + url);
            } else {
                Logger2.warn("insert bookmark failed. title = " + title
                        + ", url = " + url);
            }
        }
    }

    /**
     * Drops the backed-up _id so that the provider assigns a new one. This changes the caller's
     * ContentValues.
     */
    public final Uri insertBookmark(ContentValues values) {
        values.remove("_id");
        return this.context.getContentResolver().insert(
                BookmarkUris.BOOKMARKS_URI, values);
    }

    /**
     * Returns the file's bytes, or an empty array on an IOException, which parseLine treats as no
     * value.
     */
    public final byte[] readBlob(String blobPath) {
        Logger2.info("---begin restore blob");

        FileInputStream in = null;

        try {
            in = helper.newFileInputStream(new File(blobPath));
            return helper.readBytes(in);
        } catch (IOException ioe) {
            Logger2.info("getBlob -> " + ioe);
        } finally {
            helper.closeQuietly(in);
        }

        return new byte[0];
    }

    /**
     * Inserts only the first record from the settings file, and only if there is one.
     */
    public final void restoreSettings() {
        Logger2.info("----begin restore browser setting");
        List<ContentValues> values = readFromFile(recordItem.getRecordDir()
                + File.separator + "BookMarks/settings");
        ContentValues newValues = null;
        if ((values != null) && (values.size() > 0)) {
            newValues = values.get(0);
        }
        if (newValues != null) {
            ContentResolver cr = context.getContentResolver();
            cr.insert(BookmarkUris.SETTINGS_URI, newValues);
        }
    }

    /**
     * Keeps the part of the stored path from its first "backup" on, removes the working-name
     * marker and appends it to rootDir. It returns "" for an empty input or a result outside
     * rootDir.
     */
    public final String resolveDestPath(String relativePath) {
        if (TextUtils.isEmpty(relativePath))
            return "";
        int backupIndex = relativePath.indexOf("backup");
        // The blob was written while the record had its ".tmp_back_" working name (see
        // BaseBackupAndRecoverAct.startAction); it is read back under the record's own name.
        String subPath = relativePath.substring(backupIndex).replace(".tmp_back_", "");
        // For example, rootDir "/sdcard/x/" and "/old/backup/.tmp_back_rec/BookMarks/blob/1" give
        // "/sdcard/x/backup/rec/BookMarks/blob/1".
        String destPath = this.rootDir + subPath;
        Logger2.info("destPath = " + destPath);
        if (!isInsideRootDir(destPath)) {
            Logger2.warn("blob path outside root dir: " + destPath);
            return "";
        }
        return destPath;
    }

    /**
     * Canonical paths resolve ".." and symbolic links before the prefix test, so
     * "/sdcard/x/backup/../../etc" is rejected.
     */
    private boolean isInsideRootDir(String path) {
        try {
            String base = new File(this.rootDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // The trailing separator stops a sibling such as "/sdcard/xy" from passing as inside
            // "/sdcard/x".
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            Logger2.info("isInsideRootDir -> " + e);
            return false;
        }
    }

    /**
     * Copies every named column of the current row, keeping its storage type.
     */
    public static ContentValues cursorToValues(Cursor cursor) {
        ContentValues values = new ContentValues();

        int size = cursor.getColumnCount();
        for (int i = 0; i < size; i += 1) {
            String columnName = cursor.getColumnName(i);
            if (columnName != null && columnName.length() > 0) {
                // Type codes follow Cursor.FIELD_TYPE_*: 1 is integer, 2 float, 3 string and 4
                // blob. Null columns (0) fall through the switch and are left out.
                int type = cursor.getType(i);
                switch (type) {
                case 1:
                    values.put(columnName, Long.valueOf(cursor.getLong(i)));
                    break;
                case 2:
                    values.put(columnName, Float.valueOf(cursor.getFloat(i)));
                    break;
                case 3:
                    String text = cursor.getString(i);
                    if (text != null) {
                        values.put(columnName, text);
                    }
                    break;
                case 4:
                    byte[] data = cursor.getBlob(i);
                    values.put(columnName, data);
                    break;
                }
            }
        }

        return values;
    }
}
