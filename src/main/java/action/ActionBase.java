/*
 * Holds the state and message plumbing of one migration category: its item list with selection
 * counts and sizes, its byte and item progress, and its status. Requests such as prepare, store,
 * task results and item events are queued by the send* methods onto handler, and ActionHandler
 * passes them to the abstract runTask, handleTask and handleEvent or to overridable hooks. Results
 * go outward through postMessage, which drops messages once cancelFlag is set. initHandler must
 * run before any send* call that uses handler. Bytes reported by tasks reach bytesDone and the
 * manager through progressListener, and stopAction or finishAction settle realStatus through
 * notifyStatusChanged and release the shared thread.
 */
package action;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Pair;

import com.meizu.datamigration.util.EnvironmentUtil2;
import com.meizu.datamigration.util.FileUtils2;
import com.meizu.datamigration.util.MigrationLog;

import app.batch.BatchInfo;
import app.batch.BatchManager;
import app.batch.FileProgress;
import app.batch.ItemInfo2;
import app.migration.session.MigrationSession;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Base for one migration category, identified by actionType. Its own work runs on handler, a
 * thread shared per key from ActionThreadManager; results go to the outside handler held in
 * handlerRef, and nothing is posted once that handler is collected.
 */
public abstract class ActionBase {
    private static final String TAG = "ActionBase";
    public Context context;
    public WeakReference<Handler> handlerRef;
    public Handler handler;
    public ActionManager dataManager;
    public ActionThreadManager threadManager;
    public String name;
    public int nameResId;
    public int actionType;
    public int sortOrder;
    /**
     * Set by setStatus, finishAction, resetStatus and resetForRetry and read by isRunning and
     * toString; realStatus is the separate value that notifyStatusChanged settles and treats as
     * final once terminal.
     */
    public int status;
    public int realStatus;
    /**
     * Static, so it is shared by every action and overwritten by each constructor with the primary
     * storage path; getFilePath builds paths under it.
     */
    public static String rootPath;

    /**
     * Static subjects, so a result caught by any InstallResultReceiver reaches every subscriber as
     * a (sessionId, status) pair; a PublishSubject does not replay earlier values to later
     * subscribers.
     */
    public static io.reactivex.subjects.PublishSubject<Pair<Integer, Integer>> installStatusSubject = io.reactivex.subjects.PublishSubject.create();
    public static io.reactivex.subjects.PublishSubject<Pair<Integer, Integer>> micromsgInstallSubject = io.reactivex.subjects.PublishSubject.create();

    public List<ActionItem> items;
    public boolean selected = true;  // Whether this item is selected by user. If user choose to deselect this item, it's set to false.
    public boolean skipped = false;
    /**
     * Grows by one in each insertItem whether or not the item is selected; recountSelectedSize
     * replaces it with summed item counts for types 518 and 519, and onPrepareResult treats zero
     * or less as nothing to migrate.
     */
    public int selectedTotal = 0;
    /**
     * Recomputed by recountItems from selected items only; selectAll copies selectedTotal into it
     * and deselectAll zeroes it.
     */
    public int selectedCount = 0;
    /**
     * Sum of the sizes of selected items, kept by insertItem, recountItems, selectAll and
     * adjustTotalLength; getProgressPercent divides bytesDone by it.
     */
    public long totalSize = 0;
    /**
     * Cleared by resetStatus and set again by onPrepareResult; notifyActionState and the prepare
     * dispatch both read it to avoid running a second prepare.
     */
    public boolean ready = true;
    public boolean active = true;
    public boolean cancelled;
    public boolean canRetry = false;
    public int retryCount;
    public int failedCount;
    /**
     * Once stopAction sets it, this class never clears it, so every later postMessage call is
     * dropped and notifyStatusChanged settles on stopped.
     */
    public AtomicBoolean cancelFlag;
    /**
     * Grows only through progressListener callbacks; finishAction sets it to totalSize so the byte
     * percentage ends at 100.
     */
    public long bytesDone;
    /**
     * Item counters read by getProgress and notifyStatusChanged but never changed in this class;
     * with both at 0 and no cancel, 0 < 0 is false, so notifyStatusChanged settles on complete.
     */
    public int currentCount;
    public int totalCount;
    /**
     * Every access locks on the list itself, so add, remove, clear and the completion scan never
     * see it mid-change.
     */
    public List<BatchInfo> pendingTasks;
    public boolean pending;
    public String dataRoot;

