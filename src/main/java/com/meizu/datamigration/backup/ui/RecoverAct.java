/*
 * Runs the restore screen on top of the shared backup-and-restore base activity. loadInitialData
 * sets mode 1 and hands the record's item set to loadRecoverItems, which builds one item view per
 * known view type and fills counts, checked states and setting selections; the app list is loaded
 * on a background task and posted to progressHandler. When the user starts, canStartAction checks
 * the battery and, for records carrying account info, defers to checkAuth, which looks up the
 * current account off the main thread and then starts the restore or shows a mismatch or login
 * dialog. Both dialogs launch account screens with request code 103, and a RESULT_OK from them in
 * onActivityResult runs checkAuth again. authLock, isOperating and the action button state are set
 * together and reset together in checkAuth's callbacks.
 */
package com.meizu.datamigration.backup.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.meizu.datamigration.backup.data.AccountInfo;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import com.meizu.datamigration.backup.data.ItemInfo;
import com.meizu.datamigration.backup.utils.Logger2;
import com.meizu.datamigration.backup.utils.MzBackupDataManager;
import com.meizu.datamigration.backup.utils.MzBackupUtils;
import com.meizu.datamigration.backup.utils.UsageStatsUtils;
import com.meizu.datamigration.meizu.R;
import com.meizu.datamigration.util.ReceiverUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 恢复页面
 */
public class RecoverAct extends BaseBackupAndRecoverAct {

    // 加锁，防止同时发起多个账号校验请求
    public final ReentrantLock authLock = new ReentrantLock();

    @Override
    public void initDataSource() {
        // With no record the label is left as it is; otherwise it is the backup date title
        // followed by the record's formatted display time.
        if (recordItem != null) {
            String recordTitle = getResources().getString(
                    R.string.backup_date_title);
            chooseItemText.setText(recordTitle + recordItem.formatDisplayTime());
        }
    }

    @Override
    public void cancelAction() {
        // Only records the restore-stop usage event.
        UsageStatsUtils.onEvent(UsageStatsUtils.EVENT_RESTORE_STOP,
                UsageStatsUtils.PAGE_RECOVER);
    }

    /**
     * Returns true only when the battery check passes and the record has no account info;
     * recordItem must be non-null here.
     */
    @Override
    public boolean canStartAction() {
        if (!checkBatteryLevel()) {
            return false;
        } else if (recordItem.getAccountInfo() != null) {
            // For an account-bound record the start is always refused here, and checkAuth starts
            // the restore itself after the account matches, logging the start event there instead.
            checkAuth();
            return false;
        }

        UsageStatsUtils.onEvent(UsageStatsUtils.EVENT_RESTORE_START,
                UsageStatsUtils.PAGE_RECOVER);

        return true;
    }

    @Override
    public void setProgressValue(int progress) {
        // The value 107 switches the button to the complete label and skips the idle check.
        if (progress == 107) {
            actionButton.setText(R.string.complete);
            return;
        }

        // Any other value picks the label from isIdle: the stop label when isIdle is true, the
        // start label otherwise.
        if (isIdle) {
            actionButton.setText(R.string.stop_recover);
        } else {
            actionButton.setText(R.string.start_recover);
        }
    }

    @Override
    public void initUiState() {
        getSupportActionBar().setTitle(R.string.recover);
        setTitle(R.string.recover);
    }

