package app.transfer.db;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Room's implementation of GroupDao over the ctGroup table of CtDb. */
public final class GroupDaoImpl implements GroupDao {
    private final RoomDatabase __db;

    public GroupDaoImpl(RoomDatabase __db) {
        this.__db = __db;
    }

    @Override
    public List<GroupEntity> listGroupsByParent(String parentId) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM `ctGroup` WHERE `parentId` = ?", 1);
        _statement.bindString(1, parentId);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfUniqueId = CursorUtil.getColumnIndexOrThrow(_cursor, "uniqueId");
            final int _cursorIndexOfParentId = CursorUtil.getColumnIndexOrThrow(_cursor, "parentId");
            final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfProceed = CursorUtil.getColumnIndexOrThrow(_cursor, "proceed");
            final List<GroupEntity> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                _result.add(new GroupEntity(_cursor.getString(_cursorIndexOfUniqueId),
                        _cursor.getString(_cursorIndexOfParentId), _cursor.getInt(_cursorIndexOfGroupId),
                        _cursor.getString(_cursorIndexOfName), _cursor.getLong(_cursorIndexOfProceed)));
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
