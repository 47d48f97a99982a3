/*
 * An audio item variant with a second loader that reads generic MediaColumns instead of
 * audio-specific ones. It measures the size from the file on disk instead of the cursor, falls
 * back to TITLE when DISPLAY_NAME is null, and derives the initial and relative directory the same
 * way as the parent.
 */
package action;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.meizu.datamigration.util.FileUtils2;

public class MediaFile extends AudioFile {
    public int index;

    public MediaFile(Context context) {
        super(context);
    }

    /**
     * Unlike loadFromCursor, no id is read, so contentUri is not set here.
     */
    public boolean loadFromCursorFallback(Cursor c) {

        try {
            fullPath = c.getString(c.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));

            if (FileUtils2.isPathInvalid(fullPath)) {
                return false;
            }

            // Size comes from measuring fullPath on disk, not from the cursor's SIZE column.
            addSize(FileUtils2.getPathSize(fullPath));
            itemName = c.getString(c.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME));
            // A null display name falls back to the TITLE column.
            if (itemName == null) {
                itemName = c.getString(c.getColumnIndexOrThrow(MediaStore.MediaColumns.TITLE));
            }
            initial = computeInitial(itemName);
            initial = Character.toUpperCase(initial);

            // Same relative-directory rule as AudioFile: cacheRoot is stripped as a regular
            // expression, then the file name is cut off.
            relativePath = fullPath.replaceFirst(cacheRoot, "");
            relativePath = relativePath.substring(0, relativePath.lastIndexOf("/"));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public String toString() {
        return (" mFullPath " + fullPath + " mSize " + size + " mSelected " + selected);
    }
}
