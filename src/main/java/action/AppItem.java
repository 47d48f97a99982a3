/*
 * A serializable record for one app in a selectable list, holding its name, icon string, bitmap,
 * size, package name and SDK item, and selected by default. Custom serialization leaves the bitmap
 * out of the written stream and gives it back to the live object afterward.
 */
package action;

import android.graphics.Bitmap;

import com.meizu.flyme.appcenter.appcentersdk.data.SdkAppItem;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class AppItem implements Serializable {
    private String name;
    private String icon;
    private Bitmap bitmap;
    private long size;
    private String packageName;
    private SdkAppItem sdkAppItem;
    /**
     * New items start checked, so an app is selected until setChecked(false) is called.
     */
    private boolean isCheck = true;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public String getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public SdkAppItem getSdkAppItem() {
        return sdkAppItem;
    }

    public boolean isChecked() {
        return isCheck;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setChecked(boolean isCheck) {
        this.isCheck = isCheck;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSdkAppItem(SdkAppItem sdkAppItem) {
        this.sdkAppItem = sdkAppItem;
    }

    public void setSize(long size) {
        this.size = size;
    }

    /**
     * The Android Bitmap class does not implement Serializable, so the field is nulled for
     * defaultWriteObject; the finally block restores it even when writing throws, leaving the live
     * object unchanged.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        Bitmap held = bitmap;
        bitmap = null;
        try {
            out.defaultWriteObject();
        } finally {
            bitmap = held;
        }
    }

}
