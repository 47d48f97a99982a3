/*
 * Runs the ReceiverConnectionDao operations against receiverConnection through prepared adapters
 * and pooled queries. Every method asserts it is not on the main thread before touching the
 * database. Writes run inside a transaction that is marked successful only after the statement
 * completes, so an exception rolls it back in endTransaction. Reads acquire a RoomSQLiteQuery,
 * bind the argument, and close the cursor and release the query in finally.
 */
package app.migration;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ReceiverConnectionDaoImpl implements ReceiverConnectionDao {
  public final RoomDatabase __db;

  public final EntityInsertionAdapter<ReceiverConnection> __insertionAdapterOfReceiverConnection;

  public final EntityDeletionOrUpdateAdapter<ReceiverConnection> __deletionAdapterOfReceiverConnection;

  // Binds senderImei both as the new value and as the WHERE key, so an update can only change
  // connectTime; with no matching row nothing changes.
  public final EntityDeletionOrUpdateAdapter<ReceiverConnection> __updateAdapterOfReceiverConnection;

  // Reusable statement for deleteByImei, acquired and released on each call.
  public final SharedSQLiteStatement __preparedStmtOfDeleteByImei;

  public ReceiverConnectionDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfReceiverConnection = new EntityInsertionAdapter<ReceiverConnection>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR IGNORE INTO `receiverConnection` (`senderImei`,`connectTime`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ReceiverConnection value) {
        if (value.senderImei == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.senderImei);
        }
        stmt.bindLong(2, value.connectTime);
      }
    };
    this.__deletionAdapterOfReceiverConnection = new EntityDeletionOrUpdateAdapter<ReceiverConnection>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `receiverConnection` WHERE `senderImei` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ReceiverConnection value) {
        if (value.senderImei == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.senderImei);
        }
      }
    };
    this.__updateAdapterOfReceiverConnection = new EntityDeletionOrUpdateAdapter<ReceiverConnection>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `receiverConnection` SET `senderImei` = ?,`connectTime` = ? WHERE `senderImei` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ReceiverConnection value) {
        if (value.senderImei == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.senderImei);
        }
        stmt.bindLong(2, value.connectTime);
        if (value.senderImei == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.senderImei);
        }
      }
    };
    this.__preparedStmtOfDeleteByImei = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM receiverConnection where senderImei LIKE ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(ReceiverConnection... connection) {
    // The main-thread check comes before the transaction opens, so a misplaced call fails without
    // touching the database.
    __db.assertNotMainThread();
    __db.beginTransaction();
    try {
      __insertionAdapterOfReceiverConnection.insert(connection);
      // Only setTransactionSuccessful commits; if insert throws, endTransaction rolls back every
      // row from this call.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(ReceiverConnection... connection) {
    __db.assertNotMainThread();
    __db.beginTransaction();
    try {
      // handleMultiple deletes each connection by exact senderImei within this one transaction.
      __deletionAdapterOfReceiverConnection.handleMultiple(connection);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(ReceiverConnection connection) {
    __db.assertNotMainThread();
    __db.beginTransaction();
    try {
      // A null senderImei binds NULL in the WHERE clause, which matches no row.
      __updateAdapterOfReceiverConnection.handle(connection);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteByImei(String imei) {
    __db.assertNotMainThread();
    // The statement is bound before the transaction begins and released only after it ends, so it
    // is not returned for reuse while still running.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByImei.acquire();
    int _argIndex = 1;
    if (imei == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, imei);
    }
    __db.beginTransaction();
    try {
      // The LIKE pattern can delete several rows, unlike delete, which matches one exact key; a
      // null imei deletes nothing.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByImei.release(_stmt);
    }
  }

  @Override
  public ReceiverConnection getByImei(String imei) {
    final String _sql = "SELECT * FROM receiverConnection where senderImei LIKE ?";
    // 1 is the number of bind parameters in _sql.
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
      // getColumnIndexOrThrow throws if the column is missing, before any row is read.
      final int _cursorIndexOfSenderImei = CursorUtil.getColumnIndexOrThrow(_cursor, "senderImei");
      final int _cursorIndexOfConnectTime = CursorUtil.getColumnIndexOrThrow(_cursor, "connectTime");
      final ReceiverConnection _result;
      // Only the first matching row is read; a pattern matching several rows returns one of them,
      // and no match returns null.
      if(_cursor.moveToFirst()) {
        _result = new ReceiverConnection();
        if (_cursor.isNull(_cursorIndexOfSenderImei)) {
          _result.senderImei = null;
        } else {
          _result.senderImei = _cursor.getString(_cursorIndexOfSenderImei);
        }
        // connectTime is a primitive, so a NULL stored there reads as 0.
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

  // Empty because the columns are only String and long.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
