/*
 * Static helpers for moving apps between devices: copying an app's data through a system service
 * reached by reflection, packaging it as BatchManager transfer elements, and installing or
 * removing packages. Installs use a PackageInstaller session (create, copy each apk, commit with a
 * broadcast PendingIntent) when DeviceUtil reports support, and otherwise a reflective
 * installPackage call. PackageInstallHelper and PackageDeleteHelper make these asynchronous system
 * calls blocking. Each raises its SignalFlag, starts the operation and waits, and its result
 * callback stores the status and then resets the flag.
 */
package com.meizu.datamigration.util;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.IPackageDeleteObserver;
import android.content.pm.IPackageInstallObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.storage.StorageManager;
import android.text.TextUtils;
import android.util.Pair;

import com.meizu.installer.aidl.IFlymeInstaller;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Stream;

import action.ActionBase;
import action.AppInfo2;
import action.IoHelper;
import app.batch.BatchManager;
import okio.BufferedSource;
import okio.Okio;
import okio.Sink;
import app.migration.session.MigrationSession;

public class AppUtils {

    /**
     * Returns silently when the service instance cannot be found. The value returned by backupData
     * is only logged, not passed back, so callers cannot see whether the copy succeeded.
     */
    public static void copyData(Context context, String sourcePath, String targetPath) {
        MigrationLog.logDebugTagged("AppUtils", "DMRCrash copyData  srcFile = " + sourcePath + ",  destFile = " + targetPath);
        long startTime = System.currentTimeMillis();
        // The copy is done by the system's FlymePackageManager, reached through reflection
        Object flymePackageManager = ReflectUtil.callStaticWithArgs("android.content.pm.FlymePackageManager", "getInstance", new Class[]{Context.class}, context);
        if (flymePackageManager == null) {
            MigrationLog.logDebugTagged("AppUtils", "Can't find FlymePackageManager");
            return;
        }
        Object result = ReflectUtil.callWithArgs(flymePackageManager, "backupData", new Class[]{String.class, String.class}, sourcePath, targetPath);
        MigrationLog.logDebugTagged("AppUtils", "DMRCrash Copy complete. destFile = " + targetPath + " result " + result + " interval " + (System.currentTimeMillis() - startTime));
    }

    /**
     * No separator is inserted, so the storage path has to end with one. For example,
     * "/storage/emulated/0/" gives "/storage/emulated/0/backupTmp".
     */
    public static String getBackupTmpPath(Context context) {
        String curPath = StorageUtils.getStoragePath(context);
        MigrationLog.logDebugTagged("AppUtils", "storagePath = " + curPath);
        StringBuilder sb = new StringBuilder();
        sb.append(curPath);
        sb.append("backupTmp");
        return sb.toString();
    }

    /**
     * Each file is written into the session under its own name, with its length as the declared
     * size, then fsynced and closed. Returns true when every file was copied, and also when the
     * list is null or empty. Returns false at the first IOException.
     */
    public static boolean copyInstallFiles(PackageInstaller packageInstaller, int sessionId, ArrayList<File> files) {
        PackageInstaller.Session session = null;
        OutputStream os = null;
        boolean copied = false;
        try {
            session = packageInstaller.openSession(sessionId);
            if (files != null && files.size() > 0) {
                for (File file : files) {
                    MigrationLog.logDebugTagged("AppUtils", " copyInstallFile open write " + file.getAbsolutePath());
                    os = session.openWrite(file.getName(), 0, file.length());
                    long oneTimeBytes;
                    BufferedSource source = Okio.buffer(Okio.source(file));
                    Sink sink = Okio.sink(os);
                    // readAll drains the whole source into the sink and returns the byte count. A
                    // non-empty file therefore logs once, and the next call returns 0 and ends the
                    // loop. An empty file logs nothing.
                    while ((oneTimeBytes = source.readAll(sink)) > 0) {
                        MigrationLog.logDebugTagged("AppUtils", file.getName() + " oneTimeBytes " + oneTimeBytes);
                    }
                    sink.flush();
                    source.close();
                    // fsync makes the session hold every written byte before commitSession commits
                    // it.
                    session.fsync(os);

                    os.close();
                }
            }

            copied = true;
        } catch (IOException ioE) {
            ioE.printStackTrace();
        } finally {
            // After a complete copy every stream has already been closed
            if (!copied && os != null) {
                try {
                    os.close();
                } catch (IOException ioEx) {
                    ioEx.printStackTrace();
                }
            }
            if (session != null) {
                // Closing only releases this handle, and the session stays open by its id.
                // commitSession reopens the session with that id later.
                session.close();
            }
        }
        return copied;
    }

