package app.transfer.db;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Room's implementation of FileDao over the ctFile table of CtDb; fileBean is stored as JSON. */
public final class FileDaoImpl implements FileDao {
    private final RoomDatabase __db;

    private final JsonConverter __jsonConverter = new JsonConverter();

    public FileDaoImpl(RoomDatabase __db) {
        this.__db = __db;
    }

    @Override
    public List<FileEntity> listFilesByParent(String parentId) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM `ctFile` WHERE `parentId` = ?", 1);
        _statement.bindString(1, parentId);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfParentId = CursorUtil.getColumnIndexOrThrow(_cursor, "parentId");
            final int _cursorIndexOfFileBean = CursorUtil.getColumnIndexOrThrow(_cursor, "fileBean");
            final int _cursorIndexOfIsComplete = CursorUtil.getColumnIndexOrThrow(_cursor, "isComplete");
            final List<FileEntity> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                _result.add(new FileEntity(_cursor.getString(_cursorIndexOfParentId),
                        __jsonConverter.fromJson(_cursor.getString(_cursorIndexOfFileBean)),
                        _cursor.getInt(_cursorIndexOfIsComplete) != 0));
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