    public boolean hasBackup = false;
    public boolean batchAddComplete = false;

    /**
     * Set by storeSelectedData and cleared by stopAction; isStored reports it.
     */
    public boolean stored;
    public boolean mergeEnabled;
    public int resultCode;


    public int subType;
    public int handledCount;
    public String path = null;
    public int remainingCount;
    /** Reads and writes the action's backup files. */
    public IoHelper ioHelper;
    /** Share of the overall progress (percent) this action stands for. */
    public int progressWeight;

    public String getPath() {
        return path;
    }

    public void setRealStatus(int status) {
        realStatus = status;
    }


    public void setSelectedCount(int count) {
        selectedCount = count;
    }

    public void setResultCode(int code) {
        resultCode = code;
    }

    public int getSelectedTotal() {
        return getSelectedCount();
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    /**
     * Bound to the looper of the action's HandlerThread, so every hook it calls runs one at a time
     * on that thread, never on the caller's.
     */
    public class ActionHandler extends Handler {

        public ActionHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            MigrationLog.logDebugTagged(TAG, "action name = " + name + ", message = " + msg.what);
            switch (msg.what) {
                case 6:
                    onInit();
                    break;
                case 0:
                    // A repeated prepare request is ignored while the action is already ready and
                    // the manager status is 1; resetStatus clears ready so the next request runs
                    // again.
                    if (ready && dataManager.getStatus() == 1) {
                        MigrationLog.logDebugTagged(TAG, " prepare data is call twice and our migration is not started");
                    } else {
                        runTask();
                    }
                    break;
                case 1:
                    // runTask runs again here before onBackupComplete reports actionType as the
                    // result and marks realStatus complete.
                    runTask();
                    onBackupComplete(actionType);
                    break;
                case 2:
                    BatchInfo batch = (BatchInfo) msg.obj;
                    handleTask(batch);
                    break;
                case 3:
                    ItemInfo2 item = (ItemInfo2) msg.obj;
                    handleEvent(item);
                    break;
                case 5:
                    onProgress(msg.arg1);
                    break;
                case 4:
                    // The refresh hook runs first so notifyStatusChanged compares the counters it
                    // has just updated.
                    onRefresh();
                    notifyStatusChanged();
                    break;
                case 7:
                    sendCompletion();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Attached to a task in addTask and detached in removeTask. Every callback adds to both this
     * action's bytesDone and the manager's overall byte total, so both totals move by the same
     * amounts.
     */
    public BatchInfo.BatchInfoObserver progressListener = new BatchInfo.BatchInfoObserver() {
        @Override
        public void onItemAdded(ItemInfo2 item, BatchInfo batchInfo) {
        }

        @Override
        public void onFileAdded(FileProgress fileProgress) {
            bytesDone += fileProgress.size;
            dataManager.addTransferredBytes(fileProgress.size);
        }

        @Override
        public void onBytesAdded(long transferredBytes) {
            bytesDone += transferredBytes;
            dataManager.addTransferredBytes(transferredBytes);
        }
    };


    /**
     * The manager and thread singletons and the cache directory are fetched here, so the context
     * must be usable at construction; handler stays null until initHandler runs.
     */
    public ActionBase(Context context, WeakReference<Handler> handlerRef) {
        this.context = context;
        this.handlerRef = handlerRef;
        status = STATUS_IDLE;
        pendingTasks = new ArrayList<>();
        ready = true;
        cancelled = false;
        retryCount = 0;
        failedCount = 0;
        active = true;
        realStatus = STATUS_IDLE;
        mergeEnabled = false;
        subType = 0;
        stored = false;
        remainingCount = 0;
        startTime = 0;
        dataManager = ActionManager.getInstance(context);
        threadManager = ActionThreadManager.getInstance(context);
        cancelFlag = new AtomicBoolean(false);
        dataRoot = dataManager.getCacheDir();
        rootPath = EnvironmentUtil2.getPrimaryStorageDirectory(context).getPath();
    }

    public long getStartTime() {
        return startTime;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * getName
     *
     * @return action name
     */
    public String getName() {
        // Built from the resource id; name is only used in logs and toString.
        return context.getString(nameResId);
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * COMPLETE and STOPPED are the terminal pair that isTerminalStatus checks; IDLE is what
     * resetStatus and resetForRetry return to.
     */
    public static final int STATUS_IDLE = 1;
    public static final int STATUS_STARTED = 2;
    public static final int STATUS_COMPLETE = 4;
    public static final int STATUS_STOPPED = 5;
    public long startTime;

    /**
     * Runs on the action thread for each prepare request that is not skipped, and again before a
     * backup completes; the dispatcher ignores the boolean it returns.
     */
    public abstract boolean runTask();

    /**
     * Receives each BatchInfo queued by sendTaskResult, on the action thread.
     */
    public abstract boolean handleTask(BatchInfo batch);

    /**
     * Receives each ItemInfo2 queued by sendEventResult, on the action thread.
     */
    public abstract boolean handleEvent(ItemInfo2 itemInfo);

    public int getActionType() {
        return actionType;
    }

    /**
     * Maps actionType to a short label; a type with no case here, such as 261 or 525, keeps the
     * empty initial value.
     */
    public String getTypeName() {
        String typeName = "";
        switch (actionType) {
            case 257:
                typeName = "app";
                break;
            case 265:
                typeName = "settings";
                break;
            case 769:
                typeName = "report_app";
                break;
            case 258:
                typeName = "sms";
                break;
            case 259:
                typeName = "contact";
                break;
            case 260:
                typeName = "call-log";
                break;
            case 522:
                typeName = "file";
                break;
            case 518:
                typeName = "image";
                break;
            case 520:
                typeName = "music";
                break;
            case 519:
                typeName = "movie";
                break;
            case 523:
                typeName = "micromsg";
                break;
            case 524:
                typeName = "doc";
                break;
        }
        return typeName;
    }


    public int getSubType() {
        return subType;
    }

    /**
     * getProgress
     *
     * @return progress, unit is %
     */
    public int getProgress() {
        // Item-based, unlike getProgressPercent, which uses bytes; 0 is passed as the value the
        // helper falls back on.
        return FileUtils2.computePercentWithDefault(currentCount, totalCount, 0);
    }

    public void onProgress(int total) {
    }

    public int getProgressPercent() {
        int percent = 0;
        // A zero or negative total returns 0 instead of dividing by it.
        if (totalSize <= 0) {
            return percent;
        }
        // Truncates toward zero: 999 of 1000 bytes gives 99. finishAction sets bytesDone to
        // totalSize so this reaches 100.
        percent = (int) (((double) bytesDone / (double) totalSize) * 100);
        return percent;
    }

    public void onInit() {
    }

    public void onRefresh() {
    }

    /**
     * Unlike sendTaskResult and the others below, this goes to the outside handler as message 26
     * with arg1 0 for a single element, and is dropped after cancellation.
     */
    public void sendMessageItem(String fullPath, String relativePath, int type, boolean isSrc) {
        BatchManager.TransferElement element = new BatchManager.TransferElement(fullPath, relativePath,
                type, isSrc);
        postMessage(26, 0, -1, element);
    }

    public void sendCommand(String command, String src, int type) {
        sendMessageItem(command, src, type, true);
    }

    public void sendItemList(ArrayList<BatchManager.TransferElement> list) {
        // Same message as sendItem, but arg1 1 tells the receiver that obj holds a list rather
        // than one element.
        postMessage(26, 1, -1, list);
    }

    public void sendItem(BatchManager.TransferElement element) {
        postMessage(26, 0, -1, element);
    }

    public void sendTaskResult(BatchInfo task) {
        // These send* methods post to the action's own thread, so initHandler must have created
        // handler first.
        Message msg = handler.obtainMessage(2, task);
        handler.sendMessage(msg);
    }

    public void sendEventResult(ItemInfo2 event) {
        Message msg = handler.obtainMessage(3, event);
        handler.sendMessage(msg);
    }

    public void sendProgress(int progress) {
        // The progress value travels in arg1; sendToTarget delivers to handler just as sendMessage
        // does.
        Message msg = handler.obtainMessage(5, progress, -1);
        msg.sendToTarget();
    }

    public void sendPrepare() {
        Message msg = handler.obtainMessage(0);
        handler.sendMessage(msg);
    }

    public void sendStoreSelectedData() {
        Message msg = handler.obtainMessage(1);
        handler.sendMessage(msg);
    }

    public void sendUpdate() {
        Message msg = handler.obtainMessage(4);
        handler.sendMessage(msg);
    }

    public void sendCompletion() {
        // Nothing is posted while startTime is 0, its value after construction; this class never
        // sets it, so it must be recorded elsewhere for the completion to be reported.
        if (startTime > 0) {
            postMessage(32, actionType, 0, null);
        }
    }

    /** The manager's go for this action: it hands its prepared data to the link (message 1). */
    public void sendFinish() {
        Message msg = handler.obtainMessage(1);
        handler.sendMessage(msg);
    }

    /**
     * The outside handler is held weakly, so a message is dropped, with only a log line, once the
     * flag is set or that handler has been collected.
     */
    public void postMessage(int what, int arg1, int arg2, Object obj) {
        if (cancelFlag.get()) {
            MigrationLog.logDebugTagged(TAG, "Do not need send the message " + what);
            return;
        }

        Handler handler = handlerRef.get();
        if (handler == null) {
            MigrationLog.logWarnTagged(TAG, "The handler is null. msg = " + what + ", action = " + name);
            return;
        }

        Message message = handler.obtainMessage(what, arg1, arg2, obj);
        message.sendToTarget();
    }

    /**
     * Skips the cancel check so notifyStatusChanged can still report the final status after
     * stopAction has set the flag.
     */
    public void postMessageNoCheck(int what, int arg1, int arg2, Object obj) {
        Handler handler = handlerRef.get();
        if (handler == null) {
            MigrationLog.logWarnTagged(TAG, "The handler is null. msg = " + what + ", action = " + name);
            return;
        }
        Message message = handler.obtainMessage(what, arg1, arg2, obj);
        message.sendToTarget();
    }

    /**
     * Withdraws this actionType's claim on its shared thread; the thread quits only when no other
     * type using the same key still holds one.
     */
    public void releaseThread() {
        threadManager.stopThread(actionType);
    }


    /**
     * Returns both statuses to idle and reselects the action; cancelFlag, counters and items are
     * left unchanged.
     */
    public void resetStatus() {
        status = STATUS_IDLE;
        realStatus = STATUS_IDLE;
        // Clearing ready lets the next prepare message run runTask again.
        ready = false;
        selected = true;
    }

    public List<ActionItem> getItems() {
        return items;
    }

    /**
     * True only for statuses other than idle and started, such as the complete and stopped values
     * finishAction sets.
     */
    public boolean isRunning() {
        return status != STATUS_IDLE && status != STATUS_STARTED;
    }


    public int getStatus() {
        return status;
    }

    /**
     * The flag is set first, so notifyStatusChanged marks realStatus stopped unless it is already
     * complete or stopped, and later postMessage calls are dropped.
     */
    public void stopAction() {
        MigrationLog.logDebugTagged(TAG, "Stop the action name = " + name);
        cancelFlag.set(true);
        stored = false;
        notifyStatusChanged();
        // Released after the status message is posted; if this was the last type on the shared
        // thread, the looper quits and discards messages still queued on handler.
        threadManager.stopThread(actionType);
    }

    public int getRealStatus() {
        return realStatus;
    }

    public void storeSelectedData() {
        MigrationLog.logDebugTagged(TAG, " storeSelectedActionDataToDb name " + name + " actionType " + actionType);
        // stopAction clears this again, so isStored is true only between storing and stopping.
        stored = true;
        if (actionType != 518
                || actionType != 257
                || actionType != 520
                || actionType != 519
                || actionType != 524
                ) {
            postMessage(31, -1, -1, null);
        }
    }

    /**
     * A terminal realStatus is never changed here. Otherwise it becomes stopped when fewer items
     * are done than the total (3 of 5) or when cancelled, and complete when all are done (5 of 5).
     */
    public synchronized void notifyStatusChanged() {

        MigrationLog.logDebugTagged(TAG, "name = " + name + ", current = " + currentCount
                + ", total = " + totalCount + ", status = " + realStatus);

        if (isTerminalStatus(realStatus)) {
            // Set the status as complete or cancelled. Do not need notify
            MigrationLog.logDebugTagged(TAG, "No need notify. The status is " + realStatus);
            return;
        }

        if (currentCount < totalCount) {
            realStatus = STATUS_STOPPED;
        } else if (cancelFlag.get()) {
            realStatus = STATUS_STOPPED;
        } else {
            realStatus = STATUS_COMPLETE;
        }
        // The action itself travels as obj, so the receiver reads the settled realStatus and
        // counters from it.
        postMessageNoCheck(19, -1, -1, this);
    }

    public boolean isTerminalStatus(int status) {
        return status == STATUS_COMPLETE || status == STATUS_STOPPED;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public void onEventHandled(ItemInfo2 item) {
        handledCount++;
    }

    /**
     * Turns install-result broadcasts into (sessionId, status) pairs on one of the two static
     * subjects, chosen by the intent action; a missing status extra reads as STATUS_FAILURE and a
     * missing session id as INVALID_ID.
     */
    public class InstallResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                MigrationLog.logDebugTagged(TAG, " intent action " + action);
                if (action != null && action.equals("intent_action_install_app")) {
                    int status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS,
                            PackageInstaller.STATUS_FAILURE);
                    int sessionId = intent.getIntExtra(PackageInstaller.EXTRA_SESSION_ID, PackageInstaller.SessionInfo.INVALID_ID);
                    MigrationLog.logErrorTagged(TAG, " onReceive status " + status + " sessionId " + sessionId);
                    if (installStatusSubject != null)
                        installStatusSubject.onNext(new Pair<Integer, Integer>(sessionId, status));
                    String msg = intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE);
                    MigrationLog.logErrorTagged(TAG, msg);
                } else if (action.equals("intent_action_install_micromsg")) {
                    int status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS,
                            PackageInstaller.STATUS_FAILURE);
                    int sessionId = intent.getIntExtra(PackageInstaller.EXTRA_SESSION_ID, PackageInstaller.SessionInfo.INVALID_ID);
                    MigrationLog.logErrorTagged(TAG, " onReceive status " + status + " sessionId " + sessionId);
                    if (micromsgInstallSubject != null)
                        micromsgInstallSubject.onNext(new Pair<Integer, Integer>(sessionId, status));
                }
            }
        }
    }

