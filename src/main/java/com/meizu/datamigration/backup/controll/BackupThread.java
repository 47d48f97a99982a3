/*
 * Runs one backup or restore request on its own thread. It turns the requested view items into a
 * list of actions, runs them in order, and reports to a weakly held handler with integer message
 * codes: start, item started, progress, item success or failure, and completion. The loop and the
 * listener set on each action share the progress fields. Every unit of work gets an equal share of
 * 95 (backup) or 100 (restore), and a backup adds the last 5 after zipping the record directory.
 * If zipping fails with enough free space, the thread blocks on pauseController until resume
 * decides, through cancelled, whether to retry or stop.
 */
package com.meizu.datamigration.backup.controll;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.meizu.datamigration.backup.data.ActionRequest;
import com.meizu.datamigration.backup.data.ItemInfo;
import com.meizu.datamigration.backup.data.RecordItem;
import com.meizu.datamigration.backup.model.app.AppAction;
import com.meizu.datamigration.backup.ui.ItemContentViewData;
import com.meizu.datamigration.backup.utils.BackupPathUtils;
import com.meizu.datamigration.backup.utils.BlockingFlag;
import com.meizu.datamigration.backup.utils.DataServiceState;
import com.meizu.datamigration.backup.utils.Logger2;
import com.meizu.datamigration.backup.utils.MzBackupDataManager;
import com.meizu.datamigration.backup.utils.MzBackupUtils;
import com.meizu.datamigration.backup.utils.SdCardHelper;
import com.meizu.datamigration.backup.utils.ZipUtils;

import e9.BackupConfigStore;
import app.backup.records.RecordHolder;
import com.meizu.datamigration.backup.exception.UnSupportedType;
import com.meizu.datamigration.backup.exception.BackupException;
import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 备份线程
 */
public class BackupThread extends Thread {
    /**
     * Held weakly; every send method returns false and drops the message once the handler has been
     * collected.
     */
    public WeakReference<Handler> handlerRef;
    public Context context;
    public ActionRequest actionRequest;
    /**
     * Volatile because setCancelled and resume change it while run reads it between actions and
     * after a zip pause.
     */
    public volatile boolean cancelled;

    /**
     * 最后一个完成的项对应的进度数据
     */
    public int lastReportedProgress = 0;

    /**
     * 备份/恢复是否成功
     */
    public boolean succeeded = true;

    /**
     * 是否已经完成
     */
    public boolean finished = false;
    /**
     * Copy-on-write, so the iterator taken in run is a snapshot and clearing the list later does
     * not disturb the running loop.
     */
    public CopyOnWriteArrayList<ActionBase> actionList;
    /**
     * The listener callbacks and the finally block of run read this field, not a local, so
     * clearing it changes what they see.
     */
    public ActionBase currentAction;
    // 备份还是恢复完成度总和，其最大值为100
    public double progress = 0;
    // 备份的时候打包完文件不用删除，恢复的时候记录文件夹需要删除
    public String recordPath = null;
    // zip失败时暂停，等待用户确认后重试或停止
    public BlockingFlag pauseController = new BlockingFlag();
    /**
     * Progress at the moment the current action started; onIncrease adds the action's own share to
     * it.
     */
    public double lastProgress;
    /**
     * Counts increases from actions whose view is a special type; updateItemViewProgress sends
     * this count instead of the action's own count, so the sub-actions sharing one view report a
     * combined figure.
     */
    public int sysSettingsIncrease;
    /**
     * Incremented when a special-type action fails; in this class it is only logged.
     */
    public int sysSettingsFailed;

    /**
     * Only stores its arguments; run builds the action list from the request when the thread
     * starts.
     */
    public BackupThread(Context context, ActionRequest request, WeakReference<Handler> weakReference) {
        this.context = context;
        actionRequest = request;
        cancelled = false;
        this.handlerRef = weakReference;
    }

    public interface ProgressListener {
        void onSkip();
        void onContinue();
    }

