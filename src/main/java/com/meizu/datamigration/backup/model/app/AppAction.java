/*
 * Backs up and restores installed apps for a backup record. Backup saves each app's icon as a PNG,
 * copies its APK, copies and zips its data, then stores the apps that succeeded on the record.
 * Restore pulls each APK and data zip out of a zipped record when needed and installs the APK.
 * When session install is supported, results arrive through a broadcast receiver into an Rx
 * subject, with a 15-minute timeout; otherwise the thread waits on a lock for a binder observer.
 * Both passes tally `progressCount` and `failureCount`. Restore then ends with a launcher-layout
 * broadcast, and it throws if any app failed.
 */
package com.meizu.datamigration.backup.model.app;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.IPackageInstallObserver;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;

import net.lingala.zip4j.model.FileHeader;

import com.meizu.datamigration.backup.controll.ActionBase;
import com.meizu.datamigration.backup.data.AppInfo;
import com.meizu.datamigration.backup.data.ItemInfo;
import com.meizu.datamigration.backup.data.RecordItem;
import com.meizu.datamigration.backup.ui.ItemContentViewData;
import com.meizu.datamigration.backup.utils.BackupPathUtils;
import com.meizu.datamigration.backup.utils.BitmapUtils2;
import com.meizu.datamigration.backup.utils.BlockingFlag;
import com.meizu.datamigration.backup.utils.Logger2;
import com.meizu.datamigration.backup.utils.MzBackupUtils;
import com.meizu.datamigration.backup.utils.SystemUtils;
import com.meizu.datamigration.backup.utils.UsageStatsUtils;
import com.meizu.datamigration.util.ReceiverUtil;
import com.meizu.datamigration.meizu.R;
import com.ixnelia.obmevo.migration.app.AppConfig;
import e9.BackupConfigStore;
import io.reactivex.Observer;
import com.meizu.datamigration.backup.exception.BackupException;
import io.reactivex.disposables.Disposable;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.ZipFile;
import io.reactivex.subjects.PublishSubject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Action for the app category: `prepare()` runs the backup pass and `execute()` runs the restore
 * pass, both over the app list held by the progress view.
 */
public class AppAction extends ActionBase {
    private static final String TAG = "AppAction";

    /**
     * Monitor shared with `PackageInstallObserver`: `restoreApps` waits on it until
     * `packageInstalled` sets `finished` and calls `notifyAll`.
     */
    public final Object lock = new Object();
    /**
     * Registered only when session install is supported; `restoreApps` hands it the subject that
     * install results are published to.
     */
    public InstallResultReceiver installReceiver = new InstallResultReceiver();
    /**
     * Session id returned by `installApkFile` for the current app; `onNext` accepts only a result
     * equal to it, and it is reset to -1 before each app.
     */
    public int installSessionId = -1;
    /**
     * Set once the current app has been counted as a success, so the catch block can take back
     * that `progressCount` increment if a later step throws.
     */
    public boolean installFinished = false;

    /**
     * install timeout timer
     */
    public BlockingFlag installTimer = new BlockingFlag();

    /**
     * instantiate the action
     * @param context the context
     * @param info the recordItem
     * @param itemInfo the itemInfo
     * @param viewListener the listener
     */
    public AppAction(Context context, RecordItem info, ItemInfo itemInfo,
            ItemContentViewData viewListener) {
        super(context, info, itemInfo, viewListener);
        // Labels this action with the app-data string resource.
        actionType = R.string.app_data;
    }

    @Override
    public int countItems() throws BackupException {
        // One item per app in the progress view's list.
        return progressView.getAppInfos().size();
    }

    @Override
    public int countFiles() throws BackupException {
        // One file per app, so this equals `countItems()`.
        return progressView.getAppInfos().size();
    }

    @Override
    public void setPaused(boolean paused) {
        // Sends a usage event carrying `cachedResult` as the count and the progress view timestamp
        // as the size; the flag picks between the backup and the recover event names.
        Map<String, String> properties = new HashMap<>();
        properties.put(UsageStatsUtils.PROPERTY_COUNT, String.valueOf(cachedResult));
        properties.put(UsageStatsUtils.PROPERTY_SIZE, String.valueOf(progressView.getTimestamp()));
        if (paused) {
            UsageStatsUtils.onEventWithProperties(UsageStatsUtils.ACTION_BACKUP_APP, UsageStatsUtils.PAGE_BACKUP, properties);
        } else {
            UsageStatsUtils.onEventWithProperties(UsageStatsUtils.ACTION_RECOVER_APP, UsageStatsUtils.PAGE_RECOVER, properties);
        }
    }

