/*
 * Bound Android service that runs an ActionRequest on a BackupThread worker and handles stopping
 * it. Callers bind through LocalBinder, then call setRequest and setHandler before startWorker,
 * because the worker is built from those fields and stopAction reads the handler reference.
 * stopAction cancels the running action, queues deletion of its record for request type 0, and
 * posts message 7 to the handler. It then calls stopRequest, whose normal path computes the
 * record's size and writes its config in a Single on the io scheduler. onDestroy cancels the
 * worker and disposes that Single.
 */
package com.meizu.datamigration.backup.controll;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import com.meizu.datamigration.backup.data.ActionRequest;
import com.meizu.datamigration.backup.data.RecordItem;
import com.meizu.datamigration.backup.model.app.AppAction;
import com.meizu.datamigration.backup.utils.AppLogger;
import com.meizu.datamigration.backup.utils.MzBackupUtils;

import e9.BackupConfigStore;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ActionService extends Service {
    public Context context;
    public BackupThread workThread;
    public ActionRequest request;
    public WeakReference<Handler> handlerRef;
    public Disposable subscription;

    public void startWorker() {
        // An existing worker is flagged cancelled and its action list cleared before being
        // replaced; the old thread is not joined.
        if (this.workThread == null) {
            AppLogger.log("ActionService", ">>>>>>>mActionRequest = " + this.request + ",    mWorkThread = " + this.workThread);
        } else {
            this.workThread.setCancelled(true);
            this.workThread.clearActionList();
        }

        this.workThread = new BackupThread(this.context, this.request, this.handlerRef);
        this.workThread.start();
    }

    public void stopRequest() {
        int type = this.request.getActionType();
        // && binds tighter than ||. Type 1 always lands here, and type 0 lands here only when a
        // worker exists and is cancelled; these cases only log. Any other case takes the normal
        // stop path. The request must be non-null here.
        if (type == 1 || type == 0 && this.workThread != null && this.workThread.isCancelled()) {
            AppLogger.log("ActionService", "interrupt request type is " + type);
        } else {
            AppLogger.log("ActionService", "normal stop.");
            ActionBase action = null;
            if (this.workThread != null) {
                // The normal stop path clears the worker's cancelled flag.
                this.workThread.setCancelled(false);
                action = this.workThread.currentAction;
            }

            if (action != null) {
                RecordItem record = action.recordItem;

                // The subscription is kept so onDestroy can dispose work that is still pending.
                this.subscription = Single
                        .create(new SingleOnSubscribe<Object>() {
                            @Override
                            public void subscribe(SingleEmitter<Object> emitter) {
                                if(record == null) return;
                                // A zipped record whose size string differs from this literal
                                // already has its size, so only its config is rewritten.
                                if(record.isZipped() && !"-- --KB".equals(record.getRecordSize())){
                                    try {
                                        BackupConfigStore.writeRecordConfig(record);
                                    } catch (Exception e) {
                                        AppLogger.error("ActionService", "exception when writeRecordInfo . " + e);
                                    }
                                    return;
                                }
                                // Otherwise the size is measured from the record directory. The
                                // config is written only when that size is above 0, so an empty
                                // directory gets a size string but no saved config.
                                long totalSize = MzBackupUtils.getFileOrDirSize(new File(record.getRecordDir()));
                                record.setRecordSize(MzBackupUtils.formatFileSize(BackupConfigStore.getContext(), totalSize, false));
                                if (totalSize > 0) {
                                    try {
                                        BackupConfigStore.writeRecordConfig(record);
                                    } catch (Exception e) {
                                        AppLogger.error("ActionService", "exception when writeRecordInfo . " + e);
                                    }
                                }
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .subscribe();
            }
        }
    }

    public void setSuspended(boolean suspended) {
        // With no worker, suspend and resume requests are ignored.
        if (this.workThread == null) {
            return;
        }
        this.workThread.resume(suspended);
    }

    public void setRequest(ActionRequest request) {
        this.request = request;
    }

    public void setHandler(WeakReference<Handler> handlerRef) {
        this.handlerRef = handlerRef;
    }

    public void stopAction() {
        ActionBase currentAction = null;
        if (this.workThread != null) {
            // The worker is cancelled before the current action is told to stop.
            this.workThread.setCancelled(true);
            currentAction = this.workThread.currentAction;
            if (currentAction != null) {
                currentAction.stop();
            }

            AppLogger.log("ActionService", ">>>>>>>>>stop current action = " + currentAction);
        }

        if (this.request == null) {
            AppLogger.log("ActionService", "mActionRequest is null.");
            return;
        } else {

            // For type 0, a stopped AppAction also has the app config under its record directory
            // deleted.
            if (currentAction instanceof AppAction) {
                if (this.request.getActionType() == 0) {
                    BackupConfigStore.deleteAppConfig(currentAction.recordItem.getRecordDir());
                }
            }
            // The list holds at most the current action's record and may be empty; it is still
            // passed to the deleter and sent to the handler.
            ArrayList<RecordItem> deletedRecords = new ArrayList<>();
            if (this.request.getActionType() == 0) {

                if (currentAction != null) {
                    deletedRecords.add(currentAction.recordItem);
                }
            }

            AppLogger.log("ActionService", "makeStop. action service delete reocrds." );
            MzBackupUtils.deleteRecordsAsync(deletedRecords);

            // The handler is held weakly; once it has been collected, no message is sent.
            Handler handler = this.handlerRef.get();
            if (handler != null) {
                handler.obtainMessage(7, deletedRecords).sendToTarget();
            }
        }

        // The worker was cancelled above, so for type 0 with a worker, stopRequest only logs. The
        // normal stop path runs only for types other than 0 and 1, or for type 0 with no worker.
        this.stopRequest();
    }

    public void showForeground(int id, Notification notification) {
        this.startForeground(id, notification);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new binder, and every binder returns this same service.
        return new LocalBinder();
    }

    @Override
    public void onCreate() {
        AppLogger.log("ActionService", "start backup and recover service");
        // The context comes from BackupConfigStore rather than from the service itself.
        this.context = BackupConfigStore.getContext();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // 2 is Service.START_NOT_STICKY, so the system does not recreate the service after killing
        // it.
        return 2;
    }

    @Override
    public void onDestroy() {
        AppLogger.log("ActionService", "ActionService onDestroy");
        this.request = null;
        if (this.workThread != null) {
            // Lifts any suspension as setSuspended(false) would, then cancels the worker, empties
            // its action list and drops the reference.
            this.workThread.resume(false);
            this.workThread.setCancelled(true);
            this.workThread.clearActionList();
            this.workThread = null;
        }
        if (this.subscription != null) {
            this.subscription.dispose();
        }
        super.onDestroy();
    }

    /**
     * Implemented by action listeners; ActionBase calls these through notifyFail and
     * notifyIncrease.
     */
    public interface ActionCallback {
        void onFail(Object... objects);

        void onIncrease();
    }

    public class LocalBinder extends Binder {
        public ActionService getService() {
            return ActionService.this;
        }
    }
}
