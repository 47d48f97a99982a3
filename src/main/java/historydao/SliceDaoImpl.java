package historydao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.ixnelia.obmevo.business_base.link.db.SlicesEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Room's implementation of SliceDao over the slices table of HistoryDatabase. */
@SuppressWarnings({"unchecked", "deprecation"})
public final class SliceDaoImpl implements SliceDao {
    private final RoomDatabase __db;

    private final EntityInsertionAdapter<SlicesEntity> __insertionAdapterOfSlicesEntity;

    public SliceDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfSlicesEntity = new EntityInsertionAdapter<SlicesEntity>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `slices` (`transId`,`handshakeId`,`deviceId`,`sliceId`) VALUES (?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, SlicesEntity value) {
                stmt.bindLong(1, value.getTransId());
                stmt.bindLong(2, value.getHandshakeId());
                stmt.bindString(3, value.getDeviceId());
                stmt.bindLong(4, value.getSliceId());
            }
        };
    }

    @Override
    public void insert(SlicesEntity slice) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfSlicesEntity.insert(slice);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<SlicesEntity> listSlices(String deviceId, int transId, int handshakeId) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM slices WHERE deviceId = ? AND transId = ? AND handshakeId = ?", 3);
        _statement.bindString(1, deviceId);
        _statement.bindLong(2, transId);
        _statement.bindLong(3, handshakeId);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfTransId = CursorUtil.getColumnIndexOrThrow(_cursor, "transId");
            final int _cursorIndexOfHandshakeId = CursorUtil.getColumnIndexOrThrow(_cursor, "handshakeId");
            final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId");
            final int _cursorIndexOfSliceId = CursorUtil.getColumnIndexOrThrow(_cursor, "sliceId");
            final List<SlicesEntity> _result = new ArrayList<SlicesEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                _result.add(new SlicesEntity(_cursor.getInt(_cursorIndexOfTransId), _cursor.getInt(_cursorIndexOfHandshakeId),
                        _cursor.getString(_cursorIndexOfDeviceId), _cursor.getInt(_cursorIndexOfSliceId)));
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
