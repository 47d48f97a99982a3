/*
 * Runs a background WorkManager job that downloads every iCloud photo listed in the local database
 * into a Download/iCloudPic folder on primary storage. The constructor builds the target path and
 * HTTP client and binds to ICloudService. createWork then builds an RxJava chain: it takes a
 * partial wake lock and a Wi-Fi lock, emits each stored item, downloads it in handleItem, and
 * reduces the per-item flags into one success or failure result. Each finished download is
 * reported as work progress. Unbinding and lock release run both when the result is mapped and
 * again in doFinally, and the guards in both methods make the repeat do nothing.
 */
package com.meizu.datamigration.data.icloud;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.IBinder;
import android.os.PowerManager;

import androidx.work.Data;
import androidx.work.RxWorker;
import androidx.work.WorkerParameters;

import app.migration.DbDataSource;
import app.migration.ICloudPhotoItem;

import com.meizu.datamigration.util.EnvironmentUtil2;
import com.meizu.datamigration.util.MigrationLog;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.attribute.FileTime;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import okio.BufferedSource;
import okio.Okio;
import okio.Sink;

public class ICloudPhotoWork extends RxWorker {
    public Context context;
    /**
     * True while a bind request has been accepted; bindService and unbindService are synchronized
     * on the worker and use it so each happens at most once per bind.
     */
    public boolean shouldUnbind = false;
    /**
     * Created lazily on first acquire and reused; releaseWakeLock sets wakeLock back to null after
     * releasing it, so the next acquire creates a new one.
     */
    public PowerManager.WakeLock wakeLock;
    public WifiManager.WifiLock wifiLock;
    /**
     * Monitor shared by acquireWakeLock and releaseWakeLock, which run on different threads:
     * acquire on the io thread that subscribes, release from map and from doFinally.
     */
    public Object lock = new Object();
    public WifiManager wifiManager = null;
    /**
     * Assigned by serviceConnection once the bind completes and cleared on disconnect, so it can
     * still be null while work is already running.
     */
    public ICloudService service;

