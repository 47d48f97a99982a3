/*
 * Contract for inserting SenderVideo rows and counting them by imei and bucket id.
 */
package app.migration;

public interface GalleryDao {

    void insert(SenderVideo galleryBucketItem);

    int countGallery(String imei, String bucketId);
}
