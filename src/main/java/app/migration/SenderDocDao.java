package app.migration;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

@Dao
public interface SenderDocDao {


    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(SenderDoc senderDoc);

    /**
     * LIKE on fullPath means % and _ inside a path act as wildcards and may match other paths.
     */
    @Query("SELECT COUNT(*) FROM senderDoc where receiverImei LIKE :imei and fullPath LIKE :path")
    int countByReceiverAndPath(String imei, String path);

}
