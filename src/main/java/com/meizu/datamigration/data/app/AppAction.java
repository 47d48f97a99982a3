/*
 * Moves installed apps between devices: it scans user-installed packages into AppInfo2 items,
 * measures their sizes, and queues apk, app-data and external-directory elements for transfer,
 * while handleEvent installs incoming apks, restores app data and passes the launcher layout on
 * through broadcasts. runTask has two phases: with ready false it scans through startBackupApps,
 * and with ready true it sends through startTransferTask. In the data-select flow,
 * tiggerCopyingEvent paces the sending. It keeps at most four apps' data in flight in
 * mCopyingAppsDeque and refills the freed slots as onEventHandled reports data elements sent.
 * Sizes arrive from PackageManager or StorageStatsManager queries, and each answer recounts
 * selectedCount and totalSize. Static fields such as mWaitItemIndex, isFullBackup, appDataSelect
 * and the launcher paths are shared by all instances.
 */
package com.meizu.datamigration.data.app;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.os.RemoteException;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.text.TextUtils;

import com.meizu.datamigration.data.app.launcher.LauncherReceiver;
import com.meizu.datamigration.meizu.R;
import com.meizu.datamigration.util.AppUtils;
import com.meizu.datamigration.util.DeviceUtil;
import com.meizu.datamigration.util.EnvironmentUtil2;
import com.meizu.datamigration.util.FileUtils2;
import com.meizu.datamigration.util.FileUtils3;
import com.meizu.datamigration.util.InstallResult;
import com.meizu.datamigration.util.MigrationConstants;
import com.meizu.datamigration.util.MigrationLog;
import com.meizu.datamigration.util.PermissionUtil;
import com.meizu.datamigration.util.ReceiverUtil;
import com.meizu.datamigration.util.ReflectUtil;
import com.meizu.datamigration.util.SignalFlag;

import app.migration.SenderApp;

import app.batch.BatchInfo;
import app.batch.ItemInfo2;
import app.batch.BatchManager.TransferElement;

import app.migration.DbDataSource;
import app.migration.session.MigrationSession;
import app.wlan.WlanProtocol;
import dalvodor.DatabaseFileObserver;
import blacklist.BlackListManager;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.functions.Action;

import action.ActionBase;
import action.ActionItem;
import action.ActionManager;
import action.AppInfo2;
import action.IoHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.BiConsumer;
import java.util.stream.Stream;

/**
 * The Action class used to collect the app file to be sent.
 * It also sends the launcher layout information.
 */
public class AppAction extends ActionBase {

    private static final String TAG = "AppAction";

    /** Held while apps are backed up, so the service waits for the backup before it stops. */
    public static final java.util.concurrent.locks.ReentrantLock backupLock = new java.util.concurrent.locks.ReentrantLock();

    /**
     * Name of the empty marker file that createAppDataSelectFile creates in mBackupDir and sends
     * as item type 65798.
     */
    private static final String FULL_BACKUP_READY_FILE = "AppDataSelect";

    /**
     * File name of the launcher layout backup; it is looked up under mBackupDir, the Downloads
     * dir, this app's external cache dir and LAUNCHER_BACKUP_DIR.
     */
    private static final String LAUNCHER_BACKUP_FILE = "launcher_backup.json";
    /**
     * Folder under /Download/DataMigration where addApkItems places each app's apk files, one
     * subfolder per package.
     */
    private static final String APP_BACKUP_SUB_DIR = "apk";

    /**
     * Launcher broadcast actions: checkDalvoDor sends the copy action, handleEvent sends the
     * restore action, startBackupApps sends the backup action, and mBroadcastReceiver listens for
     * the finished action.
     */
    private static final String URI_COPY_TO_FILE = "com.meizu.launcher.copytosdcard";
    private static final String URI_LAUNCHER_RESTORE = "com.meizu.flyme.local.restore";
    private static final String URI_LAUNCHER_BACKUP = "com.meizu.flyme.local.backup";
    private static final String URI_LAUNCHER_BACKUP_FINISH = "com.meizu.flyme.local.restore.finished";

    /**
     * Relative to rootPath; deleteBackupFiles clears the layout file here, and
     * createAppDataSelectFile uses this dir as the marker's relative destination.
     */
    private static final String LAUNCHER_BACKUP_DIR = "/Download/DataMigration" + File.separator + "launcher";
    /**
     * Relative dir that the DatabaseFileObserver watches when the layout backup lacks the expected
     * content.
     */
    private static final String LAUNCHER_PATH = "/Android/data/com.meizu.flyme.launcher";

    /**
     * Both paths are static and rebuilt by every constructor call; handleEvent copies a received
     * layout to the old path outside receiver mode and to the cache path in receiver mode, and
     * deleteBackupFiles removes both.
     */
    public static String mOldLauncherFilePath = null;
    public static String mCacheLauncherFilePath = null;

    // Apps whose apk was sent successfully.
    List<ActionItem> mResultItems;

    /**
     * Shared by all instances; runTask holds both its monitor and the lock while scanning
     * installed apps, then calls notifyAll on it.
     */
    static final ReentrantLock mTransferLock = new ReentrantLock();

    /**
     * Static cursor into items for tiggerCopyingEvent, marking the next position to consider.
     * startBackupApps moves it past the special items it adds, and after the last app it is parked
     * at Integer.MAX_VALUE.
     */
    private static int mWaitItemIndex = 0;

    /**
     * Created by checkDalvoDor when the layout backup is empty or incomplete; stopAction and
     * stopNotifying stop it.
     */
    private DatabaseFileObserver mFileObserver;
    private Context mContext;
    /**
     * Recomputed on each handleEvent call from the session role; together with
     * mInstallReceiverRegistered it makes the install receiver register once and lets stopAction
     * unregister it only when it was registered.
     */
    boolean mNeedInstallReceiver;
    boolean mInstallReceiverRegistered;
    private PackageManager mPackageManager = null;

    /**
     * Installs received apks, reporting through installStatusSubject; the status each install
     * returns is kept per package so restoreAppData can decide whether data may be restored.
     */
    AppUtils.PackageInstallHelper mInstallHelper;
    Map<String, Integer> mPackageInstallStatusMap;

    // Apk path to the app info it belongs to.
    Map<String, AppInfo2> mApkFileItemInfo;

    /**
     * Synchronized set of package names. Packages in it get only their apk sent and never get data
     * restored. The set is handed to BlackListManager.saveBlackList.
     */
    Set<String> mBlackListApps;
    /**
     * Number of size queries started but not yet answered; when it drops to zero after the scan
     * has ended, the finish message is posted.
     */
    AtomicInteger mQueryingPkgSizeCount;
    /**
     * Absolute download data directory ending in a separator; both the layout backup file and the
     * marker file are looked up here.
     */
    final String mBackupDir;

    WlanProtocol mWlanHelper;
    /**
     * Lets handleEvent wait for the launcher's finished broadcast; mBroadcastReceiver calls
     * reset() on it when that action arrives.
     */
    SignalFlag mBroadcastWaitLock;

    /**
     * Starts true and is replaced by the peer's support for type 65795 in
     * removeLauncherItemIfDisabled; it gates launcher counting in onEventHandled and the selection
     * checks in addLauncherItem.
     */
    boolean mLauncherEnabled;

    // These apps names are skipped due to no enough space on device.
    List<String> mSkippedApps;

    /**
     * Static; startTransferTask sets it from the peer's tar stream capability, and addAppDataItem
     * then builds a cache transfer when true or a zip transfer when false.
     */
    static boolean isFullBackup = false;

    InstallResultReceiver mInstallReceiver;
    /**
     * Static snapshot of isAppDataSelectMode taken by startTransferTask; onBackupComplete reads it
     * to decide whether completion must wait for the copy loop.
     */
    private static boolean appDataSelect = false;

    /**
     * Apps whose data element has been queued but not yet reported sent, guarded by its own
     * monitor; tiggerCopyingEvent adds entries (four at most) and deleteCopyingItem removes them.
     */
    final ArrayDeque<AppInfo2> mCopyingAppsDeque;

    /**
     * Registered only while handleEvent waits for a layout restore to finish, then unregistered.
     */
    private BroadcastReceiver mBroadcastReceiver;

    /**
     * Set by addOwnAppItem; while true, the installed-app scan stops early and startTransferTask
     * takes the plain apk loop instead of the paced copy.
     */
    private AtomicBoolean mNeedSendUpdateApp;

    /**
     * Supplies getStartMode(). In mode 1 every app may be transferred; in mode 2 an app needs a
     * matching record in mSenderAppDb for the remote IMEI.
     */
    ActionManager mStoreRole;
    /**
     * Per-peer records of earlier selections; storeSelectedData writes them, and the mode-2 checks
     * count them by IMEI and package.
     */
    DbDataSource mSenderAppDb;

    /**
     * Only assigned on Oreo or later, and queryStorageStats is only reached on those versions.
     */
    private StorageStatsManager mStorageStatsManager;
    private StorageManager mStorageManager;

