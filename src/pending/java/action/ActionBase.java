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
 * Base for one migration category, identified by mActionType. Its own work runs on mHandler, a
 * thread shared per key from ActionThreadManager; results go to the outside handler held in
 * mHandlerRef, and nothing is posted once that handler is collected.
 */
public abstract class ActionBase {
    private static final String TAG = "ActionBase";
    public Context mContext;
    public WeakReference<Handler> mHandlerRef;
    public Handler mHandler;
    public ActionManager mDataManager;
    public ActionThreadManager mThreadManager;
    public String mName;
    public int mNameResId;
    public int mActionType;
    public int mSortOrder;
    public int mStatus;
    public int mRealStatus;
    public ActionExtra mExtra;
    public static String rootPath;

    /**
     * Static, so one stream is shared by every action. InstallResultReceiver pushes (session id,
     * install status) pairs into it.
     */
    public static io.reactivex.subjects.a_2<Pair<Integer, Integer>> installStatusSubject = io.reactivex.subjects.a_2.Z();
    public static io.reactivex.subjects.a_2<Pair<Integer, Integer>> micromsgInstallSubject = io.reactivex.subjects.a_2.Z();

    public List<ActionItem> mItems;
    public boolean mSelected = true;  // Whether this item is selected by user. If user choose to deselect this item, it's set to false.
    public boolean mSkipped = false;
    public int mSelectedTotal = 0;
    public int mSelectedCount = 0;
    public long mTotalSize = 0;
    public boolean mReady = true;
    public boolean mActive = true;
    public boolean mCancelled;
    public boolean mCanRetry = false;
    public int mRetryCount;
    public int mFailedCount;
    public AtomicBoolean mCancelFlag;
    public long mBytesDone;
    public int mCurrentCount;
    public int mTotalCount;
    public List<BatchInfo> mPendingTasks;
    public boolean mPending;
    public String mDataRoot;

    public boolean mHasBackup = false;
    public boolean mBatchAddComplete = false;

    public boolean mStored;
    public boolean mMergeEnabled;
    public int mResultCode;


    public int mSubType;
    public int mHandledCount;
    public String mPath = null;
    public int mRemainingCount;

    public String getPath2() {
        return mPath;
    }

    public void setRealStatus(int status) {
        mRealStatus = status;
    }


    public void setSelectedCount(int count) {
        mSelectedCount = count;
    }

    public void setResultCode(int code) {
        mResultCode = code;
    }

    public int getSelectedTotal() {
        return getSelectedCount();
    }

    public void setSubType(int subType) {
        mSubType = subType;
    }

    /**
     * Runs on the thread chosen in initHandler, so message ids 0 to 7 arrive here in order, one at
     * a time.
     */
    public class ActionHandler extends Handler {

