package model;

import android.content.Context;

/**
 * One kind of iCloud data (0 contacts, 1 photos) on the iCloud load screen: whether its list has
 * been loaded (state: 0 loading, 2 loaded, -1 failed), whether it is chosen for import, its item
 * count and byte size, and the import run (running: 0 not started, 1 running, 2 done, -1 failed)
 * with the bytes done so far. Items are replaced by changed clones, never changed in a list
 * already handed out.
 */
public abstract class ActionItem implements Cloneable {
    public final Context context;
    public final int key;
    public final int nameResId;
    public final int iconResId;
    /** 0 shows the size, 1 the item count. */
    public final int descriptionType;
    public int state = 0;
    public int running = 0;
    public boolean enabled = true;
    public long count;
    public long totalSize;
    public long progress;

    public ActionItem(Context context, int key, int nameResId, int iconResId, int descriptionType) {
        this.context = context;
        this.key = key;
        this.nameResId = nameResId;
        this.iconResId = iconResId;
        this.descriptionType = descriptionType;
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    public int getKey() {
        return key;
    }

    public int getType() {
        return key;
    }

    public long getId() {
        return key;
    }

    public String getName() {
        return context.getString(nameResId);
    }

    public int getIconResId() {
        return iconResId;
    }

    public int getDescriptionType() {
        return descriptionType;
    }

    public int getState() {
        return state;
    }

    public int getLoadState() {
        return state;
    }

    public int getStatus() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getRunning() {
        return running;
    }

    public int getTransferStatus() {
        return running;
    }

    public void setRunning(int running) {
        this.running = running;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isSelected() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public long getCount() {
        return count;
    }

    public long getItemCount() {
        return count;
    }

    public void setCount(long count) {
        this.count = count;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public long getTotal() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public long getProgress() {
        return progress;
    }

    public long getProgressSize() {
        return progress;
    }

    public void addProgress(long bytes) {
        progress += bytes;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{key=" + key + ", state=" + state + ", running=" + running
                + ", enabled=" + enabled + ", count=" + count + ", totalSize=" + totalSize
                + ", progress=" + progress + "}";
    }
}
