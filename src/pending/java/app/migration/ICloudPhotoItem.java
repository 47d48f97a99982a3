package app.migration;

import cloudsync.PhotoRecord;

public class ICloudPhotoItem {
    public String fileName;

    public String url;

    /**
     * Not written by ICloudPhotoDaoImpl, so items read back from the table always have false here.
     */
    public boolean downloaded = false;

    public long createdTime;

    public long modifiedTime;

    public long fileSize;

    /**
     * @return whether the item has a non-empty file name and a non-empty url
     */
    public boolean hasFileNameAndUrl() {
        return this.fileName != null && this.url != null && !this.fileName.isEmpty() && !this.url.isEmpty();
    }

    @Override
    public String toString() {
        return "ICloudPhotoItem{" +
                "mFileName='" + fileName + '\'' +
                ", mUrl='" + url + '\'' +
                ", mCreatedTime= " + createdTime +
                ", mModifyTime= " + modifiedTime +
                ", mFileSize= " + fileSize +
                ", mDownloaded= " + downloaded +
                '}';
    }

    /**
     * Long.MIN_VALUE marks times that were never set. The PhotoRecord constructor given null
     * instead leaves both times at 0 and the strings null.
     */
    public ICloudPhotoItem(){
        createdTime = Long.MIN_VALUE;
        modifiedTime = Long.MIN_VALUE;
        fileSize = 0;
    }

    public ICloudPhotoItem(PhotoRecord record){
        if (record != null) {
            fileName = record.getFileName();
            url = record.getUrl();
            createdTime = record.getCreatedTime();
            modifiedTime = record.getModifiedTime();
            fileSize = record.getFileSize();
        }
    }
}