    /**
     * Recounts without telling the UI; onPrepareResult relies on this before checking
     * selectedTotal.
     */
    public void updateSelection() {
        recountItems(false);
    }

    /**
     * Only types 518 and 519 change anything: two items with counts 3 and 4 give selectedTotal 7.
     * For other types it returns without touching any field.
     */
    public void recountSelectedSize() {
        List<ActionItem> items = getItems();
        if (items == null || items.size() == 0) {
            return;
        }

        // Image and movie items carry their own counts
        if (actionType == 518 || actionType == 519) {
            selectedTotal = 0;
            for (ActionItem item : items) {
                selectedTotal += item.getCount();
            }
        }
    }

    // Calculate all selected count and size, update the UI to user if asked. If the selected count is 0, this action
    // is deselected.
    public void recountItems(boolean updateUi) {
        if (items != null) {
            selectedCount = 0;
            totalSize = 0;
            // For type 518 with selected items counting 3 and 4 and one unselected item,
            // selectedCount becomes 7; for other types the same list counts 2. totalSize adds only
            // the selected sizes.
            for (ActionItem item : items) {
                if (item.selected) {
                    if (actionType == 518 || actionType == 519) {
                        selectedCount += item.getCount();
                    } else {
                        selectedCount++;
                    }
                    totalSize += item.size;
                }
            }

            // A zero count clears selected, but a non-zero count never sets it back to true;
            // selectAll or setSelected must do that.
            if (selectedCount == 0) {
                selected = false;
            }
        }

        if (updateUi) {
            postMessage(23, actionType, 1, null);
        }
    }

