package action;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.meizu.datamigration.util.MigrationLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import app.batch.BatchManager;

/**
 * A file kind read from one media store table (videos, music, documents, other files): the first
 * run lists the files as items, the next one sends the selected ones; received files are counted
 * by FileActionBase.
 */
public abstract class MediaStoreAction extends FileActionBase {

    private static final String TAG = "MediaStoreAction";

    /** The media store table the files are listed from. */
    public abstract Uri getContentUri();

    /** Rows to take from the table, or null for all of them. */
    public String getSelection() {
        return null;
    }

    /** The item type the files travel under (the action type above the low byte). */
    public int getItemType() {
        return (actionType << 8) | 1;
    }

    public MediaStoreAction(Context context, WeakReference<Handler> handlerRef) {
        super(context, handlerRef);
        ready = false;
    }

    @Override
    public boolean runTask() {
        if (ready) {
            if (isBatchAddComplete()) {
                return true;
            }
            for (int i = 0; i < items.size(); i++) {
                ActionItem item = items.get(i);
                if (cancelFlag.get()) {
                    return true;
                }
                if (item.selected) {
                    sendItem(new BatchManager.TransferElement(item.fullPath,
                            item.relativePath, getItemType()));
                }
            }
        } else {
            scan();
            onPrepareResult(actionType);
        }
        return true;
    }

    public final void scan() {
        items = new ArrayList<>();
        try (Cursor c = context.getContentResolver().query(getContentUri(), null, getSelection(),
                null, null)) {
            while (c != null && c.moveToNext() && !cancelFlag.get()) {
                MediaFile file = new MediaFile(context);
                if (file.loadFromCursorFallback(c)) {
                    file.itemType = getItemType();
                    file.selected = true;
                    file.count = 1;
                    addItemSorted(file, true);
                }
            }
        } catch (Exception e) {
            MigrationLog.logErrorTagged(TAG, name + " scan failed: " + e);
        }
        recountItems(false);
        selectedTotal = items.size();
    }
}