    /**
     * 检测用户信息，获取失败后，弹出Dialog提示用户登录
     */
    public final void checkAuth() {
        // Synchronizing on resourceHolder makes the lock test and the lock call below one step, so
        // two calls cannot both pass the test.
        synchronized (resourceHolder) {
            // A held lock means an earlier check is still waiting for its result, so a repeated
            // tap returns without sending a second request.
            if (authLock.isLocked()) {
                Logger2.debug("RecoverAct", " checkAuth mAuthLock isLocked");
                return;
            }

            // Marks the page busy and shows the checking label with button state 1; the success
            // callback resets both, while on failure the login dialog's dismiss listener resets
            // the button.
            isOperating = true;
            actionButton.setText(getResources().getString(
                    R.string.check_account_info));
            actionButton.setState(1);
            // The lock is taken on the calling thread and released in the callbacks, which
            // observeOn delivers on the main thread; ReentrantLock only lets the owning thread
            // unlock it, so this assumes checkAuth is called from the main thread, as it is from
            // canStartAction and onActivityResult.
            authLock.lock();

            resourceHolder.add(Observable.create(new ObservableOnSubscribe<AccountInfo>() {
                @Override
                public void subscribe(ObservableEmitter<AccountInfo> emitter) throws Exception {
                    // The lookup runs on an io thread and its result is delayed 500 ms; a null
                    // account is turned into an error so the error callback handles the
                    // not-logged-in case.
                    AccountInfo accountInfo = MzBackupDataManager.getAccountInfo(appContext);
                    if (accountInfo != null) {
                        emitter.onNext(accountInfo);
                    } else {
                        emitter.onError(new Exception("accountInfo is null..."));
                    }
                }
            }).delay(500, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<AccountInfo>() {
                        @Override
                        public void accept(AccountInfo accountInfo) throws Exception {
                            // 判断是否是当前账号，是则开始恢复，反之弹出退出账号对话框
                            if (recordItem.getAccountInfo().getUserId().equals(accountInfo.getUserId())) {
                                // While an update is in progress the restore is not started, but
                                // the busy state and lock below are still cleared.
                                if (!isUpdateInProgress()) {
                                    UsageStatsUtils.onEvent(
                                            UsageStatsUtils.EVENT_RESTORE_START,
                                            UsageStatsUtils.PAGE_RECOVER);

                                    startBackup(false);
                                }
                            } else {
                                buildAccountErrorDialog(recordItem.getAccountInfo());
                            }

                            isOperating = false;
                            actionButton.setState(0);
                            // The isLocked test keeps unlock from throwing if the lock was already
                            // released.
                            if (authLock.isLocked()) {
                                authLock.unlock();
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            Logger2.logThrowable("RecoverAct", throwable);
                            // 获取AccountInfo失败，弹出对话框要求用户登录
                            buildLoginDialog(recordItem.getAccountInfo());
                            isOperating = false;
                            if (authLock.isLocked()) {
                                authLock.unlock();
                            }
                        }
                    }));
        }
    }

    public boolean checkBatteryLevel() {
        // The battery-changed intent is requested with no receiver, and a null result counts as a
        // failed check.
        Intent batteryIntent = ReceiverUtil.registerReceiver(
                this, null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (batteryIntent == null) {
            return false;
        }

        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        // Percent is computed with integer math, e.g. level 38 on scale 200 gives 19, which is
        // below 20 and blocks the restore; missing extras default to 0 and 100, giving 0 percent.
        if (level * 100 / scale < 20) {
            showLowBatteryDialog();
            Logger2.debug("RecoverAct", "battery is not enough.");
            return false;
        }

        return true;
    }

    /**
     * Maps a view type to its stub and stores the new view data in the matching field; any type
     * not listed returns null, which callers treat as an unsupported item.
     */
    public final ItemContentViewData createItemView(int viewType) {
        ItemContentViewData viewData = null;

        switch (viewType) {
            case 0:
                View contactStub = inflateStub(R.id.item_contact);
                viewData = new ItemContentViewData(this, contactStub,
                        0,
                        mode, new WeakReference<Handler>(itemSelectHandler));
                contactViewData = viewData;
                break;
            case 1:
                View smsStub = inflateStub(R.id.item_sms);
                viewData = new ItemContentViewData(this, smsStub,
                        1,
                        mode, new WeakReference<Handler>(itemSelectHandler));
                smsViewData = viewData;
                break;
            case 3:
                View callLogStub = inflateStub(R.id.item_calllog);
                viewData = new ItemContentViewData(this, callLogStub,
                        3,
                        mode, new WeakReference<Handler>(itemSelectHandler));
                callLogViewData = viewData;
                break;
            case 4:
                View calendarStub = inflateStub(R.id.item_calendar);
                viewData = new ItemContentViewData(this, calendarStub,
                        4,
                        mode, new WeakReference<Handler>(itemSelectHandler));
                musicViewData = viewData;
                break;
            case 2:
                View noteStub = inflateStub(R.id.item_mms);
                viewData = new ItemContentViewData(this, noteStub,
                        2,
                        mode, new WeakReference<Handler>(itemSelectHandler));
                notesViewData = viewData;
                break;
            case 12:
                View photoStub = inflateStub(R.id.item_photo);
                viewData = new ItemContentViewData(this, photoStub,
                        12,
                        mode, new WeakReference<Handler>(itemSelectHandler));
                photoViewData = viewData;
                break;
            case 13:
                View launcherStub = inflateStub(R.id.item_launcher);
                viewData = new ItemContentViewData(this, launcherStub,
                        13,
                        mode, new WeakReference<Handler>(itemSelectHandler));
                recordViewData = viewData;
                break;
            case 5:
                View settingStub = inflateStub(R.id.item_system_setting);
                // Type 5 reuses one shared view data object, so several system-setting entries all
                // add into the same view; the other types create a new object and overwrite the
                // field on each call.
                if (settingViewData == null) {
                    settingViewData = new ItemContentViewData(this, settingStub,
                            5, mode, new WeakReference<Handler>(itemSelectHandler));
                }
                viewData = settingViewData;
                break;
            case 6:
                View appStub = inflateStub(R.id.item_app_data);
                viewData = new ItemContentViewData(this, appStub,
                        6,
                        mode, new WeakReference<>(itemSelectHandler));
                appViewData = viewData;
                break;
        }
        if (viewData != null) {
            // The activity is set as listener on every view data created here.
            viewData.setListener(this);
        }
        return viewData;
    }

    public final void loadRecoverItems(Set<ItemInfo> itemInfoSet) {
        Logger2.debug("RecoverAct",
                ">>>>>>>>loadRecoverItemContentView = " + itemInfoSet);

        ItemContentViewData viewData;
        int i = 0;
        // Entries are handled in the set's iteration order; null entries and unsupported types are
        // skipped.
        for (ItemInfo ii : itemInfoSet) {
            if (ii == null) {
                Logger2.debug("RecoverAct",
                        "item info is null. ignore it and continue next");
                continue;
            }
            int viewType = ii.getViewType();
            viewData = createItemView(viewType);
            if (viewData == null) { // 未存在的备份类型，直接continue
                continue;
            }
            // Each system-setting entry gets the next value of i as its count, so three such
            // entries get 1, 2 and 3, and the shared view ends with count 3 through setCount
            // below; its sub type is added to the view's types, its selected ids and settingList.
            if (viewType == 5) {
                ii.setCount(i = i + 1);
                viewData.systemSettingTypes.add(ii.getSubViewType());
                viewData.selectedIds.add(ii.getSubViewType());
                settingList.add(ii.getSubViewType());
            }

            if (viewType == 6) {
                // The record's app list is used until the background task below replaces it.
                appInfoList = recordItem.getAppInfos();

                isAppLoading = true;
                // The lines after this block run at once with the count known before the task
                // finishes; the task later posts its own count.
                appViewData.setPosition(ii.getCount());
                dataManager.submit(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Zipped records are read from the archive; otherwise the ini listing
                            // is tried first and the APK directory is the fallback when it yields
                            // no apps.
                            if (recordItem.isZipped()) {
                                appInfoList = MzBackupDataManager.getAppsFromZip(recordItem);
                            } else {
                                appInfoList = MzBackupDataManager.getAppsFromIni(ii.getBaseFileDir());
                                if (appInfoList.isEmpty()) {
                                    appInfoList = MzBackupDataManager.getAppsFromApkDir(appContext, ii.getBaseFileDir());
                                }
                            }
                            Logger2.debug("RecoverAct",
                                    ">>>>>appList = " + appInfoList);
                            ii.setCount(appInfoList.size());
                            // timestamp holds the size of the item's base directory, which is also
                            // sent below as app_size.
                            long timestamp = MzBackupUtils.getFileOrDirSize(
                                    new File(ii.getBaseFileDir()));
                            // Sorting before building the selection array keeps appSelection's
                            // indexes aligned with the sorted list, all of them selected at first.
                            Collections.sort(appInfoList, appNameComparator);
                            appSelection = new boolean[appInfoList.size()];
                            Arrays.fill(appSelection, true);

                            appViewData.addAppInfos(appInfoList);
                            appViewData.setCount(appViewData
                                    .getAppInfos().size());
                            appViewData.timestamp = timestamp;

                            // The result is posted to progressHandler with what 10, the view data
                            // as obj and the count and size in the bundle, so the UI update
                            // happens on the handler's thread.
                            Message msg = Message.obtain(progressHandler);
                            msg.what = 10;
                            msg.obj = appViewData;
                            Bundle data = new Bundle();
                            data.putString("count_info", String.valueOf(appInfoList.size()));
                            data.putLong("app_size", timestamp);
                            msg.setData(data);
                            progressHandler.sendMessage(msg);
                        } catch (Exception e) {
                            Logger2.error("RecoverAct",
                                    "loadRecoverItemContentView -> " + e);
                        }
                    }
                });
                dataManager.start();
            }

            if (viewType == 12) {
                // An empty gallery disables the checkbox and leaves the entry's own count;
                // otherwise the count becomes the number of photos found.
                photoInfoList = MzBackupDataManager.getGalleryFromDir(ii.getBaseFileDir());
                if (photoInfoList.isEmpty()) {
                    viewData.checkBox.setClickable(false);
                } else {
                    ii.setCount(photoInfoList.size());
                }
                viewData.setSelectionType(ii.getCount());
            }

            viewData.setCount(ii.getCount());
            // An item starts checked exactly when its count is non-zero.
            if (ii.getCount() == 0) {
                viewData.setChecked(false);
            } else {
                viewData.setChecked(true);
            }
            // The photo item always hides its divider; types 1 and 2 hide it only when
            // isShowDivider is true.
            if (viewData.type == 12) {
                viewData.divider.setVisibility(View.GONE);
            }
            if (viewData.isShowDivider()) {
                int subType = viewData.type;
                if (1 == subType || 2 == subType) {
                    viewData.divider.setVisibility(View.GONE);
                }
            }
            updateItemCount(viewData, String.valueOf(viewData.getCount()));
        }