    /**
     * Returns -1 when creation fails, which installApk checks before copying anything.
     */
    public static int createSession(PackageInstaller packageInstaller, PackageInstaller.SessionParams sessionParams) {
        int sessionId = -1;
        try {
            sessionId = packageInstaller.createSession(sessionParams);
        } catch (IOException ioE) {
            ioE.printStackTrace();
        }
        return sessionId;
    }

    /**
     * The directory and name are joined without a separator, so filePath has to end with one.
     */
    public static void deleteAppTempFile(String filePath, String fileName) {
        String targetPath = filePath + fileName;
        MigrationLog.logDebugTagged("AppUtils", "DMRCrash deleteAppTempFile : " + targetPath);
        long myStartTime = System.currentTimeMillis();
        FileUtils2.deletePath(targetPath);
        MigrationLog.logDebugTagged("AppUtils", "DMRCrash deleteAppTempFile : " + targetPath + " interval " + (System.currentTimeMillis() - myStartTime));
    }

    /**
     * Before Android O, this calls the hidden PackageManager.deletePackage(String, observer, int)
     * by reflection with flags 0. Reflection failures there are only printed and never reach the
     * observer, so PackageDeleteHelper bounds that wait to 5000 ms. From O onward, it binds the
     * system installer's service and asks it to delete.
     */
    public static void deletePackage(final Context context, final String packageName, IPackageDeleteObserver packageDeleteObserver) throws Exception {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            MigrationLog.logDebugTagged("AppUtils", "deletePackage use package manager interface");
            try {
                Class pmClass = context.getPackageManager().getClass();
                Method deleteMethod = pmClass.getMethod("deletePackage", new Class[]{String.class, IPackageDeleteObserver.class, int.class});
                deleteMethod.invoke(context.getPackageManager(), new Object[]{packageName, packageDeleteObserver, Integer.valueOf(0)});
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        } else {
            MigrationLog.logDebugTagged("AppUtils", "deletePackage use bind service");
            Intent intent = new Intent();
            // An explicit component, so the bind reaches only that service class in the package
            // installer.
            ComponentName component = new ComponentName("com.android.packageinstaller", "com.meizu.FlymeInstallerService");
            intent.setComponent(component);
            ServiceConnection service = new ServiceConnection() {
                public void onServiceConnected(ComponentName componentName, IBinder binder) {
                    MigrationLog.logDebugTagged("AppUtils", "onServiceConnected");
                    IFlymeInstaller installer = IFlymeInstaller.Stub.asInterface(binder);
                    if (installer != null) {
                        try {
                            installer.deletePackageAsUser(packageName, packageDeleteObserver, 2, 0);
                        } catch (RemoteException e) {
                            MigrationLog.logDebugTagged("AppUtils", e.toString());
                            notifyDeleteFailed(packageDeleteObserver, packageName);
                        }
                    } else {
                        notifyDeleteFailed(packageDeleteObserver, packageName);
                    }
                    // The connection is dropped as soon as the one request has been sent or
                    // reported as failed, so each deletion binds afresh.
                    context.unbindService(this);
                }

                public void onServiceDisconnected(ComponentName componentName) {
                    MigrationLog.logDebugTagged("AppUtils", "onServiceDisconnected");
                }
            };
            // When binding fails, onServiceConnected never runs, so the failure is reported here
            // to release any caller waiting on the observer.
            if (!context.bindService(intent, service, Context.BIND_AUTO_CREATE)) {
                notifyDeleteFailed(packageDeleteObserver, packageName);
            }
        }
    }