    /**
     * Sets up the scanning and transfer state and the action's fixed identity values, appends an
     * App subfolder to the dataRoot set by ActionBase, and builds the two static launcher paths.
     */
    @TargetApi(Build.VERSION_CODES.O)
    public AppAction(Context context, WeakReference<Handler> handstRef) {
        super(context, handstRef);

        mContext = context;

        dataRoot = dataRoot + File.separator + "App";
        ioHelper = new IoHelper();
        mPackageManager = mContext.getPackageManager();
        mInstallHelper = new AppUtils.PackageInstallHelper(mContext,
                installStatusSubject);
        mPackageInstallStatusMap = new HashMap<String, Integer>();
        mApkFileItemInfo = new HashMap<String, AppInfo2>();
        mBlackListApps = Collections.synchronizedSet(new HashSet<String>());

        mQueryingPkgSizeCount = new AtomicInteger();
        mBackupDir = rootPath + MigrationConstants.getDownloadDataPath() + File.separator;

        mWlanHelper = WlanProtocol.getInstance(context);

        mBroadcastWaitLock = new SignalFlag();

        mLauncherEnabled = true;

        mSkippedApps = new ArrayList<>();

        mInstallReceiver = new InstallResultReceiver();
        mInstallReceiverRegistered = false;

        // The identity values below (sort order, type, name, failed count) are fixed for this
        // action; ready starts false, so the first runTask call scans.
        skipped = true;

        sortOrder = R.drawable.action_app;
        actionType = 257;
        name = mContext.getString(R.string.action_name_app);
        nameResId = R.string.action_name_app;
        ready = false;
        failedCount = 523;

        mCopyingAppsDeque = new ArrayDeque<AppInfo2>();

        // Only the finished action matters: it releases the wait in handleEvent by resetting
        // mBroadcastWaitLock, and any other action is just logged.
        mBroadcastReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                if (intent != null) {
                    String action = intent.getAction();
                    MigrationLog.logDebugTagged(TAG, "mBroadcastReceiver action " + action);
                    if (URI_LAUNCHER_BACKUP_FINISH.equals(action)) {
                        MigrationLog.logDebugTagged(TAG, "mBroadcastWaitLock unlock ");
                        mBroadcastWaitLock.reset();
                    }
                }
            }
        };

        // Starts false, so an ordinary scan lists every eligible app until addOwnAppItem sets it.
        mNeedSendUpdateApp = new AtomicBoolean(false);

        mStoreRole = ActionManager.getInstance(mContext);
        mSenderAppDb = DbDataSource.getInstance(mContext);

        if (DeviceUtil.isAtLeastOreo()) {
            mStorageStatsManager = (StorageStatsManager) mContext.getSystemService(Context.STORAGE_STATS_SERVICE);
        }
        mStorageManager = (StorageManager) mContext.getSystemService(Context.STORAGE_SERVICE);

        // For a primary storage dir S this yields S/Download/launcher_backup.json; the old path
        // puts the same file name in this app's external cache dir.
        mCacheLauncherFilePath = EnvironmentUtil2.getPrimaryStorageDirectory(mContext) +
                File.separator + Environment.DIRECTORY_DOWNLOADS + File.separator + LAUNCHER_BACKUP_FILE;
        mOldLauncherFilePath = EnvironmentUtil2.getPrimaryStorageDirectory(mContext) +
                "/Android/data/com.meizu.datamigration/cache" + File.separator + LAUNCHER_BACKUP_FILE;

    }

    /**
     * Replaces the item list with one entry for this app's own package and marks the action ready,
     * so the next runTask goes straight to startTransferTask. Setting mNeedSendUpdateApp first
     * makes a running scan stop, and it routes the send through the plain apk loop.
     */
    public void addOwnAppItem(Context context) {
        mNeedSendUpdateApp.set(true);
        PackageManager pm = mPackageManager;
        List<PackageInfo> pkgAppList = pm.getInstalledPackages(0);
        for (int i = 0; i < pkgAppList.size(); i++) {
            PackageInfo pak = pkgAppList.get(i);
            // Items are reset only once the own package is found; if it is not installed, items
            // and ready stay unchanged.
            if (context.getPackageName().equals(pak.packageName)) {
                if (items == null) {
                    items = new ArrayList<>();
                } else {
                    items.clear();
                }
                // Index -1 makes buildAppItem insert the item with addItemSorted and start its
                // size query.
                buildAppItem(pak, -1);
                recountItems(true);
                ready = true;
                break;
            }
        }
    }

    /**
     * Sends the launcher layout file if it looks usable. A missing file is only logged. A file
     * that is empty, unreadable or lacks the substring screen is not sent: a DatabaseFileObserver
     * is started on the launcher data dir, the copy broadcast goes out, and the thread pauses for
     * 2 seconds before returning.
     */
    private void checkDalvoDor(File launcherLocalFile) {
        // If the file is ready, just send it now. Or else, tell the system to
        // generate it. Check file content to make sure its validation.

        if (!launcherLocalFile.exists()) {
            MigrationLog.logDebugTagged(TAG, "Not send desktop layout!");
        } else {
            FileInputStream fis = null;
            int available = 0;
            byte[] buffer = null;
            String encoding = "UTF-8";

            String laucherContent = "";
            try {
                fis = new FileInputStream(launcherLocalFile);
                // The whole file is read in one read() call sized by available(); any failure
                // leaves the content empty, and empty content counts as invalid below.
                available = fis.available();

                buffer = new byte[available];
                fis.read(buffer);

                laucherContent = new String(buffer, encoding);

            } catch (Exception e) {
                MigrationLog.logErrorTagged(TAG, "File read Exception : " + e);
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                        fis = null;
                    } catch (Exception e) {
                        MigrationLog.logErrorTagged(TAG, "File close Exception : " + e);
                    }
                }
            }
            if (TextUtils.isEmpty(laucherContent) || !laucherContent.contains("screen")) {
                // Register the file observer to check the result.
                mFileObserver = new DatabaseFileObserver(mContext,
                        rootPath + LAUNCHER_PATH,
                        launcherLocalFile.getAbsolutePath(), handler);
                mFileObserver.startWatching();

                MigrationLog.logDebugTagged(TAG, "Launcher backup file is error, than copy launcher db");
                Intent notify = new Intent(URI_COPY_TO_FILE);
                mContext.sendBroadcast(notify);

                try {
                    // Blocks the calling thread for 2 seconds after the broadcast; an interrupt
                    // only ends the pause early.
                    Thread.sleep(2000);
                } catch (Exception e) {
                }
                return;
            } else {
                MigrationLog.logDebugTagged(TAG, "Launcher backup file is perfect");
                // Queued on the io scheduler as type 65795, the type that handleEvent and
                // onEventHandled treat as the launcher layout.
                TransferElement b = new TransferElement(
                        launcherLocalFile.getAbsolutePath(),
                        "/Android/data/com.meizu.datamigration/cache",
                        65795, true);

                sendItemAsync(b);
            }
        }
    }

    /**
     * Runs on the handler looper after a data element (type 65794) is reported sent. The item name
     * without its zip suffix is the package name; the first matching app is removed from
     * mCopyingAppsDeque. Then tiggerCopyingEvent(false) refills the freed slots without
     * rescheduling itself or finishing the list.
     */
    private void deleteCopyingItem(ItemInfo2 itemInfoApk) {
        if (itemInfoApk != null) {
            String pkgName = AppUtils.stripZipSuffix(itemInfoApk.name);
            AppInfo2 appInfo = null;
            synchronized (mCopyingAppsDeque) {
                // An empty name or an empty deque removes nothing, but the refill below still
                // runs.
                if (mCopyingAppsDeque.size() > 0 && !TextUtils.isEmpty(pkgName)) {
                    Iterator<AppInfo2> iterator = mCopyingAppsDeque.iterator();
                    while (iterator.hasNext()) {
                        appInfo = iterator.next();
                        if (appInfo.getPackageName().equals(pkgName)) {
                            break;
                        }
                        appInfo = null;
                    }
                    if (null != appInfo) {
                        MigrationLog.logDebugTagged(TAG, " deleteCopyingItem remove " + appInfo);
                        mCopyingAppsDeque.remove(appInfo);
                    }
                }
            }

            MigrationLog.logDebugTagged(TAG, " deleteCopyingItem tiggerCopyingEvent,mCopyingAppsDeque size = " + mCopyingAppsDeque.size());
            // Only when one or two apps remain in flight are they logged.
            if (mCopyingAppsDeque.size() <= 2 && mCopyingAppsDeque.size() > 0) {
                StringBuilder builder = new StringBuilder();
                builder.append("[ ");
                Iterator<AppInfo2> iterator = mCopyingAppsDeque.iterator();
                while (iterator.hasNext()) {
                    AppInfo2 app = iterator.next();
                    builder.append(app.toString() + " \n ");
                }
                builder.append(" ]");
                MigrationLog.logDebugTagged(TAG, " deleteCopyingItem " + builder.toString());

            }
            tiggerCopyingEvent(false);

        }

    }

    /**
     * Makes sure the launcher backup dir exists, then removes layout files left in it and at the
     * two static paths. A failure to create the dir is printed, and the deletes still run.
     */
    private void deleteBackupFiles() {
        String dirPath = rootPath + LAUNCHER_BACKUP_DIR;
        try {
            createDir(dirPath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        File file = new File(dirPath + File.separator + LAUNCHER_BACKUP_FILE);
        if (file.exists()) {
            file.delete();
        }

        File cacheLauncherFile = new File(mCacheLauncherFilePath);
        if (cacheLauncherFile.exists()) {
            cacheLauncherFile.delete();
        }
        File oldLauncherFile = new File(mOldLauncherFilePath);
        if (oldLauncherFile.exists()) {
            oldLauncherFile.delete();
        }
    }

    /**
     * Passes a batch to sendItemList on the io scheduler, so the caller returns before the
     * transfer layer is reached; a null or empty batch sends nothing, and errors are only logged.
     */
    private void sendItemsToShare(final ArrayList<TransferElement> items) {
        if (items != null && items.size() > 0) {
            Observable.just(items).observeOn(Schedulers.io()).subscribe(new Consumer<ArrayList<TransferElement>>() {
                @Override
                public void accept(ArrayList<TransferElement> items) throws Exception {
                    sendItemList(items);
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    throwable.printStackTrace();
                    MigrationLog.logDebugTagged(TAG, throwable.toString());
                }
            });
        }

    }

    /**
     * With ready false this is the scan phase: startBackupApps runs under mTransferLock. With
     * ready true it is the send phase, which is skipped when isBatchAddComplete() reports that the
     * batch was already added.
     */
    @Override
    public boolean runTask() {
        if (ready) {
            if (isBatchAddComplete()) {
                MigrationLog.logDebugTagged(TAG, " batch is add to wlanclientsession, so pass");
                return true;
            }
            return startTransferTask();
        } else {
            synchronized (mTransferLock) {
                mTransferLock.tryLock();
                MigrationLog.logDebugTagged(TAG, "[DM-PerfDebug]: start backing up " + name);
                startBackupApps();
                MigrationLog.logDebugTagged(TAG, "[DM-PerfDebug]: end backing up " + name);
                mTransferLock.notifyAll();
                mTransferLock.unlock();
            }
        }
        return true;
    }

    /**
     * Always returns false; this action works through handleEvent and onEventHandled instead.
     */
    @Override
    public boolean handleTask(BatchInfo batchInfo) {
        // no need
        return false;
    }

    /**
     * Single-element version of sendItemsToShare: a null item sends nothing, and sendItem runs on
     * the io scheduler.
     */
    private void sendItemAsync(final TransferElement item) {
        if (item != null) {
            Observable.just(item).observeOn(Schedulers.io()).subscribe(new Consumer<TransferElement>() {
                @Override
                public void accept(TransferElement item) throws Exception {
                    sendItem(item);
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    throwable.printStackTrace();
                    MigrationLog.logDebugTagged(TAG, throwable.toString());
                }
            });
        }

    }

    /**
     * Returns a new map filled from the status map, so callers cannot change the entries that
     * startRecoverApp writes.
     */
    public Map<String, Integer> getInstallStatusMap() {
        Map<String, Integer> copyMaps = new HashMap<String, Integer>();
        copyMaps.putAll(mPackageInstallStatusMap);
        return copyMaps;
    }

    /**
     * Returns the live list, which startTransferTask clears and tiggerCopyingEvent fills with the
     * names of apps whose data was skipped for lack of space.
     */
    public List<String> getSkippedAppNames() {
        return mSkippedApps;
    }

    /**
     * Lists apps whose apk was queued by addApkItems but has no confirmed result in mResultItems.
     * When mResultItems is null nothing is added, so the list is empty.
     */
    @SuppressLint("NewApi")
    public List<ActionItem> getResultApps() {
        List<ActionItem> appList = new ArrayList<>();
        if (mApkFileItemInfo != null && mApkFileItemInfo.size() > 0) {
            mApkFileItemInfo.forEach(new BiConsumer<String, AppInfo2>() {
                @Override
                public void accept(String key, AppInfo2 item) {
                    if (mResultItems != null && !mResultItems.contains(item)) {
                        appList.add(item);
                    }
                }
            });
        }
        MigrationLog.logDebugTagged(TAG, " mResultApps size " + appList.size());

        return appList;
    }

    /**
     * Scan phase: resets items, results and the apk map, then collects installed apps. If
     * PermissionUtil reports permission 56 missing, it calls setMergeEnabled(true) instead and
     * lists no app.
     */
    @SuppressLint("NewApi")
    public void startBackupApps() {
        List<ActionItem> infoList = items;

        if (infoList == null) {
            items = new ArrayList<>();
        } else {
            items.clear();
        }

        if (mResultItems == null) {
            mResultItems = new ArrayList<>();
        } else {
            mResultItems.clear();
        }

        if (mApkFileItemInfo != null) {
            mApkFileItemInfo.clear();
        }

        if (!PermissionUtil.isGranted(mContext, 56)) {
            setMergeEnabled(true);
        } else {
            collectInstalledApps(mContext);
        }

        // Counts the special items added below, so tiggerCopyingEvent starts its walk that many
        // positions into items.
        mWaitItemIndex = 0;

        // The special entries and the layout broadcast are added only in backup mode and only when
        // at least one app was found.
        if (DeviceUtil.isBackupMode() && items.size() > 0) {
            // Asks the launcher to write its layout backup into mBackupDir, where addLauncherItem
            // later looks for it.
            Intent intent = new Intent(URI_LAUNCHER_BACKUP);
            intent.putExtra("backuppath", mBackupDir);
            mContext.sendBroadcast(intent);
            addLauncherDesktopItem();
            ++mWaitItemIndex;

            // The data-select entry is offered only when neither DeviceUtil's local OS check nor
            // the peer's remote lite-OS capability holds.
            boolean isFlymeLiteOs = WlanProtocol.getInstance(mContext).getAdoptedCapability().isRemoteFlymeLiteOs();
            if (!isFlymeLiteOs && !DeviceUtil.isFlymeOs()) {
                addAppDataSelectEntry();
                ++mWaitItemIndex;
            } else {
                MigrationLog.logDebugTagged(TAG, "may be one phone, IsFlymeLiteOs " + isFlymeLiteOs);
            }
        }
        MigrationLog.logDebugTagged(TAG, " mWaitItemIndex " + mWaitItemIndex);
        // Drops in-flight entries from an earlier run before onPrepareResult reports this scan.
        mCopyingAppsDeque.clear();
        onPrepareResult(actionType);
    }

    /**
     * Handles one incoming item by type. Outside backup mode it does nothing and returns false;
     * otherwise it returns true for every type. currentCount advances for apks, for the
     * data-select marker, and for the layout when the peer supports that type.
     */
    @Override
    public boolean handleEvent(ItemInfo2 itemInfo) {
        if (!DeviceUtil.isBackupMode()) return false;

        // The install receiver is registered once, and only for session role 1 on devices with
        // split apk support; stopAction undoes it under the same conditions.
        mNeedInstallReceiver = MigrationSession.getInstance(mContext).getRole() == 1;
        if (DeviceUtil.supportsSplitApk() && mNeedInstallReceiver) {
            if (!mInstallReceiverRegistered) {
                ReceiverUtil.registerReceiver(mContext, mInstallReceiver, new IntentFilter("intent_action_install_app"));
                mInstallReceiverRegistered = true;
            }
        }
        switch (itemInfo.itemType) {
            // Apk: installed right away, and its status is recorded for the data that may follow.
            case 65793:
                MigrationLog.logDebugTagged(TAG, "Receive app package = " + itemInfo.path);
                startRecoverApp(itemInfo);
                currentCount++;
                break;

            // App data: restored only when restoreAppData finds the package installed.
            case 65794:
                MigrationLog.logErrorTagged(TAG, "Received data for package: " + itemInfo.path);
                restoreAppData(itemInfo);
                break;

            case 65795:
                MigrationLog.logErrorTagged(TAG, "Received launcher layout: " + itemInfo.path);
                // Receiver mode without an active session: the layout is copied to the cache path
                // and the restore broadcast goes out immediately.
                if (DeviceUtil.isReceiverMode()) {
                    if (!MigrationSession.getInstance(mContext).isSessionActive()) {
                        MigrationLog.logDebugTagged(TAG, " is not setup mode, just send broadcast now");
                        Intent intent = new Intent(URI_LAUNCHER_RESTORE);
                        try {
                            MigrationLog.logDebugTagged(TAG, " targetFilePath mCacheLauncherFile " + mCacheLauncherFilePath);
                            // A failed copy is only printed; the restore broadcast is still sent
                            // with the cache path.
                            ioHelper.copyFileByPath(itemInfo.path, mCacheLauncherFilePath);
                        } catch (IOException ie) {
                            ie.printStackTrace();
                        }
                        intent.putExtra("restorepath", mCacheLauncherFilePath);
                        mContext.sendBroadcast(intent);
                    }
                } else {
                    // Outside receiver mode the old path is the restore target, and a null item
                    // path skips both the copy and the broadcast.
                    String targetFilePath = mOldLauncherFilePath;
                    if (itemInfo.path != null) {
                        try {
                            MigrationLog.logDebugTagged(TAG, " targetFilePath mOldLauncherFile " + mOldLauncherFilePath);
                            ioHelper.copyFileByPath(itemInfo.path, targetFilePath);
                        } catch (IOException ie) {
                            ie.printStackTrace();
                        }
                        Intent intent = new Intent(URI_LAUNCHER_RESTORE);
                        intent.putExtra("restorepath", targetFilePath);
                        mContext.sendBroadcast(intent);
                    }
                }
                // Second receiver-mode step: with an active session the file is copied to the
                // cache path and a LauncherReceiver listens for the desktop-complete and
                // restore-finished actions; otherwise the thread waits for restore-finished.
                if (DeviceUtil.isReceiverMode()) {

                    if (MigrationSession.getInstance(mContext).isSessionActive()) {
                        if (itemInfo.path != null) {
                            try {
                                MigrationLog.logDebugTagged(TAG, " targetFilePath mCacheLauncherFile " + mCacheLauncherFilePath);
                                ioHelper.copyFileByPath(itemInfo.path, mCacheLauncherFilePath);
                            } catch (IOException ie) {
                                ie.printStackTrace();
                            }
                            IntentFilter intentFilter = new IntentFilter();
                            intentFilter.addAction("com.meizu.setup.intent.desktop.complete");
                            intentFilter.addAction("com.meizu.flyme.local.restore.finished");

                            // A new receiver object is registered for every layout item that
                            // arrives during an active session.
                            ReceiverUtil.registerReceiver(mContext, new LauncherReceiver(mCacheLauncherFilePath), intentFilter);
                        }

                    } else {
                        // The wait is limited to 10 000 ms; after it ends, the flag is reset, the
                        // cached layout is deleted and the receiver is unregistered.
                        ReceiverUtil.registerReceiver(mContext, mBroadcastReceiver, new IntentFilter(URI_LAUNCHER_BACKUP_FINISH));
                        mBroadcastWaitLock.signal();
                        mBroadcastWaitLock.awaitWithTimeout(10 * 1000);

                        MigrationLog.logDebugTagged(TAG, " ITEM_TYPE_APP_LAUNCHER unlock");
                        mBroadcastWaitLock.reset();

                        MigrationLog.logDebugTagged(TAG, " delete " + mCacheLauncherFilePath);
                        FileUtils2.deleteFileIfExists(mCacheLauncherFilePath);
                        mContext.unregisterReceiver(mBroadcastReceiver);
                    }

                }
                if (WlanProtocol.getInstance(mContext).supportsOpCode(itemInfo.itemType)) {
                    currentCount++;
                }
                break;

            case 65797:
                MigrationLog.logDebugTagged(TAG, " ITEM_TYPE_APP_SDCARD_DATA " + itemInfo);
                // External data dirs are fixed up only in receiver mode, with cancelFlag passed to
                // AppUtils.fixupAppDir.
                if (DeviceUtil.isReceiverMode()) {
                    File dir = new File(itemInfo.path);
                    AppUtils.fixupAppDir(mStorageManager, dir, cancelFlag);
                }
                break;
            // The data-select marker needs no processing; it only advances the count.
            case 65798:
                currentCount++;
                break;
            default:
                MigrationLog.logErrorTagged(TAG, "Have nothing to do with this item: " + itemInfo.name
                        + ", type = " + itemInfo.itemType);
                break;
        }
        return true;
    }

    /**
     * Start mode 1: true only when items contains a selected data-select entry (type 65798); a
     * missing or unselected entry gives false. Any other mode: the result of
     * mSenderAppDb.hasMusicRecord for the remote IMEI.
     */
    private boolean isAppDataSelectMode() {
        boolean result = false;

        int role = mStoreRole.getStartMode();
        String remoteImei;

        if (role == 1) {
            ActionItem selectItem = null;

            for (ActionItem info : items) {
                if (info.itemType == 65798) {
                    selectItem = info;
                    break;
                }
            }
            MigrationLog.logDebugTagged(TAG, " selectInfo " + selectItem);
            if (selectItem != null && !selectItem.selected) {
                result = false;
            } else if (selectItem == null) {
                MigrationLog.logDebugTagged(TAG, "no ITEM_TYPE_APP_DATA_SELECT to be selected ");
                result = false;
            } else {
                result = true;
            }
        } else {
            remoteImei = MigrationSession.getInstance(mContext).getRemoteImei();
            result = mSenderAppDb.hasMusicRecord(remoteImei);
            MigrationLog.logDebugTagged(TAG, "retrans mode  isAppDataSelect " + result);
        }

        return result;

    }

    /**
     * Stops the layout observer, unregisters the install receiver if this instance registered it,
     * and empties the in-flight deque under its monitor.
     */
    @Override
    public void stopAction() {
        super.stopAction();

        // If the file observer fails to get response. Clear it here.
        if (mFileObserver != null) {
            mFileObserver.stopWatching();
        }

        if (DeviceUtil.supportsSplitApk() && mNeedInstallReceiver) {
            if (mInstallReceiver != null && mInstallReceiverRegistered) {
                mContext.unregisterReceiver(mInstallReceiver);
                mInstallReceiverRegistered = false;
            }
        }

        synchronized (mCopyingAppsDeque) {
            if (mCopyingAppsDeque != null && mCopyingAppsDeque.size() > 0) {
                mCopyingAppsDeque.clear();
            }
        }

    }

    /**
     * A transfer element is flagged for insertion when the total size, as a long, is above
     * Integer.MIN_VALUE; any measured size, including 0 or -1, qualifies.
     */
    private boolean hasDataToBackup(AppInfo2 appInfo) {
        return appInfo != null && appInfo.getTotalSize() > -2147483648L;
    }

    /**
     * Only in start mode 1, with a non-empty list and update decision 0: stores each selected app,
     * and the selected launcher entry, as a SenderApp row for the remote IMEI. These are the rows
     * the mode-2 checks later count.
     */
    @Override
    public void storeSelectedData() {
        super.storeSelectedData();

        boolean isBackupMode = (mStoreRole.getStartMode() == 1);

        int updateDecision = WlanProtocol.getInstance(mContext).getUpdateDecision();

        if (null != items) {
            MigrationLog.logDebugTagged(TAG, " storeSelectedActionDataToDb size "
                    + items.size() + " update self app status " + updateDecision);
        }

        if (isBackupMode) {
            if (items != null && items.size() > 0 && updateDecision == 0) {
                final String remoteImei = MigrationSession.getInstance(mContext).getRemoteImei();
                final boolean isAppDataSelect = isAppDataSelectMode();

                // The data-select entry is never stored; every other item passes only if it is
                // selected.
                Observable.fromIterable(items).filter(new Predicate<ActionItem>() {

                    @Override
                    public boolean test(ActionItem itemInfo) throws Exception {
                        if (null == itemInfo) {
                            return false;
                        }
                        if (itemInfo instanceof AppInfo2) {
                            AppInfo2 appInfo = (AppInfo2) itemInfo;
                            return itemInfo.selected;
                        } else {
                            if (itemInfo.itemType == 65798) {
                                return false;
                            }
                        }

                        return itemInfo.selected;
                    }

                }).map(new Function<ActionItem, SenderApp>() {

                    @Override
                    public SenderApp apply(ActionItem itemInfo) {
                        if (itemInfo instanceof AppInfo2) {
                            AppInfo2 appInfo = (AppInfo2) itemInfo;
                            SenderApp senderApp = new SenderApp();
                            senderApp.receiverImei = remoteImei;
                            senderApp.packageName = appInfo.getPackageName();
                            // senderData is 1 for apps when data select was on at store time and 0
                            // otherwise; the launcher row always gets 0.
                            senderApp.senderData = isAppDataSelect ? 1 : 0;
                            return senderApp;
                        } else {
                            if (itemInfo.itemType == 65795) {
                                SenderApp senderApp = new SenderApp();
                                senderApp.receiverImei = remoteImei;
                                senderApp.packageName = "com.meizu.flyme.launcher";
                                senderApp.senderData = 0;
                                return senderApp;
                            }
                        }
                        return null;
                    }
                }).doOnComplete(new Action() {

                    @Override
                    public void run() throws Exception {
                        // Runs when the source list is exhausted. Because it sits upstream of
                        // observeOn, it does not wait for the inserts on the single scheduler.
                        postMessage(31, -1, -1, null);
                    }
                }).observeOn(Schedulers.single()).subscribe(new Consumer<SenderApp>() {

                    @Override
                    public void accept(SenderApp senderApp) throws Exception {
                        MigrationLog.logDebugTagged(TAG, " storeSelectedActionDataToDb insertSenderApp "
                                + senderApp.packageName);
                        mSenderAppDb.addMusicRecord(senderApp);
                    }
                }, new Consumer<Throwable>() {

                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        MigrationLog.logDebugTagged(TAG, " " + throwable);
                    }
                });
            }
        }

    }

    /**
     * Decides whether an app's data is sent: always in start mode 1; in mode 2 only if
     * countMusicRecordsByPath finds a record for the remote IMEI and package; any other mode gives
     * false.
     */
    private boolean needsDataTransfer(AppInfo2 info) {
        int startMode = mStoreRole.getStartMode();
        if (startMode == 1) {
            return true;
        }

        String remoteImei = MigrationSession.getInstance(mContext).getRemoteImei();
        int count = mSenderAppDb.countMusicRecordsByPath(remoteImei, info.getPackageName());

        MigrationLog.logDebugTagged(TAG, " isNeededToTransData querySenderApp packageName "
                + info + " count " + count);

        return (startMode == 2 && count > 0);
    }

    /**
     * Same rule as canTransferApp, applied to the launcher package's records.
     */
    private boolean isLauncherTransferValid() {
        int startMode = mStoreRole.getStartMode();

        if (startMode == 1) {
            return true;
        }

        String remoteImei = MigrationSession.getInstance(mContext).getRemoteImei();
        int count = mSenderAppDb.countMusicRecords(remoteImei, "com.meizu.flyme.launcher");

        MigrationLog.logDebugTagged(TAG, " isValidToTrans querySenderApp packageName "
                + "com.meizu.flyme.launcher" + " count " + count);

        return (startMode == 2 && count > 0);
    }

    /**
     * Progress code 1 drops the launcher entry when the peer cannot take it; other codes are
     * ignored.
     */
    @Override
    public void onProgress(int what) {
        switch (what) {
            case 1:
                removeLauncherItemIfDisabled();
                break;

            default:
                break;
        }
    }

    /**
     * Mode 1 gives true, mode 2 needs at least one record for the remote IMEI and this package,
     * and any other mode gives false. Each call queries the database on the calling thread.
     */
    private boolean canTransferApp(AppInfo2 appInfo) {
        int startMode = mStoreRole.getStartMode();
        if (startMode == 1) {
            return true;
        }

        String remoteImei = MigrationSession.getInstance(mContext).getRemoteImei();
        int count = mSenderAppDb.countMusicRecords(remoteImei, appInfo.getPackageName());

        MigrationLog.logDebugTagged(TAG, " isValidToTrans querySenderApp packageName "
                + appInfo + " count " + count);

        return (startMode == 2 && count > 0);
    }

    /**
     * Sets each app's displayed size, then recomputes selectedCount and totalSize from zero. In
     * data select mode an app shows its total size unless it is blacklisted, otherwise its apk
     * size; for example, apk 30 MB and total 80 MB show as 80 or 30. Mode 2 counts apps passing
     * canTransferApp regardless of selection; other modes count every selected item, special
     * entries included.
     */
    @Override
    public void recountItems(final boolean sendMessage) {
        boolean isAppDataSelect = isAppDataSelectMode();
        int startMode = mStoreRole.getStartMode();

        if (items != null) {
            selectedCount = 0;
            totalSize = 0;
            for (ActionItem item : items) {
                boolean isAppInfo2 = (item instanceof AppInfo2);
                if (isAppInfo2) {
                    AppInfo2 info = (AppInfo2) item;
                    if (isAppDataSelect) {
                        if (mBlackListApps.contains(info.getPackageName())) {
                            info.setSize(info.getApkSize());
                        } else {
                            info.setSize(info.getTotalSize());
                        }

                    } else {
                        info.setSize(info.getApkSize());
                    }
                }

                if (startMode == 2) {
                    if (isAppInfo2 && canTransferApp((AppInfo2) item)) {
                        selectedCount++;
                        totalSize += item.size;
                    }

                } else {

                    if (item.selected) {
                        selectedCount++;
                        totalSize += item.size;
                    }


                }
            }

            // A zero count clears the action's selected flag; a non-zero count leaves the flag as
            // it is.
            if (selectedCount == 0) {
                selected = false;
            }
        }

        // Posts message 23 with the action type and 1; each size answer calls this path with true.
        if (sendMessage) {
            postMessage(23, actionType, 1, null);
        }
    }

    /**
     * On the handler thread, after super.initHandler(): creates the backup and cache dirs, removes
     * old layout files, and passes the blacklist set to BlackListManager.
     */
    @Override
    public void initHandler() {
        super.initHandler();
        handler.post(new Runnable() {

            public void run() {
                try {
                    createDir(mBackupDir);
                    createDir(MigrationConstants.getCacheDataPath());
                } catch (IOException e) {
                    MigrationLog.logErrorTagged(TAG,
                            "Failed to create dir: " + mBackupDir);
                }

                deleteBackupFiles();

                BlackListManager.getInstance(mContext).saveBlackList(mBlackListApps);
            }
        });
    }

    /**
     * Batch for an app whose data is copied: split and base apks, the data element (cache or zip,
     * by isFullBackup), then the external dir entries. If a step throws, whatever was already
     * added is still sent.
     */
    private void sendAppAndData(AppInfo2 appInfo) {
        if (null != appInfo) {
            MigrationLog.logDebugTagged(TAG, " sendApkAllData appInfo " + appInfo);
            ArrayList<TransferElement> batch = new ArrayList<>(2);

            try {
                addApkItems(appInfo, batch);

                addAppDataItem(isFullBackup, appInfo, batch);
                addAppExtraFiles(appInfo, batch);

            } catch (Exception e) {
                MigrationLog.logErrorTagged(TAG, "Failed to add app into share: " + e);
                e.printStackTrace();
            }

            sendItemsToShare(batch);
        }

    }

    /**
     * Same as sendAppAndData but without the data element; used when the app has no internal data
     * or it does not fit in free space.
     */
    private void sendAppExtraData(AppInfo2 appInfo) {
        if (null != appInfo) {
            MigrationLog.logDebugTagged(TAG, " sendApkExtraData appInfo " + appInfo);
            ArrayList<TransferElement> batch = new ArrayList<>(2);

            try {
                addApkItems(appInfo, batch);
                addAppExtraFiles(appInfo, batch);
            } catch (Exception e) {
                MigrationLog.logErrorTagged(TAG, "Failed to add app into share: " + e);
                e.printStackTrace();
            }

            sendItemsToShare(batch);
        }

    }

    /**
     * Recomputes the totals on the io scheduler, then calls ActionBase.sendCompletion when done.
     * Apps passing canTransferApp are counted. Every app's size is added, using the total size
     * when its data goes along and the apk size otherwise. In mode 1 both checks always hold. An
     * empty list skips the super call.
     */
    @Override
    public void sendCompletion() {
        if (items != null && items.size() > 0) {
            selectedCount = 0;
            totalSize = 0;

            Observable.fromIterable(items).subscribeOn(Schedulers.io()).doOnComplete(new Action() {

                @Override
                public void run() throws Exception {
                    MigrationLog.logDebugTagged(TAG, " selectedCount " + selectedCount + " totalSize " + totalSize);
                    AppAction.super.sendCompletion();
                }
            }).subscribe(new Consumer<ActionItem>() {

                @Override
                public void accept(ActionItem item) throws Exception {
                    if (item instanceof AppInfo2) {
                        AppInfo2 appInfo = (AppInfo2) item;
                        if (canTransferApp(appInfo)) {
                            selectedCount++;
                        }
                        if (needsDataTransfer(appInfo)) {
                            totalSize += appInfo.getTotalSize();
                        } else {
                            totalSize += appInfo.getApkSize();
                        }
                    }
                }
            }, new Consumer<Throwable>() {

                @Override
                public void accept(Throwable throwable) throws Exception {
                    throwable.printStackTrace();

                    MigrationLog.logDebugTagged(TAG, throwable.toString());
                }
            });

        }
    }

    /**
     * Apk-only batch, used for blacklisted apps, apps whose data is not wanted, and the
     * connect-status-0 path; unlike the other senders it does not catch exceptions.
     */
    private void sendAppOnly(final AppInfo2 appInfo) {
        if (null != appInfo) {
            MigrationLog.logDebugTagged(TAG, " sendApkOnly appInfo " + appInfo);
            ArrayList<TransferElement> batch = new ArrayList<>(1);
            addApkItems(appInfo, batch);
            sendItemsToShare(batch);
        }
    }

    private void sendFinishMessage() {
        // The app scan finished, let the handler prepare the result.
        postMessage(27, 1, -1, null);
    }

    /**
     * Send phase. Outside the paced flow (not backup mode, data select off, or an own-app update
     * pending), apks are queued one app at a time. Otherwise items may be sorted, and the paced
     * copy loop starts.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private boolean startTransferTask() {

        if (mResultItems != null) {
            mResultItems.clear();
        }
        if (mApkFileItemInfo != null) {
            mApkFileItemInfo.clear();
        }
        mSkippedApps.clear();

        // The capability and the data-select mode are captured once per transfer into static
        // fields that addAppDataItem and onBackupComplete read.
        isFullBackup = mWlanHelper.getAdoptedCapability().isSupportTarStream();
        appDataSelect = isAppDataSelectMode();

        MigrationLog.logInfoTagged(TAG,
                "appDataSelect : " + appDataSelect
                        + " mNeedSendUpdateApp = " + mNeedSendUpdateApp.get());

        int startMode = mStoreRole.getStartMode();

        if (!DeviceUtil.isBackupMode() || !appDataSelect || mNeedSendUpdateApp.get()) {
            for (ActionItem item : items) {
                // A cancel ends the loop early but still falls through to the marker and launcher
                // steps below.
                if (cancelFlag.get()) {
                    break;
                }

                // if is one of special items, continue
                if (item.itemType == 65795 ||
                        item.itemType == 65798) {
                    continue;
                }
                // After the two special types are skipped, every remaining item is an AppInfo2
                // built by buildAppItem.
                AppInfo2 info = (AppInfo2) item;
                if (!canTransferApp(info)) {
                    continue;
                }

                // In mode 1 the user's selection also applies; in mode 2 the database record alone
                // decides.
                if (startMode == 1 && !item.selected) {
                    continue;
                }

                ArrayList<TransferElement> batch = new ArrayList<>(1);

                try {
                    addApkItems(info, batch);

                    // With a connect status other than 0 the loop moves on, and the finally block
                    // still sends this batch. With status 0 the first app is sent and the method
                    // returns true, skipping the marker and launcher steps. An exception also
                    // moves on after finally sends whatever was added.
                    if (MigrationSession.getInstance(mContext).getConnectStatus() != 0) {
                        continue;
                    }
                    MigrationLog.logDebugTagged(TAG, "return, getTransferRole = "
                            + MigrationSession.getInstance(mContext).getConnectStatus());

                } catch (Exception e) {
                    MigrationLog.logErrorTagged(TAG, "Failed to add app into share: " + e);
                    e.printStackTrace();
                    continue;
                } finally {
                    sendItemsToShare(batch);
                }
                return true;
            }

            // Reached when the loop ends without returning: the marker file is sent if data select
            // is on, and the launcher item in backup mode.
            if (appDataSelect) {
                MigrationLog.logDebugTagged(TAG, " startBackupAppDataSelect ");
                createAppDataSelectFile();
            }

            if (DeviceUtil.isBackupMode()) {
                addLauncherItem();
            }
            return true;
        }

        if (items != null && items.size() > 0) {
            // Sorting by mAppCompare puts the apps with the largest internal data first, so the
            // paced loop handles the biggest copies first.
            if (DeviceUtil.shouldSortItems()) {
                items.sort(mAppCompare);
                MigrationLog.logDebugTagged(TAG, " startBackupApp sort");
            }
        }

        // With true, the loop reschedules itself every 5 seconds until the list is walked, then
        // finishes it.
        tiggerCopyingEvent(true);


        return true;
    }

    /**
     * Orders apps by internal size, largest first: comparing 500 MB with 200 MB returns -1, so the
     * 500 MB app comes first. A pair involving a non-app item compares equal and is only logged.
     */
    Comparator<ActionItem> mAppCompare = new Comparator<ActionItem>() {

        @Override
        public int compare(ActionItem o1, ActionItem o2) {
            if (o1 instanceof AppInfo2 && o2 instanceof AppInfo2) {
                AppInfo2 info1 = (AppInfo2) o1;
                AppInfo2 info2 = (AppInfo2) o2;
                if (info1 == null || info2 == null) {
                    return 0;
                }
                if (info1.getInternalSize() == info2.getInternalSize()) {
                    return 0;
                } else if (info1.getInternalSize() > info2.getInternalSize()) {
                    return -1;
                } else {
                    return 1;
                }
            } else {
                MigrationLog.logDebugTagged(TAG, " o1 "
                        + o1.getItemName() + " o2 " + o2.getItemName());
            }
            return 0;
        }
    };

    /**
     * Callback for the reflective getPackageSizeInfo call: stores the app's sizes, recounts the
     * totals, and decrements mQueryingPkgSizeCount, posting the finish message when it reaches
     * zero after the scan has ended.
     */
    public class PkgSizeObserver extends IPackageStatsObserver.Stub {

        private AppInfo2 mObserverAppInfo;

        public PkgSizeObserver(AppInfo2 appInfo) {
            mObserverAppInfo = appInfo;
        }

        /**
         * Starts from the length of the file at getDataDir(), which buildAppItem filled with the
         * package's sourceDir. In backup mode it adds data, cache and entry sizes, and internal
         * becomes data plus cache; for example, apk 10, data 5, cache 1 and entries 2 give total
         * 18 and internal 6. Otherwise internal stays -1. An exception keeps whatever was summed
         * so far.
         */
        @Override
        public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) throws RemoteException {
            long dataSize = 0;
            long internalSize = -1L;
            try {
                dataSize = new File(mObserverAppInfo.getDataDir()).length();
                if (DeviceUtil.isBackupMode()) {
                    dataSize += pStats.dataSize;
                    dataSize += pStats.cacheSize;
                    dataSize += mObserverAppInfo.computeEntriesSize();
                    internalSize = pStats.dataSize + pStats.cacheSize;
                    MigrationLog.logDebugTagged(TAG, "name : "
                            + mObserverAppInfo.getItemName() + ", data = "
                            + pStats.dataSize + ", cache = " + pStats.cacheSize + ", code = " + pStats.codeSize);
                }
            } catch (Exception e) {
                e.printStackTrace();

                MigrationLog.logDebugTagged(TAG, "has some exception!!! + " + e.getMessage());
            }

            // These setters replace the apk-based size that queryPkgSizeInfo set before the query.
            mObserverAppInfo.setTotalSize(dataSize);
            mObserverAppInfo.setSize(dataSize);
            mObserverAppInfo.setInternalSize(internalSize);
            recountItems(true);

            if (mQueryingPkgSizeCount.decrementAndGet() == 0) {
                if (mInstalledScanDone) {
                    sendFinishMessage();
                }
            }
        }
    }

    // Ask the system to return all package sizes one by one.
    void queryPkgSizeInfo(AppInfo2 appInfo) {
        // The counter is raised before the query starts, so an answer cannot bring it to zero
        // while this query is still pending; the apk size is known now, and the rest arrives in
        // PkgSizeObserver.
        mQueryingPkgSizeCount.getAndIncrement();
        long ssize = FileUtils3.getFileSize(new File(appInfo.getDataDir()));
        appInfo.setApkSize(ssize);
        appInfo.addSize(ssize);
        Class[] typeArray = { String.class, IPackageStatsObserver.class };

        // Invoked by reflection with a String and an IPackageStatsObserver; the answer arrives
        // later through the observer.
        ReflectUtil.callWithArgs(mPackageManager,
                "getPackageSizeInfo",
                typeArray,
                appInfo.getPackageName(),
                new PkgSizeObserver(appInfo));
    }

    /**
     * Synchronous size query for Oreo and later on the primary volume, using
     * StorageManager.UUID_DEFAULT when the volume has no UUID. Total is app bytes plus data bytes,
     * internal is data bytes. On NameNotFoundException or IOException only the apk size set here
     * remains. The counter goes up and back down within this call.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private void queryStorageStats(AppInfo2 appInfo) {
        mQueryingPkgSizeCount.getAndIncrement();
        StorageVolume storageVolume = mStorageManager.getPrimaryStorageVolume();
        UserHandle uHandle = Process.myUserHandle();
        long ssize = FileUtils3.getFileSize(new File(appInfo.getDataDir()));
        appInfo.setApkSize(ssize);
        appInfo.addSize(ssize);

        UUID uuid = StorageManager.UUID_DEFAULT;
        String volumUuid = storageVolume.getUuid();
        if (null != volumUuid) {
            uuid = UUID.fromString(volumUuid);
        }
        MigrationLog.logDebugTagged(TAG, " primaryStorageVolume " + storageVolume + " uuid " + uuid);

        try {
            StorageStats stats = mStorageStatsManager.queryStatsForPackage(uuid,
                    appInfo.getPackageName(), uHandle);
            appInfo.setTotalSize(stats.getAppBytes() + stats.getDataBytes());
            appInfo.setSize(appInfo.getTotalSize());
            appInfo.setInternalSize(stats.getDataBytes());

            MigrationLog.logDebugTagged(TAG, " total size " + appInfo.getTotalSize() + " internal size " + appInfo.getInternalSize());
        } catch (PackageManager.NameNotFoundException | IOException e) {
            e.printStackTrace();
        }

        recountItems(true);

        if (mQueryingPkgSizeCount.decrementAndGet() == 0) {
            if (mInstalledScanDone) {
                sendFinishMessage();
            }
        }
    }

    /** Stops watching the launcher database (its copies are no longer wanted). */
    public void stopNotifying() {
        if (mFileObserver != null) {
            mFileObserver.stopWatching();
        }
    }

    /**
     * Runs saveBlackList on the handler thread; without a handler only an error is logged.
     */
    public void updateBlackList() {
        if (handler != null) {
            handler.post(new Runnable() {

                public void run() {
                    BlackListManager.getInstance(mContext).saveBlackList(mBlackListApps);
                }
            });
        } else {
            MigrationLog.logErrorTagged(TAG, "error update black list because mWorkerHandler is null");
        }

    }

    /**
     * Called as each queued element is reported sent. An apk with result code 200 whose path is in
     * mApkFileItemInfo joins mResultItems once, and handledCount advances for every apk either
     * way. A data element frees its temp file and, on the handler looper, its copy slot.
     */
    @Override
    public void onEventHandled(ItemInfo2 result) {
        switch (result.itemType) {
            case 65793:
                MigrationLog.logDebugTagged(TAG, "onSendComplete ITEM_TYPE_APP");
                String mime = result.path;
                AppInfo2 ai = mApkFileItemInfo.get(mime);
                if (mime != null && result.resultCode == 200
                        && ai != null && mResultItems != null
                        && !mResultItems.contains(ai)) {
                    mResultItems.add(ai);
                }
                handledCount++;
                break;

            case 65794:
                MigrationLog.logDebugTagged(TAG, "onSendComplete ITEM_TYPE_APP_DATA");
                String packageName = AppUtils.stripZipSuffix(result.name);
                // AppUtils.deleteAppTempFile gets the cache data dir on primary storage and the
                // package name.
                AppUtils.deleteAppTempFile(EnvironmentUtil2.getPrimaryStorageDirectory(mContext)
                        + MigrationConstants.getCacheDataPath() + File.separator, packageName);

                if (handler != null) {
                    Looper looper = handler.getLooper();
                    if (looper != null) {
                        // deleteCopyingItem, and with it tiggerCopyingEvent, runs on the handler's
                        // looper; with no handler or looper the slot is never released.
                        Observable.just(result).observeOn(AndroidSchedulers.from(looper)).subscribe(new Consumer<ItemInfo2>() {

                            @Override
                            public void accept(ItemInfo2 item) throws Exception {

                                deleteCopyingItem(item);
                            }
                        });
                    }
                }
                break;

            case 65795:
                if (mLauncherEnabled) {
                    handledCount++;
                }
                break;

            default:
                break;
        }
    }

    /**
     * Set when collectInstalledApps finishes its loop and never cleared afterwards; the size
     * callbacks post the finish message only once it is true.
     */
    boolean mInstalledScanDone = false;

    /**
     * Lists user-installed packages. It skips empty names, system apps, this app, two vendor
     * package prefixes outside backup mode, one messaging package in backup mode unless either
     * side's OS check holds, and packages using the shared uid string. A cancel or a pending
     * own-app update stops the loop; the finish message is posted either way.
     */
    private void collectInstalledApps(Context context) {
        int flags = 0;
        List<PackageInfo> pkgAppList = context.getPackageManager().getInstalledPackages(flags);

        for (int i = 0; i < pkgAppList.size(); i++) {
            PackageInfo pak = pkgAppList.get(i);
            if (TextUtils.isEmpty(pak.packageName) || (pak.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
                continue;
            }

            if (cancelFlag.get() || mNeedSendUpdateApp.get()) {
                MigrationLog.logDebugTagged(TAG, "Need stop the operation.");
                break;
            }

            if (mContext.getPackageName().equals(pak.packageName)) {
                continue;
            }
            if (!DeviceUtil.isBackupMode() && (pak.packageName.startsWith("com.xiaomi")
                    || pak.packageName.startsWith("com.miui"))) {
                MigrationLog.logDebugTagged(TAG, " packagename " + pak.packageName + " continue");
                continue;
            }

            boolean isFlymeLiteOs = WlanProtocol.getInstance(mContext).getAdoptedCapability().isRemoteFlymeLiteOs();
            if (DeviceUtil.isBackupMode() && "com.tencent.mm".equals(pak.packageName)
                    && !DeviceUtil.isFlymeOs() && !isFlymeLiteOs) {
                MigrationLog.logDebugTagged(TAG, "MicroMsg should not be backup in app list.");
                continue;
            } else if (null != pak.sharedUserId && "com.google.uid.shared".equals(pak.sharedUserId)) {
                MigrationLog.logDebugTagged(TAG, " gms pak pass, packageName " + pak.packageName
                + " sharedUserId " + pak.sharedUserId);
                continue;
            }

            // Index -1 inserts the item sorted; each call also starts a size query, so sizes may
            // still be arriving after this loop ends.
            buildAppItem(pak, -1);

        }

        mInstalledScanDone = true;
        sendFinishMessage();
    }

    /**
     * Builds an app item from a PackageInfo. setApkPath receives dataDir, setDataDir receives
     * sourceDir, and setPermissions receives the split apk paths; later code reads them back under
     * these names. A non-empty /Android/data dir for the package becomes a type 65797 entry. The
     * item is inserted sorted or at index, then its size query starts.
     */
    private AppInfo2 buildAppItem(PackageInfo pkg, int index) {
        AppInfo2 info = new AppInfo2(mContext);
        info.itemType = 65793;
        info.setAppInfo(pkg.applicationInfo);
        info.itemName = mPackageManager.getApplicationLabel(pkg.applicationInfo).toString();
        info.initial = Character.toUpperCase(info.computeInitial(info.itemName));
        info.setPackageName(pkg.applicationInfo.packageName);
        info.setVersionName(pkg.versionName);
        info.setCount(pkg.versionCode);
        info.setApkPath(pkg.applicationInfo.dataDir);
        info.setDataDir(pkg.applicationInfo.sourceDir);

        if (DeviceUtil.supportsSplitApk()) {
            info.setPermissions(pkg.applicationInfo.splitSourceDirs);
            MigrationLog.logDebugTagged(TAG, " splitSourceDirs "
                    + pkg.applicationInfo.splitSourceDirs
                    + " names " + pkg.applicationInfo.splitNames);
        }
        MigrationLog.logDebugTagged(TAG, "name : " + info.itemName + ", versionCode : " + pkg.versionCode);

        String relativeAppPath = "/Android/data" + File.separator + info.getPackageName();

        if (!FileUtils2.isFolderEmpty(new File(
                EnvironmentUtil2.getPrimaryStorageDirectory(mContext)
                        + relativeAppPath))) {
            info.addEntry(relativeAppPath, 65797, cancelFlag);
        }


        if (index < 0) {
            addItemSorted(info, true);
        } else {
            addItemAt(info, index);
        }

        // Before Oreo the reflective query is always used; from Oreo, StorageStatsManager is used
        // when usage access is granted, and the reflective query otherwise.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            queryPkgSizeInfo(info);
        } else {
            AppOpsManager appOps = (AppOpsManager) mContext.getSystemService(Context.APP_OPS_SERVICE);
            int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                    Process.myUid(), mContext.getPackageName());
            // App-op check: MODE_DEFAULT falls back to the PACKAGE_USAGE_STATS permission; any
            // other mode counts as granted only when it is MODE_ALLOWED.
            boolean selfUsagePermissionGranted = (mode == AppOpsManager.MODE_DEFAULT)
                    ? (mContext.checkCallingOrSelfPermission(Manifest.permission.PACKAGE_USAGE_STATS)
                    == PackageManager.PERMISSION_GRANTED) : (mode == AppOpsManager.MODE_ALLOWED);
            MigrationLog.logDebugTagged(TAG, " selfUsagePermissionGranted "
                    + selfUsagePermissionGranted + " mode " + mode);
            if (selfUsagePermissionGranted) {
                queryStorageStats(info);
            } else {
                queryPkgSizeInfo(info);
            }

        }

        return info;
    }

    /**
     * totalCount follows the selected count passed in.
     */
    @Override
    public void setSelectedCount(int num) {
        super.setSelectedCount(num);
        totalCount = num;
    }

    /**
     * Sends the launcher layout backup. A cancel returns first. With the launcher enabled, a
     * selected type 65795 entry must exist and isLauncherTransferValid must hold; with it disabled
     * those checks are skipped and the file check still runs.
     */
    private void addLauncherItem() {
        if (cancelFlag.get()) {
            MigrationLog.logDebugTagged(TAG, "Stop is true, need quit.");
            return;
        }

        if (mLauncherEnabled) {
            ActionItem selectInfo = null;
            for (ActionItem actionInfo : items) {
                if (actionInfo.itemType == 65795) {
                    selectInfo = actionInfo;
                    break;
                }
            }

            if (selectInfo == null || !selectInfo.selected) {
                MigrationLog.logInfoTagged(TAG, "No need send the launcher info. info = "
                        + selectInfo);
                return;
            }

            if (!isLauncherTransferValid()) {
                MigrationLog.logDebugTagged(TAG, " user had not select launcher to trans last time, return");
                return;
            }
        }

        File launcherLocalFile = new File(mBackupDir + LAUNCHER_BACKUP_FILE);
        checkDalvoDor(launcherLocalFile);

    }

    /**
     * Adds the data-select toggle (type 65798) with size 0 at the index from
     * AppUtils.getDefaultValue(); it has no display name.
     */
    private void addAppDataSelectEntry() {
        ActionItem info = new ActionItem(mContext) {
            @Override
            public String getDisplayName() {
                return null;
            }
        };
        info.itemName = mContext.getString(R.string.action_item_detail_app_data_select);
        info.iconResId = R.drawable.action_app_data;
        info.initial = info.computeInitial(null);
        info.itemType = 65798;
        info.setSize(0);
        addItemAt(info, AppUtils.getDefaultValue());

    }

    /**
     * Adds the layout entry (type 65795) at the head of items with a fixed size of 102400 bytes,
     * which recountItems adds to totalSize when it is selected outside mode 2.
     */
    private void addLauncherDesktopItem() {
        ActionItem info = new ActionItem(mContext) {
            @Override
            public String getDisplayName() {
                return null;
            }
        };
        info.itemName = mContext.getString(R.string.action_item_detail_app_send_desktop_layout);
        info.iconResId = R.drawable.action_app_detail_laucher;
        info.initial = info.computeInitial(null);
        info.itemType = 65795;
        info.setSize(100 * 1024);
        addItemAt(info, 0);
    }

    // If the peer cannot receive the launcher info, remove its item.
    private void removeLauncherItemIfDisabled() {
        // Only the first launcher entry is removed; setSelectedItems then receives the new list
        // size, and the totals are recounted.
        mLauncherEnabled = WlanProtocol.getInstance(mContext).supportsOpCode(65795);
        if (!mLauncherEnabled && items != null) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).itemType == 65795) {
                    items.remove(i);
                    break;
                }
            }
            setSelectedItems(items.size());
            recountItems(true);
        }
    }

    /**
     * Adds an app's apk files to batch and records the base apk path in mApkFileItemInfo, so that
     * onEventHandled can match the result. Split apks from getPermissions come first as type
     * 65796, then the base apk from getDataDir as type 65793, all in one relative dir with one
     * insert flag.
     */
    private void addApkItems(AppInfo2 appInfo, ArrayList<TransferElement> batch) {

        String packageName = appInfo.getPackageName();

        StringBuilder subDir = new StringBuilder();
        // This app's own apk goes to its external files dir; any other package goes to
        // /Download/DataMigration/apk/ followed by its name, so package x.y gets
        // /Download/DataMigration/apk/x.y.
        if (packageName.equals(mContext.getPackageName())) {
            subDir.append("/Android/data/com.meizu.datamigration/files" );
            MigrationLog.logDebugTagged(TAG, " is migration self, " + subDir);
        } else {
            subDir.append("/Download/DataMigration")
                    .append(File.separator)
                    .append(APP_BACKUP_SUB_DIR)
                    .append(File.separator)
                    .append(appInfo.getPackageName());
        }
        String relativePath = subDir.toString();

        MigrationLog.logDebugTagged(TAG, " startBackupAppApk relativePath " + relativePath);


        boolean needInsert = hasDataToBackup(appInfo);
        if (appInfo.getPermissions() != null) {
            if (DeviceUtil.supportsSplitApk()) {
                String[] strList = appInfo.getPermissions();
                if (strList.length > 0) {
                    Stream.of(strList).forEach(str -> {
                        addSplitApkItem(relativePath, needInsert, batch, str);
                    });
                }
            }
        }
        String apkSourcePath = appInfo.getDataDir();
        TransferElement b = new TransferElement(apkSourcePath, relativePath,
                65793, true);
        b.setNeedInsert(needInsert);
        if (batch != null) {
            batch.add(b);
        }

        MigrationLog.logDebugTagged(TAG, "Add apk into share: "
                + apkSourcePath);
        // Only the first mapping for a path is kept, so a repeated send keeps the original app
        // object.
        if (!mApkFileItemInfo.containsKey(appInfo.getDataDir())) {
            mApkFileItemInfo.put(appInfo.getDataDir(), appInfo);
        }
    }

    /**
     * One split apk path becomes a type 65796 element; with a null batch it is dropped.
     */
    private static void addSplitApkItem(final String relativePath, final boolean needInsert,
            final ArrayList<TransferElement> batch, String apkSourcePath) {

        MigrationLog.logDebugTagged(TAG, "startBackupAppApk apkSplitPath " + apkSourcePath);

        TransferElement b = new TransferElement(apkSourcePath, relativePath,
                65796, true);
        b.setNeedInsert(needInsert);
        if (batch != null) {
            batch.add(b);
        }
    }

    /**
     * Adds the app's data element of type 65794: a cache transfer when the peer takes tar streams,
     * otherwise a zip built through ioHelper followed by a recount. A null element is logged and
     * nothing is added.
     */
    private void addAppDataItem(boolean isFullBackup, AppInfo2 appInfo, ArrayList<TransferElement> batch) {
        TransferElement b = null;
        if (isFullBackup) {
            b = AppUtils.createCacheTransfer(mContext, appInfo, 65794);
        } else {
            b = AppUtils.createZipTransfer(mContext, appInfo, 65794, ioHelper);
            recountItems(true);
        }
        if (b == null) {
            MigrationLog.logErrorTagged(TAG, "The element is null.");
            return;
        }
        b.setNeedInsert(hasDataToBackup(appInfo));
        if (batch != null) {
            batch.add(b);
        }

    }

    /**
     * Each external entry becomes a tar-stream element read from rootPath plus the entry name and
     * placed under that same relative name with the entry's type.
     */
    private void addAppExtraFiles(AppInfo2 appInfo, ArrayList<TransferElement> batch) {
        final boolean needInsert = hasDataToBackup(appInfo);

        final ArrayList<AppInfo2.FileEntry> entries = appInfo.getEntries();
        for (int i = 0; i < entries.size(); ++i) {
            AppInfo2.FileEntry entry = entries.get(i);
            String path = rootPath + entry.name;
            TransferElement b = new TransferElement(path, entry.name, entry.type, true);

            b.setMimeType("meizu_stream/tar");
            b.setNeedInsert(needInsert);

            if (batch != null) {
                batch.add(b);
            }
        }

    }

    /**
     * Creates the empty marker file if it is missing and sends it as type 65798 with
     * LAUNCHER_BACKUP_DIR as its relative dir; if creation fails, the error is printed and the
     * send is still attempted.
     */
    private void createAppDataSelectFile() {
        File file = new File(mBackupDir + FULL_BACKUP_READY_FILE);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        sendItemAsync(new TransferElement(file.getAbsolutePath(), LAUNCHER_BACKUP_DIR,
                65798, true));
    }

    /**
     * Paced copy loop, synchronized on this instance. From mWaitItemIndex it skips non-apps, apps
     * failing canTransferApp and unselected apps in mode 1, then sends each app apk-only, with
     * extras, or with its data. Data copies take a slot in mCopyingAppsDeque and need 2 GB free
     * beyond the internal size, and the loop pauses when slots or space run out. With true it
     * reschedules every 5 seconds and, once the walk completes, sends the marker and launcher and
     * reports completion.
     */
    private synchronized void tiggerCopyingEvent(boolean resendAppSelect) {
        if (cancelFlag.get()) {
            MigrationLog.logDebugTagged(TAG, "tiggerCopyingEvent stop");
            return;
        }
        // After completion the index is Integer.MAX_VALUE, so later refills from deleteCopyingItem
        // or the timer return here.
        if (items != null && mWaitItemIndex >= Integer.MAX_VALUE) {
            MigrationLog.logDebugTagged(TAG, "tiggerCopyingEvent return, " +
                    "mItemInfoList.size = "
                    + items.size() + " mWaitItemIndex " + mWaitItemIndex);
            return;
        }
        MigrationLog.logDebugTagged(TAG, "tiggerCopyingEvent mWaitItemIndex "
                + mWaitItemIndex + " size " + items.size() + " delayTrigger "
                + resendAppSelect);
        while (mWaitItemIndex < items.size()) {
            if (cancelFlag.get()) {
                MigrationLog.logDebugTagged(TAG, "tiggerCopyingEvent, while loop, stop");
                return;
            }
            ActionItem actionItemInfo = items.get(mWaitItemIndex);
            if (null == actionItemInfo
                    || !(actionItemInfo instanceof AppInfo2)) {
                MigrationLog.logDebugTagged(TAG, "tiggerCopyingEvent pass, actionItemInfo " + actionItemInfo);
                ++mWaitItemIndex;
                continue;
            }

            AppInfo2 appInfo = (AppInfo2) actionItemInfo;
            // Connect status 0: one app is sent apk-only and the call ends, with no rescheduling
            // and no completion handling.
            if (MigrationSession.getInstance(mContext).getConnectStatus() == 0) {
                MigrationLog.logDebugTagged(TAG, "tiggerCopyingEvent return, update migration app, " + appInfo);
                sendAppOnly(appInfo);
                ++mWaitItemIndex;
                return;
            }

            // Apps failing the record check are passed over entirely, so they get neither an apk
            // nor data.
            if (!canTransferApp(appInfo)) {
                MigrationLog.logDebugTagged(TAG, "tiggerCopyingEvent isValidToTrans false, " + appInfo);
                ++mWaitItemIndex;
                continue;
            }

            if (mStoreRole.getStartMode() == 1
                    && !appInfo.selected) {
                MigrationLog.logDebugTagged(TAG, "tiggerCopyingEvent don't selected by user, " + appInfo);
                ++mWaitItemIndex;
                continue;
            }

            // Blacklisted apps are sent apk-only and never take a copy slot.
            if (mBlackListApps.contains(appInfo.getPackageName())) {
                MigrationLog.logDebugTagged(TAG, "tiggerCopyingEvent mBlackListApps contains, " + appInfo);
                sendAppOnly(appInfo);
                ++mWaitItemIndex;
                continue;
            }

            // Apps without a matching data record in mode 2 go apk-only as well.
            if (!needsDataTransfer(appInfo)) {
                MigrationLog.logDebugTagged(TAG, "tiggerCopyingEvent retrans mode, no need to " +
                        "transfer app data, " + appInfo);
                sendAppOnly(appInfo);
                ++mWaitItemIndex;
                continue;
            }

            // Free space is read again for each app as it is reached.
            final long localAvailSize = EnvironmentUtil2.getAllAvailableSize(mContext);
            long appInternalSize = appInfo.getInternalSize();
            MigrationLog.logDebugTagged(TAG,
                    "tiggerCopyingEvent appName : " + appInfo.getItemName()
                            + " pakName "
                            + appInfo.getPackageName()
                            + ", appInternalSize : "
                            + appInternalSize
                            + ", localAvailSize : "
            + localAvailSize);
            // An internal size of exactly 0 sends the apk and extras without taking a slot.
            if (appInternalSize == 0) {
                MigrationLog.logDebugTagged(TAG, "tiggerCopyingEvent appInternalSize = 0, " + appInfo);
                sendAppExtraData(appInfo);
                ++mWaitItemIndex;
                continue;
            }

            // Keep 2 GB of local storage free besides the app data.
            synchronized (mCopyingAppsDeque) {
                // With nothing in flight, an app that does not fit is still sent with its apk and
                // extras and is added to mSkippedApps, so the walk never stalls on an empty deque.
                // For example, 1 GB internal with 3 GB free gives 1 + 2 = 3, which is not above 3,
                // so the data is copied.
                if (mCopyingAppsDeque.size() == 0) {
                    if (appInternalSize + 2147483648L > localAvailSize) {
                        mSkippedApps.add(appInfo.getItemName());
                        sendAppExtraData(appInfo);
                    } else {
                        mCopyingAppsDeque.add(appInfo);
                        sendAppAndData(appInfo);
                    }
                    ++mWaitItemIndex;
                    continue;
                }

                // With one to three copies in flight, another app may join if it fits. With four
                // in flight, or when it does not fit, the loop stops without advancing the index,
                // so the same app is retried on the next refill.
                if (mCopyingAppsDeque.size() > 3) {
                    MigrationLog.logDebugTagged(TAG, "tiggerCopyingEvent mCopyingAppsDeque is full " +
                            ", break , " + appInfo);
                    break;
                } else if (appInternalSize + 2147483648L <= localAvailSize) {
                    MigrationLog.logDebugTagged(TAG, "tiggerCopyingEvent mCopyingAppsDeque.size " + mCopyingAppsDeque.size()
                            + " send app and app data "
                            + appInfo);
                    mCopyingAppsDeque.add(appInfo);
                    sendAppAndData(appInfo);
                } else {
                    MigrationLog.logDebugTagged(TAG,
                            "tiggerCopyingEvent mCopyingAppsDeque.size "
                                    + mCopyingAppsDeque.size() + " is ok, but the local "
                                    + "stroage size is not enough, break , "
                            + appInfo);
                    break;
                }
            }

            ++mWaitItemIndex;
        }

        // While items remain and there is no cancel, a timer calls mFTriggerCopy with TRUE after 5
        // seconds on the handler looper.
        if (resendAppSelect) {
            if (mWaitItemIndex < items.size()) {
                if (!cancelFlag.get()) {
                    Looper looper = handler.getLooper();

                    if (looper != null) {
                        Observable.just(Boolean.TRUE).delay(5, TimeUnit.SECONDS).observeOn(AndroidSchedulers.from(looper)).subscribe(mFTriggerCopy);
                    }

                }
            }
        }

        if (resendAppSelect) {
            // Runs once, after every item has been walked; mWaitItemIndex > 0 also requires a
            // non-empty list. The marker file and launcher layout are queued after all
            // apps, then the index is parked at Integer.MAX_VALUE.
            if (mWaitItemIndex == items.size() && mWaitItemIndex > 0) {
                MigrationLog.logDebugTagged(TAG, " tiggerCopyingEvent send app data select item and " +
                        "launcher item");
                createAppDataSelectFile();
                addLauncherItem();
                recountItems(true);
                mWaitItemIndex = Integer.MAX_VALUE;

                // With copies still in flight, the completion report waits 20 seconds, or 60 when
                // four are in flight, on the io scheduler; with none it is reported at once.
                if (mCopyingAppsDeque.size() > 0) {
                    int timeout = 20;
                    if (mCopyingAppsDeque.size() > 3) {
                        timeout = 60;
                    }
                    Observable.just(1).delay(timeout, TimeUnit.SECONDS).observeOn(Schedulers.io()).subscribe(new Consumer<Integer>() {

                        @Override
                        public void accept(Integer integer) throws Exception {
                            MigrationLog.logDebugTagged(TAG, " tiggerCopyingEvent,notify to start next action");
                            onBackupComplete(actionType);

                        }
                    });
                } else {
                    MigrationLog.logDebugTagged(TAG, " tiggerCopyingEvent the last app is deleted," +
                            "notify to start next action");
                    onBackupComplete(actionType);
                }


            }
        }

    }

    /**
     * Timer target: re-enters tiggerCopyingEvent with the emitted value, which the scheduling
     * above always sets to TRUE.
     */
    private Consumer<Boolean> mFTriggerCopy = new Consumer<Boolean>() {

        @Override
        public void accept(Boolean result) throws Exception {
            tiggerCopyingEvent(result);
        }
    };

    /**
     * Installs a received apk. If the package name cannot be read from the archive, the file is
     * kept and nothing is recorded. Otherwise the install status is stored under the package name
     * and the apk is deleted whatever the outcome. A missing file or any exception is only logged.
     */
    private void startRecoverApp(ItemInfo2 batchItem) {
        String mimeType = batchItem.path;

        MigrationLog.logDebugTagged(TAG, "startRecoverImpl app: " + mimeType);

        try {
            File resourceFile = new File(mimeType);
            if (resourceFile.exists()) {
                PackageInfo pkgInfo = mPackageManager.getPackageArchiveInfo(
                        resourceFile.getAbsolutePath(),
                        PackageManager.GET_ACTIVITIES);

                if (pkgInfo == null) {
                    MigrationLog.logErrorTagged(TAG, "Can't get the package information form file " + resourceFile);
                    return;
                }

                int status = mInstallHelper.installPackage(pkgInfo.packageName, resourceFile, this);
                // Record package install status.
                mPackageInstallStatusMap.put(pkgInfo.packageName, status);
                resourceFile.delete();
            } else {
                MigrationLog.logDebugTagged(TAG, "apk file " + mimeType + "is not found, install failed");
            }

        } catch (Exception e) {
            MigrationLog.logErrorTaggedWithException(TAG, "tryToInstallApp", e);
        }

    }

    /**
     * Restores received data into an installed package's data dir. A recorded status counts as
     * installed when it is 0 or the package exists (split-apk devices), or when it is SUCCESS or
     * ALREADY_INSTALLED (other devices). Without a recorded status, the package only has to be
     * known to PackageManager. Blacklisted or uninstalled packages are only logged.
     */
    private void restoreAppData(ItemInfo2 batchItem) {
        MigrationLog.logDebugTagged(TAG, "Try to restore data for app: " + batchItem.name);

        String packageName = AppUtils.stripZipSuffix(batchItem.name);
        boolean apkInstalled = false;
        Integer result = mPackageInstallStatusMap.get(packageName);

        ApplicationInfo appInfo = null;
        try {
            appInfo = mContext.getPackageManager().getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            MigrationLog.logDebugTagged(TAG, e.toString());
        }

        if (result != null) {

            if (DeviceUtil.supportsSplitApk()) {
                apkInstalled = (result.intValue() == 0 || appInfo != null);
            } else {
                apkInstalled = result == InstallResult.SUCCESS
                        || result == InstallResult.ALREADY_INSTALLED;
            }

        } else {
            if (appInfo != null) {
                apkInstalled = true;
            }
        }
        MigrationLog.logDebug("Try to restore data for app: " + batchItem.name
                + " apkInstalled " + apkInstalled + " appInfo " + appInfo);

        if (apkInstalled) {
            MigrationLog.logDebugTagged(TAG, "---restore data = " + batchItem.path);

            if (!mBlackListApps.contains(packageName)) {
                String localDataPath = "";

                try {
                    // With tar streams the received path is used as is; otherwise the zip is
                    // unpacked into a temp dir and then deleted. A cancel after unpacking returns,
                    // and the finally block still removes the temp dir.
                    if (mWlanHelper.getAdoptedCapability().isSupportTarStream()) {
                        localDataPath = batchItem.path;
                    } else {
                        localDataPath = AppUtils.getBackupTmpPath(mContext); // for the temp data path;
                        ioHelper.unzipFolder(batchItem.path, localDataPath);
                        FileUtils2.deleteFileIfExists(batchItem.path);

                        if (cancelFlag.get()) {
                            MigrationLog.logDebugTagged(TAG, "The operation should be stopped.");
                            return;
                        }
                    }

                    // If PackageManager does not know the package, nothing is copied, but the
                    // local data is still deleted in finally.
                    if (null != appInfo) {
                        AppUtils.copyData(mContext, localDataPath, appInfo.dataDir);
                    }
                } catch (Exception e) {
                    MigrationLog.logErrorTaggedWithException(TAG, "copyData exception ", e);
                    e.printStackTrace();
                } finally {
                    // In tar mode this removes the received path itself after the copy.
                    if (!TextUtils.isEmpty(localDataPath)) {
                        FileUtils2.deletePath(localDataPath);
                    }
                }

            } else {
                MigrationLog.logDebugTagged(TAG, "Skip restoring data for blacklisted package: " + packageName);
            }

        } else {
            MigrationLog.logErrorTagged(TAG, "App is not restored as expected, "
                    + "please check the isntall result before restore data. status = " + result
                    + ", pkg = " + packageName);
        }
    }

    /**
     * In the paced data-select flow, completion is forwarded only once mWaitItemIndex has passed
     * the list end, which tiggerCopyingEvent ensures by parking it at Integer.MAX_VALUE. In every
     * other case it is forwarded at once.
     */
    @Override
    public void onBackupComplete(int whichBacked) {

        if (DeviceUtil.isBackupMode() && appDataSelect && !mNeedSendUpdateApp.get()) {

            MigrationLog.logDebugTagged(TAG, "notifyBackUpComplete mWaitItemIndex = " + mWaitItemIndex
                    + " list size = " + items.size());
            if (mWaitItemIndex >= items.size()) {
                MigrationLog.logDebugTagged(TAG, "tiggerCopyingEvent, AppAction notify add batch complete");
                super.onBackupComplete(actionType);
            }
        } else {
            MigrationLog.logDebugTagged(TAG, "AppAction notify add batch complete");
            super.onBackupComplete(actionType);
        }

    }
}
