/*
 * Implements GalleryDao over the senderGallery table with Room's helpers: a prebuilt insertion
 * adapter for writes and a pooled query that counts matching rows.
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

public final class GalleryDaoImpl implements GalleryDao {
  public final RoomDatabase database;

  public final EntityInsertionAdapter<SenderVideo> insertionAdapter;

  public GalleryDaoImpl(RoomDatabase database) {
    this.database = database;
    // Each insert replaces any row it conflicts with; a null field is bound as SQL NULL rather
    // than skipped.
    this.insertionAdapter = new EntityInsertionAdapter<SenderVideo>(database) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `senderGallery` (`receiverImei`,`bucketId`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SenderVideo value) {
        if (value.receiverImei == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.receiverImei);
        }
        if (value.bucketId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.bucketId);
        }
      }
    };
  }

  public static List<Class<?>> getRequiredClasses() {
    return Collections.emptyList();
  }

  /**
   * Wraps the single insert in a transaction: setTransactionSuccessful must come before
   * endTransaction for it to commit, and if the insert throws, endTransaction in the finally block
   * rolls it back.
   */
  @Override
  public void insert(SenderVideo galleryBucketItem) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      insertionAdapter.insert(galleryBucketItem);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  /**
   * Both arguments go through LIKE, so % and _ in either act as wildcards and ASCII case is
   * ignored; a null argument matches no row, giving 0.
   */
  @Override
  public int countGallery(String imei, String bucketId) {
    final String _sql = "SELECT COUNT(*) FROM senderGallery where receiverImei LIKE ? and bucketId LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (imei == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, imei);
    }
    _argIndex = 2;
    if (bucketId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, bucketId);
    }
    database.assertNotSuspendingTransaction();
    // COUNT(*) yields one row, so the 0 fallback covers only an empty cursor. The finally block
    // closes the cursor and returns the statement to Room's pool on every path.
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
