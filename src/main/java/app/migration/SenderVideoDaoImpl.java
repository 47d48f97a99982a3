/*
 * Implements BucketDao over a senderVideo table with GalleryBucketItem rows of receiverImei and
 * bucketId. insert upserts a row inside a transaction. countBuckets binds both arguments as LIKE
 * patterns and reads the COUNT(*) value, closing the cursor and releasing the query in finally.
 * Both methods assert they run off the main thread.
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
public final class SenderVideoDaoImpl implements BucketDao {
  public final RoomDatabase __db;

  public final EntityInsertionAdapter<GalleryBucketItem> __insertionAdapterOfGalleryBucketItem;

  public SenderVideoDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfGalleryBucketItem = new EntityInsertionAdapter<GalleryBucketItem>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `senderVideo` (`receiverImei`,`bucketId`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GalleryBucketItem value) {
        // A null receiverImei or bucketId binds SQL NULL rather than throwing.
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

  @Override
  public void insert(GalleryBucketItem galleryBucketItem) {
    __db.assertNotMainThread();
    __db.beginTransaction();
    try {
      // setTransactionSuccessful runs only after the insert returns, so a failure leaves nothing
      // written.
      __insertionAdapterOfGalleryBucketItem.insert(galleryBucketItem);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int countBuckets(String imei, String bucketId) {
    // bucketId is matched with LIKE too, so % or _ in an id act as wildcards; a null in either
    // argument binds NULL and yields 0.
    final String _sql = "SELECT COUNT(*) FROM senderVideo where receiverImei LIKE ? and bucketId LIKE ?";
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
    __db.assertNotMainThread();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // COUNT(*) gives one row even with no match; the 0 branch only covers an empty cursor.
      if(_cursor.moveToFirst()) {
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
