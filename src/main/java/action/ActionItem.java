/*
 * Base for one entry in an action's list, carrying its name, type, path, size, count and
 * selection, which starts out true, plus an optional icon resource. computeInitial yields the
 * initial that ActionBase.insertSorted compares, and subclasses supply the display name.
 */
package action;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.meizu.datamigration.util.DeviceUtil;
import com.meizu.datamigration.util.EnvironmentUtil2;
import com.meizu.datamigration.util.PinyinUtil;

public abstract class ActionItem {

    public String itemName;
    public Context context;
    public char initial;
    public int itemType;
    public boolean selected;
    public String fullPath;
    public long size;
    public long count;
    public int iconResId;
    public String relativePath;
    /**
     * Static and overwritten by every constructor with the absolute primary storage path.
     */
    public static String cacheRoot;

    public ActionItem(Context context) {
        this.context = context;
        selected = true;
        count = 0;
        iconResId = -1;
        cacheRoot = EnvironmentUtil2.getPrimaryStorageDirectory(context).getAbsolutePath();
    }

    /**
     * Returns the first character of the keyword's pinyin, or char 0 for an empty keyword or empty
     * conversion, which sorts ahead of every other initial.
     */
    public char computeInitial(String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            return 0;
        } else {
            String result = PinyinUtil.getPinyin(keyword);
            if (TextUtils.isEmpty(result)) {
                return 0;
            } else {
                return result.charAt(0);
            }
        }
    }

    public Drawable getIcon() {
        // -1, the constructor's value, means no icon, so null is returned without a lookup.
        if (iconResId == -1) {
            return null;
        }

        return DeviceUtil.getDrawable(context, iconResId);
    }

    public abstract String getDisplayName();

    public void addSize(long size) {
        this.size += size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getCount() {
        return count;
    }

    public String getFullPath() {
        return fullPath;
    }

    public String getItemName() {
        return itemName;
    }

    @Override
    public String toString() {
        String str = "mName " + itemName;
        str += " mItemType " + itemType;
        str += " mSelected " + selected;
        str += " mFullPath " + fullPath;
        str += " mRelativePath " + relativePath;
        str += " mSize " + size;
        str += " mCount " + count;
        return str;
    }
}