    /**
     * Add task to pending task list.
     */
    public void addTask(BatchInfo task) {
        synchronized (pendingTasks) {
            pendingTasks.add(task);
            task.setObserver(progressListener);
        }
    }

    /**
     * Remove task from pending task list.
     *
     * @return true for success.
     */
    public boolean removeTask(BatchInfo task) {
        synchronized (pendingTasks) {
            // Detaching stops further bytes from this task being added to bytesDone.
            task.setObserver(null);
            return pendingTasks.remove(task);
        }
    }

    /**
     * Also resets batchAddComplete, so checkBatchAddComplete reports false until
     * setBatchAddComplete(true) is called again.
     */
    public void clearPendingTasks() {
        batchAddComplete = false;
        synchronized (pendingTasks) {
            pendingTasks.clear();
        }
    }

    /**
     * True only after batch adding is marked complete and no pending task is in status 0 or 1; an
     * empty list with the flag set counts as complete.
     */
    public boolean checkBatchAddComplete() {
        if (!batchAddComplete) {
            return false;
        }

        synchronized (pendingTasks) {
            for (int i = 0; i < pendingTasks.size(); i++) {
                int status = pendingTasks.get(i).status;
                // Tasks in status 0 or 1 are not finished yet
                if (status == 0 || status == 1) {
                    return false;
                }
            }
        }

        return true;
    }

