/*
 * Holds one photo entry from a records reply: its decoded file name, download URL, created and
 * modified timestamps, and size. ParseRecord fills it, and isValid decides whether it is kept.
 */
package com.meizu.datamigration.icloud4j.photo;

import android.annotation.SuppressLint;

import java.io.UnsupportedEncodingException;
import java.util.Base64;

public class PhotoRecord {
    private String mFileName;
    private String mUrl;
    /**
     * Long.MIN_VALUE marks a timestamp that was never set.
     */
    private long mCreatedTime = Long.MIN_VALUE;
    private long mModifyTime = Long.MIN_VALUE;
    /**
     * Stays 0 when the reply carries no size.
     */
    private long mFileSize;

    @SuppressLint("NewApi")
    private static final Base64.Decoder decoder = Base64.getDecoder();

    /**
     * Base64-decodes the name as UTF-8, so YS5qcGc= becomes a.jpg, and null is stored as null.
     * Input that is not valid Base64 makes decode throw IllegalArgumentException, which this catch
     * does not cover.
     */
    @SuppressLint("NewApi")
    public void setmFileName(String fileName) {
        if (fileName != null) {
            try {
                fileName = new String(decoder.decode(fileName), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        mFileName = fileName;
    }

    public String getmFileName() {
        return mFileName;
    }

    public String getmUrl() {
        return mUrl;
    }

    public void setmUrl(String mUrl) {
        this.mUrl = mUrl;
    }

    public void setmCreatedTime(long mCreatedTime) {
        this.mCreatedTime = mCreatedTime;
    }

    public long getmCreatedTime() {
        return mCreatedTime;
    }

    public void setmModifyTime(long mModifyTime) {
        this.mModifyTime = mModifyTime;
    }

    public long getmModifyTime() {
        return mModifyTime;
    }

    /**
     * The file name and the URL must both be non-null and non-empty; the timestamps and the size
     * play no part.
     */
    public boolean isValid() {
        return mFileName != null
                && mUrl != null
                && !mFileName.isEmpty()
                && !mUrl.isEmpty();
    }

    public long getmFileSize() {
        return mFileSize;
    }

    public void setmFileSize(long mFileSize) {
        this.mFileSize = mFileSize;
    }

    public String toString() {
        return "PhotoRecord{" +
                "mFileName='" + mFileName + '\'' +
                ", mUrl='" + mUrl + '\'' +
                ", mCreatedTime=" + mCreatedTime +
                ", mModifyTime=" + mModifyTime +
                ", mFileSize=" + mFileSize +
                '}';
    }
}
