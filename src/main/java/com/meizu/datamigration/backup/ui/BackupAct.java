/*
 * Drives the backup screen: it builds one selectable row per data category, counts each category's
 * records in the background, estimates the selected data's size, and checks free space before
 * starting a backup. Counting tasks are queued on dataManager and report back through
 * progressHandler; size estimates then feed the space checks in canStartAction. The backup starts
 * only after a target with room is chosen, the backup folder is free, and an account is loaded
 * when needAccountLogin is set. Before the action starts, leftover temporary files in
 * realBackupPath are deleted off the main thread. The finishOnRestore flag closes a recreated
 * screen once a backup has begun.
 */
package com.meizu.datamigration.backup.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import album.AlbumSelection;
import com.meizu.datamigration.backup.ui.SimCardDialog;

import com.meizu.datamigration.backup.data.AccountInfo;
import com.meizu.datamigration.backup.data.AppInfo;
import com.meizu.datamigration.backup.data.PhotoInfo;
import com.meizu.datamigration.backup.utils.BackupPathUtils;
import com.meizu.datamigration.backup.utils.DualSimUtils;
import com.meizu.datamigration.backup.utils.Logger2;
import com.meizu.datamigration.backup.utils.MzBackupDataManager;
import com.meizu.datamigration.backup.utils.MzBackupUtils;
import com.meizu.datamigration.backup.utils.SdCardHelper;
import com.meizu.datamigration.backup.utils.SimCardUtils;
import com.meizu.datamigration.backup.utils.UsageStatsUtils;
import com.meizu.datamigration.meizu.R;
import com.ixnelia.obmevo.base.common.callback.ICallback;
import com.ixnelia.obmevo.common.widget.album.SelectAlbumActivity;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FilenameFilter;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

public class BackupAct extends BaseBackupAndRecoverAct {
    private static final String TAG = "BackupAct";
    /**
     * Headroom kept free on the internal target: 200 << 20 = 209,715,200 bytes (200 MiB), added on
     * top of the estimated backup size in hasEnoughSpace.
     */
    private static final long MAX_SPACE_NUM = (200 << 20);
    /**
     * Set only by setStoragePath; true when realBackupPath points at the external storage root
     * rather than the Download folder.
     */
    public boolean useSdCard = false;
    /**
     * Per-slot message counts. -1 means not counted yet, and buildCountText then queries the total
     * directly instead of summing the slots.
     */
    public int sim1SmsCount = -1;
    public int sim2SmsCount = -1;
    public int sim1MmsCount = -1;
    public int sim2MmsCount = -1;
    /**
     * When true, canStartAction and onBackupConfirm load account info through startAccountLogin
     * before the backup starts; also passed to actionRequest in startBackup.
     */
    public boolean needAccountLogin = false;
    /**
     * Saved across recreation; once a backup has been started, a restored instance finishes itself
     * instead of showing the selection screen again.
     */
    public boolean finishOnRestore = false;
    public AccountInfo accountInfo = null;
    /**
     * Subscription of the temp-file cleanup in runWithCallback, disposed before a new cleanup
     * starts and in onDestroy.
     */
    public Disposable saveDisposable = null;

    /**
     * Holds its row weakly, so a queued counting task skips a row that has already been collected
     * instead of keeping it alive.
     */
    public class WeakTaskRunnable implements Runnable {
        public WeakReference<ItemContentViewData> itemRef;

        public WeakTaskRunnable(ItemContentViewData c) {
            itemRef = new WeakReference<ItemContentViewData>(c);
        }

        @Override
        public void run() {
            // The task also skips counting when its thread was interrupted, so stopping
            // dataManager's workers cancels pending counts.
            if (!Thread.currentThread().isInterrupted() && itemRef.get() != null) {
                sendCountMessage(itemRef.get());
            }
        }
    }

    @Override
    public void cancelAction() {
        UsageStatsUtils.onEvent(UsageStatsUtils.EVENT_BACKUP_STOP, UsageStatsUtils.PAGE_BACKUP);
    }