    public boolean isBatchAddComplete() {
        return batchAddComplete;
    }

    public void setBatchAddComplete(boolean complete) {
        batchAddComplete = complete;
    }

    /**
     * Sets realStatus directly without notifyStatusChanged, so no status message 19 is posted,
     * only message 22 with the result.
     */
    public void onBackupComplete(int result) {
        MigrationLog.logDebugTagged(TAG, "Action back up complete name = " + name);
        realStatus = STATUS_COMPLETE;
        postMessage(22, result, 0, null);
    }

    /**
     * Passing true registers actionType on the shared thread, so stopThread can tell when the last
     * user has gone; the init message is queued only when the session role is 1.
     */
    public void initHandler() {
        HandlerThread thread = threadManager.getThread(actionType, true);
        handler = new ActionHandler(thread.getLooper());
        if (MigrationSession.getInstance(context).getRole() == 1) {
            handler.sendEmptyMessage(6);
        }
    }

    /**
     * Called after a prepare finishes: marks the action ready, recounts the selection, then posts
     * 23 after marking it inactive and unselected, or 15 after marking it active.
     */
    public void onPrepareResult(int result) {
        ready = true;
        updateSelection();
        if (handlerRef.get() != null) {
            // Removal depends on selectedTotal, the number of items, not on the selected count.
            // With no outside handler, only ready and the selection counts change.
            if (selectedTotal <= 0) {
                MigrationLog.logWarnTagged(TAG, "Select action count is "
                        + selectedCount + ". Need remove name = " + name);
                active = false;
                selected = false;
                skipped = false;
                selectedCount = 0;
                selectedTotal = 0;
                postMessage(23, result, 0, null);
            } else {
                active = true;
                postMessage(15, result, 0, null);
            }
        }
    }

