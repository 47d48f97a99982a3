/*
 * Stores ICloudPhotoItem rows in the IcloudPhoto table, mapping each field to an m-prefixed
 * column, for example modifiedTime to mModifyTime. Writes go through a reusable insertion adapter
 * and a shared delete statement, each inside its own transaction, and reads build fresh items from
 * a cursor. The downloaded flag has no column, so items read back always have it false.
 */
package app.migration;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ICloudPhotoDaoImpl implements ICloudPhotoDao {
  public final RoomDatabase database;

  public final EntityInsertionAdapter<ICloudPhotoItem> insertionAdapter;

  public final SharedSQLiteStatement deletionAdapter;

  public ICloudPhotoDaoImpl(RoomDatabase database) {
    this.database = database;
    // Replaces any conflicting row. A null name or url is bound as NULL, while the three long
    // fields are bound as they are, including the Long.MIN_VALUE that the no-arg constructor puts
    // in both times.
    this.insertionAdapter = new EntityInsertionAdapter<ICloudPhotoItem>(database) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `IcloudPhoto` (`mFileName`,`mUrl`,`mCreatedTime`,`mModifyTime`,`mFileSize`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ICloudPhotoItem value) {
        if (value.fileName == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.fileName);
        }
        if (value.url == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.url);
        }
        stmt.bindLong(3, value.createdTime);
        stmt.bindLong(4, value.modifiedTime);
        stmt.bindLong(5, value.fileSize);
      }
    };
    // One compiled DELETE reused across calls; acquire and release in deleteAll hand it out and
    // take it back.
    this.deletionAdapter = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        return "DELETE FROM IcloudPhoto";
      }
    };
  }

  public static List<Class<?>> getRequiredClasses() {
    return Collections.emptyList();
  }

  /**
   * All items go in one transaction, so either every item is stored or, if one insert throws, none
   * is. An empty call commits an empty transaction.
   */
  @Override
  public void insert(ICloudPhotoItem... items) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      insertionAdapter.insert(items);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  /**
   * The statement is released in finally after the transaction ends, so it goes back for reuse
   * even when the delete throws.
   */
  @Override
  public void deleteAll() {
    database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = deletionAdapter.acquire();
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      deletionAdapter.release(_stmt);
    }
  }

  /**
   * Column indexes are looked up by name, and getColumnIndexOrThrow throws if a column is missing.
   * An empty table gives an empty list, never null; with no ORDER BY, rows come back in whatever
   * order SQLite returns them.
   */
  @Override
  public List<ICloudPhotoItem> getAll() {
    final String _sql = "SELECT * FROM IcloudPhoto";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "mFileName");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "mUrl");
      final int _cursorIndexOfCreatedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "mCreatedTime");
      final int _cursorIndexOfModifiedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "mModifyTime");
      final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "mFileSize");
      final List<ICloudPhotoItem> _result = new ArrayList<ICloudPhotoItem>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ICloudPhotoItem _item;
        _item = new ICloudPhotoItem();
        if (_cursor.isNull(_cursorIndexOfFileName)) {
          _item.fileName = null;
        } else {
          _item.fileName = _cursor.getString(_cursorIndexOfFileName);
        }
        if (_cursor.isNull(_cursorIndexOfUrl)) {
          _item.url = null;
        } else {
          _item.url = _cursor.getString(_cursorIndexOfUrl);
        }
        _item.createdTime = _cursor.getLong(_cursorIndexOfCreatedTime);
        _item.modifiedTime = _cursor.getLong(_cursorIndexOfModifiedTime);
        _item.fileSize = _cursor.getLong(_cursorIndexOfFileSize);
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
