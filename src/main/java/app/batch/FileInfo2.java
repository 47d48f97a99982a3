package app.batch;

import android.content.Context;
import android.net.Uri;

import com.meizu.datamigration.util.FileUtils2;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The file behind an item, as it is about to be sent: its name, length and type, or an error
 * status when it can't be read (492).
 */
public class FileInfo2 {

    public String fileName;
    public long length;
    public String mimeType;
    public int status;
    public Uri uri;
    public String path;

    public static FileInfo2 create(Context context, ItemInfo2 item) {
        FileInfo2 info = new FileInfo2();
        info.path = item.path;
        info.mimeType = item.mimeType;
        info.uri = item.uri != null ? Uri.parse(item.uri) : null;
        File file = item.path != null ? new File(item.path) : null;
        if (file == null || !file.exists()) {
            info.fileName = item.name;
            info.status = 492;
            return info;
        }
        info.fileName = file.getName();
        if (file.isDirectory()) {
            info.length = FileUtils2.getFolderSize(file, new java.util.concurrent.atomic.AtomicBoolean(false));
        } else {
            info.length = item.totalBytes > 0 && ItemInfo2.isSupportedMimeType(item.mimeType)
                    ? item.totalBytes : file.length();
        }
        info.status = 200;
        return info;
    }

    public InputStream openInputStream(Context context) throws IOException {
        if (path != null && new File(path).isFile()) {
            return new FileInputStream(path);
        }
        return context.getContentResolver().openInputStream(uri);
    }

    @Override
    public String toString() {
        return "FileInfo2{" + fileName + ", " + length + ", " + mimeType + ", " + status + "}";
    }
}