    /**
     * Returns true only when the backup may begin at once; every other path shows a dialog or
     * starts the account login and returns false.
     */
    @Override
    public boolean canStartAction() {
        UsageStatsUtils.onEvent(UsageStatsUtils.EVENT_BACKUP_START, UsageStatsUtils.PAGE_BACKUP);

        // Three fallbacks when the chosen target is short on space: from external storage, offer
        // internal storage if it has room; from internal storage, offer external storage if the
        // estimate fits there; otherwise ask the user to free space.
        if (canBackupTo(useSdCard)) {
            if (prepareBackupPath()) {
                return loginIfNeeded();
            } else {
                showFolderOccupiedDialog();
            }
        } else {
            if (useSdCard && hasEnoughSpace()) {
                // The false argument makes a Yes in the dialog switch to internal storage
                // (setStoragePath(0)) and retry through onBackupConfirm.
                showSpaceDialog(R.string.space_check_storge, false);
            } else if (!useSdCard && isSdStorageInsufficient()) {
                showSpaceDialog(R.string.space_check, true);
            } else {
                showCleanRubbishDialog(R.string.not_enough_size, false);
            }
        }
        return false;
    }

    /**
     * Returns true when the storage monitor is storageMonitor.isMounted() and the selected items' estimated size
     * is below its available size. That means true when the estimate fits on that storage.
     */
    public final boolean isSdStorageInsufficient() {
        return storageMonitor.isMounted() && getTotalSize() < storageMonitor.getAvailableSize();
    }

    /**
     * Checks the estimate against external storage when useSdCard is set, or against internal free
     * space plus MAX_SPACE_NUM otherwise.
     */
    public final boolean canBackupTo(boolean useSdCard) {
        return useSdCard ? isSdStorageInsufficient() : hasEnoughSpace();
    }

    /**
     * Returns false while an asynchronous account load is started; onAccountLoaded then calls
     * startBackup itself.
     */
    public final boolean loginIfNeeded() {
        if (needAccountLogin) {
            startAccountLogin();
            return false;
        }
        return true;
    }

    /*
     * if the backup folder is occupied, switch between "backup/" and "backups/"
     */
    public final boolean prepareBackupPath() {
        // Only one alternative is tried. A path containing "backup/" is rebuilt from the storage
        // root as "backups/", and any other path becomes "backup/". For example, an occupied
        // ".../backup/" becomes ".../backups/", and the method returns false if that is occupied
        // too.
        if (MzBackupUtils.isFolderOccupied(realBackupPath)) {
            if (realBackupPath.contains("backup/")) {
                realBackupPath = new StringBuilder().append(useSdCard ? storageMonitor.getPath() : BackupPathUtils.getDownloadPath())
                        .append("backups/").toString();
            } else {
                realBackupPath = new StringBuilder().append(useSdCard ? storageMonitor.getPath() : BackupPathUtils.getDownloadPath())
                        .append("backup/").toString();
            }
            return !MzBackupUtils.isFolderOccupied(realBackupPath);
        }
        return true;
    }

    /**
     * Offers a retry or a cancel after zipping the backup fails. Cancel stops the running action
     * and closes the screen.
     */
    @Override
    public void onStorageChecked() {
        new flyme.support.v7.app.AlertDialog.Builder(this).setTitle(R.string.backup_zip_failed)
                .setCancelable(false)
                .setPositiveButton(R.string.retry_backup_zip, (dialog, which) -> onRetryZip(dialog, which))
                .setNegativeButton(R.string.cancel, (dialog, which) -> onCancelZip(dialog, which))
                .create().show();
    }

    /**
     * Queues one counting task for each of six rows and then starts dataManager. The record row is
     * not counted, since loadInitialData already fixes its count at 1.
     */
    public void cancelItems() {
        submitWeakTask(smsViewData);
        submitWeakTask(contactViewData);
        submitWeakTask(notesViewData);
        submitWeakTask(settingViewData);
        submitWeakTask(appViewData);
        submitWeakTask(photoViewData);
        dataManager.start();
    }

    /**
     * Type 1 selects the storage monitor's root and any other value the Download folder, both with
     * a "backup/" subfolder. This matches the picker, where index 0 is internal and 1 is external.
     */
    public void setStoragePath(int type) {
        if (type == 1) {
            realBackupPath = storageMonitor.getPath() + "backup/";
            useSdCard = true;
        } else {
            realBackupPath = BackupPathUtils.getDownloadPath() + "backup/";
            useSdCard = false;
        }
        Logger2.debug(TAG, "----the real path = " + realBackupPath);
    }

