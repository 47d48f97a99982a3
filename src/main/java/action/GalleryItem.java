package action;

import android.content.Context;

import com.meizu.datamigration.util.FileUtils2;

import java.util.ArrayList;
import java.util.List;

/**
 * One album (media store bucket) of images or videos: selecting it sends all its media.
 */
public class GalleryItem extends ActionItem {

    private String bucketId;
    private final List<MediaItem> mediaList = new ArrayList<>();

    public GalleryItem(Context context) {
        super(context);
    }

    /** Takes the bucket of the first media; false when the media has none. */
    public boolean initFrom(MediaItem media) {
        if (media.bucketId == null) {
            return false;
        }
        bucketId = media.bucketId;
        itemName = media.bucketName != null ? media.bucketName : media.bucketId;
        itemType = media.mediaType;
        initial = Character.toUpperCase(computeInitial(itemName));
        int slash = media.path.lastIndexOf('/');
        fullPath = slash > 0 ? media.path.substring(0, slash) : media.path;
        return true;
    }

    public void addMedia(MediaItem media) {
        mediaList.add(media);
        addSize(media.size);
        count++;
    }

    public String getBucketId() {
        return bucketId;
    }

    public String getName() {
        return itemName;
    }

    /** Albums are found by bucket id. */
    public String getPath() {
        return bucketId;
    }

    public List<MediaItem> getMediaList() {
        return mediaList;
    }

    @Override
    public String getDisplayName() {
        return FileUtils2.formatFileSize(size).toString();
    }
}
