/*
 * Exposes one SQLite table, upload, through a content provider. The static URI matcher gives code
 * 1 for the upload path and code 2 for clear_events, and query, insert, update and delete act on
 * the table only for code 1. onCreate builds the DatabaseHelper that every other method reads
 * through dbHelper, so it has to run before any of them. Writes that change at least one row
 * notify observers of the request URI. applyBatch runs a list of operations against this same
 * provider inside one database transaction.
 */
package com.meizu.datamigration.upload;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.meizu.datamigration.util.MigrationConstants;

import java.util.ArrayList;

public class MigrationProvider extends ContentProvider {
    public static final String AUTHORITY = "com.meizu.datamigration";
    public static final Uri CONTENT_URI;
    public static final UriMatcher URI_MATCHER;
    public int timeout = MigrationConstants.defaultTimeout;
    /**
     * When true, onCreate keeps the context already stored in the context field instead of taking
     * getContext(), so a context can be set before the provider is created.
     */
    public boolean contextSet;
    public Context context;
    /**
     * Set only in onCreate, and every CRUD method dereferences it, so any call made before
     * onCreate throws a NullPointerException.
     */
    public DatabaseHelper dbHelper;

    /**
     * Each operation's apply routes back into this provider's insert, update, delete or query. It
     * receives the results array filled so far and its index j, so later operations can refer back
     * to the results of earlier ones.
     */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        int count = operations.size();
        ContentProviderResult[] result = new ContentProviderResult[count];
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        if (database == null) {
            return null;
        }
        try {
            // The nested calls ask dbHelper for the same cached database, so their writes join
            // this transaction. An exception leaves the loop before setTransactionSuccessful, and
            // endTransaction in finally then rolls back every operation in the batch.
            database.beginTransaction();
            for (int j = 0; j < count; j++) {
                result[j] = operations.get(j).apply(this, result, j);

            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            // Wrapping the exception reports any failure, including runtime ones, as the checked
            // exception that applyBatch declares.
            throw new OperationApplicationException(e);
        } finally {
            database.endTransaction();
        }
        return result;
    }

    /**
     * Returns the number of rows deleted, with no selection deleting every row. Unknown URIs and a
     * missing database give 0.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = URI_MATCHER.match(uri);
        int count = 0;
        // The matcher was built with -1 as its no-match code, so any match below 1 means the URI
        // is unknown.
        if (match < 1) {
            count = 0;
            return count;
        }
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        if (database == null) {
            count = 0;
            return count;
        }
        // Code 2 (clear_events) gets past the checks but deletes nothing, so count stays 0 and no
        // change is notified.
        if (match == 1) {
            count = database.delete("upload", selection, selectionArgs);
        }
        if (count > 0) {
            this.context.getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    /**
     * Unknown URIs give null, code 1 gives a directory MIME type, and code 2 throws
     * IllegalStateException.
     */
    @Override
    public String getType(Uri uri) {
        int match = URI_MATCHER.match(uri);
        if (match < 1) {
            return null;
        }
        if (match != 1) {
            throw new IllegalStateException("Unknown URL : " + uri);
        }
        return "vnd.android.cursor.dir/event";
    }

