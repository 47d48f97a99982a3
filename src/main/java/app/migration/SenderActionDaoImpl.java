/*
 * Runs SenderActionDao against senderAction. insert upserts rows inside one transaction.
 * countByReceiverAndSubType and getByReceiver build pooled queries, bind the receiver pattern and,
 * for the count, the sub-type, then read the cursor and close it and release the query in finally.
 * Each method asserts it is off the main thread before touching the database.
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class SenderActionDaoImpl implements SenderActionDao {
    public final RoomDatabase __db;

    public final EntityInsertionAdapter<SenderAction> __insertionAdapterOfSenderAction;

    public final EntityDeletionOrUpdateAdapter<SenderAction> __deletionAdapterOfSenderAction;

    public SenderActionDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfSenderAction = new EntityInsertionAdapter<SenderAction>(__db) {
            @Override
            public String createQuery() {
                // Column order in the statement differs from the key order; bind follows the
                // statement: receiverImei, actionName, actionType, actionSubType.
                return "INSERT OR REPLACE INTO `senderAction` "
                        + "(`receiverImei`,`actionName`,`actionType`,`actionSubType`) VALUES (?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, SenderAction value) {
                if (value.receiverImei == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.receiverImei);
                }
                if (value.actionName == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.actionName);
                }
                // The int fields widen to long for binding.
                stmt.bindLong(3, value.actionType);
                stmt.bindLong(4, value.actionSubType);
            }
        };
        // Deletes by the three key columns; actionName plays no part in matching.
        this.__deletionAdapterOfSenderAction = new EntityDeletionOrUpdateAdapter<SenderAction>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `senderAction` WHERE `receiverImei` = ? AND `actionType` = ? AND `actionSubType` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, SenderAction value) {
                if (value.receiverImei == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.receiverImei);
                }
                stmt.bindLong(2, value.actionType);
                stmt.bindLong(3, value.actionSubType);
            }
        };
    }

    @Override
    public void insert(SenderAction... action) {
        __db.assertNotMainThread();
        __db.beginTransaction();
        try {
            // insert takes the whole varargs array, so an empty call runs an empty transaction and
            // writes nothing.
            __insertionAdapterOfSenderAction.insert(action);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public int countByReceiverAndSubType(String imei, int subType) {
        // The parameter sits on the left of ==, but it still means actionSubType equals the bound
        // int.
        final String _sql = "SELECT COUNT(*) FROM senderAction where receiverImei LIKE ? AND ? == actionSubType";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        // A null imei binds NULL, and NULL LIKE anything is never true, so the count is 0.
        if (imei == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, imei);
        }
        _argIndex = 2;
        _statement.bindLong(_argIndex, subType);
        __db.assertNotMainThread();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _result;
            // COUNT(*) yields one row even when nothing matches, so the result is that row's value
            // and the 0 branch only covers an empty cursor. Example: rows (r1, type 1, sub 2),
            // (r1, type 3, sub 2) and (r2, type 1, sub 2) with imei r1 and subType 2 count 2.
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
    public List<SenderAction> getByReceiver(String imei) {
        final String _sql = "SELECT * FROM senderAction where receiverImei LIKE ?";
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
            // Column indices are looked up by name once, before the loop, and throw if a column is
            // missing.
            final int _cursorIndexOfReceiverImei = CursorUtil.getColumnIndexOrThrow(_cursor, "receiverImei");
            final int _cursorIndexOfActionName = CursorUtil.getColumnIndexOrThrow(_cursor, "actionName");
            final int _cursorIndexOfActionType = CursorUtil.getColumnIndexOrThrow(_cursor, "actionType");
            final int _cursorIndexOfActionSubType = CursorUtil.getColumnIndexOrThrow(_cursor, "actionSubType");
            // Sized from the row count up front; with no matches the method returns an empty list,
            // not null.
            final List<SenderAction> _result = new ArrayList<SenderAction>(_cursor.getCount());
            // moveToNext starts before the first row, so each matching row is visited once in
            // cursor order.
            while (_cursor.moveToNext()) {
                final SenderAction _item;
                _item = new SenderAction();
                if (_cursor.isNull(_cursorIndexOfReceiverImei)) {
                    _item.receiverImei = null;
                } else {
                    _item.receiverImei = _cursor.getString(_cursorIndexOfReceiverImei);
                }
                if (_cursor.isNull(_cursorIndexOfActionName)) {
                    _item.actionName = null;
                } else {
                    _item.actionName = _cursor.getString(_cursorIndexOfActionName);
                }
                // Integer columns are read with getInt, so a stored NULL becomes 0.
                _item.actionType = _cursor.getInt(_cursorIndexOfActionType);
                _item.actionSubType = _cursor.getInt(_cursorIndexOfActionSubType);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    // Empty because the columns are only String and int.
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