    public DbDataSource photoStore;
    public OkHttpClient httpClient;
    /**
     * Always ends with a separator, so downloadItem can append the item's file name directly.
     */
    public String downloadDir;
    public boolean testMode;
    public ICloudPhotoWork(Context context, WorkerParameters params) {
        super(context, params);
        this.context = context;
        String primaryRoot = EnvironmentUtil2.getPrimaryStorageDirectory(this.context).getAbsolutePath();
        // With a primary root of /storage/emulated/0 this gives
        // /storage/emulated/0/Download/iCloudPic/.
        downloadDir = primaryRoot + File.separator
                + Environment.DIRECTORY_DOWNLOADS
                + File.separator + "iCloudPic" + File.separator;
        photoStore = DbDataSource.getInstance(this.context);
        httpClient = new OkHttpClient.Builder().build();
        // When true, handleItem skips the network and marks each item downloaded after a short
        // pause.
        testMode = params.getInputData().getBoolean("key_test_mode", false);
        // Binding starts here, before createWork; the connection callback fills in service later,
        // on the main thread.
        bindService();
        // Set before createWork subscribes, so acquireWakeLock sees it; if the system returns
        // null, only the CPU wake lock is taken.
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    @Override
    public Scheduler getBackgroundScheduler() {
        // RxWorker subscribes the chain on this scheduler, so the database read and the blocking
        // HTTP calls run on an io thread.
        return Schedulers.io();
    }

    @Override
    public Single<Result> createWork() {
        return Observable.create(new ObservableOnSubscribe<ICloudPhotoItem>() {
                    @Override
                    public void subscribe(ObservableEmitter<ICloudPhotoItem> emitter) throws Exception {
                        // Locks are taken inside subscribe, so only when the chain is subscribed;
                        // doFinally releases them when the chain ends in any way.
                        acquireWakeLock();
                        // A null or empty list goes straight to onComplete, so the folder is not
                        // created and all() then emits true, giving success with nothing
                        // downloaded.
                        List<ICloudPhotoItem> photoItems = photoStore.getIcloudPhotos();
                        if (photoItems != null && photoItems.size() > 0) {
                            File downloadFolder = new File(downloadDir);
                            if (!downloadFolder.exists()) {
                                MigrationLog.logDebugTagged(ICloudPhotoWork.class.getSimpleName(), " mkdir " + downloadFolder.getAbsolutePath());
                                // mkdir creates only the last folder, so the Download parent must
                                // already exist.
                                downloadFolder.mkdir();
                            }
                            for (ICloudPhotoItem item : photoItems) {
                                emitter.onNext(item);
                            }
                        }
                        emitter.onComplete();
                    }
                }).doOnNext(photoItem -> {
                    // The download runs synchronously before all() sees the item, so each item's
                    // downloaded flag is final when it is tested.
                    handleItem(photoItem);
                }).hide().all(photoItem -> {
                    return isItemDownloaded(photoItem);
                })
                .map(allDownloaded -> {
                    return toWorkResult(allDownloaded);
                })
                .doFinally(() -> {
                    unbindService();
                    releaseWakeLock();
                });
    }

    /**
     * Sets the item's downloaded flag and, on success, publishes its fileSize field under
     * key_photo_item_len; ICloudService adds that value to the photo action's progress.
     */
    private void handleItem(ICloudPhotoItem photoItem) throws Exception {
        MigrationLog.logDebugTagged(ICloudPhotoWork.class.getSimpleName(),
                "useTestMode " + testMode);
        if (testMode) {
            try {
                Thread.sleep(200);
            } catch (InterruptedException ex) {
                // An interruption is only printed; the item is still marked downloaded.
                ex.printStackTrace();
            }
            photoItem.downloaded = true;
        } else {
            photoItem.downloaded = downloadItem(photoItem);
        }
        MigrationLog.logDebugTagged(ICloudPhotoWork.class.getSimpleName(),
                "doOnNext " + photoItem);

        if (!photoItem.downloaded) {
            MigrationLog.logDebugTagged(ICloudPhotoWork.class.getSimpleName(),
                    " download failed " + photoItem);
        } else {
            Data resultData = new Data.Builder().putLong("key_photo_item_len",
                    photoItem.fileSize).build();
            setProgressAsync(resultData);
        }
    }

    /**
     * Serves as the all() predicate and reads only the flag that handleItem set.
     */
    public static boolean isItemDownloaded(ICloudPhotoItem photoItem) throws Exception {
        return photoItem.downloaded;
    }

    /**
     * Releases the binding and locks as soon as the overall flag is known, so the same calls in
     * doFinally find nothing left to do. true maps to success and false to failure, which
     * WorkManager does not retry.
     */
    private Result toWorkResult(Boolean allDownloaded) throws Exception {
        MigrationLog.logDebugTagged(ICloudPhotoWork.class.getSimpleName(),
                " final aBoolean " + allDownloaded);
        unbindService();
        releaseWakeLock();
        return allDownloaded ? Result.success() : Result.failure();
    }

    public void acquireWakeLock() {
        synchronized (lock) {
            final PowerManager pm = (PowerManager)context.
                    getSystemService(Context.POWER_SERVICE);

            // The WakeLock object is created once and reused for later acquires.
            if (wakeLock == null)
                wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                        "datamigration:DataMigration-lock");
            // 12*60*60*1000 = 43,200,000 ms, so the wake lock drops by itself after 12 hours even
            // if release is never reached.
            wakeLock.acquire(12*60*60*1000L);
            if (wifiManager != null) {
                if (wifiLock == null)
                    wifiLock = wifiManager.createWifiLock(
                            WifiManager.WIFI_MODE_FULL, "DataMigration-lock");
                // WIFI_MODE_FULL keeps the Wi-Fi radio active while the downloads run.
                wifiLock.acquire();
            }
            MigrationLog.logDebugTagged(ICloudPhotoWork.class.getSimpleName(), "Acquire wake lock");
        }
    }

    public void releaseWakeLock() {
        synchronized (lock) {
            // Both locks are released only while the wake lock is still held; nulling wakeLock
            // makes the second call, from doFinally after toWorkResult, do nothing.
            if (wakeLock != null) {
                if (wakeLock.isHeld()) {
                    wakeLock.release();
                    wakeLock = null;
                    if (wifiLock != null && wifiLock.isHeld()) {
                        wifiLock.release();
                    }
                    MigrationLog.logDebugTagged(ICloudPhotoWork.class.getSimpleName(),
                            "Release wake lock");
                }
            }
        }
    }

    /**
     * shouldUnbind is true once a bind is accepted, and binding is skipped then. A false return
     * is only logged and service stays null.
     */
    public synchronized void bindService() {
        MigrationLog.logDebugTagged(ICloudPhotoWork.class.getSimpleName(), " doBindGattService mShouldUnbind " + shouldUnbind);

        if (!shouldUnbind) {
            // The return value only says whether the request was accepted; the connection itself
            // is reported later through serviceConnection.
            shouldUnbind = context.bindService(new Intent(context, ICloudService.class),
                    serviceConnection,
                    Context.BIND_AUTO_CREATE);
            if (!shouldUnbind) {
                MigrationLog.logErrorTagged(ICloudPhotoWork.class.getSimpleName(), "Error: The requested service doesn't " +
                        "exist, or this client isn't allowed access to it.");
            }
        }
    }