    @Override
    public void startBackup(boolean useSdCard) {
        // Set before super.startBackup so that a restore during or after the backup finishes the
        // screen.
        finishOnRestore = true;

        super.startBackup(useSdCard);
        // Account settings go to actionRequest only when something is selected.
        if (!selectedItems.isEmpty()) {
            actionRequest.setFlag(needAccountLogin);
            actionRequest.applyAccountInfo(accountInfo);
        }
    }

    public void showFolderOccupiedDialog() {
        // Builds a readable location for the message: the disk label alone for internal storage,
        // or the disk label plus the card folder label for external storage.
        String storagePath = (useSdCard ? getResources().getString(R.string.disk_path) + File.separator +
                getResources().getString(R.string.disk_scard_path)
                : getResources().getString(R.string.disk_path));
        String message = String.format(getResources().getString(R.string.backup_folder_occupied_msg), storagePath);
        new flyme.support.v7.app.AlertDialog.Builder(this)
                .setTitle(R.string.backup_folder_occupied_title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.get_it, (dialog, which) -> onFolderOccupiedConfirm(dialog, which))
                .create()
                .show();

    }

    public static void onFolderOccupiedConfirm(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * The useSdCard argument is the target to switch to when the user confirms, not the current
     * target.
     */
    public void showSpaceDialog(int msgId, boolean useSdCard) {
        new AlertDialog.Builder(this)
                .setMessage(getString(msgId))
                .setCancelable(false)
                .setPositiveButton(R.string.yes, (dialog, which) -> onBackupConfirm(useSdCard, dialog, which))
                .setNegativeButton(R.string.no, null)
                .create()
                .show();
    }

    /**
     * Repeats canStartAction's later steps for the newly chosen target: pick the path, resolve a
     * folder clash, log in if needed, then start. The space check is not repeated because the
     * dialog was offered only when the new target had room.
     */
    private void onBackupConfirm(boolean useSdCard, DialogInterface dialog, int which) {
        setStoragePath(useSdCard ? 1 : 0);
        if (prepareBackupPath()) {
            if (loginIfNeeded()) {
                // Passes the field that setStoragePath just updated, which equals the useSdCard
                // argument.
                startBackup(this.useSdCard);
            }
        } else {
            dialog.dismiss();
            showFolderOccupiedDialog();
        }
    }

    /**
     * Persists the chosen index first and then rereads it, so the path and the label below come
     * from the stored selection.
     */
    public void showStoragePicker() {
        int index = BackupPathUtils.getSelectedIndex();
        new flyme.support.v7.app.AlertDialog.Builder(this)
                .setTitle(R.string.choose_storage)
                .setSingleChoiceItems(R.array.sd_select_item, index, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        BackupPathUtils.setSelectedIndex(which);

                        setStoragePath(BackupPathUtils.getSelectedIndex());
                        long usableSpace;
                        // Free space comes from the data partition for index 0 and from the
                        // storage monitor for any other index.
                        if (which == 0) {
                            usableSpace = BackupPathUtils.getDataFreeSpace();
                        } else {
                            usableSpace = storageMonitor.getAvailableSize();
                        }
                        countText.setText(getResources().getStringArray(R.array.sd_select_item)[BackupPathUtils.getSelectedIndex()]
                                + ": " + MzBackupUtils.formatFileSize(appContext, usableSpace, true));
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                }).show();
    }

    /**
     * Retry only sets the service's suspended flag to true; the dialog closes by itself.
     */
    private void onRetryZip(DialogInterface dialog, int which) {
        actionService.setSuspended(true);
    }

    private void onCancelZip(DialogInterface dialog, int which) {
        actionService.setSuspended(false);
        actionService.stopAction();
        finish();
    }

    @Override
    public void initDataSource() {
        // The storage chooser is shown only when storageMonitor.isMounted() and not idle. Otherwise backups
        // default to the Download folder.
        if (storageMonitor.isMounted() && !isIdle) {
            showStorageSelector();
        } else {
            if (noticeView != null) {
                noticeView.setVisibility(View.GONE);
            }
            setStoragePath(0);
        }
    }

