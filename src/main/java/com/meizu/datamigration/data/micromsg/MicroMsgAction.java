/*
 * Migrates one messaging app, the package named by MICROMSG_PACKAGE_NAME, between devices as a
 * single action item. On the sending side, the first runTask call builds a one-item list holding
 * the app's APK path, its non-empty shared-storage folders and its measured sizes. Later calls to
 * enqueueBatch send the APK, a packed copy of the app's private data and each folder as transfer
 * elements. On the receiving side, handleEvent dispatches each arriving item by type: it installs
 * the APK, unpacks the data into the installed app's data directory and fixes up storage folders
 * under scoped storage. installStatus links the install and restore steps, so the APK item must be
 * handled before the data item.
 */
package com.meizu.datamigration.data.micromsg;

import android.annotation.TargetApi;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Build;
import android.os.Handler;
import android.os.RemoteException;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.text.TextUtils;

import com.meizu.datamigration.data.app.AppAction;
import com.meizu.datamigration.meizu.R;
import com.meizu.datamigration.util.AppUtils;
import com.meizu.datamigration.util.DeviceUtil;
import com.meizu.datamigration.util.EnvironmentUtil2;
import com.meizu.datamigration.util.FileUtils2;
import com.meizu.datamigration.util.InstallResult;
import com.meizu.datamigration.util.MigrationConstants;
import com.meizu.datamigration.util.MigrationLog;
import com.meizu.datamigration.util.ReceiverUtil;
import com.meizu.datamigration.util.ReflectUtil;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import app.batch.BatchInfo;
import app.batch.BatchManager;
import app.batch.ItemInfo2;

import action.ActionBase;
import action.ActionItem;
import action.AppInfo2;
import action.IoHelper;

import app.migration.session.MigrationSession;

import app.wlan.WlanProtocol;

public class MicroMsgAction extends ActionBase {
    private static final String TAG = "MicroMsgAction";
    private static final String MICROMSG_PACKAGE_NAME = "com.tencent.mm";
    /**
     * Its adopted capability decides whether app data travels as a tar stream or as a zip archive,
     * both when sending and when restoring.
     */
    public WlanProtocol backupStrategy = null;
    public PackageManager packageManager;
    public AppUtils.PackageInstallHelper installHelper;
    public AppUtils.PackageDeleteHelper deleteHelper;
    public StorageStatsManager storageStatsManager;
    /**
     * Registered lazily by handleEvent and unregistered by stopAction; receiverRegistered keeps
     * both sides from acting twice.
     */
    public InstallResultReceiver installReceiver = new InstallResultReceiver();
    public boolean receiverRegistered;
    /**
     * Result of the most recent installApk call, read later by restoreData to decide whether the
     * data can be copied.
     */
    public int installStatus;
    public StorageManager storageManager;
    /**
     * Set by initHandler from the session role; it gates registering and unregistering the install
     * receiver.
     */
    public boolean autoInstall;

    @TargetApi(Build.VERSION_CODES.O)
    public MicroMsgAction(Context context, WeakReference<Handler> mainHandler) {
        super(context, mainHandler);
        int nameResId = R.string.action_name_micromsg;
        this.sortOrder = R.drawable.action_micromsg;
        this.actionType = 523;
        this.name = context.getString(nameResId);
        this.nameResId = nameResId;
        this.ready = false;
        this.pause = false;
        this.selected = false;
        this.hasBackup = true;
        this.path = context.getString(R.string.select_micromsg_prompt_msg);
        this.retryCount = 2;
        this.failedCount = 519;
        this.ioHelper = new IoHelper();
        this.packageManager = this.context.getPackageManager();
        this.installHelper = new AppUtils.PackageInstallHelper(this.context, micromsgInstallSubject);
        this.deleteHelper = new AppUtils.PackageDeleteHelper(this.context);
        this.backupStrategy = WlanProtocol.getInstance(this.context);
        this.receiverRegistered = false;
        // Left null when storage stats are unavailable; loadAppInfo only reaches
        // measureSizeWithStats on SDK 26 and above with the usage-stats permission granted.
        if (DeviceUtil.isStorageStatsAvailable()) {
            storageStatsManager = (StorageStatsManager) this.context.getSystemService(Context.STORAGE_STATS_SERVICE);
        }
        storageManager = (StorageManager) this.context.getSystemService(Context.STORAGE_SERVICE);
    }