    @Override
    public void prepare() throws BackupException {
        backUpApps(progressView.getAppInfos());
    }

    @Override
    public void execute() throws BackupException {
        restoreApps(progressView.getAppInfos());
    }

    /**
     * Extracts one entry of a zipped record and reports whether it could: it returns true straight
     * away for unzipped records and false for a null record or a `ZipException`. `info` is read
     * only for types 0 and 1, so type 2 accepts null; any other type leaves the path at the App
     * directory.
     */
    public final boolean prepareFile(AppInfo info, int fileType) {
        Logger2.debug(TAG, "prepare file.for app info:" + info);
        if (recordItem == null) {
            Logger2.error(TAG, "prepareFile mRecordItem == null");
            return false;
        }
        if (!recordItem.isZipped()) {
            Logger2.debug(TAG, "only zip record need prepare file");
            return true;
        }
        // Entry paths sit under `<recordName>/App/`, e.g. record R1, package a.b, type 1 gives
        // R1/App/a.b.zip.
        String file = recordItem.getName() + File.separator + "App" + File.separator;
        // 0: apk, 1: app data, 2: launcher layout
        if(fileType == 0)
            file = file + info.getPackageName() + ".apk";
        else if(fileType == 1)
            file = file + info.getPackageName() + ".zip";
        else if(fileType == 2)
            file = file + "launcher_backup.json";
        ZipFile zipArchive = null;
        try {
            // The archive is opened once and cached on the record, so later calls reuse it and the
            // password is set only on first open.
            zipArchive = recordItem.getZipFile();
            if (zipArchive == null) {
                zipArchive = new ZipFile(recordItem.getRecordDir() + ".zip");
                Logger2.debug(TAG, "read zip file.");
                if (recordItem.hasAccountInfo()) {
                    Logger2.debug(TAG, "zip file set encrypt key.");
                    zipArchive.setPassword(recordItem.getAccountNameOrEmpty().toCharArray());
                }
                recordItem.setZipFile(zipArchive);
            }
            FileHeader entry = zipArchive.getFileHeader(file);
            if (entry != null) {
                Logger2.debug(TAG, "extract zip data. destPath:"
                        + recordItem.getRecordDir().substring(0, recordItem.getRecordDir().lastIndexOf(File.separator)));
                // Extracts into the record directory's parent, e.g. record dir /x/R1 gives /x, and
                // the entry keeps its own relative path below it.
                zipArchive.extractFile(entry, recordItem.getRecordDir().substring(0, recordItem.getRecordDir().lastIndexOf(File.separator)));
                return true;
            }
            // A missing entry still counts as success; callers check whether the file exists
            // afterwards.
            return true;
        } catch (ZipException e) {
            Logger2.errorWithCause(TAG, "prepare file failed.", e);
            Logger2.logException(TAG, e);
            return false;
        }
    }