    /**
     * 初始化actionList
     *
     * @param items ItemContentViewData列表
     * @return 需要执行的任务数
     */
    public final int createActionList(List<ItemContentViewData> items) {

        // Replaced on every call, so actions from an earlier call are dropped.
        actionList = new CopyOnWriteArrayList<>();
        ActionBase action = null;
        int itemType;
        int partCount = 0;
        for (int i = 0; i < items.size(); i++) {
            ItemContentViewData o = items.get(i);
            itemType = o.getType();
            Logger2.debug("WorkThread", ">>>>>>>>itemType = " + itemType + " mActionRequest " + actionRequest + " mCurrentAction " + currentAction);
            // Stops building on cancellation or a missing request, marks the run as failed and
            // sends failure code 5 for the view of any action already running.
            if (cancelled || actionRequest == null) {
                if (currentAction != null) {
                    sendHandlerMessage(5, currentAction.progressView);
                }
                succeeded = false;
                break;
            }
            try {
                // Type 6 becomes a single action that covers all of its sub-items. partCount adds
                // the extra sub-items so that each one counts as a unit: 4 sub-items give 1 action
                // plus 3.
                if (itemType == 6) {
                    action = ActionFactory.createAction(context, itemType, actionRequest.getRecordItem()
                            , findItemInfo(itemType, false), o);
                    partCount = o.getItems().size() - 1;
                    Logger2.debug("WorkThread", "partCount = " + partCount);
                    actionList.add(action);
                } else if (itemType == 5) {
                    for (Integer mmsType : o.getSystemSettingTypes()) {
                        action = ActionFactory.createAction(context, mmsType
                                , actionRequest.getRecordItem(), findItemInfo(mmsType, true), o);

                        actionList.add(action);
                    }
                } else {
                    action = ActionFactory.createAction(context, itemType, actionRequest.getRecordItem(), findItemInfo(itemType, false), items.get(i));
                    actionList.add(action);
                }
            } catch (UnSupportedType e) {
                Logger2.debug("WorkThread", "createActionList -> " + e);
                succeeded = false;
                finished = false;
                RecordHolder holder = new RecordHolder();
                holder.setParent(o);
                sendHandlerMessage(6, holder);
            }
        }
        // Becomes the divisor for progress in run. For example, 3 ordinary actions plus an app
        // item with 4 sub-items give 4 + 3 = 7 units.
        return actionList.size() + partCount;
    }

    public void clearActionList() {
        // Detaches the current action's view, record and listener before stopping it, then drops
        // the request and its items. After this, currentAction is null when run's finally block
        // checks it.
        Logger2.debug("WorkThread", "clearActionList");
        if (actionList != null) {
            actionList.clear();
            actionList = null;
        }
        if (currentAction != null) {
            currentAction.progressView = null;
            currentAction.recordItem = null;
            currentAction.setListener(null);
            currentAction.stop();
            currentAction = null;
        }
        if (actionRequest != null) {
            actionRequest.clearItems();
            actionRequest = null;
        }
    }

    public final void deleteZipFiles() {
        // Uses recordPath as it is at call time. Inside recordCompressed it already holds the
        // formal path, so the callers there remove the temporary directory separately.
        File zipFile = new File(recordPath + ".zip");
        if (zipFile.exists()) {
            zipFile.delete();
        }
        MzBackupUtils.deleteDirectory(recordPath);
        Logger2.info("delZipFiles. delete record path:" + recordPath);
    }

    /**
     * Returns the first non-null item info whose sub-view type (for sub-items) or view type equals
     * position. It returns null when nothing matches or when cancellation is seen during the scan,
     * which also reports failure.
     */
    public final ItemInfo findItemInfo(int position, boolean isSubItem) {
        ItemInfo itemInfo;
        for (ItemInfo info : actionRequest.getRecordItem().getItemInfoSet()) {
            if (cancelled) {
                if (currentAction != null) {
                    sendHandlerMessage(5, currentAction.progressView);
                }
                succeeded = false;
                break;
            }
            if (info == null) {
                continue;
            }
            itemInfo = info;
            int type = isSubItem ? itemInfo.getSubViewType() : itemInfo.getViewType();
            if (type == position) {
                return itemInfo;
            }
        }
        return null;
    }