    /**
     * Where the installer service takes no request, the observer hears of the failure (-1,
     * PackageManager.DELETE_FAILED_INTERNAL_ERROR) at once, so a caller waiting for it goes on.
     */
    private static void notifyDeleteFailed(IPackageDeleteObserver packageDeleteObserver, String packageName) {
        try {
            packageDeleteObserver.packageDeleted(packageName, -1);
        } catch (RemoteException e) {
            MigrationLog.logDebugTagged("AppUtils", e.toString());
        }
    }

    /**
     * The outcome of the commit is delivered as a broadcast, with one of two actions chosen by
     * isMicroMsg. Using sessionId as the request code together with FLAG_UPDATE_CURRENT gives each
     * session its own PendingIntent. An IOException is only printed, and the session is not
     * committed.
     */
    public static void commitSession(PackageInstaller packageInstaller, int sessionId, Context context, boolean isMicroMsg) {
        MigrationLog.logDebugTagged("AppUtils", " execInstallCommand sessionId " + sessionId);
        PackageInstaller.Session session = null;
        try {
            session = packageInstaller.openSession(sessionId);
            String action = "";
            if (isMicroMsg) {
                action = "intent_action_install_micromsg";
            } else {
                action = "intent_action_install_app";
            }
            Intent intent = new Intent(action);
            IntentSender sender;
            // From Android 12 (S), a PendingIntent has to declare its mutability. It is made
            // mutable here so the installer can add its status extras to the broadcast intent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                sender = PendingIntent.getBroadcast(context, sessionId, intent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT).getIntentSender();
            } else {
                sender = PendingIntent.getBroadcast(context, sessionId, intent, PendingIntent.FLAG_UPDATE_CURRENT).getIntentSender();
            }
            session.commit(sender);
        } catch (IOException ioE) {
            ioE.printStackTrace();
        } finally {
            if (session != null) {
                session.close();
            }
        }
    }

    /**
     * Appends ".zip" as is, so "/a/pkg" becomes "/a/pkg.zip". stripZipSuffix reverses this.
     */
    public static String toZipName(String path) {
        StringBuilder sb = new StringBuilder();
        sb.append(path);
        sb.append(".zip");
        return sb.toString();
    }

    /**
     * Scans the whole installed-package list for an exact name match. Returns -1 for an empty name
     * or for a package that is not installed.
     */
    public static int getVersionCode(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return -1;
        }
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
            if (packageName.equals(info.packageName)) {
                return info.versionCode;
            }
        }
        return -1;
    }

    public static String stripZipSuffix(String source) {
        // 4 is the length of ".zip", so "pkg.zip" gives "pkg" and "pkg" is returned unchanged.
        if (source.endsWith(".zip")) {
            return source.substring(0, source.length() - 4);
        } else {
            return source;
        }
    }

    /**
     * Copies the app's data into a per-package folder, zips that folder to the same path plus
     * ".zip" and deletes the folder. It then returns an element that sends the zip to a remote
     * directory. Any exception is printed, and the element built so far is returned, which is null
     * if the failure came before the element was created.
     */
    public static BatchManager.TransferElement createZipTransfer(Context context, AppInfo2 appInfo,
                                                                 int fileIndex, IoHelper ioHelper) {
        String targetDir = MigrationConstants.getDownloadDataPath() +
                File.separator + appInfo.getPackageName();
        String targetFile = ActionBase.rootPath + targetDir;
        String remoteDir;
        // The remote directory depends on the peer SDK version stored in the migration session, as
        // judged by DeviceUtil.usesDownloadDir.
        if (DeviceUtil.usesDownloadDir(MigrationSession.getInstance(context).getSdkVersion())) {
            remoteDir = "/Download/DataMigration/AppData";
        } else {
            remoteDir = "/backup/DataMigration/AppData";
        }
        BatchManager.TransferElement transferElement = null;
        try {
            FileUtils2.createDirectory(targetFile);

            MigrationLog.logDebug("Transfer data from:" + appInfo.getApkPath() + ", to: " + targetFile);
            copyData(context, appInfo.getApkPath(), targetFile);
            String zipPath = toZipName(targetFile);
            ioHelper.zipFiles(targetFile, zipPath);
            // Only the zip is kept, and the unzipped copy is deleted once it has been packed.
            FileUtils2.deletePath(targetFile);

            MigrationLog.logDebugTagged("AppUtils", "send to remote dir : " + remoteDir);

            transferElement =
                    new BatchManager.TransferElement(zipPath, remoteDir, fileIndex, true);

            // The recorded total is the sum of three values: the length reported for the data
            // directory entry, the zip's length and the internal size. For example, 4096 + 1000000
            // + 20000 gives 1024096.
            long fileSize = new File(appInfo.getDataDir()).length();
            fileSize += new File(AppUtils.toZipName(targetFile)).length();
            fileSize += appInfo.getInternalSize();
            appInfo.setTotalSize(fileSize);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return transferElement;
    }

    /**
     * Unlike createZipTransfer, the copy lands in a file named after the package inside a
     * per-package cache folder. The whole folder is sent unzipped, tagged with a tar stream MIME
     * type, and no total size is recorded. Any exception is printed, and null is returned if it
     * came before the element was created.
     */
    public static BatchManager.TransferElement createCacheTransfer(Context context, AppInfo2 appInfo, int fileIndex) {
        String targetDirName = MigrationConstants.getCacheDataPath() + File.separator + appInfo.getPackageName();
        String targetDirFullPath = ActionBase.rootPath + targetDirName;
        String remoteDir = "/Android/data/com.meizu.datamigration/cache/DataMigration" + File.separator + "AppData" + File.separator + appInfo.getPackageName();
        BatchManager.TransferElement transferElement = null;
        try {
            FileUtils2.createDirectory(targetDirFullPath);

            MigrationLog.logDebugTagged("AppUtils", "Transfer data from:" + appInfo.getApkPath() + ", to: " + targetDirFullPath);
            String targetPath = targetDirFullPath + File.separator + appInfo.getPackageName();
            copyData(context, appInfo.getApkPath(), targetPath);

            MigrationLog.logDebugTagged("AppUtils", "send to remote dir targetPath : " + remoteDir);

            transferElement =
                    new BatchManager.TransferElement(targetDirFullPath, remoteDir, fileIndex, true);
            transferElement.setMimeType("meizu_stream/tar");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return transferElement;
    }

    /**
     * Returns the PackageInstaller session id, -1 when the session cannot be created or filled, or
     * 0 after the reflective installPackage call. Only the reflective path reports through
     * packageInstallObserver, while the session path reports through the commit broadcast.
     */
    public static int installApk(ActionBase action, Context context, final File installApkFile, IPackageInstallObserver packageInstallObserver, boolean isMicroMsg) throws Exception {

        PackageManager packageManager = context.getPackageManager();

        String apkDir = installApkFile.getParent();
        MigrationLog.logDebugTagged("AppUtils", " installApk apkDir " + apkDir);
        ArrayList<File> fileList = new ArrayList<>();

        if (DeviceUtil.supportsPackageInstaller() && apkDir != null && new File(apkDir).isDirectory()) {
            // Every apk next to the given one is installed in the same session
            if (new File(apkDir).exists()) {
                Stream.of(new File(apkDir).listFiles(file -> isApkFile(file))).forEach(apk -> addApkToList(fileList, apk));
            }
        } else {
            fileList.add(installApkFile);
        }
        if (DeviceUtil.supportsPackageInstaller()) {
            PackageInstaller packageInstaller = packageManager.getPackageInstaller();
            PackageInstaller.SessionParams sessionParams = new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
            sessionParams.setSize(installApkFile.length());
            int sessionId = createSession(packageInstaller, sessionParams);

            // Commit follows only a fully copied session. PackageInstallHelper compares the
            // returned id with the first element of each result pair it receives.
            if (sessionId != -1 && copyInstallFiles(packageInstaller, sessionId, fileList)) {
                commitSession(packageInstaller, sessionId, context, isMicroMsg);
                return sessionId;
            } else {
                return -1;
            }
        } else {
            // Hidden installPackage(Uri, observer, int, String), called with flag 2. Its outcome
            // arrives at packageInstallObserver, not as a return value, so 0 is returned once the
            // call has been made.
            ReflectUtil.callWithArgs(packageManager, "installPackage",
                    new Class[]{Uri.class, IPackageInstallObserver.class, int.class, String.class},
                    Uri.fromFile(installApkFile), packageInstallObserver, 2, "test");
            return 0;
        }
    }

    /**
     * Same full scan as getVersionCode. An empty name or a name that is not found gives false.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
            if (packageName.equals(info.packageName)) {
                return true;
            }
        }
        return false;
    }

    public static int getDefaultValue() {
        return 1;
    }

    public static boolean isApkFile(File file) {
        // The test is for the ending "apk" with no dot, so any regular file whose name ends in
        // those three letters is accepted.
        return file.isFile() && file.getName().endsWith("apk");
    }

    public static void addApkToList(ArrayList<File> fileList, File apk) {
        MigrationLog.logDebugTagged("AppUtils", " installApk apk " + apk.getAbsolutePath());
        fileList.add(apk);
    }

    /**
     * Walks the tree depth first and calls the storage manager's fixupAppDir on each directory
     * only after its subdirectories. isStopped is checked before each child, so a stop request
     * ends the walk early and leaves the directories above unprocessed. A null directory or
     * manager, or a path that is not a directory, does nothing.
     */
    public static void fixupAppDir(final StorageManager mStorageManager, final File mDir, final AtomicBoolean isStopped) {
        if (isStopped.get()) {
            MigrationLog.logDebugTagged("AppUtils", "fixupAppDir stop");
            return;
        }
        if (mDir == null) {
            return;
        }
        if (null == mStorageManager) {
            return;
        }
        if (mDir.exists() && mDir.isDirectory()) {
            File[] tempFiles = mDir.listFiles();
            if (tempFiles != null && tempFiles.length > 0) {
                for (File file : tempFiles) {
                    if (isStopped.get()) {
                        MigrationLog.logDebugTagged("AppUtils", "fixupAppDir dir sub stop");
                        return;
                    }
                    if (file.isDirectory()) {
                        fixupAppDir(mStorageManager, file, isStopped);
                    }
                }
            }
            ReflectUtil.callWithArgs(mStorageManager, "fixupAppDir", new Class[]{File.class}, mDir);
            MigrationLog.logDebugTagged("AppUtils", "fixupAppDir dir = " + mDir.getAbsolutePath());
        }
    }

    /**
     * Blocking install wrapper. On the session path the status comes from (sessionId, status)
     * pairs on mSubject, and on the reflective path it comes from packageInstalled. Both store
     * mStatus and then reset mLock.
     */
    public static class PackageInstallHelper extends IPackageInstallObserver.Stub {

        private Context mContext;

        private SignalFlag mLock;

        private int mStatus;

        /**
         * Each installPackage call subscribes to it once, and that subscription is disposed after
         * its first pair or error.
         */
        private io.reactivex.subjects.PublishSubject<Pair<Integer, Integer>> mSubject = null;

        /**
         * Id of the session being installed, and -1 outside an install. onNext compares it with
         * the first element of each pair.
         */
        private int tempSessionId = -1;

        public PackageInstallHelper(final Context context, io.reactivex.subjects.PublishSubject<Pair<Integer, Integer>> observable) {
            mContext = context;
            mLock = new SignalFlag();
            mSubject = observable;
        }

        public int installPackage(String packageName, final File apkFile, final ActionBase action) throws Exception {
            // true only for one fixed package name, and it picks the broadcast action used by
            // commitSession.
            boolean isMicroMsg = "com.tencent.mm".equals(packageName);
            if (DeviceUtil.supportsPackageInstaller()) {
                MigrationLog.logDebugTagged("AppUtils", "Try to install package " + packageName + " isMicroMsg " + isMicroMsg);

                // Locking on the MigrationSession instance runs session installs one at a time
                // among callers that lock on the same object.
                synchronized (MigrationSession.getInstance(mContext)) {
                    // The install result arrives as a (sessionId, status) pair from the subject
                    mSubject.subscribeOn(io.reactivex.schedulers.Schedulers.io())
                            .doOnSubscribe(disposable -> {
                                // The flag is raised and the install started only when the
                                // subscription is made, on an io thread. This puts the observer in
                                // place before the session is committed, and tempSessionId
                                // receives the session id or -1.
                                mLock.signal();
                                try {
                                    tempSessionId = AppUtils.installApk(action, mContext, apkFile, null, isMicroMsg);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    MigrationLog.logDebugTagged("AppUtils", e.toString());
                                }
                            })
                            .subscribe(new InstallResultObserver());
                    // Three minutes converted to milliseconds is 180000. If no pair arrives in
                    // time, mStatus keeps whatever value it held before.
                    mLock.awaitWithTimeout(TimeUnit.MILLISECONDS.convert(3, TimeUnit.MINUTES));
                    MigrationLog.logDebugTagged("AppUtils", "Try to install package " + packageName + " waitForResult");

                    if (mLock.isSignaled()) {
                        mLock.reset();
                    }
                    // Clearing the id means a late pair for this session no longer matches, and
                    // the still-subscribed observer then records RETRY.
                    tempSessionId = -1;
                }
            } else {
                try {
                    MigrationLog.logDebugTagged("AppUtils", "Try to install package " + packageName);
                    // Raising the flag before starting means a packageInstalled callback that
                    // arrives before await still resets it. This path waits with no time limit.
                    mLock.signal();
                    AppUtils.installApk(action, mContext, apkFile, this, isMicroMsg);
                    mLock.await();
                } finally {
                    mLock.reset();
                }
            }
            return mStatus;
        }

        @Override
        public void packageInstalled(String packageName, int status) {
            MigrationLog.logDebugTagged("AppUtils", "package = " + packageName + " installed , status = " + status);
            // The status is stored before the reset, so the released thread reads this call's
            // status.
            mStatus = status;
            mLock.reset();
        }

        public class InstallResultObserver implements io.reactivex.Observer<Pair<Integer, Integer>> {

            public io.reactivex.disposables.Disposable disposable = null;

            @Override
            public void onComplete() {

            }

            @Override
            public void onError(Throwable e) {
                MigrationLog.logDebugTagged("AppUtils", " install e " + e.toString());
                // Any error on the result stream is reported as InstallResult.RETRY.
                mStatus = InstallResult.RETRY;
                mLock.reset();
                if (disposable != null) {
                    disposable.dispose();
                }
            }

            @Override
            public void onSubscribe(io.reactivex.disposables.Disposable d) {
                disposable = d;
            }

            @Override
            public void onNext(Pair<Integer, Integer> resultPair) {
                MigrationLog.logDebugTagged("AppUtils", " resultPair " + resultPair);
                // Only a pair for the current session counts. While waiting on session 12, (12, 0)
                // gives status 0 and (13, 0) gives RETRY.
                if (tempSessionId == resultPair.first) {
                    mStatus = resultPair.second;
                } else {
                    mStatus = InstallResult.RETRY;
                }
                mLock.reset();
                // Disposing after the first pair means later pairs reach only later subscriptions.
                if (disposable != null) {
                    disposable.dispose();
                }
            }
        }
    }

    public static class PackageDeleteHelper extends IPackageDeleteObserver.Stub {

        private Context mContext;

        private SignalFlag mLock;

        private int mStatus;

        public PackageDeleteHelper(final Context context) {
            mContext = context;
            mLock = new SignalFlag();
        }

        /**
         * Raises the flag, starts the deletion and waits for packageDeleted to reset the flag.
         * Before Android O the wait is capped at 5000 ms, after which mStatus keeps its previous
         * value. From O onward it waits without a limit, relying on the service or
         * notifyDeleteFailed to call back.
         */
        public int deletePackage(String packageName) throws Exception {
            MigrationLog.logDebugTagged("AppUtils", "try to delete package " + packageName);
            mLock.signal();
            try {
                AppUtils.deletePackage(mContext, packageName, this);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    mLock.awaitWithTimeout(5000);
                } else {
                    mLock.await();
                }
            } finally {
                mLock.reset();
            }
            return mStatus;
        }

        @Override
        public void packageDeleted(String packageName, int resultCode) throws RemoteException {
            MigrationLog.logDebugTagged("AppUtils", "package = " + packageName + " deleted , returnCode = " + resultCode);
            // The status is stored before the reset, so deletePackage returns this call's result
            // code.
            mStatus = resultCode;
            mLock.reset();
        }
    }

    /** The detail list's row of the app data entry, whose look follows the apps ticked after it. */
    public static int getCurrentPosition() {
        // Returns 1, the value of getDefaultValue.
        return getDefaultValue();
    }
}
