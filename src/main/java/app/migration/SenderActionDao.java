/*
 * Declares upsert, count and list queries on senderAction, matching receiverImei with LIKE and
 * actionSubType exactly. REPLACE means inserting an existing key overwrites actionName.
 */
package app.migration;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface SenderActionDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(SenderAction... action);

    @Query("SELECT COUNT(*) FROM senderAction where receiverImei LIKE :imei AND :subType == actionSubType")
    int countByReceiverAndSubType(String imei, int subType);

    @Query("SELECT * FROM senderAction where receiverImei LIKE :imei")
    List<SenderAction> getByReceiver(String imei);

}
