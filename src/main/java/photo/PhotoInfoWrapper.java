package photo;

import com.meizu.datamigration.backup.data.PhotoInfo;

/**
 * Carries a gallery photo of the backup into the album picker.
 */
public class PhotoInfoWrapper {
    public final PhotoInfo photoInfo;

    public PhotoInfoWrapper(PhotoInfo photoInfo) {
        this.photoInfo = photoInfo;
    }

    public PhotoInfo getPhotoInfo() {
        return photoInfo;
    }
}
