/*
 * Represents one audio track built from a MediaStore cursor row. loadFromCursor reads the id into
 * a content URI, then the file path, size, display name, uppercase initial and the directory
 * relative to cacheRoot, and returns false if the path is invalid or any read throws.
 */
package action;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.meizu.datamigration.util.FileUtils2;

public class AudioFile extends ActionItem {

    public Uri contentUri;


    public AudioFile(Context context) {
        super(context);
    }

    @Override
    public String getDisplayName() {
        return FileUtils2.formatFileSize(size).toString();
    }

    public boolean loadFromCursor(Cursor c) {
        try {
            long mediaId = c.getLong(c.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
            // A content URI is built only for a positive id; otherwise contentUri stays as it was.
            if (mediaId > 0) {
                contentUri = ContentUris.withAppendedId(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mediaId);
            }
            fullPath = c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));

            // An invalid path ends loading before size, name and relative path are set.
            if (FileUtils2.isPathInvalid(fullPath)) {
                return false;
            }

            // Size is taken from the cursor's SIZE column and added through addSize.
            addSize(c.getLong(c.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE)));
            itemName = c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));
            this.initial = computeInitial(itemName);
            this.initial = Character.toUpperCase(initial);

            // replaceFirst treats cacheRoot as a regular expression; the file name is then cut
            // off, e.g. "/sdcard/Music/a.mp3" with root "/sdcard" gives "/Music/a.mp3", then
            // "/Music". A path with no "/" makes substring throw, which the catch turns into
            // false.
            relativePath = fullPath.replaceFirst(cacheRoot, "");
            relativePath = relativePath.substring(0, relativePath.lastIndexOf("/"));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

}
