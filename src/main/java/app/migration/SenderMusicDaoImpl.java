/*
 * Writes MusicItem rows to the senderMusic table, replacing conflicting rows, and counts rows by
 * imei and path through a pooled Room query.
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

public final class SenderMusicDaoImpl implements SenderMusicDao {
  public final RoomDatabase database;

  public final EntityInsertionAdapter<MusicItem> insertionAdapter;

  public SenderMusicDaoImpl(RoomDatabase database) {
    this.database = database;
    // A null imei or path is bound as SQL NULL, not skipped.
    this.insertionAdapter = new EntityInsertionAdapter<MusicItem>(database) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `senderMusic` (`receiverImei`,`fullPath`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MusicItem value) {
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

  public static List<Class<?>> getRequiredClasses() {
    return Collections.emptyList();
  }

  /**
   * The single insert runs in a transaction that commits only after setTransactionSuccessful; if
   * the insert throws, endTransaction in finally rolls it back.
   */
  @Override
  public void insert(MusicItem musicItem) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      insertionAdapter.insert(musicItem);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public int countSenderMusic(String imei, String fullPath) {
    // LIKE turns % and _ in the imei argument into wildcards and ignores ASCII case; fullPath must
    // match exactly. A null argument matches nothing, giving 0.
    final String _sql = "SELECT COUNT(*) FROM senderMusic where receiverImei LIKE ? and fullPath = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (imei == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, imei);
    }
    _argIndex = 2;
    if (fullPath == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, fullPath);
    }
    database.assertNotSuspendingTransaction();
    // COUNT(*) yields one row, so the 0 fallback only covers an empty cursor. Closing the cursor
    // and releasing the statement in finally returns the statement to the pool on every path.
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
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

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
