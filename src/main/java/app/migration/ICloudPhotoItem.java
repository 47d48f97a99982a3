/*
 * Holds one remote photo's name, url, times and size, plus a downloaded flag that starts false.
 */
package app.migration;

import com.meizu.datamigration.icloud4j.photo.PhotoRecord;

public class ICloudPhotoItem {
    public String fileName;

    public String url;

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
     * Starts both times at Long.MIN_VALUE and the size at 0.
     */
    public ICloudPhotoItem(){
        createdTime = Long.MIN_VALUE;
        modifiedTime = Long.MIN_VALUE;
        fileSize = 0;
    }

    /**
     * Copies the record's fields. With a null record nothing is copied, so name and url stay null
     * and the times stay 0, unlike the Long.MIN_VALUE the no-arg constructor sets.
     */
    public ICloudPhotoItem(PhotoRecord record){
        if (record != null) {
            fileName = record.getmFileName();
            url = record.getmUrl();
            createdTime = record.getmCreatedTime();
            modifiedTime = record.getmModifyTime();
            fileSize = record.getmFileSize();
        }
    }
}
