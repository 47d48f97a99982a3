package app.migration;

/**
 * addGalleryBucket inserts only while a connection row exists for the receiver.
 */
public interface BucketDao {

    void insert(GalleryBucketItem bucketItem);

    int countBuckets(String imei, String bucketId);
}
