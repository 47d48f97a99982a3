/*
 * Carries one installed app's name, package, size, version, paths and flags, and parcels them
 * field by field. Identity rests on the package name alone, since equals and hashCode both use it.
 * getFirstLetter derives an index letter from the name and transliterates non-ASCII characters on
 * the way. The icon is not kept in a field; getIcon fetches it from the PackageManager on each
 * call.
 */
package com.meizu.datamigration.backup.data;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.meizu.datamigration.backup.utils.Logger2;

import e9.BackupConfigStore;

import spelling.HanLatinTransliterator;

public class AppInfo implements Parcelable {
    public ApplicationInfo applicationInfo;
    public int flags;
    public String iconPath;
    public String label;
    public String name;
    public String packageName;
    public long size;
    public String sourcePath;
    public String versionName;

    public void setSize(long size) {
        this.size = size;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public final String stripWhitespace() {
        // Every whitespace character is removed, so "My App" gives "MyApp". A null name throws.
        return this.name.replaceAll("\\s*", "");
    }

    public String getSourcePath() {
        return this.sourcePath;
    }

    // Non-ASCII characters are transliterated before the first letter is taken.
    public Character getFirstLetter() {
        // For example, " Mail" strips to "Mail" and returns 'M'. Case is kept, so "mail" returns
        // 'm'.
        String firstName = stripWhitespace();
        String defaultName = "a";
        // 'a' is returned when no character survives, as with an empty name or one whose only
        // characters failed to transliterate.
        Character defaultLetter = defaultName.toCharArray()[0];
        StringBuilder namesb = new StringBuilder();
        for (char c : firstName.toCharArray()) {
            // The test is strictly greater than 128, so character 128 itself is appended
            // unchanged, like ASCII.
            if (c > 128) {
                try {
                    String transliterated = HanLatinTransliterator.transliterate(c);
                    // A null or empty transliteration adds nothing, so a later character may
                    // supply the first letter.
                    if (transliterated != null && !TextUtils.isEmpty(transliterated)) {
                        namesb.append(transliterated);
                    }
                } catch (Exception e) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("getFirstName -> ");
                    sb.append(e);
                    Logger2.log(sb.toString());
                }
            } else {
                namesb.append(c);
            }
        }
        if (TextUtils.isEmpty(namesb.toString())) {
            return defaultLetter;
        }
        // Only the first character of the built string is returned. When a multi-letter
        // transliteration comes first, only its first letter counts.
        return namesb.toString().toCharArray()[0];
    }

    public Drawable getIcon() {
        Drawable drawable = null;
        try {
            // Looks the icon up by packageName through the context held by BackupConfigStore, so
            // the package has to be installed on this device.
            Drawable icon = BackupConfigStore.getContext().getPackageManager().getApplicationIcon(this.packageName);
            return icon == null ? drawable : icon;
        } catch (PackageManager.NameNotFoundException e) {
            Logger2.log("AppInfo.getIcon: PackageNameNotFoundException");
            return null;
        } catch (Exception e) {
            Logger2.log("AppInfo.getIcon: Exception");
            return null;
        }
    }

    public int getFlags() {
        return this.flags;
    }

    public boolean equals(Object o) {
        // Two AppInfo objects with the same packageName are equal whatever their other fields
        // hold, which matches hashCode.
        return this.packageName.equals(((AppInfo) o).packageName);
    }

    public int hashCode() {
        // A null packageName hashes to 0.
        return this.packageName == null ? 0 : this.packageName.hashCode();
    }

    public String getName() {
        return this.name;
    }

    public String getPackageName() {
        return this.packageName;
    }

    public String getIconPath() {
        return this.iconPath;
    }

    public long getSize() {
        return this.size;
    }

    public String getVersionName() {
        return this.versionName;
    }

    public void setIcon(Drawable drawable) {
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("AppInfo [mName=");
        sb.append(this.name);
        sb.append("mSize=");
        sb.append(this.size);
        sb.append("]");
        return sb.toString();
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Writes sourcePath, name, packageName, size, versionName, applicationInfo, iconPath and
     * flags. createFromParcel reads them in that same order, and label is not included.
     */
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.sourcePath);
        parcel.writeString(this.name);
        parcel.writeString(this.packageName);
        parcel.writeLong(this.size);
        parcel.writeString(this.versionName);
        parcel.writeParcelable(this.applicationInfo, 1);
        parcel.writeString(this.iconPath);
        parcel.writeInt(this.flags);
    }

    public void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
    }

    public void setApplicationInfo(ApplicationInfo applicationInfo) {
        this.applicationInfo = applicationInfo;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public static final Creator<AppInfo> CREATOR = new Creator<AppInfo>() {
        public AppInfo[] newArray(int i) {
            return new AppInfo[i];
        }

        public AppInfo createFromParcel(Parcel parcel) {
            AppInfo info = new AppInfo();
            info.setSourcePath(parcel.readString());
            info.setName(parcel.readString());
            info.setPackageName(parcel.readString());
            info.setSize(parcel.readLong());
            info.setVersionName(parcel.readString());
            info.setApplicationInfo((ApplicationInfo) parcel.readParcelable(ApplicationInfo.class.getClassLoader()));
            info.setIconPath(parcel.readString());
            info.setFlags(parcel.readInt());
            return info;
        }
    };
}
