/*
 * Holds the fixed bookmark column list used as the backup query projection; extra columns found on
 * the provider at run time are appended after these.
 */
package app.bookmarks;

public class BookmarkColumns {
    public final static String[] BOOKMARK_COLUMNS = new String[]{
        "_id",
        "title",
        "url",
        "folder",
        "parent",
        "position",
        "insert_after",
        "deleted",
        "account_name",
        "account_type",
        "sourceid",
        "version",
        "created",
        "modified",
        "dirty",
        "sync1",
        "sync2",
        "sync3",
        "sync4",
        "sync5",
        "mapping",
    };
}
