/*
 * Base for one kind of migration data action: it holds the item list, the selection counts and
 * byte totals, and tracks transfer progress and status. Work runs on a HandlerThread that
 * HandlerThreadManager keys by action type; the send*Message methods post numeric codes to
 * ActionHandler, which calls the abstract prepareData, processObserver and prepareRecord on that
 * thread. Results go back to a controller through the weakly held handlerRef, and sendMessage
 * drops them once cancelRequested is set, while sendMessageAlways still delivers. Every registered
 * TransferItem shares one listener that adds transferred bytes both to doneLength and to the
 * shared DataManager. startHandlerThread must run before any method that posts to handler.
 */
package com.meizu.datamigration.data;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Pair;

import com.meizu.datamigration.share.ShareSession;
import com.meizu.datamigration.share.TransferFile;
import com.meizu.datamigration.share.TransferItem;
import com.meizu.datamigration.share.TransferProgress;
import com.meizu.datamigration.share.service.MigrationPrefs;
import com.meizu.datamigration.util.AppLogger;
import com.meizu.datamigration.util.SizeFormatter;
import com.meizu.datamigration.util.StorageUtil;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class ActionBase {
    /**
     * String resource id that getLabel resolves through the context.
     */
    protected int labelResId;
    protected boolean selected = true;
    protected boolean failed = false;
    /**
     * 备份的实际数量
     */
    protected int selectedCount = 0;
    /**
     * 扫描到的实际数量
     */
    protected int itemCount = 0;
    /**
     * Bytes of the selected items, kept by recalculateSelection, selectAll, addItem and
     * addLengthDelta; it is the divisor of getProgressPercent.
     */
    protected long totalLength = 0;
    /**
     * Numeric kind code: getActionTypeName maps it to a name, 518 and 519 switch item counting to
     * per-element counts, and equals compares only this value.
     */
    protected int actionType;
    protected int subType;
    protected String name;
    /**
     * Exposed through getStatus/setStatus and set by cancelWithType; kept apart from status, which
     * notifyStatusChanged drives.
     */
    protected int state;
    protected ActionInfo info;
    /**
     * May be null; addItem and the selection methods then return without doing anything.
     */
    protected List<ActionItem> items;
    /**
     * totalCount and currentCount feed getProgress, and notifyStatusChanged reports status 5 while
     * currentCount < totalCount.
     */
    protected int totalCount;
    protected int currentCount;
    protected int handledCount;
    protected int totalItems;
    protected Context context;
    protected boolean hasItems = true;
    protected boolean ready = false;
    protected boolean paused = false;
    //record the handler for the action item
    protected Handler handler;
    protected boolean initialized;
    protected boolean scanned;
    protected int errorCount;
    protected int retryCount;
    /**
     * Exposed as getRealStatus; 4 and 5 count as done in isStatusDone, and once it holds either,
     * notifyStatusChanged stops reporting.
     */
    protected int status;
    /**
     * Until this is true, isAllObserversDone reports false whatever the observers' states;
     * clearObservers resets it.
     */
    protected boolean batchAddComplete = false;

    protected HandlerThreadManager threadManager;
    protected DataManager progressTracker;
    protected int lastProgress;
    protected boolean stored;
    protected String userTag;
    protected boolean pendingSave;
    /**
     * Held weakly, so it does not keep the controller's handler alive; once cleared, outgoing
     * messages are logged and dropped.
     */
    protected WeakReference<Handler> handlerRef;  //public Handler for controller and action item
    protected boolean skipped = false;
    /**
     * Guarded by its own monitor in every method that touches it.
     */
    private List<TransferItem> observers;
    /**
     * Static, so it is shared by all actions and rewritten by each constructor; buildItemPath
     * resolves item paths against it.
     */
    public static String baseDir;

    protected String description = null;
    protected boolean finished;
    /**
     * Set by stopAction; after that sendMessage drops every message and notifyStatusChanged
     * reports 5.
     */
    protected AtomicBoolean cancelRequested;
    /**
     * Bytes reported by the progress listener; cancelWithType sets it to totalLength, which makes
     * getProgressPercent return 100.
     */
    protected long doneLength;
    protected int errorCode;
    /**
     * A value above zero makes reportStartOffset send code 32.
     */
    protected long startOffset;

    /**
     * InstallResultReceiver pushes (sessionId, status) pairs into these static subjects with
     * onNext; all actions share the same two instances.
     */
    protected static io.reactivex.h.a<Pair<Integer, Integer>> installResultSubject =
            io.reactivex.h.a.f();
    protected static io.reactivex.h.a<Pair<Integer, Integer>> installMicromsgSubject =
            io.reactivex.h.a.f();



    /**
     * One listener shared by every observer; each progress callback adds its length to doneLength
     * and to DataManager's transferred total, while onComplete does nothing.
     */
    private TransferItem.Listener progressListener =
        new TransferItem.Listener() {

            @Override
                public void onComplete(TransferFile item, TransferItem observer) {}



                @Override
                public void onProgress(TransferProgress info) {
                    doneLength += info.length;
                    progressTracker.addTransferredLength(info.length);
                }

            @Override
            public void onProgress(long length) {
                doneLength += length;
                progressTracker.addTransferredLength(length);
            }
        };

    /**
     * state and status start at 1, so isTerminalStatus is false, and initialized is already true,
     * so code 0 prepares only if DataManager's state is not 1 or resetState ran.
     */
    public ActionBase(Context context, WeakReference<Handler> ref) {
        this.context = context;
        handlerRef = ref;
        state = 1;

        observers = new ArrayList<>();
        initialized = true;
        scanned = false;
        errorCount = 0;
        retryCount = 0;
        hasItems = true;
        status = 1;

        progressTracker = DataManager.getInstance(context);
        threadManager = HandlerThreadManager.getInstance(context);
        cancelRequested = new AtomicBoolean(false);
        userTag = progressTracker.getUserTag();
        pendingSave = false;
        subType = 0;
        stored = false;
        errorCode = 0;
        startOffset = 0;
        // Static field, so the latest constructed action sets the directory for all of them.
        baseDir = StorageUtil.getBackupDir(this.context).getPath();
    }

    public int getSelectedCount() {
        return selectedCount;
    }

    public int getItemCount() { return itemCount; }

    public int getSelectableCount() {
        return getSelectedCount();
    }

    public int getCurrentCount() {
        return currentCount;
    }

    public int getErrorCount() {
        return errorCount;
    }

    /**
     * Wraps the looper of the thread kept for this action type; in mode 1 it also posts code 6 so
     * onPrepared runs on that thread.
     */
    public void startHandlerThread() {
        HandlerThread handlerThread = threadManager.getHandlerThread(getActionType(), true);
        handler = new ActionHandler(handlerThread.getLooper());
        if (MigrationPrefs.getInstance(context).getMode() == 1) {
            handler.sendEmptyMessage(6);
        }
    }

    /**
     * Creates missing parent directories too; an existing path, even a plain file, is left as it
     * is.
     */
    protected void createDir(String path) throws IOException {
        File dir = new File(path);
        if (!(dir.exists())) {
            dir.mkdirs();
            AppLogger.d("ActionBase", "Created new dir: " + path);
        }
    }

    /**
     * The parent directory must already exist, otherwise createNewFile throws IOException.
     */
    protected void createFile(String path) throws IOException {
        File file = new File(path);
        if (!(file.exists())) {
            file.createNewFile();
        }
    }

    /**
     * The flag is set before notifyStatusChanged so the status comes out as 5, and that notice
     * uses sendMessageAlways so it is not dropped by the flag; the thread is quit last.
     */
    protected void stopAction() {
        AppLogger.i("ActionBase", "Stop the action name = " + name);
        cancelRequested.set(true);
        stored = false;
        notifyStatusChanged();
        threadManager.quitHandlerThread(actionType);
    }

    /**
     * Only quits the thread: flags and status stay as they are and no notice is sent.
     */
    public void cancelAction() {
        threadManager.quitHandlerThread(actionType);
    }

    /**
     * restoreOfOld defaults to true.
     */
    protected void sendItemMessage(String itemName, String path,
            int size) {
        sendItemMessage(itemName, path, size, true);
    }

    protected void sendItemMessage(String itemName, String path,
            int size, boolean restoreOfOld) {
        ShareSession.Item item = new ShareSession.Item(itemName, path, size, restoreOfOld);
        sendItemMessage(item);
    }

    /**
     * Code 26 with arg1 0 carries one item; sendItemListMessage uses arg1 1 for a list. Both are
     * dropped after a cancel.
     */
    protected void sendItemMessage(ShareSession.Item item) {
        sendMessage(26, 0, -1, item);
    }

    protected void sendItemListMessage(ArrayList<ShareSession.Item> itemList) {
        sendMessage(26, 1, -1, itemList);
    }

    /**
     * Joins baseDir, folder and fileName, then compares canonical forms; the base gets a trailing
     * separator so that a sibling such as "/backup2" does not pass the prefix test for "/backup".
     * A folder of "../x" resolves outside the base and throws IllegalArgumentException. The
     * returned path is the joined one, not the canonical one.
     */
    protected String buildItemPath(TransferFile item) {
        String path = baseDir + File.separator + item.folder + File.separator + item.fileName;
        try {
            String base = new File(baseDir).getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            String target = new File(path).getCanonicalPath();
            if (!target.startsWith(base)) {
                throw new IllegalArgumentException("Item path outside backup dir: " + path);
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("Cannot resolve item path: " + path, e);
        }
        return path;
    }

    public int getActionType() {
        return actionType;
    }

    /**
     * Unknown codes give an empty string.
     */
    public String getActionTypeName() {
        String type ="";
        switch (actionType) {
            case 259:
                type = "contact";
                break;

            case 260:
                type = "call-log";
                break;

            case 258:
                type = "sms";
                break;

            case 257:
                type = "app";
                break;

            case 518:
                type = "image";
                break;

            case 520:
                type = "music";
                break;

            case 519:
                type = "movie";
                break;

            case 265:
                type = "settings";
                break;

            case 769:
                type = "report_app";
                break;

            case 522:
                type = "file";
                break;

            case 523:
                type = "micromsg";
                break;

            case 524:
                type = "doc";
                break;

            default:
                break;
        }
        return type;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    public int getSubType() {
        return subType;
    }

    public int getTotalItems() {
        return totalItems;
    }

    public boolean isFailed() {
        return failed;
    }

    public String getLabel() {
        return context.getString(labelResId);
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean hasItems() {
        return hasItems;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isPaused() {
        return paused;
    }

    public List<ActionItem> getItems() {
        return items;
    }

    /**
     * Shallow copy: the caller may change the returned list without touching items, but both share
     * the same ActionItem objects; items must not be null.
     */
    public List<ActionItem> copyItems() {
        List<ActionItem> copyItems = new ArrayList<>();
        copyItems.addAll(items);
        return copyItems;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Selection is recomputed first. The rest runs only while the controller handler is alive: no
     * scanned items marks the action empty and unselected and sends 23, otherwise it sends 15.
     */
    public void onActionFinished(int type) {
        initialized = true;
        refreshSelection();
        if (handlerRef.get() != null) {
            if (itemCount <= 0) {
                AppLogger.e("ActionBase", "Select action count is " + selectedCount
                        + ". Need remove name = " + name);
                hasItems = false;
                selected = false;
                failed = false;
                selectedCount = 0;
                itemCount = 0;
                sendMessage(23, type, 0, null);
            } else {
                hasItems = true;
                sendMessage(15, type, 0, null);
            }
        }
    }

    /**
     * Status 4 makes any later notifyStatusChanged return early.
     */
    public void onBackupComplete(int type) {
        AppLogger.i("ActionBase", "Action back up complete name = " + name);
        status = 4;
        sendMessage(22, type, 0, null);
    }

    public void refreshSelection() {
        recalculateSelection(false);
    }

    /**
     * Recounts from the item flags. For 518 and 519 each selected item adds its getCount(), so two
     * items with counts 3 and 5 give 8; other types add 1 per item. This only clears selected,
     * never sets it. With notifyUI it sends 23 with arg2 1 even when items is null.
     */
    public void recalculateSelection(boolean notifyUI) {
        if (items != null) {
            selectedCount = 0;
            totalLength = 0;

            for (ActionItem item : items) {
                if (item.selected) {
                    // image and movie items carry their own element count
                    if (actionType == 518 || actionType == 519) {
                        selectedCount += item.getCount();
                    } else {
                        selectedCount++;
                    }
                    totalLength += item.length;
                }
            }

            if (selectedCount == 0) {
                selected = false;
            }
        }

        if (notifyUI) {
            sendMessage(23, actionType, 1, null);
        }
    }

    /**
     * Only 518 and 519 recount, as the sum of getCount(); other types keep the count that addItem
     * accumulated.
     */
    public void recalculateItemCount() {
        List<ActionItem> items = getItems();
        if (items == null || items.size() == 0) {
            return;
        }

        if(actionType == 518 || actionType == 519){
            itemCount = 0;
            for (ActionItem item : items) {
                itemCount += item.getCount();
            }
        }
    }

    /**
     * With totalLength 100, old 40 and new 10, the result is 70; a result of zero or below is
     * logged and clamped to 0.
     */
    public void addLengthDelta(long oldLength, long newLength) {
        totalLength = totalLength + newLength - oldLength;
        if (totalLength <= 0) {
            AppLogger.i("ActionBase", "totalLength is " + totalLength + ", dst = " + newLength);
            totalLength = 0;
        }
    }

    /**
     * selectedCount is copied from itemCount rather than recounted, so for 518 and 519 it matches
     * only after recalculateItemCount has run.
     */
    public void selectAll() {
        if (items != null) {
            totalLength = 0;
            selected = true;
            for (ActionItem item : items) {
                item.selected = true;
                totalLength += item.length;
            }

            selectedCount = itemCount;
            if (selectedCount == 0) {
                selected = false;
            }
        }
    }

    public void deselectAll() {
        if (items != null) {
            for (ActionItem item : items) {
                item.selected = false;
            }
            selectedCount = 0;
            totalLength = 0;
        }

        selected = false;
    }

    public long getTotalLength() {
        return totalLength;
    }

    public void addItem(ActionItem item) {
        addItem(item, false);
    }

    public void addItem(ActionItem item, boolean needSort) {
        addItem(item, needSort, -1);
    }

    public void addItem(ActionItem item, int pos) {
        addItem(item, false, pos);
    }

    /**
     * itemCount grows by one per call, even for 518 and 519; selectedCount is not touched. A
     * non-negative pos overrides needSort, and a pos beyond the list size makes add throw
     * IndexOutOfBoundsException.
     */
    public void addItem(ActionItem item, boolean needSort, int pos) {
        if (items == null) {
            return;
        }

        itemCount++;
        if (item.selected) {
            totalLength += item.length;
        }

        if (pos >= 0) {
            items.add(pos, item);
        } else {
            if (!needSort) {
                items.add(item);
            } else {
                insertSorted(items, item);
            }
        }
    }

    /**
     * Linear scan that expects the list to be sorted ascending by sortKey; the new item goes
     * before the first key that is not smaller. Keys [1,3,3,5] with new key 3 stop at index 1,
     * ahead of the existing 3s.
     */
    public void insertSorted(List<ActionItem> items, ActionItem newItem) {
        int size = items.size();
        int pos = 0;
        while (pos < size && newItem.sortKey > ( items.get(pos)).sortKey) {
            ++pos;
        }

        items.add(pos, newItem);
    }

    /**
     * Only the first element's type is checked before the whole list is cast to MediaItem; returns
     * the first exact path match or null.
     */
    public MediaItem findMediaItem(String path) {
        MediaItem item = null;

        if (this.items.size() <= 0) {
            return null;
        }

        if (!(this.items.get(0) instanceof MediaItem)) {
            AppLogger.i("ActionBase", "The item is not media info.");
            return null;
        }

        for (int i = 0; i < this.items.size(); i++) {
            item = (MediaItem)this.items.get(i);
            if (item.getPath().equals(path)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Attaches the shared progress listener to the item.
     */
    public void addObserver(TransferItem item) {
        synchronized (observers) {
            observers.add(item);
            item.setListener(progressListener);
        }
    }

    /**
     * Detaches the listener before removal; the return value tells whether the item was
     * registered.
     */
    public boolean removeObserver(TransferItem item) {
        synchronized (observers) {
            item.setListener((TransferItem.Listener) null);
            return observers.remove(item);
        }
    }

    /**
     * The batch flag drops first, so isAllObserversDone stays false until
     * setBatchAddComplete(true) is called again.
     */
    public void clearObservers() {
        batchAddComplete = false;
        synchronized (observers) {
            observers.clear();
        }
    }

    public void setStatus(int status) {
        state = status;
    }

    public int getStatus() {
        return state;
    }

    public void setTotalLength(long length) {
        totalLength = length;
    }

    public void setSelectedCount(int actionCount) {
        selectedCount = actionCount;
    }

    public void setItemCount(int actionCount) {
        itemCount = actionCount;
    }

    public boolean isScanned() {
        return scanned;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public boolean isBatchAddComplete() {
        return batchAddComplete;
    }

    public void setBatchAddComplete(boolean add) {
        batchAddComplete = add;
    }

    public int getRealStatus() {
        return status;
    }

    public void setRealStatus(int st) {
        status = st;
    }

    /**
     * With the batch flag set, any observer at status 0 or 1 means work remains; an empty observer
     * list counts as done.
     */
    public boolean isAllObserversDone() {
        if (!batchAddComplete) {
            return false;
        }

        synchronized (observers) {
            int count = observers.size();
            for (int i = 0; i < count; i++) {
                TransferItem item = observers.get(i);
                if (item.status == 0 ||
                        item.status == 1) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Reads state, not status.
     */
    public boolean isTerminalStatus() {
        return (state != 1 &&
                state != 2);
    }

    /**
     * doneLength jumps to totalLength, so the percent reads 100; state becomes 5 when
     * TransferFile.isStopped accepts the type and 4 otherwise, then stopAction runs.
     */
    public void cancelWithType(int cancelType) {
        doneLength = totalLength;
        if (TransferFile.isStopped(cancelType)) {
            state = 5;
        } else {
            state = 4;
        }

        stopAction();
    }

    /**
     * These posting helpers need handler, so startHandlerThread must have run, otherwise they
     * throw NullPointerException.
     */
    public void sendPrepareMessage() {
        handler.sendMessage(handler.obtainMessage(0));
    }

    /**
     * Code 5 reaches onProgressMessage on the action thread with progress as arg1.
     */
    public void onProgress(int progress) {
        handler.obtainMessage(5, progress, -1).sendToTarget();
    }

    public void sendStartMessage() {
        handler.sendMessage(handler.obtainMessage(1));
    }

    public int getHandledCount() {
        return handledCount;
    }

    public void incrementHandledCount(TransferFile info) {
        handledCount++;
    }

    public void sendResultMessage(TransferFile info) {
        handler.sendMessage(handler.obtainMessage(3, info));
    }

    public void sendAddItemMessage(TransferItem item) {
        handler.sendMessage(handler.obtainMessage(2, item));
    }

    public void sendFinishMessage() {
        handler.sendMessage(handler.obtainMessage(4));
    }

    public boolean isStored() {
        return stored;
    }

    public void setLastProgress(int progress) {
        lastProgress = progress;
    }

    /**
     * Count based, unlike getProgressPercent, which works from bytes.
     */
    public int getProgress() {
        return SizeFormatter.percent(currentCount, totalCount, 0);
    }

    /**
     * Code 31 goes out only for types outside 518, 520, 519, 257 and 524; stored is set for all.
     */
    public void storeSelectedData() {
        AppLogger.i("ActionBase", " storeSelectedActionDataToDb mName "
                + name + " mActionType " + actionType);
        stored = true;
        if (actionType != 518
                && actionType != 520
                && actionType != 519
                && actionType != 257
                && actionType != 524) {
            sendMessage(31, -1, -1, null);
        }
    }

    public abstract boolean prepareData();

    /**
     * Already done (4 or 5) returns without a message. Otherwise incomplete counts or a cancel
     * give 5 and full counts give 4: current 3 of 5 gives 5. Uses sendMessageAlways so the notice
     * still goes out after a cancel.
     */
    protected synchronized void notifyStatusChanged() {
        AppLogger.i("ActionBase", "name = " + name + ", current = " + currentCount + ", total = "
                + totalCount + ", status = " + status);
        if (isStatusDone(status)) {
            AppLogger.i("ActionBase", "No need notify. The status is " + status);
            return;
        }

        if (currentCount < totalCount) {
            status = 5;
        } else {
            if (cancelRequested.get()) {
                status = 5;
            } else {
                status = 4;
            }
        }

        sendMessageAlways(19, -1, -1, this);
    }

    /**
     * Checks the cancel flag first, then the weak handler; either failure drops the message.
     */
    protected void sendMessage(int what, int arg1, int arg2, Object obj) {
        if (cancelRequested.get()) {
            AppLogger.i("ActionBase", "Do not need send the message " + what);
            return;
        }

        Handler dst = handlerRef.get();
        if (dst == null) {
            AppLogger.e("ActionBase", "The handler is null. msg = " + what
                    + ", action = " + name);
            return;
        }

        Message msg = dst.obtainMessage(what, arg1, arg2, obj);
        msg.sendToTarget();
    }

    protected void sendMessageAlways(int what, int arg1, int arg2, Object obj) {
        Handler dst = handlerRef.get();
        if (dst == null) {
            AppLogger.e("ActionBase", "The handler is null. msg = " + what
                    + ", action = " + name);
            return;
        }

        Message msg = dst.obtainMessage(what, arg1, arg2, obj);
        msg.sendToTarget();
    }

    public boolean isPendingSave() {
        return pendingSave;
    }

    public void setPendingSave(boolean save) {
        pendingSave = save;
    }

    public boolean isSkipped() {
        return skipped;
    }

    public void setSkipped(boolean skip) {
        skipped = skip;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Truncated toward zero: doneLength 250 of 1000 gives 25.
     */
    public int getProgressPercent() {
        if (totalLength <= 0) {
            return 0;
        }

        return (int)((double)doneLength / totalLength * 100);
    }

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean isFinished) {
        finished = isFinished;
    }

    public String toString() {
        String info = "";

        info += (" mSelected " + selected);
        info += (" mActionType " + actionType);
        info += (" mSubType " + subType);
        info += (" mName " + name);
        info += (" mStatus " + state);
        info += (" mRealStatus " + status);
        info += (" mBatchAddCompleteFlag " + batchAddComplete);

        return info;
    }

    /**
     * Two actions are equal exactly when their actionType matches, whatever their items or state.
     */
    public boolean equals(Object object) {
        if (object == null || !(object instanceof ActionBase)) {
            return false;
        }

        ActionBase item = (ActionBase)object;
        if(actionType == item.getActionType()) {
            return true;
        }else{
            return false;
        }
    }

    /**
     * Clearing initialized lets the next code 0 run prepareData again.
     */
    public void resetState() {
        state = 1;
        status = 1;
        initialized = false;
        selected = true;
    }

    /**
     * Keeps initialized and only deselects types 524, 522, 523, 767 and 525.
     */
    public void resetStateForType() {
        state = 1;
        status = 1;
        if (actionType == 524 || actionType == 522
                || actionType == 523 || actionType == 767
                || actionType == 525) {
           selected = false;
        }
    }

    public abstract boolean processObserver(TransferItem observer);
    public abstract boolean prepareRecord(TransferFile record);

    protected void onStop() {}
    public void onItemAdded(TransferItem observer) {}
    public void onPrepared() {}
    public void onResume() {}
    protected void onProgressMessage(int progress) {}
    public boolean isStatusDone(int status) {
        return (status == 4
                || status == 5);
    }

    public void sendReportMessage() {
        handler.sendMessage(handler.obtainMessage(7));
    }

    /**
     * Runs on the action thread through code 7 posted by sendReportMessage.
     */
    protected void reportStartOffset() {
        if (startOffset > 0) {
            sendMessage(32, actionType, 0, null);
        }
    }
    public int getErrorCode() {
        return errorCode;
    }

    public long getStartOffset() {
        return startOffset;
    }

    /**
     * Runs on the per-type action thread and maps the posted codes to the action's hooks.
     */
    public class ActionHandler extends Handler {
        public ActionHandler(Looper looper) {
            super(looper);
        }

        public void handleMessage(Message msg) {
            AppLogger.i("ActionBase", "action name = " + name + ", message = " + msg.what);

            switch (msg.what) {
                case 0:
                    // Preparing is skipped only when already initialized and DataManager's state
                    // is 1.
                    if (!initialized || progressTracker.getState() != 1) {
                        prepareData();
                    } else {
                        AppLogger.i("ActionBase", " prepare data is call twice and our migration is not started");
                    }
                    break;
                // Code 1 prepares and then reports completion right away.
                case 1:
                    prepareData();
                    onBackupComplete(actionType);
                    break;
                case 2:
                    TransferItem itemInfo = (TransferItem) msg.obj;
                    processObserver(itemInfo);
                    break;
                case 3: {
                    TransferFile info = (TransferFile) msg.obj;
                    prepareRecord(info);
                    break;
                }
                // onStop runs before the status notice so the subclass can finish first.
                case 4:
                    onStop();
                    notifyStatusChanged();
                    break;
                case 5:
                    onProgressMessage(msg.arg1);
                    break;
                case 6:
                    onPrepared();
                    break;

                case 7:
                    reportStartOffset();
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Pulls the installer status (default STATUS_FAILURE) and session id (default -1) from the
     * broadcast and publishes them to the subject that matches the intent action.
     */
    public class InstallResultReceiver extends BroadcastReceiver {
        public InstallResultReceiver() {}

        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                AppLogger.i("ActionBase", " intent action "  + action);
                if (action != null && action.equals("intent_action_install_app")) {
                    int status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS,
                            PackageInstaller.STATUS_FAILURE);
                    int sessionId = intent.getIntExtra(PackageInstaller.EXTRA_SESSION_ID, -1);
                    AppLogger.d("ActionBase", " onReceive status " + status + " sessionId " + sessionId);
                    if (installResultSubject != null){
                        installResultSubject.onNext(new Pair<>(sessionId, status));
                    }

                    String message = intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE);
                    AppLogger.d("ActionBase", message);
                } else if (action.equals("intent_action_install_micromsg")) {
                    int status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS,
                            PackageInstaller.STATUS_FAILURE);
                    int sessionId = intent.getIntExtra(PackageInstaller.EXTRA_SESSION_ID, -1);
                    AppLogger.d("ActionBase", " onReceive status " + status + " sessionId " + sessionId);
                    if (installMicromsgSubject != null){
                        installMicromsgSubject.onNext(new Pair<>(sessionId, status));
                    }
                }
            }
        }
    }
}
