/*
 * Declares reads, inserts, updates and deletes on receiverConnection; lookups by imei use LIKE, so
 * % and _ in the argument act as wildcards, while delete matches the exact key.
 */
package app.migration;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

@Dao
public interface ReceiverConnectionDao {

    @Query("SELECT * FROM receiverConnection where senderImei LIKE :imei")
    ReceiverConnection getByImei(String imei);


    /**
     * IGNORE keeps an existing row for the same senderImei, so refreshing connectTime needs
     * update.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    void insert(ReceiverConnection... connection);

    @Update(onConflict = OnConflictStrategy.ABORT)
    void update(ReceiverConnection connection);


    @Query("DELETE FROM receiverConnection where senderImei LIKE :imei")
    void deleteByImei(String imei);

    @Delete
    void delete(ReceiverConnection... connection);

}
