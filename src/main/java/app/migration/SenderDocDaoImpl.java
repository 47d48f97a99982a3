/*
 * Runs SenderDocDao against senderDoc. insert upserts one row in a transaction, and
 * countByReceiverAndPath binds a LIKE pattern for the receiver and an exact path, reads the
 * COUNT(*) value and releases cursor and query in finally. Both methods assert they are off the
 * main thread.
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
public final class SenderDocDaoImpl implements SenderDocDao {
    public final RoomDatabase __db;

    public final EntityInsertionAdapter<SenderDoc> __insertionAdapterOfSenderDoc;


    public SenderDocDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfSenderDoc = new EntityInsertionAdapter<SenderDoc>(__db) {
            @Override
            public String createQuery() {
                // REPLACE on the (receiverImei, fullPath) key makes inserting the same document
                // twice leave one row.
                return "INSERT OR REPLACE INTO `senderDoc` (`receiverImei`,`fullPath`) VALUES (?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, SenderDoc value) {
                if (value.receiverImei == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.receiverImei);
                }
                if (value.fullPath == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.fullPath);
                }
            }
        };
    }

    @Override
    public void insert(SenderDoc senderDoc) {
        __db.assertNotMainThread();
        __db.beginTransaction();
        try {
            // If the insert throws, setTransactionSuccessful is skipped and endTransaction rolls
            // back.
            __insertionAdapterOfSenderDoc.insert(senderDoc);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public int countByReceiverAndPath(String imei, String path) {
        // Since the pair is the key, each receiver matched by the pattern adds at most one to the
        // count; an imei matching a single receiver gives 0 or 1.
        final String _sql = "SELECT COUNT(*) FROM senderDoc where receiverImei LIKE ? and fullPath = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        // A null imei binds NULL and LIKE never matches it, giving 0.
        if (imei == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, imei);
        }
        _argIndex = 2;
        // A null path binds NULL, and = NULL matches nothing, so the count is 0.
        if (path == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, path);
        }
        __db.assertNotMainThread();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _result;
            // COUNT(*) returns one row even on no match, so the else branch only covers an empty
            // cursor.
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

    // Empty because both columns are String.
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
