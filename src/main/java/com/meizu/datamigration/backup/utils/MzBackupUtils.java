/*
 * Static helpers for backup and restore: deleting record folders and their zip files, writing a
 * one-component backup description XML, copying app data through a vendor package-manager class
 * reached by reflection, and installing APKs. The session-based install runs createInstallSession,
 * then writeApkToSession, then commitInstallSession, and its outcome arrives later as a broadcast
 * with the action intent_action_install_app. Restore unzips a backup into a temporary folder under
 * the download path, copies it into the app's data directory with the reflected backupData method,
 * and then removes the folder. The shared LOCK is the monitor that PackageInstallObserver notifies
 * when an install started through installApkWithObserver completes.
 */
package com.meizu.datamigration.backup.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageInstallObserver;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Xml;
import android.view.WindowManager;

import com.meizu.datamigration.backup.data.RecordItem;

import com.meizu.datamigration.backup.exception.BackupException;
import e9.BackupConfigStore;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.List;

import okio.BufferedSource;
import okio.Okio;
import okio.Sink;

import org.xmlpull.v1.XmlSerializer;

public class MzBackupUtils {
    public static boolean flag;
    /**
     * PackageInstallObserver calls notifyAll on this object, so any thread waiting for that result
     * must synchronize on this same object, obtained through getLock.
     */
    public static final Object LOCK = new Object();

    /**
     * Appends .zip to path itself, so callers pass the record folder path, not the zip name.
     */
    public static void removeZipFile(String path) {
        deleteZipFile(path);
    }

    public static Object getLock() {
        return LOCK;
    }

    /**
     * The result is the download path with backupTmp appended directly, so it is a subfolder only
     * if getDownloadPath ends with a separator. The context argument is not read.
     */
    public static String getBackupTmpDir(Context context) {
        String storagePath = BackupPathUtils.getDownloadPath();
        Logger2.debug("MzBackupUtils", "storagePath = " + storagePath);
        return storagePath + "backupTmp";
    }

    /**
     * Gets the vendor singleton through getInstance(Context) and calls backupData(src, dest) on
     * it. Reflection failures are only logged, so the caller cannot tell whether the copy ran.
     */
    @TargetApi(19)
    public static void copyBackupData(Context context, String src, String dest) {
        Logger2.debug("MzBackupUtils", "copyData  srcFile = " + src + ",  destFile = " + dest);
        try {
            Class<?> mthClass = MzBackupUtils.getBackupDataClass();
            // getInstance is static, so invoke ignores the class object passed as its receiver.
            Object invoke = mthClass.getMethod("getInstance", Context.class).invoke(mthClass, context);
            Method mth = mthClass.getMethod("backupData", String.class, String.class);
            if (mth != null) {
                mth.invoke(invoke, src, dest);
            }
        } catch (IllegalAccessException | NoSuchMethodException | InvocationTargetException | ClassNotFoundException e) {
            Logger2.error("MzBackupUtils", "copyData -> " + e);
        }
    }

    /**
     * Writes the whole file into the session under the name base.apk, declaring its length up
     * front, and syncs it to disk before returning true; any IOException gives false. The finally
     * block closes the source, the session stream and the session, each one even if an earlier
     * step failed.
     */
    public static boolean writeApkToSession(PackageInstaller packageInstaller, int sessionId, File file) {
        PackageInstaller.Session session = null;
        OutputStream out = null;
        BufferedSource in = null;
        try {
            session = packageInstaller.openSession(sessionId);
            out = session.openWrite("base.apk", 0, file.length());
            in = Okio.buffer(Okio.source(file));
            Sink sink = Okio.sink(out);

            long toread;
            // readAll drains the whole source in one call and returns its byte count, so the body
            // logs once and the next call returns 0 at end of file. An empty file skips the body
            // entirely.
            while ((toread = in.readAll(sink)) > 0) {
                Logger2.debug("MzBackupUtils", "oneTimeBytes " + toread);
            }
            // Pushes any bytes still held by the sink into the session stream before they are
            // synced.
            sink.flush();
            // fsync takes the stream returned by openWrite and runs here while that stream is
            // still open.
            session.fsync(out);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (session != null) {
                session.close();
            }

        }
    }

