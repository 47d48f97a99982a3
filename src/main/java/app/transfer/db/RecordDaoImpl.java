package app.transfer.db;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.Collections;
import java.util.List;

/** Room's implementation of RecordDao over the ctRecord table of CtDb. */
public final class RecordDaoImpl implements RecordDao {
    private final RoomDatabase __db;

    public RecordDaoImpl(RoomDatabase __db) {
        this.__db = __db;
    }

    @Override
    public RecordEntity findRecord(String uniqueId) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM `ctRecord` WHERE `uniqueId` = ?", 1);
        _statement.bindString(1, uniqueId);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfUniqueId = CursorUtil.getColumnIndexOrThrow(_cursor, "uniqueId");
            final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
            if (!_cursor.moveToFirst()) {
                return null;
            }
            return new RecordEntity(_cursor.getString(_cursorIndexOfUniqueId), _cursor.getLong(_cursorIndexOfCreateTime));
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
