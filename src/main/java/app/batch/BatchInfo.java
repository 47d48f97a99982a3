/*
 * Collects the items of one transfer batch and keeps running totals. addItem adds each item's size
 * to totalBytes, while onProgress and addFileProgress add transferred bytes to currentBytes. Each
 * change is passed on to a single observer when one is set; byte updates that arrive with no
 * observer are only logged. nextPendingItem walks the item list with a cursor that only moves
 * forward.
 */
package app.batch;

import com.meizu.datamigration.util.MigrationLog;

import java.util.ArrayList;
import java.util.List;

public class BatchInfo implements FileProgress.ProgressCallback {
    public final int itemType;
    public final int role;
    public int status;
    public final String relativePath;
    /**
     * Index of the next item nextPendingItem will inspect; nothing resets it, so an item passed
     * over is not looked at again.
     */
    public int currentPendingIndex = 0;
    public int totalNumber = 0;
    public long totalBytes = 0;
    public long currentBytes = 0;

    public static interface BatchInfoObserver {
        void onItemAdded(ItemInfo2 item, BatchInfo batchInfo);

        void onBytesAdded(long size);

        void onFileAdded(FileProgress fileProgress);
    }

    public final List<ItemInfo2> items;
    public BatchInfoObserver observer;

    public BatchInfo(final int itemType, final int role, final String relativePath) {
        this.itemType = itemType;
        this.role = role;
        this.status = 0;
        this.relativePath = relativePath;
        this.items = new ArrayList<ItemInfo2>();
    }

    @Override
    public void onProgress(final long val) {
        this.currentBytes += val;
        if (this.observer != null) {
            this.observer.onBytesAdded(val);
        } else {
            MigrationLog.logDebugTagged("BatchInfo", "observer is null.");
        }
    }

    /**
     * totalNumber counts calls to this method, and the observer is told only after the item is
     * already in the list.
     */
    public void addItem(final ItemInfo2 item) {
        ++this.totalNumber;
        this.totalBytes += item.size;
        this.items.add(item);
        if (this.observer != null) {
            this.observer.onItemAdded(item, this);
        }
    }

    /**
     * Returns items whose status is 190, the status BatchManager gives newly collected items. With
     * statuses 190, 200, 190, the first call returns item 0 and leaves the cursor at 1, the second
     * skips item 1 and returns item 2 with the cursor at 3, and the third returns null. Items
     * added later are still reached, because the loop compares against the current size.
     */
    public ItemInfo2 nextPendingItem() {
        while (this.currentPendingIndex < this.items.size()) {
            final ItemInfo2 item = this.items.get(this.currentPendingIndex);
            if (item.status == 190) {
                ++this.currentPendingIndex;
                return item;
            }
            ++this.currentPendingIndex;
        }
        return null;
    }

    public void addFileProgress(final FileProgress fileProgress) {
        this.currentBytes += fileProgress.bytes;
        if (this.observer != null) {
            this.observer.onFileAdded(fileProgress);
        } else {
            MigrationLog.logDebugTagged("BatchInfo", "observer is null.");
        }
    }

    public void setObserver(final BatchInfoObserver observer) {
        this.observer = observer;
    }

    @Override
    public String toString() {
        final StringBuilder info = new StringBuilder();
        final String START_TAG = " m";
        info.append(START_TAG + "ItemType " + itemType);
        info.append(START_TAG + "Role " + this.role);
        info.append(START_TAG + "Status " + this.status);
        info.append(START_TAG + "RelativePath " + this.relativePath);
        info.append(START_TAG + "CurrentPendingIndex " + this.currentPendingIndex);
        info.append(START_TAG + "TotalNumber " + this.totalNumber);
        info.append(START_TAG + "CurrentBytes " + this.currentBytes);
        info.append(START_TAG + "TotalBytes " + this.totalBytes);
        return info.toString();
    }
}
