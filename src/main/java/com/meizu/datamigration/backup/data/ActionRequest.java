/*
 * Describes one backup or restore run: the selected items, an action type and the RecordItem that
 * tracks it. prepareRecord chooses the record by type. Type 0 builds a new record under a
 * timestamped directory, and type 1 reuses the record known for recoverDir or wraps that directory
 * in a new one. The full constructor and setRecoverDir both call prepareRecord, so actionType must
 * be set first. Only the record, the action type and the recover directory cross a Parcel.
 */
package com.meizu.datamigration.backup.data;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.meizu.datamigration.backup.ui.ItemContentViewData;
import com.meizu.datamigration.backup.utils.MzBackupUtils;
import com.meizu.datamigration.backup.utils.Logger2;
import com.meizu.datamigration.backup.utils.SelectedItemList;


import java.util.ArrayList;

public class ActionRequest implements Parcelable {
    public int actionType;
    public ArrayList<ItemContentViewData> items;
    public RecordItem mRecordItem;
    public String recoverDir;
    public Context context;
    public boolean flag = false;

    public ActionRequest() {
        // Starts with an empty SelectedItemList, so getItems is not null on a freshly built or
        // unparcelled instance.
        this.items = new SelectedItemList<>();
    }

    /**
     * Any actionType other than 0 or 1 returns without creating a record. getRecordItem then stays
     * null, and applyAccountInfo would throw.
     */
    public final void prepareRecord(String baseRecordDir) {
        switch (this.actionType) {
            case 0:
                createNewRecordItem(baseRecordDir);
                return;
            case 1:
                createRecoverRecordItem();
                return;
            default:
                return;
        }
    }

    // Item types up to 12 map to action 0, up to 24 to action 1, others to -1.
    public static int categoryOf(int itemType) {
        // Negative types also land here and give 0. For example, 12 gives 0, 13 gives 1, 24 gives
        // 1 and 25 gives -1.
        if (itemType <= 12) {
            return 0;
        }
        return itemType <= 24 ? 1 : -1;
    }

    public final void createNewRecordItem(String baseRecordDir) {
        // No separator is inserted between baseRecordDir and the timestamp, so the base must
        // already end with one. For example, base "/x/" and stamp T give "/x/T". The same
        // timestamp is also handed to RecordItem.
        String currentTime = MzBackupUtils.currentTimestamp();
        this.mRecordItem = new RecordItem(baseRecordDir + currentTime, this.items, currentTime);
    }

    public final void createRecoverRecordItem() {
        // A null or empty recoverDir leaves mRecordItem as it was, which may be null.
        if (!TextUtils.isEmpty(this.recoverDir)) {
            // A record already known to RecordList is reused. Otherwise a new RecordItem is built
            // straight from the directory.
            this.mRecordItem = RecordList.findRecordByFileName(this.recoverDir);
            if (this.mRecordItem == null) {
                this.mRecordItem = new RecordItem(this.recoverDir);
                StringBuilder sb = new StringBuilder();
                sb.append("createRecoverRecordItem:mRecordItem new:");
                sb.append(this.mRecordItem.isZipped());
                Logger2.log(sb.toString());
                return;
            }
            StringBuilder sb2 = new StringBuilder();
            sb2.append("createRecoverRecordItem:");
            sb2.append(this.mRecordItem.isZipped());
            sb2.append(",");
            sb2.append(this.mRecordItem.getRecordDir());
            Logger2.log(sb2.toString());
        }
    }

    public void clearItems() {
        if (this.items != null) {
            this.items.clear();
            // trimToSize also releases the spare capacity of the backing array, not just the
            // entries.
            this.items.trimToSize();
        }
    }

    public ArrayList<ItemContentViewData> getItems() {
        return this.items;
    }

    public RecordItem getRecordItem() {
        return this.mRecordItem;
    }

    public String getRecoverDir() {
        return this.recoverDir;
    }

    public int getActionType() {
        return this.actionType;
    }

    /**
     * Requires prepareRecord to have set mRecordItem first; otherwise this throws
     * NullPointerException.
     */
    public void applyAccountInfo(AccountInfo accountInfo) {
        this.mRecordItem.setAccountInfo(accountInfo);
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public void setRecoverDir(String recoverDir) {
        StringBuilder sb = new StringBuilder();
        sb.append("setRecoverDir:");
        sb.append(recoverDir);
        Logger2.log(sb.toString());
        // recoverDir is assigned before prepareRecord because the type-1 path reads the field.
        // With type 0, the same string instead becomes the base of a new timestamped record
        // directory.
        this.recoverDir = recoverDir;
        prepareRecord(recoverDir);
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeParcelable(this.mRecordItem, flags);
        parcel.writeInt(this.actionType);
        parcel.writeString(this.recoverDir);
    }

    public ActionRequest(Context context, ArrayList<ItemContentViewData> items, int actionType, String baseRecordDir) {
        this.items = new SelectedItemList<>();
        this.context = context;
        this.items = items;
        this.actionType = actionType;
        prepareRecord(baseRecordDir);
    }

    public ActionRequest(Parcel in) {
        this.items = new SelectedItemList<>();
        this.mRecordItem = (RecordItem) in.readParcelable(RecordItem.class.getClassLoader());
        this.actionType = in.readInt();
        this.recoverDir = in.readString();
        StringBuilder sb = new StringBuilder();
        sb.append("ActionRequest create:");
        sb.append(this.recoverDir);
        Logger2.log(sb.toString());
    }

    public static final Creator<ActionRequest> CREATOR = new Creator<ActionRequest>() {
        public ActionRequest[] newArray(int i) {
            return new ActionRequest[i];
        }

        public ActionRequest createFromParcel(Parcel parcel) {
            return new ActionRequest(parcel);
        }
    };
}