        // After the loop the collected settings and photos are copied into resultSettingList and
        // selectedPhotos.
        resultSettingList = new ArrayList<Integer>(settingList);
        selectedPhotos = new ArrayList<>(photoInfoList);
    }

    /**
     * 显示账号错误的弹出框<p/>
     * 切换恢复账号
     */
    public final void buildAccountErrorDialog(AccountInfo accountInfo) {
        flyme.support.v7.app.AlertDialog.Builder builder = new flyme.support.v7.app.AlertDialog.Builder(RecoverAct.this);
        builder.setTitle(R.string.encry_account_error);
        // The account name is the getFlyme value, or the phone number when that value is empty.
        String accountName = accountInfo.getFlyme();
        if (TextUtils.isEmpty(accountName)) {
            accountName = accountInfo.getPhone();
        }
        builder.setMessage(getResources().getString(R.string.encry_account_error_dialog_message)
                + accountName);
        // Opens the account settings screen with request code 103, so a RESULT_OK there runs
        // checkAuth again.
        builder.setPositiveButton(R.string.quit_account, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent("com.meizu.account.action.START_SETTING");
                startActivityForResult(intent, 103);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Dismissal only restores the start label, since checkAuth's success callback has already
        // reset the button state.
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                actionButton.setText(getResources()
                        .getString(R.string.start_recover));
            }
        });

        builder.create().show();
    }

    /**
     * 电量不足恢复alertDialog显示
     */
    public final void showLowBatteryDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        int tipsRes = R.string.power_low_backup;
        // Mode 0 picks the backup text and mode 1 the restore text; any other mode keeps the
        // backup text.
        if (mode == 0) {
            tipsRes = R.string.power_low_backup;
        } else if (mode == 1) {
            tipsRes = R.string.power_low_recover;
        }

        builder.setMessage(getString(tipsRes));
        // Not cancelable, so only the acknowledge button closes it.
        builder.setCancelable(false);
        builder.create();
        builder.setPositiveButton(R.string.has_know, null);
        builder.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 103 comes from the login or account-switch dialog; RESULT_OK checks the account
        // again, any other result returns the button to its start label and state.
        if (requestCode == 103) {
            if (resultCode == Activity.RESULT_OK) {
                checkAuth();
            } else {
                actionButton.setText(R.string.start_recover);
                actionButton.setState(0);
            }
        }
    }

    @Override
    public void onStart() {
        // The page start and stop events are paired in onStart and onStop.
        UsageStatsUtils.onPageStart(UsageStatsUtils.PAGE_RECOVER);
        super.onStart();

    }

    @Override
    public void onStop() {
        UsageStatsUtils.onPageStop(UsageStatsUtils.PAGE_RECOVER);
        super.onStop();
    }

    /**
     * 显示恢复加密备份的弹出框<p/>
     * 可尝试用户登录，取消恢复
     */
    public final void buildLoginDialog(AccountInfo accountInfo) {
        flyme.support.v7.app.AlertDialog.Builder builder = new flyme.support.v7.app.AlertDialog.Builder(this);
        builder.setTitle(R.string.recover_encry_backup);

        // Same name choice as in the account error dialog: the getFlyme value, or the phone number
        // when it is empty.
        String accountName = accountInfo.getFlyme();
        if (TextUtils.isEmpty(accountName)) {
            accountName = accountInfo.getPhone();
        }

        builder.setMessage(getResources()
                .getString(R.string.recover_encry_backup_message)
                        + accountName);
        builder.setPositiveButton(getString(R.string.login), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Opens the login screen with request code 103, handled in onActivityResult.
                Intent intent = new Intent("com.meizu.account.action.normal_login");
                startActivityForResult(intent, 103);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // This listener also resets the button state, because checkAuth's error callback leaves it
        // unchanged.
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                // 取消后，恢复初始状态
                actionButton.setText(getResources().getString(
                        R.string.start_recover));
                actionButton.setState(0);
            }
        });
        // Not cancelable, so the dialog closes only through its buttons.
        builder.setCancelable(false);
        builder.create().show();
    }

    @Override
    public void onEnabledChanged(boolean isEnabled) {
        // Refreshes the labels of the view stored in smsViewData.
        smsViewData.updateLabels();
    }

    @Override
    public void onPhotoItemClick() {
        // Refreshes the labels of the view stored in photoViewData.
        photoViewData.updateLabels();
    }

    @Override
    public void loadInitialData() {
        Logger2.debug("RecoverAct", "initItemList");

        // Mode is set to 1 before loading so the item views and dialogs built from here on use it.
        mode = 1;
        // The screen closes when there is no record or when the record yields no items.
        if (recordItem == null) {
            Logger2.error("RecoverAct", ">>>>>missing records");
            finish();
            return;
        }

        Set<ItemInfo> itemInfoSet = getItemInfoSet();
        if (itemInfoSet == null || itemInfoSet.isEmpty()) {
            finish();
            return;
        }

        loadRecoverItems(itemInfoSet);
    }

    @Override
    public void onVisibilityChanged(boolean isTextMsgVisible) {
        // Refreshes the labels of the view stored in notesViewData.
        notesViewData.updateLabels();
    }

    @Override
    public void onActionFinished() {
        // Records the restore-done usage event.
        UsageStatsUtils.onEvent(UsageStatsUtils.EVENT_RESTORE_DONE,
                UsageStatsUtils.PAGE_RECOVER);
    }

}
