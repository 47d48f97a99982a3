/*
 * Implements ReceiverActionDao over the receiverAction table with Room's adapters and pooled
 * queries. Inserts replace conflicting rows inside a transaction. The lookups map the senderImei,
 * actionType and status columns back into new ReceiverAction objects, one by action type alone and
 * one by sender imei restricted to status 5. Each query closes its cursor and releases its
 * statement in finally.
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

public final class ReceiverActionDaoImpl implements ReceiverActionDao {
  public final RoomDatabase database;

  public final EntityInsertionAdapter<ReceiverAction> insertionAdapter;

  public final EntityDeletionOrUpdateAdapter<ReceiverAction> deletionAdapter;

  public ReceiverActionDaoImpl(RoomDatabase database) {
    this.database = database;
    // A null senderImei is bound as NULL; actionType and status are widened and bound as longs.
    this.insertionAdapter = new EntityInsertionAdapter<ReceiverAction>(database) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `receiverAction` (`senderImei`,`actionType`,`status`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ReceiverAction value) {
        if (value.senderImei == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.senderImei);
        }
        stmt.bindLong(2, value.actionType);
        stmt.bindLong(3, value.status);
      }
    };
    this.deletionAdapter = new EntityDeletionOrUpdateAdapter<ReceiverAction>(database) {
      @Override
      public String createQuery() {
        return "DELETE FROM `receiverAction` WHERE `senderImei` = ? AND `actionType` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ReceiverAction value) {
        if (value.senderImei == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.senderImei);
        }
        stmt.bindLong(2, value.actionType);
      }
    };
  }

  public static List<Class<?>> getRequiredClasses() {
    return Collections.emptyList();
  }

  /**
   * All actions go in one transaction, so a throw partway leaves none of them stored.
   */
  @Override
  public void insert(ReceiverAction... actions) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      insertionAdapter.insert(actions);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  /**
   * Matches on action type alone, across every sender. With no ORDER BY, when several rows share
   * the type, the row moveToFirst reaches is up to SQLite; no match gives null.
   */
  @Override
  public ReceiverAction getByActionType(int actionType) {
    final String _sql = "SELECT * FROM receiverAction where ? == actionType";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, actionType);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfSenderImei = CursorUtil.getColumnIndexOrThrow(_cursor, "senderImei");
      final int _cursorIndexOfActionType = CursorUtil.getColumnIndexOrThrow(_cursor, "actionType");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final ReceiverAction _result;
      if(_cursor.moveToFirst()) {
        _result = new ReceiverAction();
        if (_cursor.isNull(_cursorIndexOfSenderImei)) {
          _result.senderImei = null;
        } else {
          _result.senderImei = _cursor.getString(_cursorIndexOfSenderImei);
        }
        _result.actionType = _cursor.getInt(_cursorIndexOfActionType);
        _result.status = _cursor.getInt(_cursorIndexOfStatus);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<ReceiverAction> getBySenderImei(String imei) {
    // Only rows with status 5 are returned: rows (A, 1, 5) and (A, 2, 3) for imei A give a list
    // holding just the action of type 1. The imei goes through LIKE, so % and _ act as wildcards,
    // and a null imei matches nothing.
    final String _sql = "SELECT * FROM receiverAction where senderImei LIKE ? AND status = 5";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (imei == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, imei);
    }
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfSenderImei = CursorUtil.getColumnIndexOrThrow(_cursor, "senderImei");
      final int _cursorIndexOfActionType = CursorUtil.getColumnIndexOrThrow(_cursor, "actionType");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      // No match gives an empty list, not null.
      final List<ReceiverAction> _result = new ArrayList<ReceiverAction>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ReceiverAction _item;
        _item = new ReceiverAction();
        if (_cursor.isNull(_cursorIndexOfSenderImei)) {
          _item.senderImei = null;
        } else {
          _item.senderImei = _cursor.getString(_cursorIndexOfSenderImei);
        }
        _item.actionType = _cursor.getInt(_cursorIndexOfActionType);
        _item.status = _cursor.getInt(_cursorIndexOfStatus);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
