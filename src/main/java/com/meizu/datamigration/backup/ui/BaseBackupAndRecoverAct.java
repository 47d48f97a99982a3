/*
 * Backs the screen where the user picks data items (messages, contacts, call log, notes, music,
 * settings, apps, photos, records) and runs a backup (mode 0) or a recover (mode 1) through a
 * bound ActionService. Item views send check changes to itemSelectHandler, which keeps
 * selectedItems in sync; chooser screens return through onActivityResult and update the same list.
 * Pressing the action button builds an ActionRequest and hands it to the service together with
 * progressHandler. The worker reports back through progressHandler (counts, percentages,
 * completion), and actionHandler drives state changes such as finishing. Subclasses supply the
 * data source, UI state, progress rendering and cancel logic through the abstract hooks.
 */
package com.meizu.datamigration.backup.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.meizu.common.widget.InstallProgressBarLayout;
import com.meizu.datamigration.backup.controll.ActionService;
import com.meizu.datamigration.backup.controll.BackupThread;
import com.meizu.datamigration.backup.data.ActionRequest;
import com.meizu.datamigration.backup.data.AppInfo;
import com.meizu.datamigration.backup.data.ItemInfo;
import com.meizu.datamigration.backup.data.PhotoInfo;
import com.meizu.datamigration.backup.data.RecordItem;
import com.meizu.datamigration.backup.data.RecordList;
import com.meizu.datamigration.backup.utils.BackupPathUtils;
import com.meizu.datamigration.backup.utils.BackupSessionManager;
import com.meizu.datamigration.backup.utils.DataServiceState;
import com.meizu.datamigration.backup.utils.DateFormatter;
import com.meizu.datamigration.backup.utils.DualSimUtils;
import com.meizu.datamigration.backup.utils.Logger2;
import com.meizu.datamigration.backup.utils.MzBackupDataManager;
import com.meizu.datamigration.backup.utils.MzBackupUtils;
import com.meizu.datamigration.backup.utils.SdCardHelper;
import com.meizu.datamigration.backup.utils.SelectedItemList;
import com.meizu.datamigration.backup.utils.SimCardUtils;
import com.meizu.datamigration.backup.utils.SystemUtils;
import com.meizu.datamigration.backup.utils.UsageStatsUtils;
import com.meizu.datamigration.meizu.R;
import com.ixnelia.obmevo.base.common.callback.ICallback;

import android.view.animation.PathInterpolator;

import backup.app.BackupCallback;
import backup.app.BackupDataActivity;
import backup.app.BackupNotification;
import backup.app.BaseBackupActivity;

import androidx.core.content.res.ResourcesCompat;

import e9.AlwaysAllowPrefs;
import e9.BackupConfigStore;

import flyme.support.v7.app.AlertDialog;
import flyme.support.v7.app.PermissionDialogBuilder;

import pub.devrel.easypermissions.EasyPermissions;

import photo.CheckablePhotoItem;
import photo.PhotoInfoWrapper;

import net.lingala.zip4j.progress.ProgressMonitor;

import app.backup.records.RecordHolder;

import io.reactivex.disposables.CompositeDisposable;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Set;

public abstract class BaseBackupAndRecoverAct extends BaseBackupActivity implements BackupCallback {
    public final static String TAG = "BaseBackupAndRecoverAct";
    /**
     * Values carried in arg1 of an ACTION_STATE message: ACTION sets isIdle true, IDLE sets it
     * false.
     */
    private static final int ACTION = 1;
    private static final int IDLE = -1;
    /**
     * Request codes for startActivityForResult; onActivityResult branches on them.
     */
    private static final int APPCHOOSER_REQUEST_CODE = 101;
    private static final int STORAGE_PATH_REQUEST_CODE = 102;
    private static final int SYSTEM_SETTING_CHOOSER_REQUEST_CODE = 100;
    private static final int PHOTO_CHOOSER_REQUEST_CODE = 41;

    public TextView countText;
    public Context appContext;
    public RecordItem recordItem;
    /**
     * Running sum of getTimestamp() over the non-special items prepared by prepareItemView; it is
     * never reset here.
     */
    public int totalCount;
    /**
     * True while the app list is still being counted; updateActionButtonState keeps the action
     * button disabled until ITEM_COUNT_LOADED for the app item clears it.
     */
    public boolean isAppLoading = false;
    public DotAnimButton actionButton;
    public InstallProgressBarLayout progressBar;
    public View noticeView;
    /**
     * Root folder for backup output; getBackupPath fills it lazily with the default download path
     * when empty.
     */
    public String realBackupPath;
    public ScrollView processScrollView;
    public ImageView recoverFinishImage;
    public BackupSessionManager dataManager;

    public AlertDialog pathNoticeDialog;
    public View progressLine;
    /**
     * Last percentage passed to updateProgress; startForegroundNotification uses it when building
     * the service notification.
     */
    public int progress;
    /**
     * Set from ACTION_UPDATE_PROGRESS_VALUE or to ACTION_FINISH; once it equals ACTION_FINISH the
     * action button closes the screen instead of starting or stopping.
     */
    public int backupState;
    public TextView chooseItemText;
    /**
     * Items the user has chosen to process; startBackup sorts it by type index and passes it into
     * the ActionRequest, and updateActionButtonState enables the button only when it is non-empty.
     */
    public ArrayList<ItemContentViewData> selectedItems = new SelectedItemList<>();
    /**
     * 0 means backup and 1 means recover throughout this class; it also indexes the ACTION_MODE
     * string array used in dialog messages.
     */
    public int mode;
    public PowerManager.WakeLock wakeLock;

    public ItemContentViewData smsViewData;

    public ItemContentViewData contactViewData;
    public ItemContentViewData callLogViewData;
    public ItemContentViewData notesViewData;
    public ItemContentViewData musicViewData;
    public ItemContentViewData photoViewData;
    public ItemContentViewData appViewData;
    public ItemContentViewData settingViewData;
    public ItemContentViewData recordViewData;
    public MenuItem storageMenuItem;
    /**
     * One flag per entry of appInfoList, as returned by the app chooser; configureItemView sets
     * all flags and clearItemData clears them.
     */
    public boolean[] appSelection;
    public ActionService actionService;
    public ActionRequest actionRequest;

    public TextView progressStateText;
    public TextView progressTimeText;
    public boolean isStorageMounted = false;
    /**
     * True while an action is running: resetState and the fade-out set it, finishAction and
     * onRecordItemsReady clear it. Back and up navigation then move the task to the background,
     * and the action button opens the stop dialog.
     */
    public boolean isIdle = false;
    /**
     * Read when ACTION_COMPLETE arrives: only when true does the screen finish itself.
     */
    public boolean shouldFinish = true;
    public SdCardHelper storageMonitor;
    public final SdCardHelper.StorageListener storageListener = new SdCardHelper.StorageListener() {};
    /**
     * One-shot flags set after a chooser returns a selection; shouldFilterItem consumes each flag
     * once so the next check event for that item does not overwrite the chooser's result.
     */
    public boolean appDataSelected = false;
    public boolean photoSelected = false;
    public boolean settingSelected = false;
    /**
     * Set by resetItemLoadingState to whether the last item it handled is of the special type;
     * updateItemVisibility reads it.
     */
    public boolean subItemChecked = false;
    public ArrayList<AppInfo> appInfoList = new ArrayList<>();
    public ArrayList<PhotoInfo> photoInfoList = new ArrayList<>();
    public ArrayList<PhotoInfo> selectedPhotos = new ArrayList<>();
    public ArrayList<CheckablePhotoItem> photoItemList = new ArrayList<>();
    public ActivityHandler delayHandler = null;
    public ArrayList<Integer> settingList = new ArrayList<>();
    public ArrayList<Integer> resultSettingList = new ArrayList<>();
    public static final Interpolator EASE_IN_OUT = new PathInterpolator(0.33f, 0, 0.67f, 1);
    public AlertDialog stopDialog = null;
    public boolean isOperating = false;
    public CompositeDisposable resourceHolder = new CompositeDisposable();
    /**
     * False only while the fade-out animation runs; onBackPressed ignores the back key in that
     * window.
     */
    public boolean canGoBack = true;
    /**
     * Permissions shown in the first-run permission dialog; initContent finishes the screen when
     * any of them is not granted. The summary strings in showPermissionDialog are paired with
     * these by index, so both arrays must keep the same order.
     */
    public String[] permissions = new String[]{Manifest.permission.INTERNET, Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG,
            Manifest.permission.READ_SMS};