    /**
     * Returns the URI of the new row, or null when the URI is unknown, the database is missing or
     * the insert fails.
     */
    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        Uri premUri = null;
        int match = URI_MATCHER.match(uri);
        if (match < 1) {
            premUri = null;
            return premUri;
        }
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        if (database == null) {
            premUri = null;
            return premUri;
        }
        if (match == 1) {
            long rowId = database.insert("upload", null, contentValues);
            // SQLiteDatabase.insert returns -1 on failure, for example when a NOT NULL column such
            // as imei is absent, so premUri stays null. A successful row 7 gives CONTENT_URI +
            // "/7".
            if (rowId > 0L) {
                premUri = Uri.parse(CONTENT_URI + "/" + rowId);
            }
        }
        if (premUri != null) {
            // The notification goes to the request URI, not to the new row's URI.
            this.context.getContentResolver().notifyChange(uri, null);
        }
        return premUri;
    }

    /**
     * Always reports success. The database itself is opened lazily, on the first
     * getReadableDatabase or getWritableDatabase call.
     */
    @Override
    public boolean onCreate() {
        boolean result = true;
        if (!this.contextSet) {
            this.context = getContext();
        }
        this.dbHelper = new DatabaseHelper(this.context);
        return result;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int match = URI_MATCHER.match(uri);
        if (match < 1) {
            return null;
        }
        SQLiteDatabase database = this.dbHelper.getReadableDatabase();
        if (database == null) {
            return null;
        }
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        // The limit query parameter is passed unchanged to the builder, so "?limit=10" caps the
        // result at ten rows, and an absent parameter gives null and no cap. For distinct, only
        // the parameter's presence counts, not its value.
        String limit = uri.getQueryParameter("limit");
        if (uri.getQueryParameter("distinct") != null) {
            queryBuilder.setDistinct(true);
        }
        if (match == 1) {
            queryBuilder.setTables("upload");
            return queryBuilder.query(database, projection, selection, selectionArgs, null, null, sortOrder, limit);
        }
        // Code 2 reaches this line and throws, unlike delete, insert and update, which just return
        // 0 or null for it.
        throw new UnsupportedOperationException("Invalid URI " + uri);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int match = URI_MATCHER.match(uri);
        if (match < 1) {
            return 0;
        }
        SQLiteDatabase database = this.dbHelper.getWritableDatabase();
        if (database == null) {
            return 0;
        }
        int count = 0;
        if (match == 1) {
            // The count is the number of rows that the selection matched and changed. Only a
            // positive count triggers the change notification below.
            count = database.update("upload", values, selection, selectionArgs);
        }
        if (count > 0) {
            this.context.getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    static {
        CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/upload");
        // -1 is the code returned for URIs that match no pattern, and every method tests for it
        // with match < 1.
        URI_MATCHER = new UriMatcher(-1);
        URI_MATCHER.addURI(AUTHORITY, "upload", 1);
        URI_MATCHER.addURI(AUTHORITY, "clear_events", 2);
    }

    /**
     * Opens DataMigration.db at schema version 1, which holds the single upload table.
     */
    public static class DatabaseHelper extends SQLiteOpenHelper {
        public DatabaseHelper(Context context) {
            //noinspection ConstantConditions
            super(context, "DataMigration.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            //noinspection StringBufferReplaceableByString
            StringBuilder builder = new StringBuilder();
            builder.append("CREATE TABLE IF NOT EXISTS ");
            builder.append("upload");
            builder.append(" (");
            builder.append("_id INTEGER DEFAULT '1' NOT NULL PRIMARY KEY AUTOINCREMENT,");
            // name, imei and session_id are the only NOT NULL columns apart from _id, so a row
            // lacking any of them is rejected.
            builder.append("name TEXT NOT NULL,");
            builder.append("imei TEXT NOT NULL,");
            builder.append("session_id TEXT NOT NULL,");
            // LONG is not one of SQLite's type keywords, so under its affinity rules this column
            // gets NUMERIC affinity.
            builder.append("time LONG,");
            builder.append("channel TEXT,");
            builder.append("manufacturer TEXT,");
            builder.append("product_model TEXT,");
            builder.append("system_version TEXT,");
            builder.append("package_version TEXT,");
            builder.append("properties TEXT");
            builder.append(");");
            db.execSQL(builder.toString());
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Dropping the table discards every stored row before onCreate rebuilds an empty
            // table.
            db.execSQL("DROP TABLE IF EXISTS upload");
            onCreate(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // The table is created with IF NOT EXISTS, so an upgrade from version 1 or lower
            // leaves an existing table and its rows unchanged.
            if (oldVersion <= 1) {
                db.beginTransaction();
                StringBuilder builder = new StringBuilder();
                builder.append("CREATE TABLE IF NOT EXISTS ");
                builder.append("upload");
                builder.append(" (");
                builder.append("_id INTEGER DEFAULT '1' NOT NULL PRIMARY KEY AUTOINCREMENT,");
                builder.append("name TEXT NOT NULL,");
                builder.append("imei TEXT NOT NULL,");
                builder.append("session_id TEXT NOT NULL,");
                builder.append("time LONG,");
                builder.append("channel TEXT,");
                builder.append("manufacturer TEXT,");
                builder.append("product_model TEXT,");
                builder.append("system_version TEXT,");
                builder.append("package_version TEXT,");
                builder.append("properties TEXT");
                builder.append(");");
                db.execSQL(builder.toString());
                db.setTransactionSuccessful();
                db.endTransaction();
            }
        }
    }
}