    /**
     * save the icon as a PNG file in the given directory
     * @param d the icon drawable
     * @param filename the icon name
     * @param dir the directory for the icon
     */
    public final void saveIcon(Drawable d, String filename, String dir) {
        // Writes `<dir>/<filename>.png`; errors are logged and swallowed, so an icon failure never
        // stops the backup loop.
        Logger2.debug(TAG, "start to save icon, packageName:" + filename + " path:" + dir);
        FileOutputStream fos = null;
        File file = new File(dir + File.separator + filename+".png");
        try {
            fos = new FileOutputStream(file);
            Bitmap b = BitmapUtils2.toBitmap(d);
            b.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
        } catch (FileNotFoundException e) {
            Logger2.logException(TAG, e);
        } catch (IOException e) {
            Logger2.logException(TAG, e);
        } finally {
            // Closes the stream on every path, including after a compress or flush failure.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * backup apps
     * @param appInfo the applications
     * @throws BackupException backup exception
     */
    public final void backUpApps(List<AppInfo> appInfo) throws BackupException {
        Logger2.debug(TAG, "app action -> begin back up app. appInfo:" + appInfo);

        // `mkdir` creates only the last path level, so the parent of the icon directory must
        // already exist.
        File appIconFile = new File(BackupPathUtils.APP_ICON_DIR);
        if (!(appIconFile.exists() && appIconFile.isDirectory())) {
            appIconFile.mkdir();
        }

        final int totalCount = appInfo.size();
        // Only apps that finish every copy step are added here; this list becomes the record's app
        // list, so skipped or failed apps are left out of later restores.
        final ArrayList<AppInfo> installOKAppInfos = new ArrayList<AppInfo>();
        AppInfo info;
        String appSrcPath;
        String appDestPath;
        String appDataDestPath;
        // Loaded once for the whole pass; its data blacklist decides which packages get no data
        // copied.
        AppConfig config = BackupConfigStore.loadAppConfig(context);
        for (Iterator<AppInfo> iterator = appInfo.iterator(); iterator.hasNext(); ) {
            info = iterator.next();
            // Stop is checked before each app; breaking still reaches the `setAppInfos` call, so a
            // partial list of finished apps is saved.
            if (!stopped) {
                // Apps without an icon are skipped completely: nothing is copied and neither
                // counter changes.
                if (info.getIcon() == null) {
                    Logger2.debug(TAG, "start to save icon, packageName:" + info.getPackageName() + " icon is null");
                    continue;
                }
                saveIcon(info.getIcon(), info.getPackageName(), appIconFile.getPath());
                appSrcPath = info.getVersionName();
                Logger2.debug(TAG, info.getSourcePath());
                appDestPath = recordItem.getRecordDir() + File.separator + "App" + File.separator + info.getPackageName() + ".apk";
                // The data directory is zipped to this path plus ".zip", e.g.
                // `<record>/App/a.b.zip`, which is the entry `prepareFile` type 1 looks for on
                // restore.
                appDataDestPath = recordItem.getRecordDir() + File.separator + "App" + File.separator + info.getPackageName();
                Logger2.debug(TAG, "current back app:" + info + " appSrc:" + appSrcPath
                        + ". appDest:" + appDestPath + ". appDataDest:" + appDataDestPath);
                try {
                    // Without a helper, nothing is copied and every app counts as a failure.
                    if (helper != null) {
                        Logger2.debug(TAG, "start copy app file to dest. from:" + appSrcPath + ", appDest:" + appDestPath);
                        helper.copyFile(appSrcPath, appDestPath);
                        // Blacklisted packages skip the data copy, but the zip and delete steps
                        // below still run on their data path.
                        if (!config.getDataBlacklist().contains(info.getPackageName())) {
                            Logger2.debug(TAG, "start copy app data to dest. from:" + info.getSourcePath() + ", appDataDest:" + appDataDestPath);
                            MzBackupUtils.copyBackupData(context, info.getSourcePath(), appDataDestPath);
                        }
                        Logger2.debug(TAG, "start zip file from:" + appDataDestPath + ", to:" + appDataDestPath + ".zip");
                        helper.zipDirectory(appDataDestPath, appDataDestPath + ".zip");
                        Logger2.debug(TAG, "start delete origin files. from:" + appDataDestPath);
                        // Removes the unzipped data directory, leaving only the APK and the data
                        // zip in the record.
                        helper.deleteSource(appDataDestPath);
                        // Success is counted only after all copy, zip and delete steps have
                        // returned.
                        progressCount++;
                        installOKAppInfos.add(info);
                        notifyIncrease();
                    } else {
                        Logger2.debug(TAG, "mIOHelp is null. failed.");
                        failureCount++;
                    }
                } catch (IOException ex) {
                    Logger2.errorWithCause(TAG, "startBackupApp -> ", ex);
                    Logger2.error(TAG, "back app:" + info + " failed.");
                    failureCount++;
                } finally {
                    Logger2.debug(TAG, "StartBackupApp--mFailedCount = "
                            + failureCount + " progressCount= " + progressCount
                            + ";stopped= " + stopped);
                    // Records the full input size, including skipped apps, on every iteration.
                    itemInfo.setCount(appInfo.size());
                }
            } else {
                Logger2.debug(TAG, "mIsStop is true.");
                break;
            }
        }

        recordItem.setAppInfos(installOKAppInfos);
    }

    /**
     * restore app
     * @param appInfo app data to restore
     * @throws BackupException backup exception
     */
    public void restoreApps(List<AppInfo> appInfo) throws BackupException {
        Logger2.debug(TAG, "begin restore appInfo = " + appInfo);
        // Counters start at zero for this pass so the check in `finally` compares them with the
        // number of apps attempted.
        progressCount = 0;
        failureCount = 0;
        // Registered only for session installs; it is unregistered after the loop, or just before
        // the failure exception is thrown.
        if (SystemUtils.isSessionInstallSupported()) {
            ReceiverUtil.registerReceiver(context, installReceiver,
                    new IntentFilter("intent_action_install_app"));
        }
        Iterator<AppInfo> iterator = appInfo.iterator();
        final int appCount = appInfo.size();
        int iteratorIndex = 0;
        String apk;
        AppInfo info;
        // One subject serves the whole pass; each app subscribes a new observer, and `onSubscribe`
        // disposes the previous one, so only the current app's observer receives results.
        final PublishSubject<Integer> publishSubject = PublishSubject.create();
        installReceiver.setResultSubject(publishSubject);
        /**
         * Disposable collection
         */
        final List<Disposable> disposables = new ArrayList<>();
        while (iterator.hasNext()) {
            if (!stopped) {
                // Counts every app taken from the iterator, including skipped ones; `continue` and
                // `break` inside the try still run the `finally` block.
                ++iteratorIndex;
                installFinished = false;
                installSessionId = -1;
                Logger2.debug(TAG, "start iteratorIndex:" + iteratorIndex);
                try {
                    info = iterator.next();
                    // Null entries and one specific package name are skipped without touching
                    // either counter; the null check guards the `getPackageName` call.
                    if (info == null || info.getPackageName().equals("com.meizu.flyme.alphatravel")) {
                        Logger2.error(TAG, "info == null || info.getPackageName().equals(MzBackupDataManager.AT_NAME");
                        continue;
                    }
                    // In a zipped record this extracts the APK; a failure throws into the catch
                    // below, which counts one failure.
                    if (!prepareFile(info, 0))
                    {
                        Logger2.error(TAG, "prepare apk failed");
                        throw new Exception("prepare apk failed");
                    }
                    // The APK location is read from `getIconPath()`.
                    apk = info.getIconPath();
                    final String apkPath = apk;
                    final File apkFile = new File(apk);
                    if (!apkFile.exists()) {
                        Logger2.debug(TAG, apk + "is not found, install failed");
                        failureCount++;
                        info.setFlags(-1);
                        continue;
                    }
                    // Strips the extension to find the data zip, e.g. /x/App/a.b.apk gives
                    // /x/App/a.b and then /x/App/a.b.zip.
                    String dataFileName = apk.substring(0, apk.lastIndexOf("."));
                    final AppInfo currentInfo = info;
                    // Stop is checked again after extraction, so a stop request during a long
                    // extraction skips the install.
                    if (stopped) {
                        Logger2.debug(TAG, "stop and break");
                        break;
                    }
                    if (SystemUtils.isSessionInstallSupported()) {
                        Logger2.debug(TAG, "integerPublishSubject.subscribe");
                        // RxJava calls `onSubscribe` during `subscribe`, so the install starts on
                        // this thread before `awaitTimeout` below begins.
                        publishSubject.subscribe(new Observer<Integer>() {
                            @Override
                            public void onSubscribe(Disposable disposable) {
                                closeDisposables(disposables);
                                disposables.add(disposable);
                                // Signalled before the install starts, so a fast result can still
                                // reset the flag and end the wait.
                                installTimer.signalReady();
                                try {
                                    Logger2.debug(TAG, "start install apk" + apkPath);
                                    // Any exception from starting the install is routed to
                                    // `onError`, which counts the failure and resets the flag.
                                    installSessionId = MzBackupUtils.installApkFile(context, apkFile);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    onError(e);
                                }
                            }

                            @Override
                            public void onNext(Integer result) {
                                Log.d(TAG, "Session " + result + " obj hashcode:" + this.hashCode());
                                // A -1 or a result for another session fails this app, e.g. while
                                // session 12 installs, a result of 12 succeeds and a result of 7
                                // fails.
                                if (result == -1 || result != installSessionId) {
                                    Logger2.debug(TAG, "on next install" + apkPath + " failed.");
                                    failureCount++;
                                    currentInfo.setFlags(-1);
                                } else {
                                    Logger2.debug(TAG, "install apk " + apkPath + " success");
                                    deleteFileIfZipped(apkFile);
                                    progressCount++;
                                    installFinished = true;
                                    currentInfo.setFlags(0);
                                }
                                // Resetting ends the wait early; the waiting thread sees a
                                // non-ready flag and goes on to restore data.
                                if (installTimer.isReady()) {
                                    installTimer.reset();
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                Logger2.debug(TAG, "on error install fail apk:" + apkPath);
                                failureCount++;
                                currentInfo.setFlags(-1);
                                if (installTimer.isReady()) {
                                    installTimer.reset();
                                }
                            }

                            @Override
                            public void onComplete() {
                                Logger2.debug(TAG, "on app install complete ");
                            }
                        });
                        // 15 minutes converts to 900000 ms.
                        installTimer.awaitTimeout(TimeUnit.MILLISECONDS.convert(15L, TimeUnit.MINUTES));
                        // Still ready means no callback reset the flag in time; the subscription
                        // is disposed so a late result cannot change the counters.
                        if (installTimer.isReady()) {
                            installTimer.reset();
                            Logger2.debug(TAG, "install timeout apk:" + apkPath);
                            closeDisposables(disposables);
                            failureCount++;
                            currentInfo.setFlags(-1);
                            continue;
                        }
                        // Data is restored once an install result has ended the wait, whatever
                        // that outcome was; a timed-out install restores none.
                        boolean prepare = this.prepareFile(currentInfo, 1);
                        // Throwing after a successful install lets the catch block reverse that
                        // success, so the app is counted once, as a failure.
                        if (!prepare) {
                            Logger2.debug(TAG, "!prepareFile(info, FILE_TYPE_DATA)");
                            throw new Exception("prepare apk failed");
                        }
                        File dataFile = new File(dataFileName + ".zip");
                        if (dataFile.exists()) {
                            // Data is restored from the APK path only when the data zip exists;
                            // the extracted zip is then removed if the record is zipped.
                            MzBackupUtils.restoreBackupData(context, apkPath);
                            deleteFileIfZipped(dataFile);
                        }
                        Logger2.debug(TAG, "index:" + iteratorIndex);
                        // Progress is reported only for apps that reached this point; timeouts and
                        // failures leave by `continue`.
                        notifyIncrease();
                    } else {
                        // Legacy path: blocks on `lock` until the observer's callback sets
                        // `finished`; interrupts are logged and the wait goes on.
                        PackageInstallObserver installObserver = new PackageInstallObserver();
                        MzBackupUtils.installApkWithObserver(context, installObserver, apkFile);
                        synchronized (this.lock) {
                            while (!installObserver.finished) {
                                try {
                                    lock.wait();
                                } catch (InterruptedException e) {
                                    Logger2.errorWithCause(TAG, "interrupted exception ", e);
                                }
                            }
                        }
                        // 1: installed, -25: a newer version is already installed
                        if (installObserver.result == 1
                                || installObserver.result == -25) {
                            deleteFileIfZipped(apkFile);
                            progressCount++;
                            installFinished = true;
                            info.setFlags(0);
                            if (!this.prepareFile(info, 1)) {
                                throw new Exception("prepare apk failed");
                            }
                            File dataFile = new File(dataFileName + ".zip");
                            // Data is restored only when the result is 1, not -25, even though
                            // both count as success.
                            if (dataFile.exists() && installObserver.result != -25) {
                                MzBackupUtils.restoreBackupData(context, apkPath);
                                deleteFileIfZipped(dataFile);
                            }
                        } else {
                            Logger2.debug(TAG, apkPath + " install fail, result = " + installObserver.result);
                            failureCount++;
                            info.setFlags(-1);
                            continue;
                        }
                        notifyIncrease();
                    }
                } catch (Exception e) {
                    Logger2.errorWithCause(TAG, "startRestoreApp", e);
                    failureCount++;
                    if (installFinished) {
                        progressCount--;
                    }
                } finally {
                    // Each attempted app should land in exactly one counter; a mismatch is only
                    // logged.
                    if (iteratorIndex != progressCount + failureCount) {
                        Logger2.warn("mSuccessCount or mFailedCount error,iteratorIndex:"
                                + iteratorIndex + " progressCount:" + progressCount + " failureCount:" + failureCount);
                    }
                    // The closing work runs in the `finally` of the last app, so it also happens
                    // when that app was skipped or failed, but not after an early stop.
                    if (iteratorIndex == appCount) {
                        Logger2.debug(TAG, "restore finally");
                        closeDisposables(disposables);
                        // prepareFile also returns true for unzipped records, so the broadcast is
                        // sent unless reading the archive fails.
                        if (this.prepareFile(null, 2)) {
                            Logger2.debug(TAG, "prepareFile(null, FILE_TYPE_LAUNCHER)");
                            // Points the launcher at the layout JSON under the item's base
                            // directory.
                            Intent dalvodor = new Intent(
                                    "com.meizu.flyme.local.restore");
                            dalvodor.putExtra("restorepath", itemInfo.getBaseFileDir() + "/launcher_backup.json");
                            context.sendBroadcast(dalvodor);
                            if (recordItem.isZipped()) {
                                // short pause after the launcher broadcast
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    Logger2.logException(TAG, e);
                                }
                            }
                        }
                        // Because this throw leaves the method from `finally`, the unregister at
                        // the end is never reached, so the receiver is released here first.
                        if (failureCount > 0) {
                            Logger2.debug(TAG, "failed count = " + failureCount + ", progressCount = " + progressCount);
                            notifyFail();
                            if (SystemUtils.isSessionInstallSupported() && installReceiver != null) {
                                context.unregisterReceiver(installReceiver);
                                installReceiver.setResultSubject(null);
                            }
                            throw new BackupException(this);
                        }
                        // Leaves the flag cleared after a fully successful pass.
                        if (installTimer.isReady()) {
                            installTimer.reset();
                        }
                    } else {
                        continue;
                    }
                }
            } else {
                Logger2.debug(TAG, "stop and break now");
                break;
            }
        }
        // Normal exit: releases the receiver and detaches the subject so later results are not
        // published.
        if (SystemUtils.isSessionInstallSupported() && installReceiver != null) {
            context.unregisterReceiver(installReceiver);
            installReceiver.setResultSubject(null);
        }
    }

    /**
     * Disposes each non-null, not yet disposed entry, logs rather than propagates errors, and
     * empties the list so it can be refilled; a null list is ignored.
     */
    public final void closeDisposables(List<Disposable> disposeList) {
        if (disposeList == null) {
            return;
        }
        for (Disposable disposable : disposeList) {
            if ( disposable != null){
                try {
                    if (!disposable.isDisposed()){
                        disposable.dispose();
                    }
                } catch (Exception e) {
                    Logger2.logMessage("closeDisposes:" + e.toString()) ;
                }
            }
        }
        disposeList.clear();
    }

    /**
     * Delete the file
     * 1、The file must exist
     * 2、Only the compressed file can be deleted
     * @param file the file to delete
     */
    public final void deleteFileIfZipped(File file) {
        // Files are removed only for zipped records, where they are copies extracted by
        // `prepareFile`; in unzipped records they stay in place.
        if (null != recordItem && recordItem.isZipped()) {
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * Binder callback for the legacy install; it writes its fields under the action's `lock` and
     * wakes the waiting restore thread.
     */
    public class PackageInstallObserver extends IPackageInstallObserver.Stub {

        /**
         * Read by `restoreApps` inside the same `lock` as the loop condition for its wait.
         */
        private boolean finished = false;

        /**
         * Install status that `restoreApps` checks for success once `finished` is set.
         */
        private int result;

        @Override
        public void packageInstalled(String packageName, int status) {
            synchronized (lock) {
                Logger2.debug(TAG, packageName + "install finish , status = " + status);
                finished = true;
                result = status;
                lock.notifyAll();
            }
        }
    }
}
