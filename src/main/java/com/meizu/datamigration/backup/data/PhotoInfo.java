/*
 * Holds one photo's path, size and content Uri, and passes the Uri and size through a Parcel.
 */
package com.meizu.datamigration.backup.data;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class PhotoInfo implements Parcelable {
    public String path;
    public long size;
    public Uri uri;

    public String getPath() {
        return this.path;
    }

    public long getSize() {
        return this.size;
    }

    public Uri getUri() {
        return this.uri;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    /**
     * Labels uri and path for logging and leaves size out.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("PhotoInfo [uri=");
        sb.append(this.uri);
        sb.append("][path + ");
        sb.append(this.path);
        sb.append(" ]");
        return sb.toString();
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int i) {
        // uri must be non-null here because toString is called on it. createFromParcel rebuilds
        // the Uri with Uri.parse, then reads the size, in the same order these values are written.
        parcel.writeString(this.uri.toString());
        parcel.writeLong(this.size);
    }

    public static final Creator<PhotoInfo> CREATOR = new Creator<PhotoInfo>() {
        public PhotoInfo[] newArray(int i) {
            return new PhotoInfo[i];
        }

        public PhotoInfo createFromParcel(Parcel parcel) {
            PhotoInfo info = new PhotoInfo();
            info.setUri(Uri.parse(parcel.readString()));
            info.setSize(parcel.readLong());
            return info;
        }
    };
}
