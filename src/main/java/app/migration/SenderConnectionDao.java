/*
 * Declares lookup, delete and upsert on senderConnection; lookup matches receiverImei with LIKE,
 * and REPLACE lets insert refresh connectTime for an existing receiver.
 */
package app.migration;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

@Dao
public interface SenderConnectionDao {

    @Query("SELECT * FROM senderConnection where receiverImei LIKE :imei")
    SenderConnection getByReceiver(String imei);

    @Delete
    void delete(SenderConnection... senderConnection);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(SenderConnection... senderConnection);
}
