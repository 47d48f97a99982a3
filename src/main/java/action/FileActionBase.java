/*
 * Base for actions that move files, with progress measured as a percentage of bytesDone over
 * totalSize. Each item event bumps currentCount and returns the item record to the BatchManager
 * pool. notifyStatusChanged picks a final status from the byte counts and cancel flag, then posts
 * this action to the handler, if one is still referenced.
 */
package action;

import android.content.Context;
import android.os.Handler;

import com.meizu.datamigration.util.FileUtils2;
import com.meizu.datamigration.util.MigrationLog;

import java.lang.ref.WeakReference;

import app.batch.BatchInfo;
import app.batch.BatchManager;
import app.batch.ItemInfo2;

public abstract class FileActionBase extends ActionBase {

    public FileActionBase(Context context, WeakReference<Handler> handlerRef) {
        super(context, handlerRef);
    }

    /**
     * The third argument, 0, is the default value handed to computePercentWithDefault along with
     * the byte counts.
     */
    @Override
    public int getProgress() {
        return FileUtils2.computePercentWithDefault(bytesDone, totalSize, 0);
    }

    /**
     * Accepts every batch without doing any work for it.
     */
    @Override
    public boolean handleTask(BatchInfo info) {
        return true;
    }

    /**
     * Counts the item, then hands the ItemInfo2 back to the shared BatchManager for reuse; always
     * returns false.
     */
    @Override
    public boolean handleEvent(ItemInfo2 info) {
        ++currentCount;
        BatchManager manager = BatchManager.getInstance(context);
        if (manager != null && info != null) {
            manager.recycleItemInfo(info);
        }
        return false;
    }

    @Override
    public void notifyStatusChanged() {
        // Once realStatus is terminal it is neither recomputed nor posted again.
        if (isTerminalStatus(realStatus)) {
            MigrationLog.logDebugTagged("FileActionBase", "No need notify. The status is " + realStatus);
            return;
        }
        MigrationLog.logDebugTagged("FileActionBase", "name = " + name + ", current = " + bytesDone + ", total = " + totalSize);
        // Status becomes 5 when bytes are short or the cancel flag is set, and 4 only when all
        // bytes arrived without cancel; e.g. 900 of 1000 bytes gives 5.
        if (bytesDone < totalSize) {
            realStatus = 5;
        } else if (cancelFlag.get()) {
            realStatus = 5;
        } else {
            realStatus = 4;
        }
        // The handler is held weakly; if it has been collected the status change is not posted.
        Handler handler = handlerRef.get();
        if (handler != null) {
            handler.obtainMessage(19, this).sendToTarget();
        }
    }
}