    /**
     * Overwrites dbPath with an XML description of one backup component: its id, name and folder
     * are all item, and its count is count. The backupdate element holds the path two directory
     * levels above the file, and devicetype is always the fixed text MX4. An IOException is logged
     * and rethrown as BackupException.
     */
    @TargetApi(19)
    public static void writeBackupXml(String dbPath, int count, String item) throws BackupException {
        File recordFile = new File(dbPath);
        FileOutputStream fstr = null;

        try {
            fstr = new FileOutputStream(recordFile);
            DataOutputStream dataOutputStream = new DataOutputStream(new BufferedOutputStream(fstr));
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(dataOutputStream, "UTF-8");
            serializer.startDocument("UTF-8", true);
            serializer.startTag(null, "root");
            serializer.startTag(null, "backupdate");
            // If dbPath has no parent directory, getParentFile() returns null and this line throws
            // a NullPointerException, which the IOException handler does not catch.
            serializer.text(recordFile.getParentFile().getParent());
            serializer.endTag(null, "backupdate");
            serializer.startTag(null, "devicetype");
            serializer.text("MX4");
            serializer.endTag(null, "devicetype");
            serializer.startTag(null, "system");
            serializer.text(Build.VERSION.RELEASE);
            serializer.endTag(null, "system");
            serializer.startTag(null, "component_list");
            serializer.startTag(null, "component");
            serializer.attribute(null, "id", item);
            serializer.attribute(null, "name", item);
            serializer.startTag(null, "folder");
            serializer.text(item);
            serializer.endTag(null, "folder");
            serializer.startTag(null, "count");
            serializer.text(String.valueOf(count));
            serializer.endTag(null, "count");
            serializer.endTag(null, "component");
            serializer.endTag(null, "component_list");
            serializer.endTag(null, "root");
            serializer.endDocument();
            serializer.flush();
            // Flushes the buffered layers down to fstr, so the sync in finally sees every byte.
            dataOutputStream.flush();
        } catch (IOException e) {
            Logger2.exception("MzBackupUtils", "problem writing xml", e);
            throw new BackupException();
        } finally {
            // The sync and close run even after a write failure; a failed sync is only logged, and
            // the stream is still closed.
            if (fstr != null) {
                // android.os.FileUtils is hidden, so sync is reached via reflection
                try {
                    Class<?> clz = Class.forName("android.os.FileUtils");
                    // sync is static, so no instance is needed as the receiver.
                    Object runtime = null;
                    Method method = clz.getMethod("sync", FileOutputStream.class);
                    method.invoke(runtime, fstr);
                } catch (ClassNotFoundException | IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
                    Logger2.exception("MzBackupUtils", "Throw Exception", e);
                } finally {
                    try {
                        fstr.close();
                    } catch (IOException e) {
                        Logger2.exception("MzBackupUtils", "problem closing backup xml", e);
                    }
                }
            }
        }
    }