    /**
     * Linear search by equals on the path; returns the first match or null when none matches.
     */
    public GalleryItem findItemByPath(String destination) {
        if (items.size() <= 0) {
            return null;
        }

        // Only the first item's type is checked, so the list must hold GalleryItem entries
        // throughout; items must not be null.
        if (!(items.get(0) instanceof GalleryItem)) {
            MigrationLog.logDebugTagged(TAG, "The item is not media info.");
            return null;
        }

        for (int i = 0; i < items.size(); i++) {
            GalleryItem info = (GalleryItem) items.get(i);
            if (info.getPath().equals(destination)) {
                return info;
            }
        }
        return null;
    }

    /**
     * Two actions are equal when their actionType matches, whatever their items, selection or
     * status.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (!(o instanceof ActionBase)) {
            return false;
        }
        ActionBase action = (ActionBase) o;
        return actionType == action.getActionType();
    }

    /**
     * Leaves selectedTotal untouched so selectAll can restore selectedCount from it later.
     */
    public void deselectAll() {
        if (items != null) {
            for (ActionItem item : items) {
                item.selected = false;
            }
            selectedCount = 0;
            totalSize = 0;
        }
        selected = false;
    }

    public void selectAll() {
        if (items != null) {
            totalSize = 0;
            selected = true;
            for (ActionItem item : items) {
                item.selected = true;
                totalSize += item.size;
            }
            // selectedTotal counts every inserted item, or the summed counts for 518 and 519
            // after recountSelectedSize.
            selectedCount = selectedTotal;
            if (selectedCount == 0) {
                selected = false;
            }
        }
    }

