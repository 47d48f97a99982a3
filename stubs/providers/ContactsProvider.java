// Stand-in for the system contacts provider (authority com.android.contacts), which Robolectric lacks:
// raw_contacts, data and groups tables in SQLite with the ContactsContract columns the importers and exporters use,
// and the user's own profile contact (empty, as on a phone whose owner has not filled one in).
package providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

public class ContactsProvider extends ContentProvider {
    private static final int RAW_CONTACTS = 1;
    private static final int RAW_CONTACT_ID = 2;
    private static final int DATA = 3;
    private static final int DATA_ID = 4;
    private static final int CONTACTS = 5;
    private static final int CONTACT_DATA = 6;
    private static final int GROUPS = 7;
    private static final int GROUP_ID = 8;
    private static final int PROFILE = 9;
    private final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        matcher.addURI(ContactsContract.AUTHORITY, "raw_contacts", RAW_CONTACTS);
        matcher.addURI(ContactsContract.AUTHORITY, "raw_contacts/#", RAW_CONTACT_ID);
        matcher.addURI(ContactsContract.AUTHORITY, "data", DATA);
        matcher.addURI(ContactsContract.AUTHORITY, "data/#", DATA_ID);
        matcher.addURI(ContactsContract.AUTHORITY, "contacts", CONTACTS);
        matcher.addURI(ContactsContract.AUTHORITY, "contacts/#/data", CONTACT_DATA);
        matcher.addURI(ContactsContract.AUTHORITY, "groups", GROUPS);
        matcher.addURI(ContactsContract.AUTHORITY, "groups/#", GROUP_ID);
        matcher.addURI(ContactsContract.AUTHORITY, "profile", PROFILE);
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT,"
                + " account_type TEXT, deleted INTEGER DEFAULT 0, starred INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER,"
                + " mimetype TEXT, data1 TEXT, data2 TEXT, data3 TEXT, data4 TEXT, data5 TEXT, data6 TEXT,"
                + " data7 TEXT, data8 TEXT, data9 TEXT, data10 TEXT, data11 TEXT, data12 TEXT, data13 TEXT,"
                + " data14 TEXT, data15 BLOB, is_primary INTEGER DEFAULT 0, hash_id TEXT)");
        db.execSQL("CREATE TABLE groups (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, account_name TEXT,"
                + " account_type TEXT, deleted INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE profile (_id INTEGER PRIMARY KEY AUTOINCREMENT, starred INTEGER DEFAULT 0)");
        // one contact per raw contact; a contact's data rows carry its starred flag
        db.execSQL("CREATE VIEW contacts AS SELECT _id, starred FROM raw_contacts WHERE deleted = 0");
        db.execSQL("CREATE VIEW contact_data AS SELECT data.*, raw_contacts.starred AS starred,"
                + " data.raw_contact_id AS contact_id FROM data JOIN raw_contacts ON raw_contacts._id = data.raw_contact_id"
                + " WHERE raw_contacts.deleted = 0");
        return true;
    }

    private String table(Uri uri) {
        switch (matcher.match(uri)) {
            case RAW_CONTACTS:
            case RAW_CONTACT_ID:
                return "raw_contacts";
            case DATA:
            case DATA_ID:
                return "data";
            case CONTACTS:
                return "contacts";
            case GROUPS:
            case GROUP_ID:
                return "groups";
            case PROFILE:
                return "profile";
            default:
                throw new IllegalArgumentException("Unknown uri " + uri);
        }
    }

    private static String where(Uri uri, String selection) {
        String last = uri.getLastPathSegment();
        if (last != null && last.matches("\\d+")) {
            String byId = "_id=" + last;
            return selection == null ? byId : "(" + selection + ") AND " + byId;
        }
        return selection;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (matcher.match(uri) == CONTACT_DATA) {
            String byContact = "contact_id=" + Long.parseLong(uri.getPathSegments().get(1));
            return db.query("contact_data", projection,
                    selection == null ? byContact : "(" + selection + ") AND " + byContact, selectionArgs, null, null, sortOrder);
        }
        return db.query(table(uri), projection, where(uri, selection), selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = db.insert(table(uri), null, values);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(table(uri), values, where(uri, selection), selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(table(uri), where(uri, selection), selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
