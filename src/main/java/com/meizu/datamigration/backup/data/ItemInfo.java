/*
 * Describes one backup or restore category: its item type, the directory holding its files, an
 * action type, a count and two view types. The constructor builds the directory by appending a
 * per-category subfolder name to a base directory, and it derives actionType from the item type
 * through ActionRequest.categoryOf. getTitleResId maps the same item types to title values. Types
 * 0–6 pair with 13–19, 8–12 pair with 20–24, and 25 pairs with 26; each pair shares one result.
 * Objects round-trip through JSON with m-prefixed keys and through a Parcel in one fixed field
 * order. Equality and hashing use the directory alone.
 */
package com.meizu.datamigration.backup.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.meizu.datamigration.backup.utils.Logger2;
import com.meizu.datamigration.meizu.R;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemInfo implements Parcelable {
    /**
     * The derived form of the constructor sets this through ActionRequest.categoryOf: types 0–12
     * give 0, 13–24 give 1, and 25 or higher give -1.
     */
    public int actionType;
    /**
     * This is the identity key, since equals and hashCode use only this field. Two items for one
     * directory are therefore equal even when their types differ.
     */
    public String baseFileDir;
    /**
     * Starts at 0. Only its setter, fromJson and the parcel creator change it.
     */
    public int count;
    public int itemType;
    /**
     * Like count, no constructor sets it; it changes only through its setter or on
     * deserialization.
     */
    public int subViewType;
    /**
     * The constructor stores it as given, and nothing in this class derives anything from it.
     */
    public int viewType;

    // Maps an item type to its title value; -1 for unknown types.
    public static int getTitleResId(int i) {
        // Each nested if tests one pair and returns that pair's title on a match. A type that
        // fails every test reaches the switch. For example, 14 fails the first test, passes the
        // second and returns R.string.mms.
        if (i != 0 && i != 13) {
            if (i != 1 && i != 14) {
                if (i != 2 && i != 15) {
                    if (i != 3 && i != 16) {
                        if (i != 4 && i != 17) {
                            if (i != 5 && i != 18) {
                                // 25 and 26 both give the launcher title. Type 7 matches nothing
                                // and reaches the default, giving -1, as do negative types and
                                // types above 26.
                                if (i != 25 && i != 26) {
                                    switch (i) {
                                        // The pairs from 6/19 through 10/22 return the literal
                                        // ints 1 to 4, not R.string fields. In this switch only
                                        // 11/23 and 12/24 return string resources.
                                        case 6:
                                        case 19:
                                            return 1;
                                        case 8:
                                        case 20:
                                            return 2;
                                        case 9:
                                        case 21:
                                            return 3;
                                        case 10:
                                        case 22:
                                            return 4;
                                        case 11:
                                        case 23:
                                            return R.string.photo;
                                        case 12:
                                        case 24:
                                            return R.string.app_data;
                                        default:
                                            return -1;
                                    }
                                } else {
                                    return R.string.launcher;
                                }
                            }
                            // Reached only for 5 and 18.
                            return 0;
                        }
                        return R.string.calllog;
                    }
                    return R.string.calendar;
                }
                return R.string.contact;
            }
            return R.string.mms;
        }
        // Reached only for 0 and 13, the first pair tested.
        return R.string.sms;
    }

    /**
     * Unlike AccountInfo.fromJson, a missing or unreadable key makes this return null, so callers
     * must check the result. A full object needs all six keys that toJson writes.
     */
    public static ItemInfo fromJson(JSONObject jSONObject) {
        ItemInfo itemInfo = new ItemInfo();
        try {
            // getString and getInt throw JSONException for an absent key, and the catch turns that
            // into a null return.
            itemInfo.setBaseFileDir(jSONObject.getString("mItemBaseFileDir"));
            itemInfo.setItemType(jSONObject.getInt("mItemType"));
            itemInfo.setActionType(jSONObject.getInt("mActionType"));
            itemInfo.setCount(jSONObject.getInt("mCount"));
            itemInfo.setViewType(jSONObject.getInt("mViewType"));
            itemInfo.setSubViewType(jSONObject.getInt("mSubViewType"));
        } catch (JSONException e) {
            Logger2.logException(e);
            // Returning null here means no caller receives a half-filled object with default
            // values.
            return null;
        }
        return itemInfo;
    }

    /**
     * Writes the six fields under the keys fromJson reads. org.json drops a key whose value is
     * null, so a null baseFileDir leaves out mItemBaseFileDir, and fromJson on that output returns
     * null.
     */
    public JSONObject toJson() {
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("mItemBaseFileDir", this.baseFileDir);
            jSONObject.put("mItemType", this.itemType);
            jSONObject.put("mActionType", this.actionType);
            jSONObject.put("mCount", this.count);
            jSONObject.put("mViewType", this.viewType);
            jSONObject.put("mSubViewType", this.subViewType);
        } catch (JSONException e) {
            // After logging, the object built so far is returned.
            Logger2.logException(e);
        }
        return jSONObject;
    }

    public int getCount() {
        return this.count;
    }

    public String getBaseFileDir() {
        return this.baseFileDir;
    }

    public int getItemType() {
        return this.itemType;
    }

    public int getSubViewType() {
        return this.subViewType;
    }

    /**
     * Items compare by baseFileDir only. A non-ItemInfo argument goes to Object.equals, which
     * returns false because it cannot be this same object.
     */
    public boolean equals(Object obj) {
        if (obj instanceof ItemInfo) {
            return this.baseFileDir.equals(((ItemInfo) obj).baseFileDir);
        }
        return super.equals(obj);
    }

    /**
     * Agrees with equals, since both read only baseFileDir.
     */
    public int hashCode() {
        return this.baseFileDir.hashCode();
    }

    public int getViewType() {
        return this.viewType;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setBaseFileDir(String baseFileDir) {
        this.baseFileDir = baseFileDir;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    /**
     * Has the same effect as setBaseFileDir; both write baseFileDir.
     */
    public void setBaseDir(String baseFileDir) {
        this.baseFileDir = baseFileDir;
    }

    public void setSubViewType(int subViewType) {
        this.subViewType = subViewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("ItemInfo [mItemBaseFileDir=");
        sb.append(this.baseFileDir);
        sb.append(", mItemType=");
        sb.append(this.itemType);
        sb.append(", mActionType=");
        sb.append(this.actionType);
        sb.append(", mCount=");
        sb.append(this.count);
        sb.append(", mViewType=");
        sb.append(this.viewType);
        sb.append(", mSubViewType=");
        sb.append(this.subViewType);
        sb.append("]");
        return sb.toString();
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Writes baseFileDir, itemType, actionType, count, viewType, subViewType in that order. The
     * CREATOR below reads them back in the same order.
     */
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.baseFileDir);
        parcel.writeInt(this.itemType);
        parcel.writeInt(this.actionType);
        parcel.writeInt(this.count);
        parcel.writeInt(this.viewType);
        parcel.writeInt(this.subViewType);
    }

    /**
     * Leaves every field at its default, with a null directory and zeros, for fromJson and the
     * parcel creator to fill through setters.
     */
    public ItemInfo() {
    }

    /**
     * With isFullDir true, baseDir is taken as the full directory, and actionType keeps its default 0 even for
     * restore types. Otherwise a category subdirectory is appended and actionType is derived from
     * itemType.
     */
    public ItemInfo(String baseDir, int itemType, int viewType, boolean isFullDir) {
        // itemType is stored before the switches because the second switch and categoryOf read the
        // field rather than the parameter.
        this.itemType = itemType;
        this.viewType = viewType;
        if (isFullDir) {
            // The path is used verbatim, so the flag changes identity. For type 0, baseDir "/b"
            // gives "/b" here but "/b/Sms" when the subdirectory is derived.
            this.baseFileDir = baseDir;
        } else {
            // Example: baseDir "/sdcard/backup" with type 15 gives "/sdcard/backup/Contact" where the
            // separator is '/'. A backup type and its restore type share one subdirectory name.
            // Type 7 or any unlisted type leaves baseFileDir null, which makes equals and hashCode
            // throw.
            switch (itemType) {
                // Each case pair appends one fixed subfolder name. For example, types 11 and 23
                // give baseDir, the separator, then ".Gallery".
                case 0:
                case 13:
                    StringBuilder sb = new StringBuilder();
                    sb.append(baseDir);
                    sb.append(File.separator);
                    sb.append("Sms");
                    this.baseFileDir = sb.toString();
                    break;
                case 1:
                case 14:
                    StringBuilder sb2 = new StringBuilder();
                    sb2.append(baseDir);
                    sb2.append(File.separator);
                    sb2.append("Mms");
                    this.baseFileDir = sb2.toString();
                    break;
                case 2:
                case 15:
                    StringBuilder sb3 = new StringBuilder();
                    sb3.append(baseDir);
                    sb3.append(File.separator);
                    sb3.append("Contact");
                    this.baseFileDir = sb3.toString();
                    break;
                case 3:
                case 16:
                    StringBuilder sb4 = new StringBuilder();
                    sb4.append(baseDir);
                    sb4.append(File.separator);
                    sb4.append("Calendar");
                    this.baseFileDir = sb4.toString();
                    break;
                case 4:
                case 17:
                    StringBuilder sb5 = new StringBuilder();
                    sb5.append(baseDir);
                    sb5.append(File.separator);
                    sb5.append("CallLog");
                    this.baseFileDir = sb5.toString();
                    break;
                case 5:
                case 18:
                    StringBuilder sb6 = new StringBuilder();
                    sb6.append(baseDir);
                    sb6.append(File.separator);
                    sb6.append("WlanPwd");
                    this.baseFileDir = sb6.toString();
                    break;
                case 6:
                case 19:
                    StringBuilder sb7 = new StringBuilder();
                    sb7.append(baseDir);
                    sb7.append(File.separator);
                    sb7.append("SoundVibration");
                    this.baseFileDir = sb7.toString();
                    break;
                case 8:
                case 20:
                    StringBuilder sb8 = new StringBuilder();
                    sb8.append(baseDir);
                    sb8.append(File.separator);
                    sb8.append("DisplaySettings");
                    this.baseFileDir = sb8.toString();
                    break;
                case 9:
                case 21:
                    StringBuilder sb9 = new StringBuilder();
                    sb9.append(baseDir);
                    sb9.append(File.separator);
                    sb9.append("AlarmClock");
                    this.baseFileDir = sb9.toString();
                    break;
                case 10:
                case 22:
                    StringBuilder sb10 = new StringBuilder();
                    sb10.append(baseDir);
                    sb10.append(File.separator);
                    sb10.append("BookMarks");
                    this.baseFileDir = sb10.toString();
                    break;
                case 11:
                case 23:
                    StringBuilder sb11 = new StringBuilder();
                    sb11.append(baseDir);
                    sb11.append(File.separator);
                    sb11.append(".Gallery");
                    this.baseFileDir = sb11.toString();
                    break;
                case 12:
                case 24:
                    StringBuilder sb12 = new StringBuilder();
                    sb12.append(baseDir);
                    sb12.append(File.separator);
                    sb12.append("App");
                    this.baseFileDir = sb12.toString();
                    break;
                case 25:
                case 26:
                    StringBuilder sb13 = new StringBuilder();
                    sb13.append(baseDir);
                    sb13.append(File.separator);
                    sb13.append("Launcher");
                    this.baseFileDir = sb13.toString();
                    break;
            }
            switch (this.itemType) {
                case 0:
                case 13:
                    StringBuilder sb14 = new StringBuilder();
                    sb14.append(baseDir);
                    sb14.append(File.separator);
                    sb14.append("Sms");
                    this.baseFileDir = sb14.toString();
                    break;
                case 1:
                case 14:
                    StringBuilder sb15 = new StringBuilder();
                    sb15.append(baseDir);
                    sb15.append(File.separator);
                    sb15.append("Mms");
                    this.baseFileDir = sb15.toString();
                    break;
                case 2:
                case 15:
                    StringBuilder sb16 = new StringBuilder();
                    sb16.append(baseDir);
                    sb16.append(File.separator);
                    sb16.append("Contact");
                    this.baseFileDir = sb16.toString();
                    break;
                case 3:
                case 16:
                    StringBuilder sb17 = new StringBuilder();
                    sb17.append(baseDir);
                    sb17.append(File.separator);
                    sb17.append("Calendar");
                    this.baseFileDir = sb17.toString();
                    break;
                case 4:
                case 17:
                    StringBuilder sb18 = new StringBuilder();
                    sb18.append(baseDir);
                    sb18.append(File.separator);
                    sb18.append("CallLog");
                    this.baseFileDir = sb18.toString();
                    break;
                case 5:
                case 18:
                    StringBuilder sb19 = new StringBuilder();
                    sb19.append(baseDir);
                    sb19.append(File.separator);
                    sb19.append("WlanPwd");
                    this.baseFileDir = sb19.toString();
                    break;
                case 6:
                case 19:
                    StringBuilder sb20 = new StringBuilder();
                    sb20.append(baseDir);
                    sb20.append(File.separator);
                    sb20.append("SoundVibration");
                    this.baseFileDir = sb20.toString();
                    break;
                case 8:
                case 20:
                    StringBuilder sb21 = new StringBuilder();
                    sb21.append(baseDir);
                    sb21.append(File.separator);
                    sb21.append("DisplaySettings");
                    this.baseFileDir = sb21.toString();
                    break;
                case 9:
                case 21:
                    StringBuilder sb22 = new StringBuilder();
                    sb22.append(baseDir);
                    sb22.append(File.separator);
                    sb22.append("AlarmClock");
                    this.baseFileDir = sb22.toString();
                    break;
                case 10:
                case 22:
                    StringBuilder sb23 = new StringBuilder();
                    sb23.append(baseDir);
                    sb23.append(File.separator);
                    sb23.append("BookMarks");
                    this.baseFileDir = sb23.toString();
                    break;
                case 11:
                case 23:
                    StringBuilder sb24 = new StringBuilder();
                    sb24.append(baseDir);
                    sb24.append(File.separator);
                    sb24.append(".Gallery");
                    this.baseFileDir = sb24.toString();
                    break;
                case 12:
                case 24:
                    StringBuilder sb25 = new StringBuilder();
                    sb25.append(baseDir);
                    sb25.append(File.separator);
                    sb25.append("App");
                    this.baseFileDir = sb25.toString();
                    break;
                case 25:
                case 26:
                    StringBuilder sb26 = new StringBuilder();
                    sb26.append(baseDir);
                    sb26.append(File.separator);
                    sb26.append("Launcher");
                    this.baseFileDir = sb26.toString();
                    break;
            }
            // For example, type 25 gets the Launcher subdirectory but actionType -1, because
            // categoryOf covers only types up to 24.
            this.actionType = ActionRequest.categoryOf(this.itemType);
        }
    }

    /**
     * Shorthand for the derived-directory form, with isFullDir false.
     */
    public ItemInfo(String baseDir, int itemType, int viewType) {
        this(baseDir, itemType, viewType, false);
    }

    public static final Creator<ItemInfo> CREATOR = new Creator<ItemInfo>() {
        public ItemInfo[] newArray(int i) {
            return new ItemInfo[i];
        }

        // The setters run in writeToParcel's order, since each read consumes the next value.
        public ItemInfo createFromParcel(Parcel parcel) {
            ItemInfo itemInfo = new ItemInfo();
            itemInfo.setBaseFileDir(parcel.readString());
            itemInfo.setItemType(parcel.readInt());
            itemInfo.setActionType(parcel.readInt());
            itemInfo.setCount(parcel.readInt());
            itemInfo.setViewType(parcel.readInt());
            itemInfo.setSubViewType(parcel.readInt());
            return itemInfo;
        }
    };
}