    public boolean isPaused() {
        return pause;
    }

    public boolean pause = false;

    /**
     * With rootPath /storage, dirName DCIM and fileName a.jpg this gives /storage/DCIM/a.jpg.
     */
    public String getFilePath(ItemInfo2 item) {
        return rootPath + File.separator + item.dirName + File.separator + item.fileName;
    }

    public void addItem(ActionItem item) {
        addItemSorted(item, false);
    }

    public void addItemAt(ActionItem item, int pos) {
        insertItem(item, false, pos);
    }

    /**
     * Swaps an item's old size src for its new size dst: a total of 100 with src 40 and dst 10
     * becomes 70, and a result at or below zero is clamped to 0.
     */
    public void adjustTotalLength(long src, long dst) {
        totalSize += dst - src;
        if (totalSize <= 0) {
            MigrationLog.logDebugTagged(TAG, "totalLength is " + totalSize + ", dst = " + dst);
            totalSize = 0;
        }
    }

    public void addItemSorted(ActionItem item, boolean sorted) {
        insertItem(item, sorted, -1);
    }

    // Inserts the item before the first item whose initial is not smaller
    public void insertSorted(List<ActionItem> items, ActionItem item) {
        // Initials a, c and d with a new b give pos 1; an equal initial goes before the existing
        // ones, and an item larger than all is appended.
        int pos = 0;
        for (int size = items.size(); pos < size; pos++) {
            ActionItem i = items.get(pos);
            if (item.initial <= i.initial) {
                break;
            }
        }

        items.add(pos, item);
    }

    /**
     * A null list ignores the insert, counters included. selectedTotal grows for every item but
     * totalSize only for selected ones, and a pos of 0 or more takes precedence over sort.
     */
    public void insertItem(ActionItem item, boolean sort, int pos) {
        if (items == null) {
            return;
        }

        selectedTotal++;
        if (item.selected) {
            totalSize += item.size;
        }

        if (pos >= 0) {
            items.add(pos, item);
        } else if (!sort) {
            items.add(item);
        } else {
            insertSorted(items, item);
        }
    }

