package app.migration;

import androidx.annotation.NonNull;
import androidx.room.Entity;

/**
 * One senderGallery row, as GalleryDao inserts and counts them: an album the old phone picked for
 * a receiver.
 */
@Entity(tableName = "senderGallery", primaryKeys = {"receiverImei", "bucketId"})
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
