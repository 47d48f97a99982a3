package app.backup.records;

import com.meizu.datamigration.backup.data.RecordItem;
import com.meizu.datamigration.backup.ui.ItemContentViewData;

/**
 * What BackupThread hands to the screen's handler: the finished record (message 3), the item whose
 * action could not be created (message 6, parent) or an error code (message 6, code).
 */
public class RecordHolder {
    public int code;
    public int position;
    public RecordItem record;
    public ItemContentViewData parent;

    public RecordHolder() {
    }

    public RecordHolder(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public RecordItem getRecord() {
        return record;
    }

    public void setRecord(RecordItem record) {
        this.record = record;
    }

    public ItemContentViewData getParent() {
        return parent;
    }

    public void setParent(ItemContentViewData parent) {
        this.parent = parent;
    }
}
