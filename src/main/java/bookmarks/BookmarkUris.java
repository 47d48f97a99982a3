/*
 * Holds the browser provider's bookmarks and settings-file URIs, and the bookmark columns that
 * backupBookmarks reads and that restore later passes back through buildSelection and insert.
 */
package bookmarks;

import android.net.Uri;

/**
 * 浏览器备份恢复
 */
public class BookmarkUris {
    public static final Uri BOOKMARKS_URI = Uri.withAppendedPath(
            Uri.parse("content://com.android.browser"), "bookmarks");
    public static final Uri SETTINGS_URI = Uri
            .parse("content://com.android.browser/settingfiles");

    public static final String[] PROJECTION = new String[] { "_id", "title",
            "url", "folder", "parent", "position", "insert_after", "deleted",
            "account_name", "account_type", "sourceid", "version", "created",
            "modified", "dirty", "sync1", "sync2", "sync3", "sync4", "sync5",
            "mapping" };
}