    @Override
    public boolean runTask() {
        // The first call only builds the item list and reports preparation. Every later call
        // enqueues the transfer, unless the batch was already handed to the session.
        if (ready) {
            if(isBatchAddComplete()){
                MigrationLog.logDebugTagged(TAG, " batch is add to wlanclientsession, so pass");
                return true;
            }
            return enqueueBatch();
        }
        // For the first time enter this action, initialize item list
        initItemList();
        ready = true;
        onPrepareResult(actionType);
        return true;
    }

    @Override
    public boolean handleTask(BatchInfo batch) {
        return false;
    }

    @Override
    public boolean handleEvent(ItemInfo2 item) {
        // Returning false leaves the item unhandled by this action when this migration is disabled
        // on the device.
        if (!DeviceUtil.isMicroMsgMigrationEnabled()) {
            return false;
        }

        // The receiver is only needed above O_MR1 when auto-install is on, and it is registered
        // once on the first incoming item.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.O_MR1 && autoInstall && !receiverRegistered) {
            ReceiverUtil.registerReceiver(context, installReceiver, new IntentFilter("intent_action_install_micromsg"));
            receiverRegistered = true;
        }
        switch (item.itemType) {
            case 133889: // apk
                MigrationLog.logDebugTagged(TAG, "Receive app package = " + item.path);
                installApk(item);
                // Only APK items advance the count reported by getCurrentCount.
                currentCount++;
                break;
            case 133890: // app data
                MigrationLog.logErrorTagged(TAG, "Received data for package: " + item.path);
                restoreData(item);
                break;
            case 133891: // sdcard data
            case 133892: // file
                // Only under scoped storage do received folders need their app directory ownership
                // fixed; otherwise the item needs no further work.
                if (DeviceUtil.isScopedStorage()) {
                    MigrationLog.logDebugTagged(TAG, " ITEM_TYPE_MICROMSG_SDCARD_DATA or ITEM_TYPE_MICROMSG_FILE " + item);
                    AppUtils.fixupAppDir(storageManager, new File(item.path), cancelFlag);
                }
                break;
        }
        return true;
    }

    @Override
    public void onEventHandled(ItemInfo2 item) {
    }

    @Override
    public void stopAction() {
        super.stopAction();

        // Mirrors the registration condition in handleEvent, so the receiver is unregistered only
        // when it could have been registered.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.O_MR1 && autoInstall) {
            if (installReceiver != null && receiverRegistered) {
                context.unregisterReceiver(installReceiver);
                receiverRegistered = false;
            }
        }
    }

    /**
     * Records the app name in the skipped list of the action of type 257, so it can be reported as
     * not fully migrated. It does nothing if that action or its list is absent.
     */
    public final void addSkippedItem(String name) {
        AppAction appAction = (AppAction) dataManager.findActionByType(257);

        if (appAction == null) {
            return;
        }

        List<String> aList = appAction.getSkippedAppNames();
        if (aList != null) {
            aList.add(name);
        }
    }

    @Override
    public void recountItems(boolean notify) {
        // In start mode 2 the single item is forced to selected, and totalSize becomes that item's
        // total size. Other modes use the base counting.
        if (dataManager.getStartMode() == 2) {
            if (items != null) {
                selectedCount = 0;
                totalSize = 0;
                AppInfo2 appInfo = (AppInfo2) items.get(0);

                if (appInfo != null) {
                    totalSize = appInfo.getTotalSize();
                    appInfo.selected = true;
                    selectedCount++;
                }

                if (selectedCount == 0) {
                    selected = false;
                }
            }

            // Notify UI
            if (notify) {
                postMessage(23, actionType, 1, null);
            }
        } else {
            super.recountItems(notify);
        }
    }

    @Override
    public void initHandler() {
        super.initHandler();
        MigrationSession session = MigrationSession.getInstance(context);
        if (session.getRole() == 1) {
            autoInstall = true;
        } else {
            autoInstall = false;
        }
    }

    /**
     * Sets a first size right away, the file length at getDataDir (which loadAppInfo filled with
     * the application's sourceDir) plus the entry folders. It then asks the hidden
     * getPackageSizeInfo through reflection, and PkgSizeObserver replaces the size once stats
     * arrive.
     */
    public final void measureSizeLegacy(AppInfo2 appInfo) {
        File file = new File(appInfo.getDataDir());
        long size = file.length();
        size += appInfo.computeEntriesSize();
        appInfo.setSize(size);
        Class<?>[] paramTypes = new Class<?>[]{String.class, IPackageStatsObserver.class};
        ReflectUtil.callWithArgs(packageManager, "getPackageSizeInfo", paramTypes, appInfo.getPackageName(), new PkgSizeObserver(appInfo));
    }

    /**
     * Callback for the reflected size query. It recomputes sizes from the returned PackageStats
     * and posts UI update messages.
     */
    public class PkgSizeObserver extends IPackageStatsObserver.Stub {
        private AppInfo2 mObserverAppInfo;

        public PkgSizeObserver(AppInfo2 tmpAppInfo) {
            this.mObserverAppInfo = tmpAppInfo;
        }

        @Override
        public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) throws RemoteException {

            // Once the action is cancelled, the stats are dropped and nothing is updated or
            // posted.
            if (cancelFlag.get()) {
                return;
            }

            long totalSize = 0;
            // Stays -1 if an exception happens before the stats are read. Any partial sum already
            // in totalSize is still stored below.
            long internalSize = -1;
            try {
                File file = new File(mObserverAppInfo.getDataDir());
                totalSize = file.length();

                totalSize += pStats.dataSize;
                totalSize += pStats.cacheSize;
                // Example: APK 100 MB, data 300 MB, cache 50 MB and folders 200 MB give a total of
                // 650 MB and an internal size of 350 MB.
                totalSize += mObserverAppInfo.computeEntriesSize();
                internalSize = pStats.cacheSize + pStats.dataSize;

                MigrationLog.logDebugTagged(TAG, "data = " + pStats.dataSize
                        + ", cache = " + pStats.cacheSize
                        + ", code = " + pStats.codeSize);

            } catch (Exception e) {
                e.printStackTrace();
                MigrationLog.logDebug("has some exception!!! + " + e.getMessage());
            }

            mObserverAppInfo.setSize(totalSize);
            mObserverAppInfo.setTotalSize(totalSize);
            mObserverAppInfo.setInternalSize(internalSize);

            postMessage(23, actionType, 2, null);
            postMessage(27, 1, -1, null);
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    public void measureSizeWithStats(AppInfo2 appInfo) {
        StorageVolume primaryStorageVolume = storageManager.getPrimaryStorageVolume();
        UserHandle user = android.os.Process.myUserHandle();
        long size = 0;
        long internalSize = 0;

        File file = new File(appInfo.getDataDir());
        long apkSize = file.length();
        appInfo.setApkSize(apkSize);

        // A primary volume without a UUID string is the default internal storage, so the default
        // UUID constant is used.
        UUID uuid = StorageManager.UUID_DEFAULT;
        if (primaryStorageVolume.getUuid() != null) {
            uuid = UUID.fromString(primaryStorageVolume.getUuid());
        }
        MigrationLog.logDebugTagged(TAG, " primaryStorageVolume " + primaryStorageVolume + " uuid " + uuid);

        try {
            StorageStats storageStats = storageStatsManager.queryStatsForPackage(uuid, appInfo.getPackageName(), user);

            long fileLength = appInfo.computeEntriesSize();
            // The shared folders may be counted inside data bytes, so they are subtracted only
            // when that leaves a positive value. For example, 500 MB of data with 200 MB of
            // folders gives 300 MB, while 600 MB of folders leaves the internal size at 500 MB.
            if (storageStats.getDataBytes() > fileLength) {
                internalSize = storageStats.getDataBytes() - fileLength;
            } else {
                internalSize = storageStats.getDataBytes();
            }
            MigrationLog.logDebugTagged(TAG, " internalSize " + internalSize + ", getDataBytes = " + storageStats.getDataBytes() + " getExtraDataLength = " + fileLength);

            // The total covers app code plus data, while the apk length set above is kept
            // separately.
            size = storageStats.getAppBytes() + storageStats.getDataBytes();
            appInfo.setTotalSize(size);
            appInfo.setSize(appInfo.getTotalSize());
            appInfo.setInternalSize(internalSize);
            MigrationLog.logDebugTagged(TAG, " size " + appInfo.size + " internal size " + appInfo.getInternalSize());

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        MigrationLog.logDebugTagged(TAG, "MicroMsg appinfo " + appInfo + " size " + appInfo.size + " internal size " + appInfo.getInternalSize());

        postMessage(23, actionType, 2, null);
        postMessage(27, 1, -1, null);
    }

    /**
     * Builds the single AppInfo2 for the installed app. If the package is missing, no item is
     * added and enqueueBatch later returns false on the empty list.
     */
    public final void loadAppInfo() {
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(MICROMSG_PACKAGE_NAME, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (packageInfo == null) {
            return;
        }

        AppInfo2 appInfo = new AppInfo2(context);

        appInfo.setAppInfo(packageInfo.applicationInfo);
        appInfo.itemName = packageManager.getApplicationLabel(packageInfo.applicationInfo).toString();
        appInfo.initial = Character.toUpperCase(appInfo.computeInitial(appInfo.itemName));
        appInfo.setPackageName(packageInfo.applicationInfo.packageName);
        appInfo.setVersionName(packageInfo.versionName);
        // enqueueBatch and the size methods read getDataDir as the APK file path, so sourceDir is
        // stored there.
        appInfo.setApkPath(packageInfo.applicationInfo.dataDir);
        appInfo.setDataDir(packageInfo.applicationInfo.sourceDir);

        // The legacy shared folder is left out when either this device or the session's SDK
        // version uses scoped storage.
        if (DeviceUtil.isScopedStorage() || DeviceUtil.isScopedStorageSdk(MigrationSession.getInstance(context).getSdkVersion())) {
            MigrationLog.logDebugTagged(TAG, " don't send path " + "/tencent/MicroMsg");
        } else if (!FileUtils2.isFolderEmpty(new File(EnvironmentUtil2.getPrimaryStorageDirectory(context) + "/tencent/MicroMsg"))) {
            // Each folder is added only when non-empty. Type 133891 is the sdcard data type and
            // 133892 the file type, as labelled in handleEvent.
            appInfo.addEntry("/tencent/MicroMsg", 133891, cancelFlag);
        }

        if (!FileUtils2.isFolderEmpty(new File(EnvironmentUtil2.getPrimaryStorageDirectory(context) + "/Android/data/com.tencent.mm"))) {
            appInfo.addEntry("/Android/data/com.tencent.mm", 133892, cancelFlag);
        }

        if (!FileUtils2.isFolderEmpty(new File(EnvironmentUtil2.getPrimaryStorageDirectory(context) + "/Pictures/WeiXin"))) {
            appInfo.addEntry("/Pictures/WeiXin", 133892, cancelFlag);
        }

        if (!FileUtils2.isFolderEmpty(new File(EnvironmentUtil2.getPrimaryStorageDirectory(context) + "/Download/WeiXin"))) {
            appInfo.addEntry("/Download/WeiXin", 133892, cancelFlag);
        }

        // Below SDK 26 only the reflected query exists. From 26 on, StorageStatsManager is used
        // when the usage-stats permission is granted.
        if (Build.VERSION.SDK_INT < 26) {
            measureSizeLegacy(appInfo);
        } else {
            boolean getUsageSudecase = (context.checkSelfPermission("android.permission.PACKAGE_USAGE_STATS") == PackageManager.PERMISSION_GRANTED);

            if (getUsageSudecase) {
                measureSizeWithStats(appInfo);
            } else {
                measureSizeLegacy(appInfo);
            }
        }

        addItemSorted(appInfo, true);
    }

    public void initItemList() {
        // Replaces any earlier list, so repeated calls never hold more than the one item
        // loadAppInfo adds.
        items = new ArrayList<ActionItem>();

        loadAppInfo();
    }

    /**
     * Builds and sends the transfer elements for the single item. The APK always goes first, and
     * the data archive and shared folders follow only if enough free space is estimated. It
     * returns true only when the full set is sent.
     */
    @TargetApi(26)
    public final boolean enqueueBatch() {
        if (items.size() <= 0) {
            MigrationLog.logDebugTagged(TAG, "mItemInfoList is 0, then return");
            return false;
        }
        ArrayList<BatchManager.TransferElement> elements = new ArrayList<BatchManager.TransferElement>(1);
        AppInfo2 appInfo = (AppInfo2) items.get(0);
        // The APK travels from the path stored in getDataDir to a per-package folder under
        // /Download/DataMigration/apk.
        BatchManager.TransferElement element = new BatchManager.TransferElement(appInfo.getDataDir(), "/Download/DataMigration" + File.separator + "apk" + File.separator + appInfo.getPackageName(),
                133889, true);
        element.setNeedInsert(true);
        elements.add(element);

        long availableSize = EnvironmentUtil2.getAllAvailableSize(context);
        // require 2 GB of additional space on top of the app's internal data
        long microMsgGuessSize = appInfo.getInternalSize() + 0x80000000L;

        MigrationLog.logDebugTagged(TAG, " microMsgGuessSize " + microMsgGuessSize + " availableSize " + availableSize);

        if (microMsgGuessSize > availableSize) {
            MigrationLog.logDebugTagged(TAG, appInfo.getItemName() + " data is too large!");
            addSkippedItem(appInfo.getItemName());

            // We continue to transfer APK even if we decided do not transfer
            // large amount of data.
            sendItemList(elements);

            // Remind users that some data may not be migrated
            postMessage(33, 1, -1, R.string.migration_transfer_partial_data);

            return false;
        }

        recountItems(true);

        BatchManager.TransferElement dataElement = null;
        // The tar-stream variant packs data for streaming, while the other packs it into a zip
        // through ioHelper. restoreData picks the matching unpack path using the same capability
        // check.
        if (backupStrategy.getAdoptedCapability().isSupportTarStream()) {
            dataElement = AppUtils.createCacheTransfer(context, appInfo, 133890);
        } else {
            dataElement = AppUtils.createZipTransfer(context, appInfo, 133890, ioHelper);
        }

        // If the data element cannot be created, nothing is sent, not even the APK element already
        // built.
        if (dataElement == null) {
            MigrationLog.logErrorTagged(TAG, "The element is null.");
            elements.clear();
            return false;
        }

        dataElement.setNeedInsert(true);
        elements.add(dataElement);

        ArrayList<AppInfo2.FileEntry> entries = appInfo.getEntries();

        for (int j = 0; j < entries.size(); j++) {
            AppInfo2.FileEntry entry = entries.get(j);
            // Each folder is read from the shared-storage root plus its relative name, and sent as
            // a tar stream that keeps its recorded type.
            String itempath = ActionBase.rootPath + entry.name;
            BatchManager.TransferElement tempele = new BatchManager.TransferElement(itempath, entry.name, entry.type, true);
            tempele.setMimeType("meizu_stream/tar");
            tempele.setNeedInsert(true);
            elements.add(tempele);
        }

        if (elements.size() > 0) {
            sendItemList(elements);
        }
        return true;
    }

    /**
     * Installs a received APK only if it really holds the expected package. Any installed copy is
     * removed first, and one RETRY result triggers a second attempt. The APK file is deleted after
     * the install whatever its status.
     */
    public final void installApk(ItemInfo2 item) {
        String path = item.path;
        MigrationLog.logDebugTagged(TAG, "Start recover app: " + path);

        File apkFile = null;
        try {
            apkFile = new File(path);
            if (apkFile.exists()) {

                PackageInfo packageInfo = packageManager.getPackageArchiveInfo(apkFile.getAbsolutePath(), 1);

                if (packageInfo == null) {
                    MigrationLog.logErrorTagged(TAG, "Can't get the package information form file " + apkFile);
                    return;
                }

                if (!MICROMSG_PACKAGE_NAME.equals(packageInfo.packageName)) {
                    MigrationLog.logErrorTagged(TAG, "Unexpected package " + packageInfo.packageName + " in file " + apkFile);
                    return;
                }

                if (AppUtils.isPackageInstalled(context, packageInfo.packageName)) {
                    deleteHelper.deletePackage(packageInfo.packageName);
                }

                installStatus = installHelper.installPackage(packageInfo.packageName, apkFile, this);

                MigrationLog.logDebugTagged(TAG, " mInstallStatus " + installStatus);
                // Only a single retry is made; a second RETRY is stored as the final status.
                if (installStatus == InstallResult.RETRY) {
                    installStatus = installHelper.installPackage(packageInfo.packageName, apkFile, this);
                }
                apkFile.delete();
            } else {
                // file doesn't exist
                MigrationLog.logDebugTagged(TAG, "apk file " + path + "is not found, install failed");
            }


        } catch (Exception e) {
            MigrationLog.logErrorTaggedWithException(TAG, "tryToInstallApp", e);

        }
    }

    /**
     * Copies the received private data into the installed app's data directory, but only when the
     * earlier install counts as successful. Any temporary or extracted copy is removed afterwards,
     * even when copying throws.
     */
    public final void restoreData(ItemInfo2 item) {

        ApplicationInfo microAppInfo = null;
        // micromsg apk is installed success or not
        try {
            microAppInfo = context.getPackageManager().getApplicationInfo(MICROMSG_PACKAGE_NAME, 0);
        } catch (PackageManager.NameNotFoundException ne) {
            MigrationLog.logDebugTagged(TAG, ne.toString());
            microAppInfo = null;
        }

        boolean apkInstalled = false;

        // Lenient mode accepts either a zero install status or a package that the package manager
        // can find. Strict mode needs SUCCESS or ALREADY_INSTALLED.
        if (DeviceUtil.isLenientInstallCheck()) {
            // check the return value and the getApplicationInfo.
            if (installStatus == 0 || microAppInfo != null) {
                apkInstalled = true;
            }
        } else {
            if (installStatus == InstallResult.SUCCESS || installStatus == InstallResult.ALREADY_INSTALLED) {
                apkInstalled = true;
            }
        }

        MigrationLog.logDebug("Try to restore data for app: " + item.packageName + " apkInstalled " + apkInstalled + " microAppInfo " + microAppInfo);

        if (apkInstalled) {
            MigrationLog.logDebug("---restore data = " + item.path);

            String tmp = "";
            PackageManager pm = context.getPackageManager();
            try {
                String oldExtractedPath;
                // With tar streams the received path is already an extracted folder. Otherwise the
                // zip is unpacked into a temporary folder and deleted, so that tmp names whichever
                // folder must be cleaned up.
                if (backupStrategy.getAdoptedCapability().isSupportTarStream()) {
                    oldExtractedPath = item.path;
                    tmp = oldExtractedPath;
                } else {
                    oldExtractedPath = AppUtils.getBackupTmpPath(context);
                    tmp = oldExtractedPath;
                    ioHelper.unzipFolder(item.path, oldExtractedPath);
                    FileUtils2.deleteFileIfExists(item.path);
                    if (cancelFlag.get()) {
                        MigrationLog.logDebugTagged(TAG, "Do not need backup the data.");
                    }
                }

                // The destination is looked up again here, so a package that vanished after the
                // check above throws and goes straight to cleanup.
                ApplicationInfo appInfo = pm.getApplicationInfo(MICROMSG_PACKAGE_NAME, 0);
                String dest = appInfo.dataDir;
                AppUtils.copyData(context, oldExtractedPath, dest);
            } catch (Exception e) {
                MigrationLog.logException("copyData exception ", e);
                e.printStackTrace();
            } finally {
                if (!TextUtils.isEmpty(tmp)) {
                    FileUtils2.deletePath(tmp);
                }
            }
        } else {
            MigrationLog.logErrorTagged(TAG, "App is not restored as expected, please check the isntall result before restore data status = " + installStatus);
        }
    }

    @Override
    public void onTaskFinished(BatchInfo batch) {
        // Finished APK batches advance handledCount. Finished data batches remove the temporary
        // cache files built for this package under the cache path.
        if (batch.itemType == 133889) {
            handledCount++;
        }
        if (batch.itemType == 133890) {
            String oldExtractedPath = ActionBase.rootPath + MigrationConstants.getCacheDataPath() + File.separator;
            DeviceUtil.isScopedStorage();
            AppUtils.deleteAppTempFile(oldExtractedPath, MICROMSG_PACKAGE_NAME);
        }
    }

    @Override
    public int getProgress() {
        // Percentage of bytesDone against the totalSize set by recountItems or the size
        // measurement, with 0 passed as the fallback value.
        return FileUtils2.computePercentWithDefault(bytesDone, totalSize, 0);
    }

    @Override
    public int getCurrentCount() {
        return currentCount;
    }
}