    /**
     * The kinds whose actions read plain files (MzBackupDataManager.ignoredDirNames: Mms, Calendar,
     * BookMarks ...) are taken out of the record's zip into its directory before a restore; the
     * directory goes again when the restore ends, and a scan removes any left over.
     */
    public final void extractPlainDirs(String recordDir) {
        try {
            ZipFile zip = new ZipFile(recordDir + ".zip");
            // Records with account info are opened with the account name as the zip password.
            if (actionRequest.getRecordItem().hasAccountInfo()) {
                zip.setPassword(actionRequest.getRecordItem().getAccountNameOrEmpty().toCharArray());
            }
            String parent = new File(recordDir).getParent();
            // Entry names are split as root/kind/rest and extracted under the record directory's
            // parent, which recreates the root folder beside the zip.
            for (net.lingala.zip4j.model.FileHeader header : zip.getFileHeaders()) {
                String[] parts = header.getFileName().split("/");
                // Requiring more than two segments skips the bare kind folder entry and top-level
                // entries.
                if (parts.length > 2 && MzBackupDataManager.ignoredDirNames.contains(parts[1])) {
                    zip.extractFile(header, parent);
                }
            }
        } catch (Exception e) {
            // Any failure is only logged; the restore still runs with whatever was extracted.
            Logger2.warn("WorkThread", "extractPlainDirs -> " + e);
        }
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public final void scanMediaFile(final String path) {
        //使用广播通知相册更新媒体
        File file = new File(path);
        if (file.exists()) {
            Intent mediaIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            mediaIntent.setData(Uri.fromFile(file));

            context.sendBroadcast(mediaIntent);
        }
    }


    /**
     * 发送消息给调用者
     *
     * @param what 消息号
     * @param obj  要发送的对象
     */
    public final boolean sendHandlerMessage(int what, Object obj) {
        // Codes sent in this class: 0 run start, 1 action start, 2 overall progress as an int, 3
        // completion (delayed), 4 item done, 5 item failed, 6 unsupported item, 8 item view
        // progress, 11 zip progress monitor, 12 zip failure with a low-space flag.
        Handler handler = handlerRef.get();
        if (handler == null) return false;
        handler.obtainMessage(what, obj).sendToTarget();
        return true;
    }


    /**
     * Same as sendHandlerMessage but fills arg1 and arg2; callers pass the count or progress in
     * arg1 and -1 in arg2.
     */
    public final boolean sendHandlerMessageWithArgs(int what, Object obj, int arg1, int arg2) {
        Handler handler = handlerRef.get();
        if (handler == null) {
            Logger2.debug("WorkThread", "handler == null");
            return false;
        }
        handler.obtainMessage(what, arg1, arg2, obj).sendToTarget();
        return true;
    }


    public final boolean sendDelayedMessage(int what, Object obj, long delay) {
        Handler handler = handlerRef.get();
        if (handler == null) return false;
        handler.sendMessageDelayed(Message.obtain(handlerRef.get(), what, obj), delay);
        return true;

    }

    @Override
    public void run() {
        // Raised for the whole run; the finally block lowers it on every exit path.
        DataServiceState.setServiceFlag(context, true);
        int partCount = createActionList(actionRequest.getItems());
        int mOperateState = actionRequest.getActionType();
        // A backup leaves 5 points for the zip step in recordCompressed, so actions alone reach at
        // most 95.
        double maxProgress = mOperateState == 0 ? 95 : 100;
        // With 7 units in a backup, part is 95 / 7, about 13.57 per unit. With no actions,
        // partCount is 0 and the double division gives infinity, but the loop then has nothing to
        // run.
        double part = maxProgress / partCount;
        Logger2.debug("WorkThread", ">>>>>>>part = " + part);
        final Iterator<ActionBase> it = actionList.iterator();
        sendHandlerMessage(0, null);
        progress = 0;
        sysSettingsIncrease = 0;
        sysSettingsFailed = 0;
        // A zipped record sets recordPath to its directory. A restore first extracts the
        // plain-file kinds there, and the finally block deletes that directory afterwards.
        if (actionRequest.getRecordItem().isZipped()) {
            recordPath = actionRequest.getRecordItem().getRecordDir();
            if (mOperateState == 1) {
                extractPlainDirs(recordPath);
            }
        }
        try {

            while (it.hasNext() && !cancelled) {
                try {
                    currentAction = it.next();
                    sendHandlerMessage(1, currentAction.progressView);
                    Logger2.debug("WorkThread", ">>>>>>>>>>>currentAction = " + currentAction);
                    // Checked again after the start message so that a cancel arriving now skips
                    // the action.
                    if (cancelled) {
                        finished = false;
                        break;
                    }
                    lastProgress = progress;
                    // The number of increases the action is expected to report; non-app actions
                    // divide by it to turn counts into a fraction of part.
                    final double current = currentAction.resolveCount(actionRequest.getActionType());
                    Logger2.debug("WorkThread", ">>>>>>>mCurrent count = " + current);
                    if (currentAction == null) {
                        continue;
                    }
                    currentAction.setListener(new ActionService.ActionCallback() {
                        // Fresh for each action, so count and value restart at zero per action.
                        public double value = 0;
                        public int count = 0;

                        @Override
                        public void onFail(Object... objects) {
                            succeeded = false;
                            // App item views get selectedIndex 1 when the action reports a
                            // failure.
                            if (currentAction.progressView.getType() == 6) {
                                currentAction.progressView.selectedIndex = 1;
                                Logger2.debug("WorkThread", "app recover failed.");
                            }
                            sendHandlerMessage(5, currentAction.progressView);
                        }

                        @Override
                        public void onIncrease() {
                            count++;
                            Logger2.debug("WorkThread", "------------ crease:" + count + " thread:" + Thread.currentThread());
                            // Stores the floor of the previous value before updating it, so
                            // shouldUpdateProgress compares the new value with this: going from
                            // 2.5 to 3.2 gives a difference of 1.2 and sends code 2.
                            lastReportedProgress = (int) Math.floor(value);
                            if (currentAction == null) {
                                Logger2.debug("WorkThread", "------------ mCurrentAction null return");
                                return;
                            }
                            if (currentAction.progressView.isSpecialType()) {
                                sysSettingsIncrease++;
                            }
                            updateItemViewProgress(count);
                            if (currentAction instanceof AppAction) {
                                value = count * part;
                            } else {
                                value = count / current * part;
                            }
                            progress = lastProgress + value;
                            if (shouldUpdateProgress(value)) {
                                int actualValue = (int) progress;
                                sendHandlerMessage(2, actualValue);
                            }
                        }

                    });

                    // Reset before each action so that code 4 reflects only this action; onFail or
                    // a caught exception sets it back to false.
                    succeeded = true;
                    try {
                        // Backup prepares the action, applies its item info and pauses it. Restore
                        // sends a view progress of 0, executes and unpauses. Code -1 reports an
                        // unsupported request with RecordHolder(2).
                        switch (actionRequest.getActionType()) {
                            case 0:
                                Logger2.debug("WorkThread", "start back");
                                currentAction.prepare();
                                currentAction.applyItemInfo();
                                currentAction.setPaused(true);
                                break;
                            case 1:
                                Logger2.debug("WorkThread", "start recover");
                                updateItemViewProgress(0);
                                currentAction.execute();
                                currentAction.setPaused(false);
                                break;
                            case -1:
                                Logger2.debug("WorkThread", "unsupported request code");
                                sendHandlerMessage(6, new RecordHolder(2));
                                break;
                        }

                        // After an app backup that was not cancelled, the app info list is written
                        // into the record directory.
                        if (currentAction instanceof AppAction && actionRequest.getActionType() == 0 ){
                            if (!cancelled){
                                BackupConfigStore.writeAppInfoConfig(currentAction.recordItem.getAppInfos(), currentAction.recordItem.getRecordDir());
                            }
                        }
                    } catch (BackupException e) {
                        // The exception carries the action that failed, which is reported in place
                        // of currentAction.
                        ActionBase failedAction = e.getExceptionAction();
                        ItemInfo failedInfo = failedAction.itemInfo;
                        Logger2.debug("WorkThread", ">>>>>>>>>currentaction = " + failedAction + "type ="
                                + (failedInfo != null ? Integer.valueOf(failedInfo.getItemType()) : null)
                                + " is failed>>>>failed count = " + failedAction.failureCount);
                        if (failedAction.progressView.isSpecialType()) {
                            sysSettingsFailed++;
                        }
                        Logger2.debug("WorkThread", ">>>>>>>>mSysSettingsFailed = " + sysSettingsFailed);
                        sendHandlerMessage(5, failedAction.progressView);
                        succeeded = false;
                    }
                    // A cancel during the action skips the success message and ends the loop.
                    if (cancelled) {
                        break;
                    }
                    if (succeeded) {
                        sendHandlerMessage(4, currentAction.progressView);
                    }
                } catch (BackupException e) {
                    Logger2.logException("WorkThread", e);
                    if (currentAction != null) {
                        sendHandlerMessage(5, currentAction.progressView);
                    }
                    succeeded = false;
                } catch (Exception e) {
                    if (currentAction != null && currentAction.itemInfo != null) {
                        Logger2.warn("WorkThread", "current action is " + currentAction.itemInfo, e);
                    } else {
                        Logger2.warn("WorkThread", "current action is : " + (currentAction == null), e);
                    }

                    if (currentAction != null) {
                        sendHandlerMessage(5, currentAction.progressView);
                    }
                    succeeded = false;
                }
            }
        } catch (Exception e) {
            Logger2.error("WorkThread", "run -> " + e);
        } finally {
            Logger2.debug("WorkThread", "back up complete. do finally call");
            DataServiceState.setServiceFlag(context, false);
            finished = true;
            Logger2.debug("WorkThread", "final mProgress = " + progress);
            if (!cancelled && currentAction != null) {
                if (actionRequest.getActionType() == 0) {
                    if (!currentAction.recordItem.getItemInfoSet().isEmpty()) {
                        // A backup with item infos is zipped here. A true result means zipping
                        // failed and the files were deleted, so returning skips the completion
                        // message.
                        if (recordCompressed()) {
                            return;
                        }
                    }
                } else if (actionRequest.getRecordItem().isZipped()) {
                    // After a restore from a zip, the extracted directory is removed and the zip
                    // stays.
                    MzBackupUtils.deleteDirectory(actionRequest.getRecordItem().getRecordDir());
                }

                // Only a restore can reach 100 from actions; a backup's final 5 points come from
                // recordCompressed.
                if (Math.abs(progress - 100.0) <= 0.001) {
                    sendHandlerMessage(2, 100);
                }
                if (actionRequest != null && actionRequest.getActionType() == 0) {
                    // By now recordCompressed has moved the record directory to its formal path.
                    scanMediaFile(currentAction.recordItem.getRecordDir());

                }
                RecordHolder recordHolder = new RecordHolder();
                recordHolder.setPosition(0);
                if (currentAction != null) {
                    Logger2.debug("WorkThread", "action complete. send msg with record item data");
                    recordHolder.setRecord(currentAction.recordItem);
                    // Completion carries the record item and arrives 500 ms later.
                    sendDelayedMessage(3, recordHolder, 500);
                }
            } else {
                if (!TextUtils.isEmpty(recordPath)) {
                    MzBackupUtils.deleteDirectory(recordPath);
                    Logger2.info("back up complete. delete record path:" + recordPath);
                }
            }
        }
    }

    public final void updateItemViewProgress(int value) {
        Logger2.debug("WorkThread", "updateItemViewProgress:" + value);
        // Special-type views show the shared system-settings counter instead of value. Requires
        // currentAction to be non-null.
        if (currentAction.progressView.isSpecialType()) {
            Logger2.debug("WorkThread", ">>>>>>mSysSettingsIncrease = " + sysSettingsIncrease);
            value = sysSettingsIncrease;
        }
        currentAction.progressView.setMultiSelect(true);
        sendHandlerMessageWithArgs(8, currentAction.progressView, value, -1);
    }

    public void setCancelled(boolean isCancelled) {
        cancelled = isCancelled;
    }

    public final boolean shouldUpdateProgress(double value) {
        // Compares the current action's value, not overall progress, with the last floored value;
        // gaps under 1 send nothing.
        double progressDiff = value - lastReportedProgress;
        return progressDiff >= 1;
    }

    /**
     * 压缩备份记录
     *
     * @return true 压缩失败并已删除备份文件; false 压缩成功
     */
    public final boolean recordCompressed() {
        // Kept so that cleanup and retry use the temporary directory after recordPath switches to
        // the formal name.
        final String tmpRecordPath = recordPath;
        final File recordDir;
        try {
            recordDir = new File(recordPath);
            String tmpDirName = recordPath;
            // Example: "/a/.tmp_back_rec1" gives the name "rec1", the directory "/a/rec1" and the
            // zip "/a/rec1.zip". replace changes every occurrence of the name in the path.
            String[] nameStrings = tmpDirName.split(File.separator);
            tmpDirName = nameStrings[nameStrings.length - 1];
            // 使用"原始文件夹名称.zip"作为压缩文件名
            String formalName = tmpDirName.replace(".tmp_back_", "");
            String formalRecordDirPath = recordPath.replace(tmpDirName, formalName);
            String formalRecordZipPath = formalRecordDirPath + ".zip";

            Logger2.debug("WorkThread", "file name change. tmpDirName:" + tmpDirName +
                    ", formalName:" + formalName +
                    ", formalRecordDirPath:" + formalRecordDirPath +
                    ". formalRecordZipPath:" + formalRecordZipPath);

            // recordPath and the record item switch to the formal path before zipping, so later
            // steps and the completion message see the formal name.
            recordPath = formalRecordDirPath;
            currentAction.recordItem.setRecordDir(formalRecordDirPath);
            final RecordItem item = currentAction.recordItem;
            String zipFile = ZipUtils.buildZip(recordDir, formalRecordZipPath);
            ZipFile addWatcher = new ZipFile(zipFile);
            // Zipping runs on this thread; the handler gets the progress monitor with code 11 and
            // the current progress in arg1.
            addWatcher.setRunInThread(false);
            sendHandlerMessageWithArgs(11, addWatcher.getProgressMonitor(), (int) progress, -1);

            // Size is measured on the directory before zipAndDeleteSource runs.
            item.setRecordSize(MzBackupUtils.formatFileSize(context, MzBackupUtils.getFileOrDirSize(recordDir), false));
            // Passes the folder name, the item's encrypted string and the account name, or empty,
            // to the zip step along with the source directory.
            final String unzipped = ZipUtils.zipAndDeleteSource(addWatcher, recordDir,
                    formalName, item.toEncryptedString(), item.getAccountNameOrEmpty());
            Logger2.debug("WorkThread", "zip file = " + unzipped + "; size = " + item.getRecordSize());
            // 压缩完成，进度加5
            sendHandlerMessage(2, (int) progress + 5);
            return false;
        } catch (ZipException e) {
            Logger2.debug("WorkThread", "zip failed..." + e);
            long freeSpace;
            // Free space comes from the SD card when the record lies outside the base backup path.
            if (!recordPath.contains(BackupPathUtils.getBasePath())) {
                freeSpace = SdCardHelper.getInstance().getAvailableSize();
            } else {
                freeSpace = BackupPathUtils.getFreeSpace();
            }
            // 200 MiB, that is 209,715,200 bytes; below this the failure is treated as lack of
            // space.
            long lastingSpace = 200 * 1024 * 1024;
            if (freeSpace < lastingSpace) {
                Logger2.debug("WorkThread", "zip failed : none space!");
                // With low space the user is told (flag true), the zip, formal directory and
                // temporary directory are deleted, and true stops the completion path.
                sendHandlerMessage(12, true);
                deleteZipFiles();
                MzBackupUtils.deleteDirectory(tmpRecordPath);
                return true;
            } else {
                sendHandlerMessage(12, false);
                // Marks the flag ready and blocks this thread until resume resets it; resume has
                // already set cancelled by then.
                pauseController.signalReady();
                pauseController.await();
                if (cancelled) {
                    Logger2.debug("WorkThread", "stop backup, del zip files.");
                    deleteZipFiles();
                    MzBackupUtils.deleteDirectory(tmpRecordPath);
                    return true;
                } else {
                    Logger2.debug("WorkThread", "Retry backup zip.");
                    // Each retry adds a stack frame and starts again from the temporary record
                    // path.
                    recordPath = tmpRecordPath;
                    return recordCompressed();
                }
            }
        }
    }


    /**
     * Acts only while the thread is waiting on the flag; other calls are ignored. confirmed false
     * cancels and deletes the files, true retries the zip. cancelled is set before reset so that
     * the woken thread reads the decision.
     */
    public void resume(boolean confirmed) {
        if (pauseController.isReady()) {
            cancelled = !confirmed;
            pauseController.reset();
        }
    }

}
