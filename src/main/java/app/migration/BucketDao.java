/*
 * Room DAO for the senderVideo table: inserts a bucket row, replacing any row it conflicts with,
 * and counts rows whose imei and bucket id match by LIKE.
 */
package app.migration;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

@Dao
public interface BucketDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(GalleryBucketItem bucketItem);

    @Query("SELECT COUNT(*) FROM senderVideo where receiverImei LIKE :imei and bucketId LIKE :bucketId")
    int countBuckets(String imei, String bucketId);
}
