package app.batch;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * One item (file, folder stream or record set) of a code-link batch: where it is, what it is and
 * how far its transfer got. Status codes: 190 pending, 200 success, 4xx/5xx errors.
 */
public class ItemInfo2 {

    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    public int id;
    public String uri;
    public String path;
    public String name;
    public String fileName;
    public String mimeType;
    public int itemType;
    public int direction;
    public int status;
    public int confirm;
    public long size;
    public long totalBytes;
    public long sentBytes;
    public long modifiedTime;
    public boolean mediaScanned;

    public ItemInfo2(int id, String uri, String path, String name, String fileName, String mimeType,
                     int itemType, int direction, int status, int confirm, long totalBytes,
                     long sentBytes, long modifiedTime, boolean mediaScanned) {
        this.id = id;
        reset(uri, path, name, fileName, mimeType, itemType, direction, status, confirm, totalBytes,
                sentBytes, modifiedTime, mediaScanned);
    }

    public void reset(String uri, String path, String name, String fileName, String mimeType,
                      int itemType, int direction, int status, int confirm, long totalBytes,
                      long sentBytes, long modifiedTime, boolean mediaScanned) {
        this.uri = uri;
        this.path = path;
        this.name = name;
        this.fileName = fileName;
        this.mimeType = mimeType;
        this.itemType = itemType;
        this.direction = direction;
        this.status = status;
        this.confirm = confirm;
        this.size = totalBytes;
        this.totalBytes = totalBytes;
        this.sentBytes = sentBytes;
        this.modifiedTime = modifiedTime;
        this.mediaScanned = mediaScanned;
    }

    public static int obtainId() {
        return NEXT_ID.getAndIncrement();
    }

    /** 4xx and 5xx are errors. */
    public static boolean isErrorStatus(int status) {
        return status >= 400 && status < 600;
    }

    @Override
    public String toString() {
        return "ItemInfo2{id=" + id + ", type=" + itemType + ", path=" + path + ", file=" + fileName
                + ", status=" + status + ", " + sentBytes + "/" + totalBytes + "}";
    }
}
