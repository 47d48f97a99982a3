/*
 * A snapshot of one media store row: a content URI built from the id for the two mediaType codes
 * checked, the bucket id and name, size, file path, type and modification time. Items sort by
 * dateModified, oldest first.
 */
package action;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class MediaItem implements Comparable {
    public Uri contentUri;
    public String path;
    public long dateModified;
    public String bucketId;
    public String bucketName;
    public long size;
    public int mediaType;
    public long mediaId;

    public MediaItem(Cursor c, int mediaType) {
        // Any missing column throws, which is printed; fields not yet read keep their defaults of
        // 0 or null.
        try {
            // video
            if (mediaType == 132865) {
                // Only the two codes checked here build a contentUri; any other mediaType leaves
                // it null but still reads the shared columns.
                mediaId = c.getLong(c.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
                if (mediaId > 0) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        .buildUpon().appendPath(String.valueOf(mediaId)).build();
                }
            // image
            } else if (mediaType == 132609) {
                mediaId = c.getLong(c.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                if (mediaId > 0) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                        .buildUpon().appendPath(String.valueOf(mediaId)).build();
                }
            }
            bucketId = c.getString(c.getColumnIndexOrThrow(MediaStore.MediaColumns.BUCKET_ID));
            bucketName = c.getString(c.getColumnIndexOrThrow(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME));
            size = c.getLong(c.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE));
            path = c.getString(c.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            this.mediaType = mediaType;
            dateModified = c.getLong(c
                .getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_MODIFIED));
            // A modification time of 0 or less falls back to DATE_ADDED, e.g. DATE_MODIFIED 0 with
            // DATE_ADDED 1000 stores 1000.
            if (dateModified <= 0) {
                dateModified = c.getLong(c.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_ADDED));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public long getDateModified() {
        return dateModified;
    }

    /**
     * Long.compare avoids the overflow a subtraction of two longs could cause; the argument is
     * cast, so it must be a MediaItem.
     */
    @Override
    public int compareTo(Object another) {
        return Long.compare(getDateModified(), ((MediaItem) another)
            .getDateModified());
    }
}