    /**
     * The service reference arrives asynchronously after bindService in initContent; until then
     * actionService is null and startAction only logs.
     */
    public final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Logger2.d(TAG, "onServiceConnected");
            actionService = ((ActionService.LocalBinder)service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Logger2.d(TAG, "onServiceDisconnected");
        }
    };

    /**
     * Message codes for actionHandler.
     */
    private static final int ACTION_UPDATE_PROGRESS = 104;
    private static final int ACTION_COMPLETE = 105;
    private static final int ACTION_UPDATE_PROGRESS_VALUE = 106;
    private static final int ACTION_FINISH = 107;
    private static final int ACTION_STATE = 111;
    private static final int FADE_OUT_PROGRESS = 112;

    /**
     * Message codes for progressHandler, sent by the worker through the handler given in
     * startAction.
     */
    private static final int RESET_ITEM_VIEWS = 0;
    private static final int ITEM_COUNT_CHANGED = 1;
    private static final int PROGRESS_CHANGED = 2;
    private static final int RECORD_COMPLETE = 3;
    private static final int ITEM_VISIBILITY = 4;
    private static final int ITEM_LOADED = 5;
    private static final int ACTION_UNKNOWN = 6;
    private static final int RECORDS_READY = 7;
    private static final int ACTION_UPDATE_CURRENT = 8;
    private static final int SHOW_CONTINUE_DIALOG = 9;
    private static final int ITEM_COUNT_LOADED = 10;
    protected static final int ACTION_PROGRESS_MORE = 11;

    protected static final int ACTION_BACK = 12;
    protected static final int CANCEL_PROGRESS = 13;

    /**
     * Handler for delayed UI posts that holds the activity only weakly, so queued runnables do not
     * keep a destroyed activity reachable through this field. It binds to the looper of the thread
     * that creates it.
     */
    public static class ActivityHandler extends Handler {
        public WeakReference<BaseBackupAndRecoverAct> activityRef;
        public ActivityHandler(BaseBackupAndRecoverAct activity) {
            activityRef = new WeakReference<BaseBackupAndRecoverAct>(activity);
        }
    }

    /**
     * Processes state messages on the thread that created the activity. Messages are dropped once
     * the activity is destroyed, and each case removes any queued messages with the same code, so
     * a burst of identical requests is handled once.
     */
    public Handler actionHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            int arg1 = msg.arg1;
            if (isDestroyed()) {
                return;
            }
            switch (what) {
                case ACTION_STATE:
                    // arg1 IDLE (-1) marks the action as stopped and ACTION (1) marks it as
                    // running; other values leave isIdle unchanged.
                    if (arg1 == IDLE) {
                        isIdle = false;
                    } else if (arg1 == ACTION) {
                        isIdle = true;
                    }
                    removeMessages(ACTION_STATE);
                    break;
                case FADE_OUT_PROGRESS:
                    fadeOutProgress();
                    removeMessages(FADE_OUT_PROGRESS);
                    break;
                case ACTION_UPDATE_PROGRESS:
                    startAction();
                    removeMessages(ACTION_UPDATE_PROGRESS);
                    break;
                case ACTION_UPDATE_PROGRESS_VALUE:
                    backupState = msg.arg1;
                    setProgressValue(msg.arg1);
                    removeMessages(ACTION_UPDATE_PROGRESS_VALUE);
                    break;
                case ACTION_COMPLETE:
                    Logger2.d(TAG, ">>>>>>>mShouldFinish = " + shouldFinish);
                    // shouldFinish lets a subclass keep the screen open after completion by
                    // clearing it before this message arrives.
                    if (shouldFinish) {
                        finish();
                    }
                    removeMessages(ACTION_COMPLETE);
                    break;
                case ACTION_FINISH:
                    // Recording ACTION_FINISH here is what switches the action button into its
                    // close-screen behaviour.
                    backupState = ACTION_FINISH;
                    setProgressValue(ACTION_FINISH);
                    removeMessages(ACTION_FINISH);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Enables the action button only when at least one item is selected and the app list is not
     * still loading; a missing button makes this a no-op.
     */
    public void updateActionButtonState() {
        if (actionButton == null) {
            return;
        }

        boolean hasActionItems = !selectedItems.isEmpty();
        if (hasActionItems && !isAppLoading) {
            actionButton.setEnabled(true);
        } else {
            actionButton.setEnabled(false);
        }

    }

    /**
     * Releases and drops the wake lock so a later acquireWakeLock creates a fresh one; calling it
     * twice is harmless because of the null check.
     */
    public final void releaseWakeLock() {
        if (wakeLock != null) {
            Logger2.d(TAG, "WakeLock: releaseWakeLock");
            wakeLock.release();
            wakeLock = null;
        }
    }

    @Override
    public void initContent(Bundle savedInstanceState) {
        if (!EasyPermissions.hasPermissions(this, permissions)) {
            finish();
        }
        setContentView(R.layout.mzbackup_base_activity_backup_recover);
        appContext = getApplicationContext();
        dataManager = BackupSessionManager.getInstance();
        storageMonitor = SdCardHelper.getInstance();

        isStorageMounted = storageMonitor.isMounted();
        storageMonitor.registerListener(storageListener);

        this.initViews();
        this.initViewState();
        Intent serviceIntent = new Intent(BaseBackupAndRecoverAct.this, ActionService.class);
        bindService(serviceIntent, serviceConnection, BIND_AUTO_CREATE);
        if (!AlwaysAllowPrefs.isAlwaysAllow(getApplicationContext()) && !SystemUtils.isProductInternational()) {
            this.showPermissionDialog();
        } else {
            UsageStatsUtils.initUsageStats(getApplication());
        }
    }

    public void updateItemVisibility(ItemContentViewData itemViewData) {
        // A special-type item is reset through resetItemLoadingState only when subItemChecked is
        // already set; any other item just loses its check box.
        if (itemViewData.isSpecialType() && subItemChecked) {
            resetItemLoadingState(itemViewData);
            return;
        }
        itemViewData.setCheckVisibility(View.GONE);
    }

    public void prepareItemView(ItemContentViewData itemContentView) {
        itemContentView.setCheckVisibility(View.GONE);
        // Special-type items are left out of totalCount; for the others getTimestamp() is added,
        // so preparing the same item twice counts it twice.
        if (!itemContentView.isSpecialType()) {
            this.totalCount += itemContentView.getTimestamp();
        }
    }

    public final void updateItemViewData(ItemContentViewData itemViewData) {
        Logger2.d(TAG, ">>>>>>>>updateItemViewData = " + itemViewData);
        if (itemViewData != null) {
            // The app item (type 6) stays clickable so its sub-list can still be opened; every
            // other item is locked.
            if (itemViewData.getType() != 6) {
                itemViewData.setClickable(false);
            }
            View divider = itemViewData.divider;
            if (divider != null) {
                divider.setVisibility(View.GONE);
            }
        }
    }

    public void resetItemLoadingState(ItemContentViewData itemData) {
        subItemChecked = itemData.isSpecialType();
        itemData.setCheckVisibility(View.GONE);
        // For the app item the row is made clickable again and the per-app progress line is
        // cleared.
        if (itemData.getType() == 6) {
            itemData.setSelectItemClickable(true);
            itemData.progressText.setText("");
        }
    }

    /**
     * Re-enables an item's check box after its count has loaded. The app item is enabled when
     * appInfoList has entries, and then checked only if its own count is positive. Other items are
     * checked and enabled only when their count is above zero, so an empty category cannot be
     * selected.
     */
    public final void resetItemLoading(ItemContentViewData itemViewData) {
        if (itemViewData.type == 6) {
            if (appInfoList != null && appInfoList.size() > 0) {
                itemViewData.checkBox.setChecked(itemViewData.getCount() > 0);
                itemViewData.checkBox.setClickable(true);
                itemViewData.setSelectItemClickable(true);
                itemViewData.setCheckLayoutClickable(true);
            } else {
                itemViewData.checkBox.setChecked(false);
                itemViewData.checkBox.setClickable(false);
                itemViewData.setSelectItemClickable(false);
                itemViewData.setCheckLayoutClickable(false);
            }
        } else {
            itemViewData.checkBox.setChecked(itemViewData.getCount() > 0);
            itemViewData.checkBox.setClickable(itemViewData.getCount() > 0);
            itemViewData.setSelectItemClickable(itemViewData.getCount() > 0);
            itemViewData.setCheckLayoutClickable(itemViewData.getCount() > 0);
        }
    }

    /**
     * Posts setSelected on the given view after delayInMs milliseconds. A new ActivityHandler is
     * created on each call and stored in delayHandler, which onStop and onDestroy clear.
     */
    public void setSelectedDelayed(final TextView textView, final boolean selected, int delayInMs) {
        delayHandler = new ActivityHandler(this);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                textView.setSelected(selected);
            }
        };
        delayHandler.postDelayed(runnable, delayInMs);
    }

    /**
     * Shows the path notice dialog built in initViews with the given text, but only if it is not
     * already on screen.
     */
    public void showStoragePath(String storagePath) {
        if (!pathNoticeDialog.isShowing()) {
            pathNoticeDialog.setMessage(storagePath);
            pathNoticeDialog.show();
        }
    }

    /**
     * Hook run when the worker reports through ACTION_BACK that storage space is sufficient; empty
     * by default.
     */
    public void onStorageChecked() {
    }

    public abstract void initDataSource();

    public abstract void setProgressValue(int progressValue);

    /**
     * Creates a partial wake lock, so the CPU keeps running with the screen off during the action,
     * and acquires it only when none is held, so repeated calls do not stack acquisitions.
     * ON_AFTER_RELEASE asks the system to keep the screen on a little longer after release. The
     * lock is held with no timeout until releaseWakeLock.
     */
    public final void acquireWakeLock(Context context) {
        if (wakeLock == null) {
            Logger2.d(TAG, "WakeLock: acquireWakeLock");
            PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,
                    "mzbackup:BackupAndRecoverAct");
            if (wakeLock != null) {
                wakeLock.acquire();
            }
        }
    }

    /**
     * Promotes the bound service to the foreground with notification id 1 and the current progress
     * and mode. A RuntimeException from that call is logged and ignored. The notification is shown
     * even when the service is not yet connected.
     */
    public void startForegroundNotification() {
        if (actionService != null) {
            Logger2.d(TAG, "Service startForeground!");
            try {
                actionService.showForeground(1,
                        BackupNotification.buildNotification(BackupConfigStore.getContext(), progress, mode));
            } catch (RuntimeException e) {
                Logger2.d(TAG, "startForeground error!  " + e);
            }
        }
        BackupNotification.show(BackupConfigStore.getContext(), progress, mode);
    }

    @SuppressLint("StringFormatInvalid")
    public final void showContinueDialog(final BackupThread.ProgressListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        int stringid = R.string.sure_continue_action;
        String msg = getResources().getString(stringid, getResources().getStringArray(R.array.ACTION_MODE)[mode]);
        builder.setMessage(msg);
        builder.setNegativeButton(R.string.skip, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                listener.onSkip();
            }
        });
        builder.setPositiveButton(R.string.continuration, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                listener.onContinue();
            }
        });
        AlertDialog d = builder.create();
        d.show();
    }

    /**
     * Offers to open the external junk cleaner when space runs short. With finish set, both
     * buttons resume the service and close this screen; on the clean path that happens only if
     * starting the cleaner activity did not throw, otherwise the error is logged and the screen
     * stays.
     */
    public void showCleanRubbishDialog(int msgId, final boolean finish) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msgId);
        builder.setCancelable(false);

        builder.create();
        builder.setPositiveButton(R.string.clean_rubbish, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent cleanIntent = new Intent();
                cleanIntent.setData(Uri.parse("content://com.meizu.safe.junkclean/source?event=backup"));
                cleanIntent.setAction("com.meizu.safe.junkclean");
                cleanIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    startActivity(cleanIntent);
                    if (finish) {
                        actionService.setSuspended(false);
                        finish();
                    }
                } catch (Exception e) {
                    Logger2.e(TAG, "has some exception can not start activity " + e);
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (finish) {
                    actionService.setSuspended(false);
                    finish();
                }
            }
        });
        builder.show();
    }

    /**
     * Confirms stopping a running action. Confirming cancels through the subclass, stops the
     * service work, re-arms shouldFinish and resets the bar, but only while isIdle is still true.
     * The dialog is built on the first call and reused afterwards, so its message reflects the
     * mode at that time; a second call while it is showing does nothing.
     */
    public void showStopDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        String msg = getResources().getString(R.string.sure_stop_action,
                getResources().getStringArray(R.array.ACTION_MODE)[mode]);
        builder.setMessage(msg);
        builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (isIdle) {
                    cancelAction();
                    releaseActionService();
                    shouldFinish = true;
                    progressBar.reset();
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        // On Polestar devices the dialog buttons get white text with style 3.
        if (SimCardUtils.isPolestar()) {
            builder.setButtonStyle(Color.WHITE, 3);
        }
        if (stopDialog == null) {
            stopDialog = builder.create();
        }

        if (!stopDialog.isShowing()) {
            stopDialog.show();
        }
    }

    /**
     * Shows a non-cancellable message whose only button closes it.
     */
    public final void showInfoDialog(int msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg);
        builder.setCancelable(false);

        builder.create();
        builder.setPositiveButton(R.string.has_know, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    /**
     * Order matters: the service goes to the foreground first, then it receives the progress
     * handler (held weakly) and the request before startWorker runs, so the worker reports to this
     * screen from the start. The wake lock then keeps the CPU running, and overscroll is disabled
     * while progress is shown. With no connected service nothing starts.
     */
    public void startAction() {
        if (actionService != null) {
            startForegroundNotification();

            actionService.setHandler(new WeakReference<Handler>(progressHandler));
            actionService.setRequest(actionRequest);
            actionService.startWorker();

            acquireWakeLock(BaseBackupAndRecoverAct.this);
            processScrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        } else {
            Logger2.d(TAG, ">>>>>>startAction() mService null");
        }
    }

    /**
     * Builds the request from the sorted selection and starts it; an empty selection returns
     * before any state changes. BackupConfigStore is enabled first, which makes itemSelectHandler
     * ignore check changes from then on.
     */
    public void startBackup(boolean isByActivity) {
        Collections.sort(this.selectedItems, new ItemViewComparator());
        if (this.selectedItems.isEmpty()) {
            return;
        }
        BackupConfigStore.setEnabled(true);
        Logger2.d(TAG, ">>>>select list = " + this.selectedItems);
        if (noticeView != null) {
            noticeView.setVisibility(View.GONE);
        }
        String recoverOrBackupPath = getBackupPath(isByActivity);
        Logger2.d(TAG, "realBackupPath:" + recoverOrBackupPath);
        this.actionRequest = new ActionRequest(appContext, selectedItems, this.mode, recoverOrBackupPath);
        if (recordItem != null) {
            Logger2.d(TAG, "startAction setRecoverDir:"+recordItem.getRecordDir());
            actionRequest.setRecoverDir(recordItem.getRecordDir());
        }
        // In backup mode the output is first written to a hidden sibling folder. For example, a
        // record dir /sdcard/Download/backup/rec1 gives originDirName rec1 and the path
        // /sdcard/Download/backup/.tmp_back_rec1, which becomes the dir of both the request's
        // record and the recover dir.
        if(this.mode == 0){
            String intermediaBackupPath = actionRequest.getRecordItem().getRecordDir();
            String[] intermediaBackupPathArray = intermediaBackupPath.split(File.separator);
            String originDirName =intermediaBackupPathArray[intermediaBackupPathArray.length-1];  //obtain the real backup folder name
            String tmpDirName = ".tmp_back_"+originDirName;
            intermediaBackupPath = intermediaBackupPath.replace(originDirName,tmpDirName);
            Logger2.d(TAG, "create back up record finished. realBackupPath:" +recoverOrBackupPath
                    + ". originDirName:"+originDirName+ ". tmpDirName:"+tmpDirName
                    + ". intermediaBackupPath:"+intermediaBackupPath);

            if (recordItem != null) {
                recordItem.setRecordDir(intermediaBackupPath);
                actionRequest.setRecoverDir(recordItem.getRecordDir());
            }
            actionRequest.getRecordItem().setRecordDir(intermediaBackupPath);
            Logger2.d(TAG, "update action request recoverDir:"+actionRequest.getRecoverDir()
                    +". recordItem.RecordDir:"+actionRequest.getRecordItem().getRecordDir());
        }
        // resetState switches the screen to its progress layout before the worker starts
        // reporting.
        resetState();
        startAction();
    }

    /**
     * Detaches the listeners of all nine item views so they stop reaching this activity after
     * destroy.
     */
    public final void clearAllItemListeners() {
        clearItemListener(smsViewData);
        clearItemListener(this.notesViewData);
        clearItemListener(musicViewData);
        clearItemListener(this.contactViewData);
        clearItemListener(callLogViewData);
        clearItemListener(photoViewData);
        clearItemListener(appViewData);
        clearItemListener(settingViewData);
        clearItemListener(this.recordViewData);
    }

    private static final int ALPHA_ANIMATION_DURATION = 10;

    /**
     * Plays a 10 ms fade of the item list. While it runs the button is disabled and back is
     * blocked; when it ends the screen enters its running layout just as resetState does.
     */
    public void fadeOutProgress() {
        AlphaAnimation progressAnimation = new AlphaAnimation(1, 0);
        progressAnimation.setAnimationListener(new Animation.AnimationListener() {

            public void onAnimationStart(Animation animation) {
                actionButton.setEnabled(false);
                canGoBack = false;
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                actionButton.setEnabled(true);
                isIdle = true;
                canGoBack = true;
                hideUnselectedItems();
                hideNoticeViews();
                showBackupProgress();
            }
        });
        progressAnimation.setDuration(ALPHA_ANIMATION_DURATION);
        progressAnimation.setInterpolator(EASE_IN_OUT);
        processScrollView.startAnimation(progressAnimation);
    }

    /**
     * Hides the item-choice prompt and notice, and moves the list down by the medium system margin
     * so it sits below the progress header.
     */
    public void hideNoticeViews() {
        if (chooseItemText != null) {
            chooseItemText.setVisibility(View.GONE);
        }
        if (noticeView != null) {
            noticeView.setVisibility(View.GONE);
        }
        int adjustSpacing = getResources().getDimensionPixelSize(R.dimen.fd_sys_margin_medium);
        processScrollView.setPadding(0, adjustSpacing, 0, 0);
    }

    /**
     * Resets the header to "<backing up or recovering> 0%", shows the progress bar and line, hides
     * the finish time and image, and tells the subclass -1.
     */
    public final void showBackupProgress() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(null);
        }

        boolean isBackup = (mode == 0);
        String msgStr = isBackup ? getResources().getString(R.string.backing_up)
                : getResources().getString(R.string.recovering);
        progressStateText.setText(msgStr + " 0%");
        progressStateText.setVisibility(View.VISIBLE);
        progressTimeText.setVisibility(View.GONE);

        progressBar.setProgress(0, true);
        progressBar.setVisibility(View.VISIBLE);
        progressLine.setVisibility(View.VISIBLE);
        recoverFinishImage.setVisibility(View.GONE);
        setProgressValue(-1);
    }

    public abstract void onActionFinished();

    /**
     * Stops the service's current action and drops the reference, so later calls that check
     * actionService, such as startAction, do nothing.
     */
    public void releaseActionService() {
        if (actionService != null) {
            actionService.stopAction();
            actionService = null;
        }
    }

    public final void clearItemListener(ItemContentViewData itemViewData) {
        if (itemViewData != null) {
            itemViewData.setListener(null);
        }
    }

    /**
     * Orders apps by their first-letter key in String order.
     */
    public Comparator<AppInfo> appNameComparator = new Comparator<AppInfo>() {

        @Override
        public int compare(AppInfo lhs, AppInfo rhs) {
            return lhs.getFirstLetter().compareTo(rhs.getFirstLetter());
        }
    };

    /**
     * Receives worker reports on the thread that created the activity; it ignores them after
     * destroy. The obj type depends on the code: an item view, RecordHolder, a record list, a
     * listener, a Boolean or a zip ProgressMonitor.
     */
    public Handler progressHandler = new Handler(Looper.myLooper()) {

        @Override
        public void handleMessage(Message msg) {
            if (isDestroyed()) {
                return;
            }
            switch (msg.what) {
                // Locks the main item rows and shows "0/<count>" on the app, setting and photo
                // rows.
                case RESET_ITEM_VIEWS:
                    resetItemViews();
                    updateDefaultCounts();
                    break;
                case ITEM_COUNT_CHANGED:
                    ItemContentViewData itemView = (ItemContentViewData)msg.obj;
                    prepareItemView(itemView);
                    // Non-special items show "0/<total>" until ACTION_UPDATE_CURRENT reports
                    // progress.
                    if (!itemView.isSpecialType()) {
                        itemView.countText.setText("0" + "/" + itemView.getCount());
                    }
                    break;
                case PROGRESS_CHANGED:
                    // A real percentage ends the one-second polling loop started by
                    // ACTION_PROGRESS_MORE.
                    removeMessages(CANCEL_PROGRESS);
                    int progressValue = (Integer)msg.obj;
                    updateProgress(progressValue);
                    break;
                // Completion: stores the finished record, ends the service request, shows the
                // finish text with the current time formatted, then runs finishAction and the
                // subclass hook in that order.
                case RECORD_COMPLETE:
                    RecordHolder holder = (RecordHolder)msg.obj;
                    recordItem = holder.getRecord();
                    Logger2.d(TAG, "ACTION_COMPLETE set mRecordItem");
                    if (actionService != null) {
                        actionService.stopRequest();
                    }
                    showFinishState(DateFormatter.formatDate(getApplicationContext(), Calendar.getInstance()
                            .getTimeInMillis()), mode == 0);
                    finishAction(holder);
                    onActionFinished();
                    break;
                case ITEM_VISIBILITY:
                    ItemContentViewData visibilityViewItem = (ItemContentViewData)msg.obj;
                    updateItemVisibility(visibilityViewItem);
                    break;
                case ITEM_LOADED:
                    ItemContentViewData resetView = (ItemContentViewData)msg.obj;
                    resetItemLoadingState(resetView);
                    break;
                case ACTION_UNKNOWN:
                    RecordHolder unknownAction = (RecordHolder)msg.obj;
                    showUnknownActionDialog(unknownAction);
                    break;
                case RECORDS_READY:
                    ArrayList<RecordItem> recordItems = (ArrayList<RecordItem>)msg.obj;
                    onRecordItemsReady(recordItems);
                    break;
                // arg1 is the index of the entry being processed in the item. In recover mode the
                // app row also shows the app at that index when the index is inside its list,
                // otherwise an empty line. An index of -1 replaces the count with the skipped
                // text.
                case ACTION_UPDATE_CURRENT:
                    ItemContentViewData viewData = (ItemContentViewData) msg.obj;
                    int currentCount = msg.arg1;
                    Logger2.d(TAG, "receive ACTION_UPDATE_CURRENT:" + currentCount);
                    viewData.countText.setText(currentCount + "/" + viewData.getCount());
                    if (viewData.getType() == 6 && mode == 1) {
                        if (currentCount >= 0 && (currentCount < viewData.getAppInfos().size())) {
                            String progressStr = BaseBackupAndRecoverAct.this.getResources().getString(R.string.progress_recover_app)
                                    + " " + viewData.getAppInfos().get(currentCount).getName();
                            viewData.progressText.setText(progressStr);
                        } else {
                            viewData.progressText.setText("");
                        }
                    }
                    if (currentCount == -1) {
                        viewData.countText.setText(R.string.has_skip);
                    }
                    break;
                case SHOW_CONTINUE_DIALOG:
                    if (mode == 0) {
                        showContinueDialog((BackupThread.ProgressListener)msg.obj);
                    }
                    break;
                // The count arrives as text under count_info, with null taken as 0; it must be a
                // decimal number or parseInt throws. For the app item the loading flag is cleared,
                // app_size becomes its total size, and the button state is re-checked before the
                // row is re-enabled and relabelled.
                case ITEM_COUNT_LOADED:
                    ItemContentViewData itemViewData = (ItemContentViewData)msg.obj;
                    String itemCount = msg.getData().getString("count_info");
                    if (itemCount == null) {
                        itemCount = "0";
                    }
                    itemViewData.setCount(Integer.parseInt(itemCount));
                    if (itemViewData.type == 6) {
                        isAppLoading = false;
                        itemViewData.timestamp = msg.getData().getLong("app_size");
                        updateCountText(itemViewData);
                        updateActionButtonState();
                    }
                    resetItemLoading(itemViewData);
                    updateItemCount(itemViewData, itemCount);
                    break;
                // Zipping has begun: the button shows the zip text and is disabled, and polling of
                // the zip ProgressMonitor starts after one second, with arg1 as the base
                // percentage.
                case ACTION_PROGRESS_MORE:
                    if (actionButton != null) {
                        actionButton.setText(getResources().getString(R.string.zip_file));
                        actionButton.setState(1);
                        actionButton.setEnabled(false);
                        sendMessageDelayed(obtainMessage(CANCEL_PROGRESS, msg.arg1, -1, msg.obj), 1000L);
                    }
                    break;
                // obj tells whether space is short: true offers the cleaner and then closes the
                // screen, false calls onStorageChecked. Either way the zip polling stops.
                case ACTION_BACK:
                    boolean hasRemainder = (boolean)msg.obj;
                    removeMessages(CANCEL_PROGRESS);
                    if (hasRemainder) {
                        showCleanRubbishDialog(R.string.not_enough_size, true);
                    } else {
                        onStorageChecked();
                    }
                    break;
                // Reschedules itself every second until PROGRESS_CHANGED or ACTION_BACK removes
                // it. The zip share adds at most 5 points: with arg1 90 and 50 of 100 units done,
                // 50*5/100 = 2 and the bar shows 92. A total of 0 skips the update and avoids the
                // division.
                case CANCEL_PROGRESS:
                    sendMessageDelayed(obtainMessage(CANCEL_PROGRESS, msg.arg1, -1, msg.obj), 1000L);
                    ProgressMonitor progressInfo = (ProgressMonitor)msg.obj;
                    if (progressInfo.getTotalWork() > 0) {
                        int updProgress = (int)((progressInfo.getWorkCompleted() * 5) / (progressInfo.getTotalWork()));
                        updateProgress((msg.arg1 + updProgress));
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Tells the user an item cannot be handled. Only the app (6) and setting (5) items get a
     * message naming their title; any other type shows an empty message.
     */
    public final void showUnknownActionDialog(RecordHolder unknownHolder) {
        Logger2.w(TAG, ">>>>>>unknownAction = " + unknownHolder);
        String unknownMsg = "";
        ItemContentViewData contentViewData = unknownHolder.getParent();
        switch (contentViewData.type) {
            case 6:
                unknownMsg = getString(R.string.can_not_support_action, contentViewData.titleText.getText()
                        .toString());
                break;
            case 5:
                unknownMsg = getString(R.string.can_not_support_action, contentViewData.titleText.getText()
                        .toString());
                break;
            default:
                break;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(unknownMsg);
        builder.setCancelable(false);

        builder.create();
        builder.setPositiveButton(R.string.has_know, null);
        builder.show();
    }

    /**
     * Only for the app item. When a total size is known the label shows appViewData's count,
     * otherwise the size of its app list, over the number of installed apps; for example 3 of 12
     * apps gives suffix_count with "3/12".
     */
    public void updateCountText(ItemContentViewData appContentViewData) {
        if (appContentViewData.type != 6) {
            return;
        }

        String countStr;
        if (appContentViewData.timestamp > 0) {
            countStr = getString(R.string.suffix_count, appViewData.getCount() + "/" + appInfoList.size());
        } else {
            countStr = getString(R.string.suffix_count, appViewData.getAppInfos().size() + "/" + appInfoList.size());
        }
        Logger2.d(TAG, ">>>>>>updateCountView() countStr: " + countStr);
        appContentViewData.countText.setText(countStr);
    }

    /**
     * In backup mode the listed records are deleted asynchronously. Completion is then posted to
     * actionHandler, and a still-running state is cleared so selection works again.
     */
    public final void onRecordItemsReady(ArrayList<RecordItem> recordItems) {

        if (mode == 0) {
            MzBackupUtils.deleteRecordsAsync(recordItems);
        }
        actionHandler.sendEmptyMessage(ACTION_COMPLETE);
        if (isIdle) {
            isIdle = false;
            BackupConfigStore.setEnabled(false);
        }
    }

    /**
     * Wraps a Uri in a PhotoInfo with the size looked up through MzBackupDataManager; a null Uri
     * adds nothing.
     */
    public final void addPhotoFromUri(ArrayList<PhotoInfo> rcList, Uri photoUri) {
        if (photoUri == null) {
            return;
        }
        PhotoInfo pInfo = new PhotoInfo();
        pInfo.setUri(photoUri);
        long size = MzBackupDataManager.getPhotoSize(appContext, photoUri);
        pInfo.setSize(size);
        rcList.add(pInfo);
    }

    public void convertPhotoList() {
        //convert photo info list to CheckablePhotoItem list.
        Logger2.d(TAG, "---- convert photo list, count is  " + photoInfoList.size());
        // Rebuilds photoItemList from scratch so its positions match photoInfoList one to one.
        photoItemList.clear();
        for (int i = 0; i < photoInfoList.size(); ++i) {
            PhotoInfoWrapper photoInfoWrapper = new PhotoInfoWrapper(photoInfoList.get(i));
            CheckablePhotoItem photoItem = new CheckablePhotoItem(photoInfoWrapper);
            photoItemList.add(photoItem);
        }
    }

    @Override
    public void onProgress(int progress) {
        Logger2.d(TAG, ">>>>>appList = " + appInfoList + ",       resultAppList = " + appSelection);
        if (appSelection == null || appInfoList == null) {
            return;
        }
        String timeStamp = BackupDataActivity.storeAppList(appInfoList);
        if (progress == 0) {
            Intent appChooser = new Intent(appContext, AppAndDataListAct.class);
            appChooser.putExtra("key_time_stamp", timeStamp);
            appChooser.putExtra("app_data_select", appSelection);
            startActivityForResult(appChooser, APPCHOOSER_REQUEST_CODE);
        } else if (progress == 1) {
            Intent appInstall = new Intent(appContext, ReinstallAppAndDataListAct.class);
            appInstall.putExtra("key_time_stamp", timeStamp);
            appInstall.putExtra("app_data_select", appSelection);
            startActivity(appInstall);
        }
    }

    /**
     * Puts the screen into its running layout at once: marks the action as running, allows back,
     * hides unchosen items and notices, and shows 0%.
     */
    public final void resetState() {
        isIdle = true;
        canGoBack = true;
        hideUnselectedItems();
        hideNoticeViews();
        showBackupProgress();
    }

    /**
     * Stores the count, then relabels the setting (5) and photo (12) rows. Settings show count
     * over settingList size. In recover mode photos show count over getSelectionType(); in backup
     * mode the denominator is the larger of count and photoInfoList size, so "3" with 10 photos
     * gives "3/10" and "12" gives "12/12".
     */
    public void updateItemCount(ItemContentViewData item, String totalSize) {
        TextView current = item.countText;
        item.setCount(Integer.parseInt(totalSize));
        if (item.type == 5) {
            current.setText(getString(R.string.suffix_item, totalSize + "/" + settingList.size()));
        } else if (item.type == 12) {
            if (mode == 1) {
                current.setText(getString(R.string.suffix_page, totalSize + "/" + item.getSelectionType()));
            } else {
                String count = Integer.parseInt(totalSize) > photoInfoList.size() ? totalSize : photoInfoList.size() + "";
                current.setText(getString(R.string.suffix_page, totalSize + "/" + count));
            }
        }
        item.updateLabels();
    }

    /**
     * Empties the chosen contents of the app, setting or photo item together with the screen-level
     * selection that mirrors it; other types are left untouched.
     */
    public final void clearItemData(ItemContentViewData item) {
        switch (item.type) {
            case 6:
                item.getAppInfos().clear();
                item.setCount(0);
                item.timestamp = 0;
                if (appSelection != null) {
                    Arrays.fill(appSelection, false);
                }
                break;
            case 5:
                item.systemSettingTypes.clear();
                item.setCount(0);
                resultSettingList.clear();
                break;
            case 12:
                item.getPhotos().clear();
                item.setCount(0);
                selectedPhotos.clear();
                for (int i = 0; i < photoItemList.size(); ++i) {
                    photoItemList.get(i).getCheckedState().setValue(false);
                }
                break;
        }
    }

    /**
     * Called with the new check state before the generic handling. Checking the photo item selects
     * every photo and adds the item. Unchecking any item clears and removes it. It returns true,
     * and clears the flag, only when a chooser has just set that item's one-shot flag, which tells
     * the caller to skip its own add or remove.
     */
    public final boolean shouldFilterItem(ItemContentViewData item, boolean isChecked) {
        if (isChecked) {
            if (item.type == 12) {
                if (mode == 1) {
                    item.setCount(photoInfoList.size());
                } else {
                    // In backup mode all photos are selected and every grid entry is checked, so
                    // the grid matches the full selection.
                    item.clearPhotos();
                    item.addPhotos(photoInfoList);
                    item.setCount(photoInfoList.size());
                    selectedPhotos = new ArrayList<>(photoInfoList);
                    for (int i = 0; i < photoItemList.size(); ++i) {
                        photoItemList.get(i).getCheckedState().setValue(true);
                    }
                }
                if (!selectedItems.contains(item)) {
                    selectedItems.add(item);
                }
                String count = String.valueOf(item.getCount());
                updateItemCount(item, count);
            }
        } else {
            clearItemData(item);
            selectedItems.remove(item);
            updateCountText(item);
            if (item.type == 5 || item.type == 12) {
                updateItemCount(item, "0");
            }
        }

        if (item.type == 5 && settingSelected) {
            settingSelected = false;
            return true;
        }
        if (item.type == 6 && appDataSelected) {
            appDataSelected = false;
            return true;
        }
        if (item.type == 12 && photoSelected) {
            photoSelected = false;
            return true;
        }
        return false;
    }

    public final void addItemToSelection(ItemContentViewData item) {
        // On dual-SIM devices in backup mode the message (1) and call log (2) items get their
        // counts summed per SIM first.
        if (DualSimUtils.isDualSim(appContext)) {
            if ((item.type == 1 || item.type == 2) && (mode == 0)) {
                configureItemView(item);
            }
        }
        // An item that is already selected or has no count is re-filled from the full list only
        // for app, photo and setting items whose chooser flag is not set, and is added once. A new
        // item with a positive count is filled according to mode and appended.
        if (selectedItems.contains(item) || item.count <= 0) {
            if (item.type == 6 && !appDataSelected) {
                Logger2.d(TAG, ">>>>>>add item for app");
                configureItemView(item);
                if (!selectedItems.contains(appViewData)) {
                    selectedItems.add(appViewData);
                }
            } else if (item.type == 12 && !photoSelected) {
                Logger2.d(TAG, ">>>>>add item for photo");
                configureItemView(item);
                if (!selectedItems.contains(photoViewData)) {
                    selectedItems.add(photoViewData);
                }
            } else if (item.type == 5 && !settingSelected) {
                Logger2.d(TAG, ">>>>>>>add item for setting");
                configureItemView(item);
                if (!selectedItems.contains(settingViewData)) {
                    selectedItems.add(settingViewData);
                }
            }
        } else {
            Logger2.d(TAG, ">>>>>>>>>>>add itemview data = " + item.type);
            if (mode == 0) {
                configureItemView(item);
            } else if (mode == 1) {
                // In recover mode both calls check the item type and return early when it does not
                // match, so any item can be passed.
                loadSettingItems(item);
                updatePhotoCount(item);
            }
            selectedItems.add(item);
        }
    }

    /**
     * Returns the nine item views in a fixed order; entries can be null when a view does not
     * exist.
     */
    public final ArrayList<ItemContentViewData> getItemViewList() {
        ArrayList<ItemContentViewData> list = new ArrayList<>();
        list.add(smsViewData);
        list.add(contactViewData);
        list.add(callLogViewData);
        list.add(notesViewData);
        list.add(musicViewData);
        list.add(settingViewData);
        list.add(appViewData);
        list.add(photoViewData);
        list.add(recordViewData);
        return list;
    }

    public abstract void loadInitialData();

    public abstract void initUiState();

    public abstract boolean canStartAction();

    /**
     * Selected items lose their check box and can no longer be clicked; every other row is hidden.
     * removeAll works on a fresh list from getItemViewList, so the fields and selectedItems are
     * not changed.
     */
    public final void hideUnselectedItems() {

        ArrayList<ItemContentViewData> itemList = getItemViewList();
        for (int i = 0; i < selectedItems.size(); ++i) {
            ItemContentViewData item = selectedItems.get(i);
            item.setCheckVisibility(View.GONE);
            item.setSelectItemClickable(false);
            if (item.checkItemLayout != null) {
                item.setCheckLayoutClickable(false);
            }
        }
        itemList.removeAll(selectedItems);
        for (int i = 0; i < itemList.size(); ++i) {
            ItemContentViewData view = itemList.get(i);
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Scrolls to the top and locks five rows through updateItemViewData, which skips null views.
     */
    public void resetItemViews() {
        processScrollView.scrollTo(0, 0);
        updateItemViewData(contactViewData);
        updateItemViewData(callLogViewData);
        updateItemViewData(appViewData);
        updateItemViewData(settingViewData);
        updateItemViewData(photoViewData);
    }

    /**
     * The ACTION_FINISH message makes the action button close the screen next time. The method
     * also marks the action as stopped, re-enables selection, updates the notification text, lets
     * the CPU sleep, takes the service out of the foreground while keeping its notification, and
     * stops it.
     */
    public final void finishAction(RecordHolder recordHolder) {

        actionHandler.obtainMessage(ACTION_FINISH, recordHolder).sendToTarget();
        isIdle = false;
        BackupConfigStore.setEnabled(false);
        BackupNotification.updateStatusText(BackupConfigStore.getContext(), mode);
        releaseWakeLock();
        Service worker = actionService;
        if (worker != null) {
            worker.stopForeground(false);
            actionService.stopSelf();
        }
        processScrollView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
    }

    /**
     * Switches the header to the finished text with the given time, hides the progress bar, and
     * shows the done image only after a recover.
     */
    public final void showFinishState(String readableTime, boolean isBackup) {

        String msgStr = isBackup ? getResources().getString(R.string.backup_finish) : getResources().getString(
                R.string.recover_finish);
        progressStateText.setText(msgStr);
        progressStateText.setVisibility(View.VISIBLE);

        progressTimeText.setText(readableTime);
        progressTimeText.setVisibility(View.VISIBLE);

        // Hide progress bar
        progressBar.setVisibility(View.GONE);
        progressBar.animate().alpha(0.0f).setDuration(80)
                .setInterpolator(new PathInterpolator(0.33f, 0f, 0.67f, 1f));

        progressLine.setVisibility(View.VISIBLE);
        recoverFinishImage.setVisibility(isBackup ? View.GONE : View.VISIBLE);
    }

    /**
     * Prefers the item set of the cached record with the same dir. On a cache miss the current
     * record is cached instead. An empty or missing result falls back to recordItem's own set, so
     * recordItem must not be null here.
     */
    public Set<ItemInfo> getItemInfoSet() {
        Set<ItemInfo> itemInfos = null;
        RecordItem recordItemFormCache = RecordList.findRecordByFileName(recordItem.getRecordDir());
        Logger2.d(TAG, "getItemInfoListFormRecordSet record == null? " + (recordItemFormCache == null));
        if (recordItemFormCache != null) {
            Logger2.d(TAG, "getItemInfoListFormRecordSet record not null :"
                    + recordItemFormCache.getRecordDir() + "~~~" + recordItemFormCache.isZipped());
            itemInfos = recordItemFormCache.getItemInfoSet();
        } else {
            Logger2.d(TAG, "getItemInfoListFormRecordSet record null:" +
                    (recordItem == null ? "null" : (recordItem.getRecordDir() + "~~~"
                            + recordItem.isZipped())));
            RecordList.cacheAllRecord(recordItem);
        }
        if (itemInfos == null || itemInfos.isEmpty()) {
            Logger2.d(TAG, "--will get item info list from current recordItem");
            itemInfos = recordItem.getItemInfoSet();
        }
        return itemInfos;
    }

    /**
     * Blocks a new action while either service flag is set, showing the matching notice; the sync
     * flag is checked first.
     */
    public boolean isUpdateInProgress() {
        if (DataServiceState.isFlagTwoSet(this)) {
            showInfoDialog(R.string.sync_update);
            return true;
        }
        if (DataServiceState.isFlagFourSet(this)) {
            showInfoDialog(R.string.desk_update);
            return true;
        }
        return false;
    }

    /**
     * Runs the callback right away with null; a subclass can override this to run a step before
     * the action starts.
     */
    public void runWithCallback(ICallback<Object> callback) {
        callback.onCallback(null);
    }

    /**
     * Stores the percentage, shows "<backing up or recovering> N%", for example 42 in backup mode,
     * and pushes the same value to the notification.
     */
    public final void updateProgress(int progress) {
        this.progress = progress;

        boolean isBackup = (mode == 0);
        String msgStr = isBackup ? getResources().getString(R.string.backing_up)
                : getResources().getString(R.string.recovering);
        progressStateText.setText(msgStr + " " + progress + "%");
        progressStateText.setVisibility(View.VISIBLE);
        progressTimeText.setVisibility(View.GONE);

        progressBar.setProgress(progress, true);
        progressBar.setVisibility(View.VISIBLE);
        progressLine.setVisibility(View.VISIBLE);
        recoverFinishImage.setVisibility(View.GONE);
        BackupNotification.updateProgress(this, progress, mode);
    }

    /**
     * Inflates the stub with that id; returns null when it is missing, for example because it was
     * already inflated.
     */
    public View inflateStub(int viewStubId) {
        ViewStub stub = (ViewStub) this.findViewById(viewStubId);
        return stub != null ? stub.inflate() : null;
    }

    /**
     * When no path is set, the default download path plus "backup/" is stored and reused for every
     * later call.
     */
    public final String getBackupPath(boolean isByActivity) {
        if (TextUtils.isEmpty(realBackupPath)) {
            realBackupPath = BackupPathUtils.getDownloadPath() + "backup" + "/";
        } else {
            Logger2.d(TAG, "------the real backup path = " + realBackupPath);
        }
        return realBackupPath;
    }

    /**
     * The record passed in the intent under action_record is read before the subclass hooks run so
     * they can use it; the hooks then run in the order data source, UI state, initial data,
     * progress -1.
     */
    public final void initViewState() {
        recordItem = getIntent().getParcelableExtra("action_record");
        Logger2.log("initActivityState");
        if (recordItem != null) {
            Logger2.log("initActivityState:" + recordItem.isZipped() + "~~~" + recordItem.getRecordDir());
        }
        initDataSource();
        initUiState();
        loadInitialData();
        setProgressValue(-1);
    }

    /**
     * Appends every non-null installed app to the app item and sets its count and total size; for
     * apps of 5 and 7 bytes the count is 2 and the timestamp is 12. The list is not cleared first,
     * and any exception is only logged.
     */
    public final void initAppSubViewData(ItemContentViewData viewData) {
        if (viewData.type != 6) return;
        long totalSize = 0;
        try {
            for (int i = 0; i < appInfoList.size(); i++) {
                AppInfo appInfo = appInfoList.get(i);
                if (appInfo != null) {
                    viewData.getAppInfos().add(appInfo);
                    totalSize += appInfo.getSize();
                }
            }
            viewData.setCount(viewData.getAppInfos().size());
            viewData.timestamp = totalSize;
        } catch (Exception ex) {
            Logger2.e(TAG, "initAppSubViewData -> " + ex);
        }
    }

    public final void initViews() {
        progressStateText = (TextView) this.findViewById(R.id.progress_state_tv);
        progressTimeText = (TextView) this.findViewById(R.id.progress_time_tv);
        progressBar = (InstallProgressBarLayout) this.findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.GONE);
        progressLine = this.findViewById(R.id.progress_line);
        recoverFinishImage = (ImageView) this.findViewById(R.id.recover_finish_iv);
        if (SimCardUtils.isPolestar()) {
            recoverFinishImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(),
                    R.drawable.recover_done_polestar, null));
        }

        actionButton = (DotAnimButton) this.findViewById(R.id.btn_bottom_new_backup);
        if (SystemUtils.isOtherLanguage()) {
            actionButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        }
        actionButton.setText(R.string.start_backup);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are ignored while isOperating is set. Otherwise the button closes a
                // finished screen, asks to stop a running action, or, when no update blocks it and
                // the subclass agrees, starts a backup through runWithCallback.
                if (isOperating) {
                    return;
                }
                if (backupState == ACTION_FINISH) {
                    if (recordItem.getAppInfos() != null) {
                        recordItem.getAppInfos().clear();
                    }
                    finish();
                } else {
                    if (isIdle) {
                        showStopDialog();
                    } else if (!isUpdateInProgress() && canStartAction()) {
                        runWithCallback(new ICallback<Object>() {
                            @Override
                            public void onCallback(Object data) {
                                startBackup(false);
                            }
                        });
                    }
                }
            }
        });
        this.processScrollView = (ScrollView)this.findViewById(R.id.scroll_process);
        chooseItemText = (TextView) this.findViewById(R.id.choose_backup_item_tv);
        // The path notice dialog is built once here and reused by showStoragePath with a new
        // message each time.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        if (SimCardUtils.isPolestar()) {
            dialogBuilder.setButtonStyle(Color.WHITE, 3);
        }
        dialogBuilder.setTitle(R.string.backup_path_notify);
        dialogBuilder.setPositiveButton(R.string.ok, (dialog, which) -> {
            dialog.dismiss();
        });
        pathNoticeDialog = dialogBuilder.create();
    }

    /**
     * Fills an item from the full lists. On dual-SIM devices the per-SIM message counts of item 1
     * are summed into contactViewData's label, and those of item 2 into callLogViewData's. Apps
     * are all selected, settings copy settingList, and photos take photoInfoList; in backup mode
     * photoItemList is also rebuilt.
     */
    public final void configureItemView(ItemContentViewData item) {
        switch (item.type) {
            case 1:
                if (DualSimUtils.isDualSim(appContext) && SystemUtils.isEnabled()) {
                    int smsCount = 0;
                    for (SimCardDialog.SimCountInfo countInfo : item.smsTypes) {
                        smsCount += countInfo.messageCount;
                    }
                    Logger2.d(TAG, ">>>>>>>>>update count = " + smsCount);
                    updateItemCount(contactViewData, String.valueOf(smsCount));
                }
                break;
            case 2:
                if (DualSimUtils.isDualSim(appContext) && SystemUtils.isEnabled()) {
                    int callCount = 0;
                    for (SimCardDialog.SimCountInfo countInfo : item.mmsTypes) {
                        callCount += countInfo.messageCount;
                    }
                    updateItemCount(callLogViewData, String.valueOf(callCount));
                }
                break;
            case 6:
                initAppSubViewData(item);
                if (appSelection != null) {
                    Arrays.fill(appSelection, true);
                }

                Logger2.d(TAG, ">>>>now handler itemViewData = " + item);
                updateCountText(item);
                break;
            case 5:
                Logger2.d(TAG, ">>>>>>>mSettngList = " + settingList);
                item.systemSettingTypes.addAll(settingList);
                resultSettingList = new ArrayList<Integer>(settingList);
                item.setCount(item.systemSettingTypes.size());
                updateItemCount(item, String.valueOf(item.getCount()));
                break;
            case 12:
                item.clearPhotos();
                item.addPhotos(this.photoInfoList);
                if (mode == 1) {
                    // In recover mode the count comes from getSelectionType() instead of the photo
                    // list size.
                    item.setCount(item.getSelectionType());
                } else {
                    item.setCount(this.photoInfoList.size());
                    convertPhotoList();
                }
                selectedPhotos = new ArrayList<>(photoInfoList);
                updateItemCount(item, String.valueOf(item.getCount()));
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null && requestCode != PHOTO_CHOOSER_REQUEST_CODE) {
            Logger2.d(TAG, ">>>onActivityResult requestCode = " + requestCode + ", data is null.");
            return;
        }
        if (settingViewData != null) {
            settingViewData.setHandlerRef(new WeakReference<Handler>(itemSelectHandler));
        }
        if (appViewData != null) {
            appViewData.setHandlerRef(new WeakReference<Handler>(itemSelectHandler));
        }
        switch (requestCode) {
            case APPCHOOSER_REQUEST_CODE: //app and data item
                appSelection = data.getBooleanArrayExtra("app_data_item");
                this.appViewData.getAppInfos().clear();
                long currentAppSize = 0;
                int selectedSize = 0;
                int unSelectedSize = 0;
                // Flags map to appInfoList by index and are applied only when the list is at least
                // as long as the array. With flags [true,false,true] for apps of 10, 20 and 30
                // bytes, two apps with total 40 are kept.
                if (appInfoList != null && appInfoList.size() >= appSelection.length) {
                    for (int i = 0; i < appSelection.length; i++) {
                        if (appSelection[i]) {
                            AppInfo info = appInfoList.get(i);
                            this.appViewData.getAppInfos().add(info);
                            currentAppSize += info.getSize();
                        } else {
                            unSelectedSize++;
                        }
                    }
                    selectedSize = appSelection.length;
                }
                // Only a non-empty array with every flag false unchecks the item; any other
                // result, including an empty array, checks and selects it and sets the one-shot
                // flag.
                if (selectedSize != 0 && selectedSize == unSelectedSize) {
                    this.appViewData.setChecked(false);
                    this.appViewData.setCount(this.appViewData.getAppInfos().size());
                    updateCountText(appViewData);
                } else {
                    appDataSelected = true;
                    this.appViewData.setChecked(true);
                    this.appViewData.setCount(this.appViewData.getAppInfos().size());
                    Logger2.d(TAG, ">>>>>>>>>>>appDataViewdata = " + this.appViewData);
                    this.appViewData.timestamp = currentAppSize;
                    updateCountText(appViewData);
                    if (!this.selectedItems.contains(this.appViewData)) {
                        this.selectedItems.add(this.appViewData);
                    }
                    updateActionButtonState();
                }
                break;
            case STORAGE_PATH_REQUEST_CODE:
                // Takes the multi-file list, or the single data Uri when the list is absent or
                // empty, and makes it the whole photo selection.
                ArrayList<Uri> fileList = data.getParcelableArrayListExtra("fileList");
                ArrayList<PhotoInfo> tempPhotoList = new ArrayList<>();
                if (fileList == null || fileList.isEmpty()) {
                    addPhotoFromUri(tempPhotoList, data.getData());
                } else {
                    for (int i = 0; i < fileList.size(); i++) {
                        Uri uri = fileList.get(i);
                        addPhotoFromUri(tempPhotoList, uri);
                    }
                }
                selectedPhotos.clear();
                selectedPhotos.addAll(tempPhotoList);
                Logger2.d(TAG, ">>>>>>fileList = " + selectedPhotos);
                this.photoViewData.setChecked(true);
                this.photoViewData.getPhotos().clear();
                for (int i = 0; i < selectedPhotos.size(); ++i) {
                    PhotoInfo photoInfo = selectedPhotos.get(i);
                    if (photoInfo != null) {
                        this.photoViewData.getPhotos().add(photoInfo);
                    }
                }
                this.photoViewData.setCount(this.photoViewData.getPhotos().size());
                String count = String.valueOf(this.photoViewData.getCount());
                updateItemCount(photoViewData, count);
                if (!selectedItems.contains(photoViewData)) {
                    selectedItems.add(photoViewData);
                }
                updateActionButtonState();
                break;
            case PHOTO_CHOOSER_REQUEST_CODE:
                // Rebuilds the photo selection from the grid's checked entries. The item is
                // checked silently and added when at least one photo is chosen, or unchecked and
                // removed when none is.
                this.photoViewData.getPhotos().clear();
                //convert back to PhotoInfo list
                for (int i = 0; i < photoItemList.size(); i++) {
                    CheckablePhotoItem photoItem = photoItemList.get(i);
                    if (photoItem.isChecked()) {
                        PhotoInfo photoInfo = photoItem.getWrapper().getPhotoInfo();
                        this.photoViewData.getPhotos().add(photoInfo);
                    }
                }
                selectedPhotos.clear();
                selectedPhotos.addAll(this.photoViewData.getPhotos());
                Logger2.d(TAG, ">>>>>> user selected image count = " + selectedPhotos.size());
                if (this.photoViewData.getPhotos().size() > 0) {
                    this.photoViewData.setCheckedSilently(true);
                    this.photoViewData.setCount(this.photoViewData.getPhotos().size());
                    if (!selectedItems.contains(photoViewData)) {
                        selectedItems.add(photoViewData);
                    }
                } else {
                    this.photoViewData.setCheckedSilently(false);
                    this.photoViewData.setCount(0);
                    if (selectedItems.contains(photoViewData)) {
                        selectedItems.remove(photoViewData);
                    }
                }
                count = String.valueOf(this.photoViewData.getCount());
                updateItemCount(photoViewData, count);
                updateActionButtonState();
                break;
            case SYSTEM_SETTING_CHOOSER_REQUEST_CODE:
                // An empty list only unchecks the box; otherwise the chosen codes replace the
                // item's settings, the one-shot flag is set and the item is selected.
                resultSettingList = data.getIntegerArrayListExtra("system_setting_item");
                if (resultSettingList.isEmpty()) {
                    Logger2.d(TAG, "mResultSettingList is empty.");
                    settingViewData.checkBox.setChecked(false);
                } else {
                    settingSelected = true;
                    settingViewData.setChecked(true);
                    settingViewData.systemSettingTypes.clear();
                    for (int i = 0; i < resultSettingList.size(); ++i) {
                        Integer code = resultSettingList.get(i);
                        settingViewData.systemSettingTypes.add(code);
                    }
                    settingViewData.setCount(settingViewData.systemSettingTypes.size());
                    Logger2.d(TAG, ">>>>>>>systemSettingViewData = " + settingViewData);
                    String countStr = String.valueOf(settingViewData.getCount());
                    updateItemCount(settingViewData, countStr);
                    if (!selectedItems.contains(settingViewData)) {
                        selectedItems.add(settingViewData);
                    }
                    updateActionButtonState();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onFinish() {
        Logger2.d(TAG, "onSettingsCLick: settingList = " + settingList + ",  resultSettingList = " + resultSettingList);
        Intent intent = new Intent(this, SystemSettingAct.class);
        intent.putIntegerArrayListExtra("system_setting", settingList);
        intent.putIntegerArrayListExtra("system_setting_select", resultSettingList);
        startActivityForResult(intent, SYSTEM_SETTING_CHOOSER_REQUEST_CODE);
    }

    public void updateDefaultCounts() {
        updateItemCountLabel(appViewData, "0");
        updateItemCountLabel(settingViewData, "0");
        updateItemCountLabel(photoViewData, "0");
    }

    /**
     * Photo item only: relabels it with the larger of its count and photoInfoList size.
     */
    public final void updatePhotoCount(ItemContentViewData viewData) {
        if (viewData.type != 12) {
            return;
        }
        updateItemCount(viewData, String.valueOf(Math.max(viewData.getCount(), photoInfoList.size())));
    }

    /**
     * Writes "<count>/<item count>" with suffix_item for the app, setting and photo items; other
     * types, a null item or a missing label are skipped.
     */
    public void updateItemCountLabel(ItemContentViewData itemData, String count) {
        if (itemData == null) {
            return;
        }
        TextView countTextView = itemData.countText;
        if (countTextView == null) {
            return;
        }
        switch (itemData.type) {
            case 6:
            case 12:
            case 5:
                countTextView.setText(getString(R.string.suffix_item, count + "/" + itemData.getCount()));
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored during the fade-out and sends a running action to the background instead
        // of closing the screen.
        if (!canGoBack) {
            return;
        }
        if (!isIdle) {
            super.onBackPressed();
        } else {
            moveTaskToBack(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Two seconds after resuming, the record and setting titles are set to selected.
        if (recordViewData != null) {
            setSelectedDelayed(recordViewData.titleText, true, 2000);
        }
        if (settingViewData != null) {
            setSelectedDelayed(settingViewData.titleText, true, 2000);
        }
    }

    /**
     * Recover mode, setting item only: takes the record's entries of view type 5, numbers them 1,
     * 2, 3… in order through setCount, and adds each sub-type, so three entries give a count of 3.
     */
    public final void loadSettingItems(ItemContentViewData item) {
        if (item.type != 5) {
            return;
        }
        Set<ItemInfo> itemInfoSet = getItemInfoSet();
        if (itemInfoSet == null || itemInfoSet.isEmpty()) {
            itemInfoSet = recordItem.getItemInfoSet();
        }
        int size = 0;
        for (ItemInfo itemInfo : itemInfoSet) {
            if (itemInfo == null || itemInfo.getViewType() != 5) {
                continue;
            }
            size++;
            itemInfo.setCount(size);
            item.systemSettingTypes.add(itemInfo.getSubViewType());
        }
        item.setCount(size);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds an always-visible text action coloured with the theme blue, or with the Polestar
        // primary colour, which is applied over the same range.
        String title = getResources().getString(R.string.backup_storge_location);
        int blueColor = getResources().getColor(R.color.mz_theme_color_blue);
        SpannableString spannableString = new SpannableString(title);
        ForegroundColorSpan colorSpanBlue = new ForegroundColorSpan(blueColor);
        spannableString.setSpan(colorSpanBlue, 0, title.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        if (SimCardUtils.isPolestar()) {
            int color =
                    getResources().getColor(R.color.fd_sys_color_primary_polestar);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
            spannableString.setSpan(colorSpan, 0, title.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        storageMenuItem = menu.add(spannableString);
        storageMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        storageMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Without a record nothing is shown. The folder that holds the record decides
                // between "backup/" and "backups/". For example
                // /storage/emulated/0/Download/backup/rec1 has parent backup, giving
                // /Download/backup/rec1/ above Android 10, with .zip instead of the slash for
                // zipped records.
                if (recordItem == null) {
                    return false;
                }
                String PicDir = "";
                String parentDirName = "";
                String recordDir = recordItem.getRecordDir();
                recordDir = recordDir.substring(0, recordItem.getRecordDir().lastIndexOf(File.separator));
                int pos = recordDir.lastIndexOf(File.separator) + 1;
                parentDirName = recordDir.substring(pos, recordDir.length());
                parentDirName += File.separator;
                if (parentDirName.equals("backup/")) {
                    if (SystemUtils.isAboveAndroid10()) {
                        PicDir = File.separator + Environment.DIRECTORY_DOWNLOADS + File.separator + "backup/" + recordItem.getName() + (!recordItem.isZipped() ? File.separator : ".zip");
                    } else {
                        PicDir = File.separator + "backup/" + recordItem.getName() + (!recordItem.isZipped() ? File.separator : ".zip");
                    }
                } else {
                    if (SystemUtils.isAboveAndroid10()) {
                        PicDir = File.separator + Environment.DIRECTORY_DOWNLOADS + File.separator + "backups/" + recordItem.getName() + (!recordItem.isZipped() ? File.separator : ".zip");
                    } else {
                        PicDir = File.separator + "backups/" + recordItem.getName() + (!recordItem.isZipped() ? File.separator : ".zip");
                    }
                }
                String notifyString;
                // Records under the download path are shown as internal storage; others also get
                // the SD-card segment.
                if (recordItem.getRecordDir().contains(BackupPathUtils.getDownloadPath())) {
                    notifyString = getResources().getString(R.string.disk_path) + PicDir;
                } else {
                    notifyString = getResources().getString(R.string.disk_path)
                            + File.separator + getResources().getString(R.string.disk_scard_path) + PicDir;
                }
                showStoragePath(notifyString);
                return false;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Declining closes the screen. Accepting starts usage stats and stores the always-allow
     * choice, so initContent skips the dialog next time when it was ticked.
     */
    public void showPermissionDialog() {
        final String[] summarys = new String[]{
                getString(R.string.backup_perm_internet),
                getString(R.string.backup_perm_r_contacts),
                getString(R.string.backup_perm_w_contacts),
                getString(R.string.backup_perm_r_call_log),
                getString(R.string.backup_perm_w_call_log),
                getString(R.string.backup_perm_r_sms)
        };
        PermissionDialogBuilder permissionDialogBuilder = new PermissionDialogBuilder(this);
        permissionDialogBuilder.setAppName(getString(R.string.backup_recover));
        permissionDialogBuilder.setPermissions(permissions, summarys);
        permissionDialogBuilder.setOnPermissionClickListener(new PermissionDialogBuilder.OnPermissionClickListener() {
            @Override
            public void onPermissionClick(DialogInterface dialog, boolean isAlwayAllow, boolean isOk) {
                Logger2.d(TAG, ">>>>isAlwayAllow = " + isAlwayAllow + ",   isOk = " + isOk);
                if (!isOk) {
                    BaseBackupAndRecoverAct.this.finish();
                    return;
                }
                UsageStatsUtils.initUsageStats(getApplication());
                AlwaysAllowPrefs.setAlwaysAllow(BaseBackupAndRecoverAct.this, isAlwayAllow);
            }
        });
        permissionDialogBuilder.setCancelable(false);
        permissionDialogBuilder.create().show();
    }

    @Override
    public void onDestroy() {
        Logger2.d(TAG, "BackupAndRecoverAct onDestroy!");
        super.onDestroy();
        actionButton.setState(0);
        storageMonitor.unregisterListener(storageListener);
        clearAllItemListeners();
        if (actionService != null) {
            Logger2.d(TAG, "-----mService.setActionListener(null)");
        }
        unbindService(serviceConnection);
        stopService(new Intent(this, ActionService.class));
        BackupNotification.cancel(BackupConfigStore.getContext());
        BackupConfigStore.setEnabled(false);
        actionHandler.removeCallbacksAndMessages(null);
        progressHandler.removeCallbacksAndMessages(null);
        itemSelectHandler.removeCallbacksAndMessages(null);
        dataManager.commit();
        resourceHolder.dispose();
        releaseWakeLock();
        progressBar.reset();
        if (delayHandler != null) {
            delayHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Receives check changes from the item views. Nothing changes while an action runs
     * (BackupConfigStore enabled). After shouldFilterItem a checked item is added and an unchecked
     * one is cleared and removed; the button state is re-checked either way.
     */
    public Handler itemSelectHandler = new Handler(Looper.myLooper()) {

        @Override
        public void handleMessage(Message msg) {
            if (BackupConfigStore.isEnabled()) {
                return;
            }
            ItemContentViewData currentView = (ItemContentViewData)msg.obj;
            Logger2.d(TAG, ">>>>>>>>>>handler current item view = " + currentView);
            boolean isFiltered = shouldFilterItem(currentView, currentView.checkBox.isChecked());
            if (isFiltered) {
                Logger2.d(TAG, ">>>>filter some itemViewData");
                return;
            }
            if (currentView.checkBox.isChecked()) {
                Long startTime = System.currentTimeMillis();
                addItemToSelection(currentView);
                Long endTime = System.currentTimeMillis();
                Logger2.d(TAG, ">>>>configAddToSelect checked cost:" + (endTime - startTime));
                // If the app list is still being counted, the row shows the loading text until
                // ITEM_COUNT_LOADED replaces it.
                if (currentView.type == 6 && isAppLoading) {
                    Logger2.d(TAG, ">>>>>>>>AppLoading 正在计算中" + isAppLoading);
                    currentView.countText.setText(R.string.loading_records);
                }
            } else {
                Logger2.d(TAG, ">>>>>>>>>remove itemview data = " + currentView.type);
                Long startTime = System.currentTimeMillis();
                clearItemData(currentView);
                selectedItems.remove(currentView);
                updateCountText(currentView);
                if (currentView.type == 5 || currentView.type == 12) {
                    updateItemCount(currentView, "0");
                }
                Long endTime = System.currentTimeMillis();
                Logger2.d(TAG, ">>>>configAddToSelect unchecked cost:" + (endTime - startTime));
            }
            updateActionButtonState();
        }
    };

    public abstract void cancelAction();

    @Override
    public void onStart() {
        super.onStart();
        Logger2.d(TAG, "onChange: onStart");
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving the screen while an action runs resets the progress bar, and pending delayed
        // posts are dropped.
        if (isIdle && progressBar != null) {
            progressBar.reset();
        }
        if (delayHandler != null) {
            delayHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Like back: a running action sends the task to the background and navigation is not
        // handled.
        if (isIdle) {
            moveTaskToBack(true);
            return false;
        }
        return super.onSupportNavigateUp();
    }

    /**
     * Orders items by ascending type index; Collections.sort is stable, so items with equal index
     * keep their selection order in the request.
     */
    public static class ItemViewComparator implements Comparator<ItemContentViewData> {
        @Override
        public int compare(ItemContentViewData lhs, ItemContentViewData rhs) {
            if (lhs.getTypeIndex() > rhs.getTypeIndex()) {
                return 1;
            } else if (lhs.getTypeIndex() == rhs.getTypeIndex()) {
                return 0;
            } else {
                return -1;
            }
        }
    }
}
