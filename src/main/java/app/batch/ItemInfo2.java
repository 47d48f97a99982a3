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
    /** The folder under the storage root the file goes to on the receiving side. */
    public String dirName;
    /** Receiving side: the full path the file was written to. */
    public String hint;
    public String apkPath;
    public String packageName;
    public int resultCode;

    public ItemInfo2(int id, String uri, String path, String name, String dirName, String mimeType,
                     int itemType, int direction, int status, int confirm, long totalBytes,
                     long sentBytes, long modifiedTime, boolean mediaScanned) {
        this.id = id;
        reset(uri, path, name, dirName, mimeType, itemType, direction, status, confirm, totalBytes,
                sentBytes, modifiedTime, mediaScanned);
    }

    public void reset(String uri, String path, String name, String dirName, String mimeType,
                      int itemType, int direction, int status, int confirm, long totalBytes,
                      long sentBytes, long modifiedTime, boolean mediaScanned) {
        this.uri = uri;
        this.path = path;
        this.name = name;
        this.dirName = dirName;
        this.fileName = name;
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

    /** The mime type of a folder sent as one tar stream. */
    public static final String MIME_STREAM_TAR = "meizu_stream/tar";

    /** 4xx and 5xx are errors. */
    public static boolean isErrorStatus(int status) {
        return status >= 400 && status < 600;
    }

    public static boolean isError(int resultCode) {
        return isErrorStatus(resultCode);
    }

    public static boolean isErrorCode(int status) {
        return isErrorStatus(status);
    }

    /** An error ends a share for good (a success still lets the receiver restore). */
    public static boolean isFinalReason(int reason) {
        return isErrorStatus(reason);
    }

    /** 2xx: the share went through. */
    public static boolean isSharedType(int status) {
        return status >= 200 && status < 300;
    }

    /** Below 200 nothing has completed yet (190 pending, 192 running). */
    public static boolean isIdleStatus(int status) {
        return status < 200;
    }

    /** A status received from the peer; none given counts as an unknown error. */
    public static int fromStatusCode(Integer code) {
        return code == null ? 491 : code;
    }

    /** Item types carry their action type in the bits above the low byte (0x10301 is 259). */
    public static int toActionType(int itemType) {
        return itemType >> 8;
    }

    public static int convertItemType(int itemType) {
        return toActionType(itemType);
    }

    public static boolean isFolder(String mimeType) {
        return MIME_STREAM_TAR.equals(mimeType);
    }

    public static boolean isSupportedMimeType(String mimeType) {
        return mimeType != null && mimeType.startsWith("meizu_stream/");
    }

    @Override
    public String toString() {
        return "ItemInfo2{id=" + id + ", type=" + itemType + ", path=" + path + ", file=" + fileName
                + ", status=" + status + ", " + sentBytes + "/" + totalBytes + "}";
    }
}
