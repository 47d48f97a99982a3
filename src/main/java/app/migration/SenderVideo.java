package app.migration;

import androidx.annotation.NonNull;
import androidx.room.Entity;

/**
 * Shares the senderVideo table and key with GalleryBucketItem, so both map to the same rows.
 */
@Entity(tableName = "senderVideo", primaryKeys = {"receiverImei", "bucketId"})
public class SenderVideo {
    public String receiverImei;
    public String bucketId;

    @NonNull
    @Override
    public String toString() {
        return "mReceiverImei " + receiverImei
                + " mBucketId " + bucketId;
    }
}
