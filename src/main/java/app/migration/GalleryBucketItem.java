package app.migration;

import androidx.room.Entity;

/**
 * One bucket row. addGalleryBucket requires both fields to be non-empty.
 * Maps to the senderVideo table, which BucketDao inserts into and counts from.
 */
@Entity(tableName = "senderVideo", primaryKeys = {"receiverImei", "bucketId"})
public class GalleryBucketItem {
    public String receiverImei;
    public String bucketId;

    @Override
    public String toString() {
        return "mReceiverImei " + receiverImei +
                " mBucketId " + bucketId;
    }
}
