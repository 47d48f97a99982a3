package historydao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.ixnelia.obmevo.business_base.link.db.HandShakeEntity;

import java.util.Collections;
import java.util.List;

/** Room's implementation of HandshakeDao over the handshake table of HistoryDatabase. */
@SuppressWarnings({"unchecked", "deprecation"})
public final class HandshakeDaoImpl implements HandshakeDao {
    private final RoomDatabase __db;

    private final EntityInsertionAdapter<HandShakeEntity> __insertionAdapterOfHandShakeEntity;

    public HandshakeDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfHandShakeEntity = new EntityInsertionAdapter<HandShakeEntity>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `handshake` (`transId`,`handshakeId`,`path`,`ts`,`deviceId`) VALUES (?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, HandShakeEntity value) {
                stmt.bindLong(1, value.getTransId());
                stmt.bindLong(2, value.getHandshakeId());
                stmt.bindString(3, value.getPath());
                stmt.bindLong(4, value.getTs());
                stmt.bindString(5, value.getDeviceId());
            }
        };
    }

    @Override
    public void insert(HandShakeEntity handshake) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfHandShakeEntity.insert(handshake);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public HandShakeEntity findByDevice(String deviceId) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM handshake WHERE deviceId = ?", 1);
        _statement.bindString(1, deviceId);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfTransId = CursorUtil.getColumnIndexOrThrow(_cursor, "transId");
            final int _cursorIndexOfHandshakeId = CursorUtil.getColumnIndexOrThrow(_cursor, "handshakeId");
            final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
            final int _cursorIndexOfTs = CursorUtil.getColumnIndexOrThrow(_cursor, "ts");
            final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId");
            if (!_cursor.moveToFirst()) {
                return null;
            }
            return new HandShakeEntity(_cursor.getInt(_cursorIndexOfTransId), _cursor.getInt(_cursorIndexOfHandshakeId),
                    _cursor.getString(_cursorIndexOfPath), _cursor.getLong(_cursorIndexOfTs), _cursor.getString(_cursorIndexOfDeviceId));
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
