/*
 * Result of a photo load that collects PhotoRecord batches into one list, which starts empty and
 * only grows; photoIsNull reports whether nothing has been added yet.
 */
package com.meizu.datamigration.icloud4j.result;

import com.meizu.datamigration.icloud4j.photo.PhotoRecord;

import java.util.ArrayList;
import java.util.List;

public class PhotoICloudResult extends ICloudResult {
    private List<PhotoRecord> mPhotoRecords = new ArrayList<PhotoRecord>();

    public PhotoICloudResult() {
    }

    public PhotoICloudResult(int resultType,boolean success) {
        super(resultType,success);
    }

    public boolean photoIsNull() {
        return  mPhotoRecords.size()<=0;
    }

    public List<PhotoRecord> getmPhotoRecords() {
        return mPhotoRecords;
    }

    /**
     * Null or empty batches are ignored; records are appended in arrival order with no duplicate
     * check.
     */
    public void addBatchList(List<PhotoRecord> list) {
        if(list!=null && list.size()>0) {
            mPhotoRecords.addAll(list);
        }
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(super.toString());
        builder.append(",size = " + mPhotoRecords.size());
        return builder.toString();
    }
}
