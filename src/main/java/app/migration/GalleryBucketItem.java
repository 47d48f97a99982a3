package app.migration;

/**
 * One bucket row. addGalleryBucket requires both fields to be non-empty.
 */
public class GalleryBucketItem {
    public String receiverImei;
    public String bucketId;

    @Override
    public String toString() {
        return "mReceiverImei " + receiverImei +
                " mBucketId " + bucketId;
    }
}
