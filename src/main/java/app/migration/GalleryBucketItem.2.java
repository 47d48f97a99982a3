package app.migration;

import androidx.room.Entity;

/**
 * Maps to the same senderVideo table and key as SenderVideo.
 */
@Entity(tableName = "senderVideo", primaryKeys = {"receiverImei", "bucketId"})
public class GalleryBucketItem {
    public String receiverImei;
    public String bucketId;
}