    /**
     * The selector row is inflated and wired to the picker only once; later calls just show it
     * again and refresh the label and the path.
     */
    public final void showStorageSelector() {
        if (noticeView == null) {
            noticeView = inflateStub(R.id.item_sd_select);
            countText = (TextView) noticeView.findViewById(R.id.storage_location);
            noticeView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showStoragePicker();
                }
            });
        }
        noticeView.setVisibility(View.VISIBLE);
        long usableSpace;
        // Index 0 shows data-partition free space and other indexes show SdCardHelper's free
        // space. The picker reads the external figure from storageMonitor instead.
        if (BackupPathUtils.getSelectedIndex() == 0) {
            usableSpace = BackupPathUtils.getDataFreeSpace();
        } else {
            usableSpace = SdCardHelper.getInstance().getAvailableSize();
        }

        countText.setText(getResources().getStringArray(R.array.sd_select_item)[BackupPathUtils.getSelectedIndex()]
                + ": " + MzBackupUtils.formatFileSize(appContext, usableSpace, true));

        setStoragePath(BackupPathUtils.getSelectedIndex());
    }

    /**
     * Creates each category row from its stub with its type code (0, 1, 3, 13, 5, 6, 12) and a
     * weak reference to itemSelectHandler, and shows a placeholder count of "0". The rows' type
     * codes are what getItemSize and buildCountText switch on.
     */
    @Override
    public void loadInitialData() {
        mode = 0;
        View stub = inflateStub(R.id.item_contact);
        WeakReference weakHandler = new WeakReference<>(itemSelectHandler);
        smsViewData = new ItemContentViewData(this, stub, 0, mode, weakHandler);
        smsViewData.setListener(this);
        updateItemCount(smsViewData, "0");

        stub = inflateStub(R.id.item_sms);
        weakHandler = new WeakReference<>(itemSelectHandler);
        contactViewData = new ItemContentViewData(this, stub, 1, mode, weakHandler);
        contactViewData.setListener(this);
        updateItemCount(contactViewData, "0");

        stub = inflateStub(R.id.item_calllog);
        weakHandler = new WeakReference<>(itemSelectHandler);
        notesViewData = new ItemContentViewData(this, stub, 3, mode, weakHandler);
        notesViewData.setListener(this);
        updateItemCount(notesViewData, "0");

        stub = inflateStub(R.id.item_launcher);
        weakHandler = new WeakReference<>(itemSelectHandler);
        recordViewData = new ItemContentViewData(this, stub, 13, mode, weakHandler);
        recordViewData.setListener(this);
        // The record row is checked by default and shows a fixed count of 1. It is never counted
        // or sized, since getItemSize has no case for type 13.
        recordViewData.toggleCheck();
        updateItemCount(recordViewData, String.valueOf(1));

        stub = inflateStub(R.id.item_system_setting);
        weakHandler = new WeakReference<>(itemSelectHandler);
        settingViewData = new ItemContentViewData(this, stub, 5, mode, weakHandler);
        settingViewData.setListener(this);
        updateItemCount(settingViewData, "0");

        stub = inflateStub(R.id.item_app_data);
        weakHandler = new WeakReference<>(itemSelectHandler);

        appViewData = new ItemContentViewData(this, stub, 6, mode, weakHandler);
        appViewData.setListener(this);
        // The app row starts in a loading state and cannot be clicked. Its count task only loads
        // and sorts the app list.
        appViewData.countText.setText(R.string.loading_records);
        appViewData.checkBox.setClickable(false);
        appViewData.setClickable(false);
        appViewData.updateLabels();

        stub = inflateStub(R.id.item_photo);
        weakHandler = new WeakReference<>(itemSelectHandler);
        photoViewData = new ItemContentViewData(this, stub, 12, mode, weakHandler);
        photoViewData.setListener(this);
        updateItemCount(photoViewData, "0");


        // Loading ends by starting the background counts for the rows built above.
        cancelItems();

    }

    /**
     * Estimates bytes per category from its count times a fixed per-record size. For example, 10
     * records of type 0 give 10 * 80 * 1024 = 819,200 bytes, and 2 of type 5 give 2 * 4 MiB =
     * 8,388,608 bytes. Apps and photos instead sum the real sizes of the selected entries. Unknown
     * types and rows that do not exist yield 0.
     */
    public long getItemSize(int type) {
        long size = 0;
        switch (type) {
            case 0:
                if (smsViewData != null) {
                    size = smsViewData.count * 80 * 1024L;
                }
                break;
            case 1:
                if (contactViewData != null) {
                    size = contactViewData.count * 170L;
                }
                break;
            case 2:
                if (callLogViewData != null) {
                    Logger2.debug(TAG, "---flyme mms size = " + MzBackupDataManager.mmsSizeTotal);
                    // For type 2, the total MMS attachment size from MzBackupDataManager is added
                    // to the per-record estimate.
                    size = (callLogViewData.count * 300 * 1024L + MzBackupDataManager.mmsSizeTotal);
                }
                break;
            case 3:
                if (notesViewData != null) {
                    size = notesViewData.count * 1024L;
                }
                break;
            case 4:
                if (musicViewData != null) {
                    size = musicViewData.count * 1024L;
                }
                break;
            case 5:
                size = settingViewData.count * 4 * 1024 * 1024L;
                break;
            case 6:
                // appSelection is index-aligned with appInfoList. The length guard skips the sum
                // when the list has fewer entries than selection flags.
                if (appSelection != null && appSelection.length <= appInfoList.size()) {
                    for (int i = 0; i < appSelection.length; i++) {
                        if (appSelection[i]) {
                            AppInfo info = appInfoList.get(i);
                            if (info != null) {
                                size += info.getSize();
                            }
                        }
                    }
                }
                break;
            case 12:
                for (int i = 0; i < selectedPhotos.size(); i++) {
                    PhotoInfo info = selectedPhotos.get(i);
                    if (info != null) {
                        size += info.getSize();
                    }

                }
                Logger2.debug(TAG, ">>>>photoInfo size = " + size);
                break;
        }
        return size;
    }

    /**
     * Rows with a divider open the per-SIM dialog; other rows simply toggle their check.
     */
    @Override
    public void onEnabledChanged(boolean newState) {
        if (contactViewData.isShowDivider()) {
            showItemDialog(newState, contactViewData);
        } else {
            contactViewData.toggleCheck();
        }
    }

    /**
     * Opens a two-slot chooser for types 1 and 2, pre-checked from whether the row already holds
     * slot 0 and slot 1. The confirm button applies the dialog's checked states with the row's
     * type. For any other type, the dialog shows the view with no buttons.
     */
    public void showItemDialog(boolean newState, ItemContentViewData viewData) {
        boolean firstSimChecked = viewData.containsItem(0);
        boolean secondSimChecked = viewData.containsItem(1);

        final SimCardDialog simView = new SimCardDialog(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        switch (viewData.type) {

            case 2:
                simView.setData(viewData.getItems(), new boolean[]{firstSimChecked, secondSimChecked}, null, false);
                builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        viewData.applyChecked(simView.getCheckedStates(), 2);
                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Logger2.debug(TAG, ">>>>>>onclick cancel = " + which);
                    }
                });
                break;
            case 1:
                simView.setData(viewData.getItems(), new boolean[]{firstSimChecked, secondSimChecked}, null, false);
                builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        viewData.applyChecked(simView.getCheckedStates(), 1);
                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Logger2.debug(TAG, ">>>>>>onclick cancel = " + which);
                    }
                });
                break;
        }
        builder.setView(simView.createView()).show();
    }

    @Override
    public void onVisibilityChanged(boolean newState) {
        if (callLogViewData.isShowDivider()) {
            showItemDialog(newState, callLogViewData);
        } else {
            callLogViewData.toggleCheck();
        }
    }

    /**
     * Runs on a dataManager worker. It fills per-SIM counts on dual-SIM devices, computes the
     * row's total, and posts it to progressHandler as message 10 with the text under "count_info"
     * and the row as obj. A SecurityException from the queries sets MzBackupUtils.flag and closes
     * the screen.
     */
    public final void sendCountMessage(final ItemContentViewData obj) {
        try {
            if (canCountMessages()) {
                countSimMessages(obj);
            }

            Message msg = Message.obtain(progressHandler);
            // to get the whole count of items
            String countText = buildCountText(obj);
            msg.what = 10;
            msg.obj = obj;
            Bundle data = new Bundle();
            data.putString("count_info", countText);
            msg.setData(data);
            progressHandler.sendMessage(msg);
        } catch (SecurityException e) {
            MzBackupUtils.flag = true;
            finish();
        }
    }

    /**
     * Only slot 1 (index 1) is queried; slot 0's count is the total minus slot 1's. For example,
     * 120 messages with 30 in slot 1 give 90 for slot 0. Slot 0's entry is added before slot 1's,
     * both to items and to the type-specific list.
     */
    public final void countSimMessages(ItemContentViewData obj) {
        int type = obj.type;
        switch (type) {
            case 2:
                int mmsAllCount = MzBackupDataManager.getMmsCount(appContext);
                sim2MmsCount = MzBackupDataManager.getMmsCountBySlot(appContext, 1);
                SimCardDialog.SimCountInfo sim2Info = SimCardDialog.createSimInfo(1, getResources().getString(R.string.slot_2) + "(" + getSimName(1) + ")", sim2MmsCount);

                Logger2.debug(TAG, ">>>>>>>>>mSim2MmsMessageCount = " + sim2MmsCount);
                sim1MmsCount = mmsAllCount - sim2MmsCount;
                SimCardDialog.SimCountInfo sim1Info = SimCardDialog.createSimInfo(0, getResources().getString(R.string.slot_1) + "(" + getSimName(0) + ")", sim1MmsCount);

                obj.items.add(sim1Info);
                obj.mmsTypes.add(sim1Info);
                obj.items.add(sim2Info);
                obj.mmsTypes.add(sim2Info);
                Logger2.debug(TAG, ">>>>>>>>>mSim1MmsMessageCount = " + sim1MmsCount);
                break;

            case 1:
                int simSmsAllCount = MzBackupDataManager.getSmsCount(appContext);
                sim2SmsCount = MzBackupDataManager.getSmsCountBySlot(appContext, 1);
                sim2Info = SimCardDialog.createSimInfo(1, getResources().getString(R.string.slot_2) + "(" + getSimName(1) + ")", sim2SmsCount);

                Logger2.debug(TAG, ">>>>>>>simSmsAllCount= " + simSmsAllCount + " >>>>>>>>>mSim2SmsMessageCount = " + sim2SmsCount);
                sim1SmsCount = simSmsAllCount - sim2SmsCount;
                sim1Info = SimCardDialog.createSimInfo(0, getResources().getString(R.string.slot_1) + "(" + getSimName(0) + ")", sim1SmsCount);

                obj.items.add(sim1Info);
                obj.smsTypes.add(sim1Info);
                obj.items.add(sim2Info);
                obj.smsTypes.add(sim2Info);
                Logger2.debug(TAG, ">>>>>>>>>mSim1SmsMessageCount = " + sim1SmsCount);
                break;
        }
    }

    public final boolean canCountMessages() {
        return DualSimUtils.isDualSim(appContext);
    }

    /**
     * Returns "0" for type 6 and for unknown types. For types 5, 6 and 12 it also loads the lists
     * that getItemSize and the selection screens rely on.
     */
    public final String buildCountText(final ItemContentViewData obj) {
        String countText = "0";

        int type = obj.type;

        switch (type) {
            case 0:
                countText = String.valueOf(MzBackupDataManager.getContactCount(appContext));
                break;

            case 1:
                // Once both slot counts are known, their sum equals the total queried in
                // countSimMessages, so no second query is needed.
                if (sim1SmsCount != -1 && sim2SmsCount != -1) {
                    countText = String.valueOf(sim1SmsCount + sim2SmsCount);
                } else {
                    countText = String.valueOf(MzBackupDataManager.getSmsCount(appContext));
                }
                break;

            case 2:
                if (sim1MmsCount != -1 && sim2MmsCount != -1) {
                    countText = String.valueOf(sim1MmsCount + sim2MmsCount);
                } else {
                    countText = String.valueOf(MzBackupDataManager.getMmsCount(appContext));
                }
                break;

            case 3:
                final int allCalllog = MzBackupDataManager.getCallLogCount(appContext);
                countText = String.valueOf(allCalllog);
                break;

            case 4:
                final int allList = MzBackupDataManager.getCalendarCount(appContext);
                countText = String.valueOf(allList);
                break;

            case 5:
                settingList = MzBackupDataManager.getDataTypes(this);
                Logger2.debug(TAG, ">>>>>>getcount setting list = " + settingList);
                // resultSettingList starts as a copy of settingList, so later changes to the
                // selection do not alter the loaded list.
                resultSettingList = new ArrayList<>(settingList);
                countText = String.valueOf(settingList.size());
                break;

            case 6:
                appInfoList = MzBackupDataManager.getAllAppInfos(appContext);
                // A fresh, all-false selection array matching the new list's length. It is built
                // before sorting, which is harmless because every entry is false.
                appSelection = new boolean[appInfoList.size()];
                Arrays.fill(appSelection, false);
                // enable legacy sorting
                System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
                Collections.sort(appInfoList, appNameComparator);
                Logger2.debug(TAG, "----after sort app is " + appInfoList);
                break;

            case 12:
                photoInfoList = MzBackupDataManager.queryPhotos(appContext);
                countText = String.valueOf(photoInfoList.size());
                obj.addPhotos(photoInfoList);
                break;

        }
        return countText;
    }

    /**
     * Sums getItemSize over the selected rows, so a duplicate entry in selectedItems would be
     * counted twice.
     */
    public long getTotalSize() {
        long total = 0;
        for (int i = 0; i < selectedItems.size(); i++) {
            ItemContentViewData item = selectedItems.get(i);
            total += getItemSize(item.type);
        }
        return total;
    }

    /**
     * Requires free space strictly greater than the estimate plus 200 MiB. With 1,073,741,824
     * bytes free and a 300,000,000-byte estimate, 509,715,200 is needed, so the check passes.
     */
    public boolean hasEnoughSpace() {
        Long availSize = BackupPathUtils.getFreeSpace();
        Long currentBackupSize = getTotalSize();  //return size bytes

        Logger2.debug(TAG, ">>>availSize = " + availSize + "currentBackupSize = " + currentBackupSize);

        return (availSize > currentBackupSize + MAX_SPACE_NUM);
    }

    /*
     * return the sim card name, if without sim, return the without card text
     */
    public final String getSimName(int sim) {
        String cardName = SimCardUtils.getCardName(appContext, sim);
        if (TextUtils.isEmpty(cardName)) {
            cardName = getString(R.string.without_card);
        }
        return cardName;
    }

    /**
     * Queues a counting task on dataManager; the task runs only after dataManager.start is called.
     */
    public final void submitWeakTask(ItemContentViewData v) {
        dataManager.submit(new WeakTaskRunnable(v));
    }

    @Override
    public void setProgressValue(int value) {
        // Progress value 107 marks completion: the button becomes a "complete" label in state 0,
        // whatever the idle flag says.
        if (value == 107) {
            actionButton.setState(0);
            actionButton.setText(R.string.complete);
            return;
        }

        if (isIdle) {
            actionButton.setState(0);
            actionButton.setText(R.string.stop_backup);
        } else {
            actionButton.setText(R.string.start_backup);
        }
    }

    /**
     * Any earlier cleanup is disposed first. Temp files are listed on an io thread and deleted on
     * the main thread, and only then is the callback invoked. If listing fails, the error is only
     * logged and the callback is not called.
     */
    @Override
    public void runWithCallback(ICallback<Object> callback) {
        disposeSaveTask();
        Single.create(new SingleOnSubscribe<File[]>() {
            @Override
            public void subscribe(SingleEmitter<File[]> emitter) throws Exception {
                Log.i("BackupAct", "beforeStartAction deleteTempleFile");
                File[] files = listTempFiles();
                // RxJava 2 rejects null values, so a missing directory becomes an empty array.
                emitter.onSuccess(files == null ? new File[0] : files);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<File[]>() {
                    @Override
                    public void onError(Throwable e) {
                        Log.e("BackupAct", "beforeStartAction:" + e);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        saveDisposable = d;
                    }

                    @Override
                    public void onSuccess(File[] files) {
                        Log.i("BackupAct", "beforeStartAction:" + Thread.currentThread().getName());
                        MzBackupDataManager.deleteTempFiles(files);
                        callback.onCallback(null);
                    }
                });
    }

    /**
     * Returns null when realBackupPath is not an existing directory. Otherwise it returns the
     * entries whose names contain ".tmp_back_".
     */
    public final File[] listTempFiles() {
        Logger2.debug(TAG, "delete temp file from path:" + realBackupPath);
        File fDir = new File(realBackupPath);
        if (!fDir.exists() || !fDir.isDirectory()) {
            return null;
        }
        File[] temp = fDir.listFiles(new FilenameFilter() { // match temp backup files

            @Override
            public boolean accept(File dir, String name) {
                return name.contains(".tmp_back_");
            }
        });
        return temp;
    }


    @Override
    public void initUiState() {
        setTitle(R.string.new_backup);
        getSupportActionBar().setTitle(R.string.new_backup);
    }

    /**
     * Whatever the outcome, the action button is re-enabled. Only when the new record holds items
     * is it returned to the caller with result code 200 and the storage menu item shown.
     */
    @Override
    public void onActionFinished() {
        actionButton.setEnabled(true);
        UsageStatsUtils.onEvent(UsageStatsUtils.EVENT_BACKUP_DONE, UsageStatsUtils.PAGE_BACKUP);
        if (!recordItem.isItemInfosEmpty()) {
            Intent data = new Intent();
            data.putExtra("addedRecordItem", recordItem);

            setResult(200, data);
            if (storageMenuItem != null) {
                storageMenuItem.setVisible(true);
            }
        }
    }

    /**
     * Marks the screen busy and shows the account-loading state. It loads account info on an io
     * thread after a 500 ms delay and reports back on the main thread. Success starts the backup;
     * failure opens the login screen with request code 103.
     */
    public final void startAccountLogin() {
        isOperating = true;

        actionButton.setText(getResources().getString(R.string.get_account_info));
        actionButton.setState(1);
        resourceHolder.add(
                Observable.create(this::loadAccountInfo)
                        .delay(500L, TimeUnit.MILLISECONDS)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::onAccountLoaded,
                                this::onAccountLoadError));
    }

    private void loadAccountInfo(ObservableEmitter<AccountInfo> emitter) throws Exception {
        AccountInfo info = MzBackupDataManager.getAccountInfo(appContext);
        // A null account is turned into an error so that onAccountLoadError sends the user to the
        // login screen.
        if (info == null) {
            emitter.onError(new Exception("accountInfo is null..."));
        } else {
            emitter.onNext(info);
        }
    }

    private void onAccountLoaded(AccountInfo accountInfo) throws Exception {
        this.accountInfo = accountInfo;
        startBackup(useSdCard);
        isOperating = false;
    }

    private void onAccountLoadError(Throwable t) throws Exception {
        Logger2.error(TAG, t.toString());
        // The result of this login screen is handled under request code 103 in onActivityResult.
        startActivityForResult(new Intent("com.meizu.account.action.normal_login"), 103);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful login retries the account load. Any other result clears the busy flag and
        // resets the button to its start state.
        if (requestCode == 103) {
            if (resultCode == RESULT_OK) {
                startAccountLogin();
            } else {
                isOperating = false;

                actionButton.setText(getResources().getString(R.string.start_backup));
                actionButton.setState(0);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean ret = super.onCreateOptionsMenu(menu);
        // The storage menu item stays hidden until onActionFinished reveals it after a backup that
        // produced records.
        storageMenuItem.setVisible(false);
        return ret;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops a pending temp-file cleanup so that its callback is not invoked after the screen
        // is destroyed.
        disposeSaveTask();
    }

    public final void disposeSaveTask() {
        if (saveDisposable != null && !saveDisposable.isDisposed()) {
            saveDisposable.dispose();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("finishOnRestore", finishOnRestore);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The stored flag wins; the current value is only the default when the key is absent.
        finishOnRestore = savedInstanceState.getBoolean("finishOnRestore", finishOnRestore);
        if (finishOnRestore) {
            Log.i("yytag", "onRestoreInstanceState finish()");
            finish();
            finishOnRestore = false;
        }
    }

    @Override
    public void onStart() {
        UsageStatsUtils.onPageStart(UsageStatsUtils.PAGE_BACKUP);
        super.onStart();
    }

    @Override
    public void onStop() {
        UsageStatsUtils.onPageStop(UsageStatsUtils.PAGE_BACKUP);
        super.onStop();
    }

    @Override
    public void onPhotoItemClick() {
        // The album picker opens with request code 41 only when there are photo items to choose
        // from.
        if (photoItemList.size() > 0) {
            AlbumSelection data = new AlbumSelection(photoItemList);
            SelectAlbumActivity.Launcher.start(this, 41, data);
        }
    }
}
