/*
 * Runs SenderConnectionDao against senderConnection. insert and delete bind each entity through
 * their adapters inside a transaction that commits only if every row succeeds. getByReceiver
 * acquires a pooled query, binds the receiver pattern and maps the first row. Each method asserts
 * it is off the main thread first, and the read closes its cursor and releases its query in
 * finally.
 */
package app.migration;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class SenderConnectionDaoImpl implements SenderConnectionDao {
    public final RoomDatabase __db;

    public final EntityInsertionAdapter<SenderConnection> __insertionAdapterOfSenderConnection;

    public final EntityDeletionOrUpdateAdapter<SenderConnection> __deletionAdapterOfSenderConnection;

    public SenderConnectionDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfSenderConnection = new EntityInsertionAdapter<SenderConnection>(__db) {
            @Override
            public String createQuery() {
                // REPLACE means a reconnect with the same receiverImei overwrites the old
                // connectTime instead of adding a row.
                return "INSERT OR REPLACE INTO `senderConnection` (`receiverImei`,`connectTime`) VALUES (?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, SenderConnection value) {
                if (value.receiverImei == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.receiverImei);
                }
                // connectTime is a long, so it is bound without a null check.
                stmt.bindLong(2, value.connectTime);
            }
        };
        this.__deletionAdapterOfSenderConnection = new EntityDeletionOrUpdateAdapter<SenderConnection>(__db) {
            @Override
            public String createQuery() {
                // Delete matches the key exactly, so % and _ in receiverImei are literal here,
                // unlike in getByReceiver.
                return "DELETE FROM `senderConnection` WHERE `receiverImei` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, SenderConnection value) {
                if (value.receiverImei == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.receiverImei);
                }
            }
        };
    }

    @Override
    public void insert(SenderConnection... senderConnection) {
        __db.assertNotMainThread();
        __db.beginTransaction();
        try {
            // All rows of the varargs call commit or roll back together.
            __insertionAdapterOfSenderConnection.insert(senderConnection);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void delete(SenderConnection... senderConnection) {
        __db.assertNotMainThread();
        __db.beginTransaction();
        try {
            // handleMultiple binds and runs the delete once per element.
            __deletionAdapterOfSenderConnection.handleMultiple(senderConnection);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public SenderConnection getByReceiver(String imei) {
        final String _sql = "SELECT * FROM senderConnection where receiverImei LIKE ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // A null imei binds NULL, so no row matches and the result is null.
        if (imei == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, imei);
        }
        __db.assertNotMainThread();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Indices are resolved by name and throw if the table lacks a column.
            final int _cursorIndexOfReceiverImei = CursorUtil.getColumnIndexOrThrow(_cursor, "receiverImei");
            final int _cursorIndexOfConnectTime = CursorUtil.getColumnIndexOrThrow(_cursor, "connectTime");
            final SenderConnection _result;
            // Only the first row is mapped; if a pattern matches several receivers one of them is
            // returned, and no match gives null.
            if (_cursor.moveToFirst()) {
                _result = new SenderConnection();
                if (_cursor.isNull(_cursorIndexOfReceiverImei)) {
                    _result.receiverImei = null;
                } else {
                    _result.receiverImei = _cursor.getString(_cursorIndexOfReceiverImei);
                }
                // A stored NULL connectTime reads as 0.
                _result.connectTime = _cursor.getLong(_cursorIndexOfConnectTime);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    // Empty because the columns are String and long.
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