    /**
     * The binding outlives a disconnect, so onServiceDisconnected leaves shouldUnbind set.
     */
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder rawBinder) {
            MigrationLog.logDebugTagged(ICloudPhotoWork.class.getSimpleName(), "onServiceConnected");
            // The cast holds because the target is ICloudService, whose onBind returns its
            // LocalBinder.
            ICloudService.LocalBinder binder = (ICloudService.LocalBinder) rawBinder;
            service = binder.getService();
            shouldUnbind = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName classname) {
            MigrationLog.logDebugTagged(ICloudPhotoWork.class.getSimpleName(), "onServiceDisconnected");
            service = null;
        }
    };

    /**
     * Unbinds whenever a bind was accepted and then clears shouldUnbind, so a second call does
     * nothing.
     */
    public synchronized void unbindService() {
        MigrationLog.logDebugTagged(ICloudPhotoWork.class.getSimpleName(), " doUnbindGattService mShouldUnbind " + shouldUnbind);
        if (shouldUnbind) {
            context.unbindService(serviceConnection);
            shouldUnbind = false;
        }
    }


    /**
     * Canonical paths resolve .. segments and symlinks, so a file name like ../x.jpg is rejected.
     * The separator is appended before the prefix test so that a sibling such as
     * .../iCloudPicOld/a.jpg does not pass as inside .../iCloudPic. Any IOException counts as
     * outside.
     */
    private boolean isInsideDownloadDir(File file) {
        try {
            String base = new File(downloadDir).getCanonicalPath();
            String target = file.getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException ex) {
            ex.printStackTrace();
            return false;
        }
    }

    @SuppressLint("NewApi")
    public boolean downloadItem(ICloudPhotoItem photoItem) {
        MigrationLog.logDebugTagged(ICloudPhotoWork.class.getSimpleName(),
                "downloadItem " + photoItem);
        // Items without a file name or URL count as failed and, through all(), fail the whole run.
        if (photoItem == null || !photoItem.hasFileNameAndUrl()) {
            return false;
        }

        File itemTargetFile = new File(downloadDir + photoItem.fileName);
        boolean downloaded = false;

        if (!isInsideDownloadDir(itemTargetFile)) {
            MigrationLog.logDebugTagged(ICloudPhotoWork.class.getSimpleName(),
                    "downloadItem " + photoItem + " target outside download folder");
            return downloaded;
        }

        //check file exists and len matches with each other
        if (itemTargetFile.exists() && photoItem.fileSize == itemTargetFile.length()) {
            downloaded = true;
            MigrationLog.logDebugTagged(ICloudPhotoWork.class.getSimpleName(),
                    "downloadItem " + photoItem + " exists, pass it");
            return downloaded;
        }

        if (itemTargetFile.exists()) {
            MigrationLog.logDebugTagged(ICloudPhotoWork.class.getSimpleName(),
                    " delete itemTargetFile " + itemTargetFile.getAbsolutePath());
            itemTargetFile.delete();
        }

        Request urlRequest = new Request.Builder().url(photoItem.url).build();
        Response urlResp = null;
        try {
            // execute blocks this io thread; an IOException leaves urlResp null, and the item is
            // reported as not downloaded.
            urlResp = httpClient.newCall(urlRequest).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }

        MigrationLog.logDebugTagged(ICloudPhotoWork.class.getSimpleName(), " urlResp " + urlResp);
        if (urlResp != null && urlResp.isSuccessful()) {
            Sink output = null;
            BufferedSource input = null;

            try {
                output = Okio.sink(itemTargetFile);
                input = Okio.buffer(Okio.source(urlResp.body().byteStream()));
                long len;
                // readAll copies the whole body into the sink and returns the byte count; the next
                // pass returns 0 and ends the loop, so an empty body also counts as downloaded.
                while ((len = input.readAll(output)) > 0) {
                    System.out.println(" len " + len);
                }
                output.flush();
                downloaded = true;
            } catch (IOException ex) {
                ex.printStackTrace();
            } finally {
                if (output != null) {
                    try {
                        output.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }

        if (urlResp != null) {
            // Closing releases the connection even when the status was not successful.
            urlResp.close();
        }

        // Runs whenever a file is present at the target path, whether or not this attempt
        // succeeded.
        if (itemTargetFile.exists()) {
            // prefer the modified time, fall back to the created time
            long modifiedTime = photoItem.modifiedTime;
            // Long.MIN_VALUE marks an unset time; if both times are unset, the file keeps its
            // current modification time.
            if (modifiedTime == Long.MIN_VALUE) {
                modifiedTime = photoItem.createdTime;
            }
            if (modifiedTime != Long.MIN_VALUE) {
                java.nio.file.Path fPath = FileSystems.getDefault().getPath(
                        itemTargetFile.getPath());
                FileTime fileTime = FileTime.fromMillis(modifiedTime);
                try {
                    // NOFOLLOW_LINKS limits the time change to a regular file at that path rather
                    // than a symlink target.
                    if (fileTime != null && fPath != null &&
                            Files.exists(fPath, LinkOption.NOFOLLOW_LINKS)
                            && Files.isRegularFile(fPath, LinkOption.NOFOLLOW_LINKS)) {
                        Files.setLastModifiedTime(fPath, fileTime);
                    }
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        return downloaded;
    }
}
