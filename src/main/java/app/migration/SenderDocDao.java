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
     * fullPath is compared exactly, so % and _ inside a path are matched literally.
     */
    @Query("SELECT COUNT(*) FROM senderDoc where receiverImei LIKE :imei and fullPath = :path")
    int countByReceiverAndPath(String imei, String path);

}