    public List<ActionItem> copyItems() {
        // Shallow copy: the list is new but holds the same item objects; items must not be null.
        List<ActionItem> items = new ArrayList<>();
        items.addAll(this.items);
        return items;
    }

    public boolean isStored() {
        return stored;
    }

    public int getHandledCount() {
        return handledCount;
    }

    /**
     * An existing file is left as it is; createNewFile throws IOException when the parent
     * directory is missing.
     */
    public void createFile(String filePath) throws IOException {
        File file = new File(filePath);
        if (!file.exists()) {
            file.createNewFile();
        }
    }

    /**
     * mkdirs also creates missing parents; the log line appears only when the directory did not
     * already exist.
     */
    public void createDir(String dirPath) throws IOException {
        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdirs();
            MigrationLog.logErrorTagged(TAG, "Created new dir: " + dirPath);
        }
    }

    public int getSelectedCount() {
        return selectedCount;
    }

    public int getSelectedItems() {
        return selectedTotal;
    }

    public void setSelectedItems(int selectedCount) {
        selectedTotal = selectedCount;
    }

    public int getCurrentCount() {
        return currentCount;
    }


    public boolean isSelected() {
        return selected;
    }

    public void setMergeEnabled(boolean mergeEnabled) {
        this.mergeEnabled = mergeEnabled;
    }

    public boolean isMergeEnabled() {
        return mergeEnabled;
    }

    public void onTaskFinished(BatchInfo task) {
    }

    public void finishAction(int resultCode) {

        // Sets status, not realStatus; stopAction then sets the real status through
        // notifyStatusChanged.
        bytesDone = totalSize;

        // ItemInfo2.isError decides between stopped and complete; either way bytesDone has already
        // reached totalSize, so the percentage shows 100.
        if (ItemInfo2.isError(resultCode)) {
            status = STATUS_STOPPED;
        } else {
            status = STATUS_COMPLETE;
        }

        stopAction();
    }

    @Override
    public String toString() {
        String str = " selected " + selected;
        str += " actionType " + actionType;
        str += " subType " + subType;
        str += " name " + name;
        str += " status " + status;
        str += " realStatus " + realStatus;
        str += " mBatchAddCompleteFlag " + batchAddComplete;
        return str;
    }

    public boolean canRetry() {
        return canRetry;
    }

    /**
     * Unlike resetStatus, leaves ready, selection counts and cancelFlag as they are; types 524,
     * 522, 525, 523 and 767 also start the retry deselected.
     */
    public void resetForRetry() {
        status = STATUS_IDLE;
        realStatus = STATUS_IDLE;

        if (actionType == 524
                || actionType == 522
                || actionType == 525
                || actionType == 523
                || actionType == 767) {
            selected = false;
        }
    }

    /** Whether this kind is the soft box and its box is connected; only the settings kind can be. */
    public boolean isSoftBoxConnected() {
        return false;
    }

    public boolean isSkipped() {
        return skipped;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public int getFailedCount() {
        return failedCount;
    }

    public int getRemainingCount() {
        return remainingCount;
    }


    public boolean isActive() {
        return active;
    }

    public boolean isReady() {
        return ready;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public boolean isPending() {
        return pending;
    }

    public void setPending(boolean state) {
        pending = state;
    }

    public boolean hasBackup() {
        return hasBackup;
    }

    public void setHasBackup(boolean hasBackup) {
        this.hasBackup = hasBackup;
    }


    public void setProgressWeight(int weight) {
        progressWeight = weight;
    }

    /**
     * The link state changed: 1 means the peer's capabilities are known, so the action lists its
     * data (prepare) unless it already has.
     */
    public void notifyActionState(int state) {
        if (state == 1 && !ready) {
            sendPrepare();
        }
    }
}
