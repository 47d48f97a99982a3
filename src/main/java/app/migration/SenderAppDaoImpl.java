/*
 * Runs SenderAppDao against senderApp. insert upserts one row in a transaction. The three count
 * methods each acquire a pooled query, bind their LIKE patterns in placeholder order, read the
 * single COUNT(*) value and release cursor and query in finally. All methods assert they run off
 * the main thread.
 */
package app.migration;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class SenderAppDaoImpl implements SenderAppDao {

    public final RoomDatabase __db;

    public final EntityInsertionAdapter<SenderApp> __insertionAdapterOfSenderApp;

    public SenderAppDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfSenderApp = new EntityInsertionAdapter<SenderApp>(__db) {
            @Override
            public String createQuery() {
                // REPLACE on the (packageName, receiverImei) key overwrites senderData, so
                // inserting with the default 0 clears an earlier 1.
                return "INSERT OR REPLACE INTO `senderApp` (`packageName`,`receiverImei`,`senderData`)" +
                        " VALUES (?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, SenderApp value) {
                if (value.packageName == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.packageName);
                }
                if (value.receiverImei == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.receiverImei);
                }
                // senderData is an int widened to long for binding.
                stmt.bindLong(3, value.senderData);
            }
        };
    }

    @Override
    public void insert(SenderApp app) {
        __db.assertNotMainThread();
        __db.beginTransaction();
        try {
            // A failure before setTransactionSuccessful rolls back the insert when endTransaction
            // runs.
            __insertionAdapterOfSenderApp.insert(app);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public int countByReceiverAndPackage(String imei, String packageName) {
        // Example: rows (pkgA, r1, 1) and (pkgB, r1, 0) give 1 here for (r1, pkgB), while
        // countSenderDataByReceiverAndPackage gives 0 for the same pair.
        final String _sql = "SELECT COUNT(*) FROM senderApp where receiverImei LIKE ? and packageName LIKE ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        if (imei == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, imei);
        }
        _argIndex = 2;
        // A null packageName binds NULL, which LIKE never matches, so the count is 0.
        if (packageName == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, packageName);
        }
        __db.assertNotMainThread();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _result;
            // COUNT(*) always yields one row; the 0 fallback only covers an empty cursor.
            if (_cursor.moveToFirst()) {
                _result = _cursor.getInt(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public int countSenderDataByReceiver(String imei) {
        // With the same two example rows, r1 counts 1, since only pkgA has senderData 1.
        final String _sql = "SELECT COUNT(*) FROM senderApp where receiverImei LIKE ? and senderData == 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (imei == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, imei);
        }
        __db.assertNotMainThread();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _result;
            if (_cursor.moveToFirst()) {
                _result = _cursor.getInt(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public int countSenderDataByReceiverAndPackage(String imei, String packageName) {
        // Adds the senderData == 1 filter to the countByReceiverAndPackage query; an underscore in
        // a package name matches any single character, so a name can also count rows of similarly
        // named packages.
        final String _sql = "SELECT COUNT(*) FROM senderApp where receiverImei LIKE ? and packageName LIKE ? and senderData == 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        if (imei == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, imei);
        }
        // Placeholder 2 is packageName, after the receiver pattern in placeholder 1.
        _argIndex = 2;
        if (packageName == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, packageName);
        }
        __db.assertNotMainThread();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _result;
            if (_cursor.moveToFirst()) {
                _result = _cursor.getInt(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    // Empty because the columns are String and int.
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }


}