    /**
     * Returns the new session id, or -1 when createSession throws IOException; installApkFile
     * treats -1 as failure.
     */
    public static int createInstallSession(PackageInstaller packageInstaller, PackageInstaller.SessionParams sessionParams) {
        int sessionId = -1;

        try {
            sessionId = packageInstaller.createSession(sessionParams);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return sessionId;
    }

    /**
     * Deletes what path contains but not path itself, recursing into subdirectories, and ignores
     * each delete result. It returns false for a missing path, a non-directory or an unreadable
     * listing. Otherwise it returns true only if at least one subdirectory was met, so a folder
     * holding only files yields false even after they are gone.
     */
    public static boolean clearDirectory(String path) {
        boolean flag = false;
        File dirFile = new File(path);
        if (!dirFile.exists()) {
            return false;
        } else if (!dirFile.isDirectory()) {
            return false;
        } else {
            Logger2.debug("MzBackupUtils", "del all files.:" + path);
            String[] tempList = dirFile.list();
            if (tempList == null) {
                return false;
            } else {
                File temp = null;
                for (String name : tempList) {
                    // Avoids a doubled separator when path already ends with one; the recursive
                    // calls below still join with a slash.
                    if (path.endsWith(File.separator)) {
                        temp = new File(path + name);
                    } else {
                        temp = new File(path + File.separator + name);
                    }
                    if (temp.isFile()) {
                        temp.delete();
                    }

                    if (temp.isDirectory()) {
                        // clearDirectory and deleteDirectory call each other here, emptying the
                        // subfolder recursively and then removing it.
                        clearDirectory(path + "/" + name);
                        deleteDirectory(path + "/" + name);
                        flag = true;
                    }
                }

                return flag;
            }
        }
    }

    /**
     * File.delete removes only an empty directory, so any entry that could not be cleared leaves
     * the folder in place without notice. Exceptions are logged, not thrown.
     */
    public static void deleteDirectory(String filePathAndName) {
        try {
            clearDirectory(filePathAndName);
            new File(filePathAndName).delete();
        } catch (Exception e) {
            Logger2.error("MzBackupUtils", "delDirectory -> " + e);
        }

    }

    /**
     * The zip is looked for beside the record folder, at the same path plus .zip.
     */
    public static void deleteZipFile(String filePathAndName) {
        File file = new File(filePathAndName + ".zip");
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Hands deleteRecords' work to BackupSessionManager.submit and starts what it returns; a null
     * or empty list is only logged. The task reads the caller's list object itself, so changes
     * made to it meanwhile change what gets deleted.
     */
    public static void deleteRecordsAsync(final List<RecordItem> records) {
        if (records != null && !records.isEmpty()) {
            BackupSessionManager.getInstance().submit(new Runnable() {
                @Override
                public void run() {
                    Iterator iterator = records.iterator();
                    if (iterator.hasNext()) {
                        BackupConfigStore.removeRecords(records);

                        while (iterator.hasNext()) {
                            RecordItem item = (RecordItem) iterator.next();
                            MzBackupUtils.deleteDirectory(item.getRecordDir());
                            if (item.isZipped()) {
                                MzBackupUtils.removeZipFile(item.getRecordDir());
                            }
                        }
                    }

                }
            }).start();
        } else {
            Logger2.warn("MzBackupUtils", " delete records is empty !!!");
        }

    }

    /**
     * The synchronous counterpart: first removes the records from BackupConfigStore, then deletes
     * each record folder and, for zipped records, the zip beside it. An empty list does nothing,
     * and a null list throws NullPointerException here, unlike deleteRecordsAsync.
     */
    public static void deleteRecords(List<RecordItem> records) {
        Iterator iterator = records.iterator();
        if (iterator.hasNext()) {
            BackupConfigStore.removeRecords(records);

            while (iterator.hasNext()) {
                RecordItem item = (RecordItem) iterator.next();
                deleteDirectory(item.getRecordDir());
                if (item.isZipped()) {
                    deleteZipFile(item.getRecordDir());
                }
            }
        }

    }

    /**
     * Commits the written session so the system installs the APK and reports the outcome by
     * broadcast. The session id doubles as the PendingIntent request code, so sessions committed
     * at the same time get distinct PendingIntents instead of replacing each other. An IOException
     * from openSession is only printed, and the session is closed either way.
     */
    @SuppressLint({"UnspecifiedImmutableFlag"})
    public static void commitInstallSession(PackageInstaller packageInstaller, int sessionId, Context context) {
        PackageInstaller.Session session = null;

        try {
            session = packageInstaller.openSession(sessionId);
            Intent result = new Intent("intent_action_install_app");

            PendingIntent pendingIntent;
            // The installer fills in the result extras (status, session id), so the intent must
            // be mutable: FLAG_UPDATE_CURRENT plus FLAG_MUTABLE from API 31, and from API 34 also
            // FLAG_ALLOW_UNSAFE_IMPLICIT_INTENT, which a mutable intent without a component needs.
            // FLAG_UPDATE_CURRENT alone before 31.
            if (Build.VERSION.SDK_INT >= 34) {
                pendingIntent = PendingIntent.getBroadcast(context, sessionId, result, 167772160
                        | PendingIntent.FLAG_ALLOW_UNSAFE_IMPLICIT_INTENT);
            } else if (Build.VERSION.SDK_INT >= 31) {
                pendingIntent = PendingIntent.getBroadcast(context, sessionId, result, 167772160);
            } else {
                pendingIntent = PendingIntent.getBroadcast(context, sessionId, result, 134217728);
            }

            session.commit(pendingIntent.getIntentSender());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (session != null) {
                session.close();
            }

        }
    }

    /**
     * Uses the device's local time and the fixed pattern: four year digits, then month and day,
     * then hours, minutes and seconds, separated by two hyphens.
     */
    public static String currentTimestamp() {
        String formatStr = "yyyy-MMdd-kkmmss";
        return DateFormat.format(formatStr, System.currentTimeMillis()).toString();
    }

    /**
     * Picks the unit index as the floor of the size's logarithm base 1024 and prints the scaled
     * value with at most one decimal and grouping separators. For example, 1536 gives a ratio of
     * about 1.06, so index 1 and the result 1.5KB. A size of zero or less gives the bare text 0.
     * Sizes of 1024^5 bytes or more give index 5, past the last unit, and throw
     * ArrayIndexOutOfBoundsException.
     */
    public static String formatFileSize(Context context, long size, boolean isSystemCreated) {
        if (size <= 0L) {
            return "0";
        } else {
            String[] S = new String[]{"B", "KB", "MB", "GB", "TB"};
            int index = (int)(Math.log10((double)size) / Math.log10(1024.0D));
            DecimalFormat df = new DecimalFormat("#,##0.#");
            return df.format((double)size / Math.pow(1024.0D, (double)index)) + S[index];
        }
    }

    /**
     * Resolves the vendor instance and its backupData(String, String) method for restoreBackupData
     * to invoke. If getInstance fails, both fields stay null; if only the method lookup fails,
     * receiver is set and method is null. The holder is returned in every case.
     */
    @TargetApi(19)
    public static BackupMethodHolder getBackupDataMethod(Context context) {
        Object receiver = null;
        Method method = null;

        try {
            Class<?> mthClass = MzBackupUtils.getBackupDataClass();
            receiver = mthClass.getMethod("getInstance", Context.class).invoke(mthClass, context);
            method = mthClass.getMethod("backupData", String.class, String.class);
        } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException | ClassNotFoundException e) {
            Logger2.error("MzBackupUtils", "getBackupDataMth -> " + e);
        }

        Logger2.debug("MzBackupUtils", "---get backupdata method " + method);
        BackupMethodHolder backupDataMethod = new BackupMethodHolder();
        backupDataMethod.method = method;
        backupDataMethod.receiver = receiver;
        return backupDataMethod;
    }

    public static String getFileExtension(File file) {
        if (file == null) {
            return null;
        } else {
            String fileName = file.getName();
            return parseExtension(fileName);
        }
    }

    /**
     * Returns the text after the last dot, or null when there is no dot. For example,
     * archive.tar.gz gives gz, .nomedia gives nomedia, and a name ending in a dot gives an empty
     * string.
     */
    public static String parseExtension(String fileName) {
        if (fileName == null) {
            return null;
        } else {
            int index = fileName.lastIndexOf(".");
            String extension = null;
            if (index != -1) {
                ++index;
                extension = fileName.substring(index, fileName.length());
            }

            return extension;
        }
    }

    /**
     * Sums file lengths recursively; directory entries themselves add nothing. A non-directory
     * returns length(), which is 0 for a missing path, and a directory whose listing fails counts
     * as 0.
     */
    public static long getFileOrDirSize(File file) {
        if (!file.isDirectory()) {
            return file.length();
        } else {
            long length = 0L;
            File[] files = file.listFiles();
            if (files == null) {
                return 0L;
            } else {
                for (File f : files) {
                    if (f.isDirectory()) {
                        length += getFileOrDirSize(new File(f.getPath()));
                    } else {
                        length += f.length();
                    }
                }

                return length;
            }
        }
    }

    // The Flyme package manager class has a different name from API 33 on
    public static Class<?> getBackupDataClass() throws ClassNotFoundException {
        // Either lookup throws ClassNotFoundException on devices without that class; both
        // reflective callers in this class catch it.
        return Build.VERSION.SDK_INT >= 33 ? Class.forName("flyme.pm.PackageManagerExt") : Class.forName("android.content.pm.FlymePackageManager");
    }

    /**
     * getRealSize gives the full display size in pixels, system bars included, for the current
     * rotation.
     */
    public static int getScreenSize(Context context, boolean isWidth) {
        WindowManager wm = (WindowManager) context.getSystemService("window");
        Point point = new Point();
        wm.getDefaultDisplay().getRealSize(point);
        return isWidth ? point.x : point.y;
    }

    /**
     * Runs the three session steps in order. -1 means the session could not be created or the APK
     * could not be written. A returned id means only that a commit was requested, because the
     * outcome arrives later by broadcast and a commit failure is only printed.
     */
    public static int installApkFile(Context context, File apkFile) throws Exception {
        PackageManager pm = context.getPackageManager();
        PackageInstaller pi = pm.getPackageInstaller();
        PackageInstaller.SessionParams sessionParams = new PackageInstaller.SessionParams(1);
        sessionParams.setSize(apkFile.length());
        int sessionId = createInstallSession(pi, sessionParams);
        if (sessionId != -1 && writeApkToSession(pi, sessionId, apkFile)) {
            commitInstallSession(pi, sessionId, context);
            return sessionId;
        } else {
            return -1;
        }
    }

    /**
     * Calls the hidden installPackage(Uri, IPackageInstallObserver, int, String) on the runtime
     * PackageManager class by reflection, so the result comes later through
     * observer.packageInstalled. Lookup and invocation failures are logged and rethrown.
     */
    @TargetApi(19)
    public static void installApkWithObserver(Context context, IPackageInstallObserver observer, File sourceFile) throws Exception {
        Logger2.debug("MzBackupUtils", "install apk : " + sourceFile.getName());
        PackageManager pm = context.getPackageManager();

        try {
            Method mthd = pm.getClass().getMethod("installPackage", Uri.class, IPackageInstallObserver.class, Integer.TYPE, String.class);
            mthd.invoke(pm, Uri.fromFile(sourceFile), observer, 2, "test");
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            Logger2.debug("MzBackupUtils", "installApk -> " + e);
            throw e;
        }
    }

    /** Whether a plain file stands where the backup folder should be, so the folder can't be made. */
    public static boolean isFolderOccupied(String path) {
        File file = new File(path);
        return file.exists() && !file.isDirectory();
    }

    public static boolean isRegularFile(String apkPath) {
        File apkFile = new File(apkPath);
        return apkFile.exists() && !apkFile.isDirectory();
    }

    /**
     * A null list from getConfiguredNetworks counts as empty too.
     */
    public static boolean isWifiConfigEmpty(Context context) {
        WifiManager wifiMgr = (WifiManager)context.getSystemService("wifi");
        List<WifiConfiguration> configuredNetworks = wifiMgr.getConfiguredNetworks();
        return configuredNetworks == null || configuredNetworks.isEmpty();
    }

    /**
     * backupFile must contain a dot; otherwise the substring throws and the exception is rethrown.
     * Its extension is replaced with .zip to find the archive, and the last path segment is taken
     * as the package name. For example, /x/com.example.app.zip unzips /x/com.example.app.zip and
     * looks up com.example.app. Any exception is logged and rethrown.
     */
    public static void restoreBackupData(Context context, String backupFile) throws Exception {
        Logger2.debug("MzBackupUtils", "---restore data = " + backupFile);
        String target = "";
        PackageManager pm = context.getPackageManager();

        try {
            MzBackupUtils.BackupMethodHolder backupDataMethod = getBackupDataMethod(context);
            Method mthd = backupDataMethod.method;
            Object receiver = backupDataMethod.receiver;

            backupFile = backupFile.substring(0, backupFile.lastIndexOf("."));
            String zipName = backupFile + ".zip";
            target = getBackupTmpDir(context);
            BackupFileManager.getInstance().unzip(zipName, target);
            String appPkgName = backupFile.substring(backupFile.lastIndexOf("/") + 1, backupFile.length());
            // Throws NameNotFoundException when the package is not installed; it is rethrown after
            // the temporary folder is removed.
            ApplicationInfo applicationInfo = pm.getApplicationInfo(appPkgName, 0);
            Logger2.debug("MzBackupUtils", "pkgeName " + appPkgName + " appinfo: " + applicationInfo.dataDir);
            // When backupData could not be resolved, the unzip still happens but nothing is copied
            // and no error is raised.
            if (mthd != null) {
                mthd.invoke(receiver, target, applicationInfo.dataDir);
            }
        } catch (Exception e) {
            Logger2.exception("MzBackupUtils", "copyData exception ", e);
            throw e;
        } finally {
            // target stays empty when the failure comes before the temporary folder is chosen, so
            // nothing is deleted in that case.
            if (!TextUtils.isEmpty(target) && (new File(target)).isDirectory()) {
                BackupFileManager.getInstance().deleteDir(target);
            }

        }

    }

    /**
     * Callback for installApkWithObserver: under the shared LOCK it stores the return code, marks
     * the install finished and wakes every thread waiting on that lock.
     */
    public static class PackageInstallObserver extends IPackageInstallObserver.Stub {
        private boolean finished = false;
        private int result;

        @Override
        public void packageInstalled(String packageName, int returnCode) {
            synchronized (MzBackupUtils.getLock()) {
                this.finished = true;
                this.result = returnCode;
                MzBackupUtils.getLock().notifyAll();
            }
        }
    }

    /**
     * Pairs the reflected backupData method with the instance to invoke it on; either field may be
     * null, as getBackupDataMethod shows.
     */
    public static class BackupMethodHolder {
        public Method method;
        public Object receiver;

    }
}
