/*
 * Declares an upsert and three counts on senderApp. Counts match receiverImei and packageName with
 * LIKE, so % and _ act as wildcards; two of them count only rows whose senderData is 1.
 */
package app.migration;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

@Dao
public interface SenderAppDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(SenderApp app);


    @Query("SELECT COUNT(*) FROM senderApp where receiverImei LIKE :imei and packageName LIKE :packageName and senderData == 1")
    int countSenderDataByReceiverAndPackage(String imei, String packageName);

    @Query("SELECT COUNT(*) FROM senderApp where receiverImei LIKE :imei and packageName LIKE :packageName")
    int countByReceiverAndPackage(String imei, String packageName);

    @Query("SELECT COUNT(*) FROM senderApp where receiverImei LIKE :imei and senderData == 1")
    int countSenderDataByReceiver(String imei);
}
