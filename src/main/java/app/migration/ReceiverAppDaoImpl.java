/*
 * Holds two prepared-statement adapters over the receiverApp table: one upserts a ReceiverApp row
 * and one deletes it by its two-column key. Both adapters bind the entity's fields to positional
 * parameters and bind SQL NULL for any null field. The database handle passed to the constructor
 * is shared by both adapters.
 */
package app.migration;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;

@SuppressWarnings("unchecked")
public final class ReceiverAppDaoImpl implements ReceiverAppDao {
    public final RoomDatabase __db;

    /**
     * INSERT OR REPLACE means a second row with the same senderImei and packageName overwrites the
     * first instead of failing.
     */
    public final EntityInsertionAdapter<ReceiverApp> __insertionAdapterOfReceiverApp;

    public final EntityDeletionOrUpdateAdapter<ReceiverApp> __deletionAdapterOfReceiverApp;

    public ReceiverAppDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfReceiverApp = new EntityInsertionAdapter<ReceiverApp>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `receiverApp` (`packageName`,`senderImei`) VALUES (?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, ReceiverApp value) {
                if (value.packageName == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.packageName);
                }
                if (value.senderImei == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.senderImei);
                }
            }
        };
        this.__deletionAdapterOfReceiverApp = new EntityDeletionOrUpdateAdapter<ReceiverApp>(__db) {
            @Override
            public String createQuery() {
                // Parameter order here is senderImei then packageName, the reverse of the insert
                // statement, so bind must follow this WHERE clause's order.
                return "DELETE FROM `receiverApp` WHERE `senderImei` = ? AND `packageName` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, ReceiverApp value) {
                if (value.senderImei == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.senderImei);
                }
                if (value.packageName == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.packageName);
                }
            }
        };
    }

    /**
     * No type converters are needed because every column is a plain String.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