        public ActionHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            MigrationLog.logDebugTagged(TAG, "action name = " + mName + ", message = " + msg.what);
            switch (msg.what) {
                case 6:
                    onInit();
                    break;
                case 0:
                    // A repeated prepare request is ignored while the action is already ready and
                    // the manager status is 1; resetStatus clears mReady so the next request runs
                    // again.
                    if (mReady && mDataManager.getStatus() == 1) {
                        MigrationLog.logDebugTagged(TAG, " prepare data is call twice and our migration is not started");
                    } else {
                        runTask();
                    }
                    break;
                case 1:
                    // runTask runs before the backup-complete report, which passes the action type
                    // as its result.
                    runTask();
                    onBackupComplete(mActionType);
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
                    // Refresh first so notifyStatusChanged reads the updated counts.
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
     * action's mBytesDone and the manager's overall byte total, so both totals move by the same
     * amounts.
     */
    public BatchInfo.BatchInfoObserver progressListener = new BatchInfo.BatchInfoObserver() {
        @Override
        public void onItemAdded(ItemInfo2 item, BatchInfo batchInfo) {
        }

        @Override
        public void onFileAdded(FileProgress fileProgress) {
            mBytesDone += fileProgress.size;
            mDataManager.addTransferredBytes(fileProgress.size);
        }

        @Override
        public void onBytesAdded(long transferredBytes) {
            mBytesDone += transferredBytes;
            mDataManager.addTransferredBytes(transferredBytes);
        }
    };


    public ActionBase(Context context, WeakReference<Handler> handlerRef) {
        mContext = context;
        mHandlerRef = handlerRef;
        mStatus = STATUS_IDLE;
        mPendingTasks = new ArrayList<>();
        mReady = true;
        mCancelled = false;
        mRetryCount = 0;
        mFailedCount = 0;
        mActive = true;
        mRealStatus = STATUS_IDLE;
        mMergeEnabled = false;
        mSubType = 0;
        mStored = false;
        mRemainingCount = 0;
        mStartTime = 0;
        mDataManager = ActionManager.getInstance(context);
        mThreadManager = ActionThreadManager.getInstance(context);
        mCancelFlag = new AtomicBoolean(false);
        mDataRoot = mDataManager.getCacheDir();
        // rootPath is static, so each new action overwrites it for all actions and for
        // getFilePath.
        rootPath = EnvironmentUtil2.getPrimaryStorageDirectory(context).getPath();
    }

    public long getStartTime() {
        return mStartTime;
    }

    public void setSelected(boolean selected) {
        mSelected = selected;
    }

    /**
     * getName
     *
     * @return action name
     */
    public String getName() {
        // Built from the resource id; mName is only used in logs and toString.
        return mContext.getString(mNameResId);
    }

    public void setStatus(int status) {
        mStatus = status;
    }

    /**
     * isTerminalStatus treats complete and stopped as final; idle and started are not.
     */
    public static final int STATUS_IDLE = 1;
    public static final int STATUS_STARTED = 2;
    public static final int STATUS_COMPLETE = 4;
    public static final int STATUS_STOPPED = 5;
    public long mStartTime;

    public abstract boolean runTask();

    public abstract boolean handleTask(BatchInfo batch);

    public abstract boolean handleEvent(ItemInfo2 itemInfo);

    public int getActionType() {
        return mActionType;
    }

    public String getTypeName() {
        String typeName = "";
        switch (mActionType) {
            // Types not listed here, such as 525 or 767, get an empty name.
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
        return mSubType;
    }

    /**
     * getProgress
     *
     * @return progress, unit is %
     */
    public int getProgress() {
        // Count-based progress; getProgressPercent is the byte-based one.
        return FileUtils2.computePercentWithDefault(mCurrentCount, mTotalCount, 0);
    }

    public void onProgress(int total) {
    }

    public int getProgressPercent() {
        int percent = 0;
        if (mTotalSize <= 0) {
            return percent;
        }
        // Truncates toward zero: 999 of 1000 bytes gives 99. finishAction sets mBytesDone to
        // mTotalSize so this reaches 100.
        percent = (int) (((double) mBytesDone / (double) mTotalSize) * 100);
        return percent;
    }

    public void onInit() {
    }

    public void onRefresh() {
    }

    /**
     * arg1 0 marks a single element and sendItemList uses arg1 1 for a list, so the receiver can
     * tell the payload type from arg1.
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
        postMessage(26, 1, -1, list);
    }

    public void sendItem(BatchManager.TransferElement element) {
        postMessage(26, 0, -1, element);
    }

    public void sendTaskResult(BatchInfo task) {
        // These send* methods post to the action's own thread, so initHandler must have created
        // mHandler first.
        Message msg = mHandler.obtainMessage(2, task);
        mHandler.sendMessage(msg);
    }

    public void sendEventResult(ItemInfo2 event) {
        Message msg = mHandler.obtainMessage(3, event);
        mHandler.sendMessage(msg);
    }

    public void sendProgress(int progress) {
        Message msg = mHandler.obtainMessage(5, progress, -1);
        msg.sendToTarget();
    }

    public void sendPrepare() {
        Message msg = mHandler.obtainMessage(0);
        mHandler.sendMessage(msg);
    }

    public void sendStoreSelectedData() {
        Message msg = mHandler.obtainMessage(1);
        mHandler.sendMessage(msg);
    }

    public void sendUpdate() {
        Message msg = mHandler.obtainMessage(4);
        mHandler.sendMessage(msg);
    }

    /**
     * Nothing is posted while the start time is not above zero.
     */
    public void sendCompletion() {
        if (mStartTime > 0) {
            postMessage(32, mActionType, 0, null);
        }
    }

    public void sendFinish() {
        Message msg = mHandler.obtainMessage(7);
        mHandler.sendMessage(msg);
    }

    /**
     * Everything is dropped after stopAction sets the cancel flag.
     */
    public void postMessage(int what, int arg1, int arg2, Object obj) {
        if (mCancelFlag.get()) {
            MigrationLog.logDebugTagged(TAG, "Do not need send the message " + what);
            return;
        }

        Handler handler = mHandlerRef.get();
        if (handler == null) {
            MigrationLog.logWarnTagged(TAG, "The handler is null. msg = " + what + ", action = " + mName);
            return;
        }

        Message message = handler.obtainMessage(what, arg1, arg2, obj);
        message.sendToTarget();
    }

    /**
     * Ignores the cancel flag, so the final status from notifyStatusChanged still goes out after
     * stopAction.
     */
    public void postMessageNoCheck(int what, int arg1, int arg2, Object obj) {
        Handler handler = mHandlerRef.get();
        if (handler == null) {
            MigrationLog.logWarnTagged(TAG, "The handler is null. msg = " + what + ", action = " + mName);
            return;
        }
        Message message = handler.obtainMessage(what, arg1, arg2, obj);
        message.sendToTarget();
    }

    /**
     * The thread may be shared with other types; it only quits when no registered type remains on
     * it.
     */
    public void releaseThread() {
        mThreadManager.stopThread(mActionType);
    }


    public void resetStatus() {
        mStatus = STATUS_IDLE;
        mRealStatus = STATUS_IDLE;
        // Clearing mReady lets the next prepare message run runTask again.
        mReady = false;
        mSelected = true;
    }

    public List<ActionItem> getItems() {
        return mItems;
    }

    public boolean isRunning() {
        return mStatus != STATUS_IDLE && mStatus != STATUS_STARTED;
    }


    public int getStatus() {
        return mStatus;
    }

    /**
     * The flag is set first, so notifyStatusChanged marks mRealStatus stopped unless it is already
     * complete or stopped, and later postMessage calls are dropped.
     */
    public void stopAction() {
        MigrationLog.logDebugTagged(TAG, "Stop the action name = " + mName);
        mCancelFlag.set(true);
        mStored = false;
        notifyStatusChanged();
        mThreadManager.stopThread(mActionType);
    }

    public int getRealStatus() {
        return mRealStatus;
    }

    public void storeSelectedData() {
        MigrationLog.logDebugTagged(TAG, " storeSelectedActionDataToDb mName " + mName + " mActionType " + mActionType);
        mStored = true;
        if (mActionType != 518
                || mActionType != 257
                || mActionType != 520
                || mActionType != 519
                || mActionType != 524
                ) {
            postMessage(31, -1, -1, null);
        }
    }

    /**
     * A terminal mRealStatus is never changed here. Otherwise it becomes stopped when fewer items
     * are done than the total (3 of 5) or when cancelled, and complete when all are done (5 of 5).
     */
    public synchronized void notifyStatusChanged() {

        MigrationLog.logDebugTagged(TAG, "name = " + mName + ", current = " + mCurrentCount
                + ", total = " + mTotalCount + ", status = " + mRealStatus);

        if (isTerminalStatus(mRealStatus)) {
            // Set the status as complete or cancelled. Do not need notify
            MigrationLog.logDebugTagged(TAG, "No need notify. The status is " + mRealStatus);
            return;
        }

        if (mCurrentCount < mTotalCount) {
            mRealStatus = STATUS_STOPPED;
        } else if (mCancelFlag.get()) {
            mRealStatus = STATUS_STOPPED;
        } else {
            mRealStatus = STATUS_COMPLETE;
        }
        postMessageNoCheck(19, -1, -1, this);
    }

    public boolean isTerminalStatus(int status) {
        return status == STATUS_COMPLETE || status == STATUS_STOPPED;
    }

    public long getTotalSize() {
        return mTotalSize;
    }

    public void setTotalSize(long totalSize) {
        mTotalSize = totalSize;
    }

    public void onEventHandled(ItemInfo2 item) {
        mHandledCount++;
    }

    /**
     * Missing extras fall back to STATUS_FAILURE and INVALID_ID, so a broadcast without a status
     * reports failure.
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
                        installStatusSubject.e(new Pair<Integer, Integer>(sessionId, status));
                    String msg = intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE);
                    MigrationLog.logErrorTagged(TAG, msg);
                } else if (action.equals("intent_action_install_micromsg")) {
                    int status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS,
                            PackageInstaller.STATUS_FAILURE);
                    int sessionId = intent.getIntExtra(PackageInstaller.EXTRA_SESSION_ID, PackageInstaller.SessionInfo.INVALID_ID);
                    MigrationLog.logErrorTagged(TAG, " onReceive status " + status + " sessionId " + sessionId);
                    if (micromsgInstallSubject != null)
                        micromsgInstallSubject.e(new Pair<Integer, Integer>(sessionId, status));
                }
            }
        }
    }

    public void updateSelection() {
        recountItems(false);
    }

    /**
     * Only image-style types 518 and 519 are summed from item counts; an empty or null list keeps
     * the old total.
     */
    public void recountSelectedSize() {
        List<ActionItem> items = getItems();
        if (items == null || items.size() == 0) {
            return;
        }

        // Image and movie items carry their own counts
        if (mActionType == 518 || mActionType == 519) {
            mSelectedTotal = 0;
            for (ActionItem item : items) {
                mSelectedTotal += item.getCount();
            }
        }
    }

    // Calculate all selected count and size, update the UI to user if asked. If the selected count is 0, this action
    // is deselected.
    public void recountItems(boolean updateUi) {
        if (mItems != null) {
            mSelectedCount = 0;
            mTotalSize = 0;
            for (ActionItem item : mItems) {
                if (item.selected) {
                    if (mActionType == 518 || mActionType == 519) {
                        mSelectedCount += item.getCount();
                    } else {
                        mSelectedCount++;
                    }
                    mTotalSize += item.size;
                }
            }

            if (mSelectedCount == 0) {
                mSelected = false;
            }
        }

        if (updateUi) {
            postMessage(23, mActionType, 1, null);
        }
    }

    /**
     * Add task to pending task list.
     */
    public void addTask(BatchInfo task) {
        synchronized (mPendingTasks) {
            // The observer is attached under the same lock, so any task in the list reports bytes
            // to progressListener.
            mPendingTasks.add(task);
            task.setObserver(progressListener);
        }
    }

    /**
     * Remove task from pending task list.
     *
     * @return true for success.
     */
    public boolean removeTask(BatchInfo task) {
        synchronized (mPendingTasks) {
            // Detaching stops further bytes from this task being added to mBytesDone.
            task.setObserver(null);
            return mPendingTasks.remove(task);
        }
    }

    public void clearPendingTasks() {
        // Reset the flag first so checkBatchAddComplete reports false until batches are added
        // again.
        mBatchAddComplete = false;
        synchronized (mPendingTasks) {
            mPendingTasks.clear();
        }
    }

    /**
     * True only after the add-complete flag is set and no pending task is in status 0 or 1. An
     * empty list with the flag set counts as complete.
     */
    public boolean checkBatchAddComplete() {
        if (!mBatchAddComplete) {
            return false;
        }

        synchronized (mPendingTasks) {
            for (int i = 0; i < mPendingTasks.size(); i++) {
                int status = mPendingTasks.get(i).status;
                // Tasks in status 0 or 1 are not finished yet
                if (status == 0 || status == 1) {
                    return false;
                }
            }
        }

        return true;
    }

    public boolean isBatchAddComplete() {
        return mBatchAddComplete;
    }

    public void setBatchAddComplete(boolean complete) {
        mBatchAddComplete = complete;
    }

    public void onBackupComplete(int result) {
        MigrationLog.logDebugTagged(TAG, "Action back up complete name = " + mName);
        // Setting a terminal real status makes later notifyStatusChanged calls return without
        // posting.
        mRealStatus = STATUS_COMPLETE;
        postMessage(22, result, 0, null);
    }

    public void initHandler() {
        // Passing true registers this type on the shared thread, which keeps it alive until
        // stopThread is called for this type.
        HandlerThread thread = mThreadManager.getThread(mActionType, true);
        mHandler = new ActionHandler(thread.getLooper());
        // The init message is only sent when the session role is 1.
        if (MigrationSession.getInstance(mContext).getRole() == 1) {
            mHandler.sendEmptyMessage(6);
        }
    }

    public void onPrepareResult(int result) {
        mReady = true;
        updateSelection();
        if (mHandlerRef.get() != null) {
            // Removal depends on mSelectedTotal, the number of items, not on the selected count.
            // With no outside handler, only mReady and the selection counts change.
            if (mSelectedTotal <= 0) {
                MigrationLog.logWarnTagged(TAG, "Select action count is "
                        + mSelectedCount + ". Need remove name = " + mName);
                mActive = false;
                mSelected = false;
                mSkipped = false;
                mSelectedCount = 0;
                mSelectedTotal = 0;
                postMessage(23, result, 0, null);
            } else {
                mActive = true;
                postMessage(15, result, 0, null);
            }
        }
    }

    public GalleryItem findItemByPath(String destination) {
        if (mItems.size() <= 0) {
            return null;
        }

        // Only the first item's type is checked, so the list must hold GalleryItem entries
        // throughout; mItems must not be null.
        if (!(mItems.get(0) instanceof GalleryItem)) {
            MigrationLog.logDebugTagged(TAG, "The item is not media info.");
            return null;
        }

        for (int i = 0; i < mItems.size(); i++) {
            GalleryItem info = (GalleryItem) mItems.get(i);
            if (info.getPath().equals(destination)) {
                return info;
            }
        }
        return null;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (!(o instanceof ActionBase)) {
            return false;
        }
        ActionBase action = (ActionBase) o;
        // Actions are equal when they share an action type, whatever their other state.
        return mActionType == action.getActionType();
    }

    public void deselectAll() {
        if (mItems != null) {
            for (ActionItem item : mItems) {
                item.selected = false;
            }
            mSelectedCount = 0;
            mTotalSize = 0;
        }
        mSelected = false;
    }

    public void selectAll() {
        if (mItems != null) {
            mTotalSize = 0;
            mSelected = true;
            for (ActionItem item : mItems) {
                item.selected = true;
                mTotalSize += item.size;
            }
            // mSelectedTotal counts every inserted item, or the summed counts for 518 and 519
            // after recountSelectedSize.
            mSelectedCount = mSelectedTotal;
            if (mSelectedCount == 0) {
                mSelected = false;
            }
        }
    }

    public boolean isPaused() {
        return mPause;
    }

    public boolean mPause = false;

    public String getFilePath(ItemInfo2 item) {
        return rootPath + File.separator + item.dirName + File.separator + item.fileName;
    }

    public void addItem(ActionItem item) {
        addItemSorted(item, false);
    }

    public void addItemAt(ActionItem item, int pos) {
        insertItem(item, false, pos);
    }

    public void adjustTotalLength(long src, long dst) {
        // Applies a size change: total 100, src 40, dst 10 gives 70. Negative results are clamped
        // to 0.
        mTotalSize += dst - src;
        if (mTotalSize <= 0) {
            MigrationLog.logDebugTagged(TAG, "totalLength is " + mTotalSize + ", dst = " + dst);
            mTotalSize = 0;
        }
    }

    public void addItemSorted(ActionItem item, boolean sorted) {
        insertItem(item, sorted, -1);
    }

    // Inserts the item before the first item whose initial is not smaller
    public void insertSorted(List<ActionItem> items, ActionItem item) {
        int pos = 0;
        for (int size = items.size(); pos < size; pos++) {
            ActionItem i = items.get(pos);
            if (item.initial <= i.initial) {
                break;
            }
        }

        items.add(pos, item);
    }

    public void insertItem(ActionItem item, boolean sort, int pos) {
        // With a null list the item is ignored and no counters change.
        if (mItems == null) {
            return;
        }

        // Every item is counted, but only selected items add to the size. A pos of 0 or more wins
        // over sort.
        mSelectedTotal++;
        if (item.selected) {
            mTotalSize += item.size;
        }

        if (pos >= 0) {
            mItems.add(pos, item);
        } else if (!sort) {
            mItems.add(item);
        } else {
            insertSorted(mItems, item);
        }
    }

    public List<ActionItem> copyItems() {
        // Shallow copy: the list is new but holds the same item objects; mItems must not be null.
        List<ActionItem> items = new ArrayList<>();
        items.addAll(mItems);
        return items;
    }

    public boolean isStored() {
        return mStored;
    }

    public int getHandledCount() {
        return mHandledCount;
    }

    public void createFile(String filePath) throws IOException {
        File file = new File(filePath);
        if (!file.exists()) {
            file.createNewFile();
        }
    }

    public void createDir(String dirPath) throws IOException {
        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdirs();
            MigrationLog.logErrorTagged(TAG, "Created new dir: " + dirPath);
        }
    }

    public int getSelectedCount() {
        return mSelectedCount;
    }

    public int getSelectedItems() {
        return mSelectedTotal;
    }

    public void setSelectedItems(int selectedCount) {
        mSelectedTotal = selectedCount;
    }

    public int getCurrentCount() {
        return mCurrentCount;
    }


    public boolean isSelected() {
        return mSelected;
    }

    public void setMergeEnabled(boolean mergeEnabled) {
        mMergeEnabled = mergeEnabled;
    }

    public boolean isMergeEnabled() {
        return mMergeEnabled;
    }

    public void onTaskFinished(BatchInfo task) {
    }

    public void finishAction(int resultCode) {

        // Sets mStatus, not mRealStatus; stopAction then sets the real status through
        // notifyStatusChanged.
        mBytesDone = mTotalSize;

        if (ItemInfo2.isError(resultCode)) {
            mStatus = STATUS_STOPPED;
        } else {
            mStatus = STATUS_COMPLETE;
        }

        stopAction();
    }

    @Override
    public String toString() {
        String str = " mSelected " + mSelected;
        str += " mActionType " + mActionType;
        str += " mSubType " + mSubType;
        str += " mName " + mName;
        str += " mStatus " + mStatus;
        str += " mRealStatus " + mRealStatus;
        str += " mBatchAddCompleteFlag " + mBatchAddComplete;
        return str;
    }

    public boolean canRetry() {
        return mCanRetry;
    }

    public void resetForRetry() {
        mStatus = STATUS_IDLE;
        mRealStatus = STATUS_IDLE;

        // These types are left deselected after a retry reset; others keep their selection.
        if (mActionType == 524
                || mActionType == 522
                || mActionType == 525
                || mActionType == 523
                || mActionType == 767) {
            mSelected = false;
        }
    }

    public boolean isSkipped() {
        return mSkipped;
    }

    public int getSortOrder() {
        return mSortOrder;
    }

    public int getRetryCount() {
        return mRetryCount;
    }

    public int getFailedCount() {
        return mFailedCount;
    }

    public int getRemainingCount() {
        return mRemainingCount;
    }


    public boolean isActive() {
        return mActive;
    }

    public boolean isReady() {
        return mReady;
    }

    public boolean isCancelled() {
        return mCancelled;
    }

    public boolean isPending() {
        return mPending;
    }

    public void setPending(boolean state) {
        mPending = state;
    }

    public boolean hasBackup() {
        return mHasBackup;
    }

    public void setHasBackup(boolean hasBackup) {
        mHasBackup = hasBackup;
    }

}
