/*
 * Abstract base for one backup or restore step over a single item type. Subclasses supply
 * counting, preparing, executing and pausing. The base holds the shared context, record, item
 * info, progress view and the BackupFileManager singleton, plus a cached count and an optional
 * callback for progress and failure. stop() only raises the stopped flag, which subclasses are
 * left to check. An inner receiver turns package-install result broadcasts into values on an
 * RxJava subject, handled on a separate thread.
 */
package com.meizu.datamigration.backup.controll;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meizu.datamigration.backup.data.ItemInfo;
import com.meizu.datamigration.backup.data.RecordItem;
import com.meizu.datamigration.backup.ui.ItemContentViewData;
import com.meizu.datamigration.backup.utils.AppLogger;
import com.meizu.datamigration.backup.utils.BackupFileManager;
import com.meizu.datamigration.backup.utils.MzBackupUtils;

import com.meizu.datamigration.backup.exception.BackupException;

import java.io.File;

public abstract class ActionBase {
    public ActionService.ActionCallback listener;
    public boolean stopped;
    public int actionType;
    public int progressCount = 0;
    public int failureCount = 0;
    /**
     * A value of -1 means the count has not been computed yet; resolveCount fills this field in.
     */
    public int cachedResult = -1;
    public Context context;
    public RecordItem recordItem;
    public ItemInfo itemInfo;
    public ItemContentViewData progressView;
    public BackupFileManager helper;

    public ActionBase(Context context, RecordItem recordItem, ItemInfo info, ItemContentViewData progressView) {
        this.context = context;
        this.recordItem = recordItem;
        this.itemInfo = info;
        this.progressView = progressView;
        this.helper = BackupFileManager.getInstance();
    }


    public void applyItemInfo() {
        // Records this item's type id on the shared RecordItem.
        this.recordItem.addContentId(this.itemInfo.getItemType());
    }

    public void prepareStorage(String source, int dataType, String filePrefix) throws BackupException {
        MzBackupUtils.writeBackupXml(source, dataType, filePrefix);
    }

    /**
     * The boolean result of mkdirs is ignored, so a directory that cannot be created goes
     * unreported.
     */
    public void ensureDirectory(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * Caches the first count that is not -1 and then returns it for every type. For example,
     * resolveCount(0) stores countItems(), say 12, and a later resolveCount(1) also returns 12. A
     * type other than 0 or 1 leaves the cache at -1, returns -1, and lets the next call try again.
     */
    public int resolveCount(int type) throws BackupException {
        if (this.cachedResult != -1) {
            return this.cachedResult;
        } else {
            if (type == 0) {
                this.cachedResult = this.countItems();
            } else if (type == 1) {
                this.cachedResult = this.countFiles();
            }

            return this.cachedResult;
        }
    }

    /**
     * With no listener set, failure and progress events are dropped silently.
     */
    public void notifyFail(Object... data) {
        if (this.listener != null) {
            this.listener.onFail(data);
        }
    }

    public void notifyIncrease() {
        if (this.listener != null) {
            this.listener.onIncrease();
        }
    }

    public void setListener(ActionService.ActionCallback listener) {
        this.listener = listener;
    }

    /**
     * Only sets the flag; any running work stops only where a subclass checks stopped.
     */
    public void stop() {
        this.stopped = true;
    }

    public abstract int countItems() throws BackupException;

    public abstract int countFiles() throws BackupException;

    public abstract void setPaused(boolean param);

    public abstract void prepare() throws BackupException;

    public abstract void execute() throws BackupException;

    /**
     * A non-static inner class, so each instance keeps a reference to its enclosing action.
     */
    public class InstallResultReceiver extends BroadcastReceiver {
        public io.reactivex.subjects.PublishSubject<Integer> resultSubject;

        public void setResultSubject(io.reactivex.subjects.PublishSubject<Integer> resultSubject) {
            this.resultSubject = resultSubject;
        }

        @Override
        public void onReceive(Context context, final Intent intent) {
            AppLogger.debug("InstallResultReceiver onReceive " );

            // Work moves to a new thread, so onReceive returns at once and results reach the
            // subject from that thread.
            if (intent != null) {
                (new Thread() {
                    @Override
                    public void run() {
                        try {
                            String action = intent.getAction();
                            AppLogger.log("ActionBase-InstallResultReceiver", " intent action " + action);
                            if (action != null && action.equals("intent_action_install_app")) {
                                // A missing status extra defaults to 1, which leads to the failure
                                // branch.
                                int status = intent.getIntExtra("android.content.pm.extra.STATUS", 1);
                                AppLogger.log("ActionBase-InstallResultReceiver", "on receive install app msg. action: " + action + " status: " + status);
                                int sessionId;
                                // Only status 0 or 5 counts as success; any other status, such as
                                // 3, emits -1.
                                if (status != 0 && status != 5) {
                                    AppLogger.log("ActionBase-InstallResultReceiver", intent.getStringExtra("android.content.pm.extra.STATUS_MESSAGE"));
                                    AppLogger.log("ActionBase-InstallResultReceiver", "install failed. extra status message:" + intent.getStringExtra("android.content.pm.extra.STATUS_MESSAGE"));
                                    if (InstallResultReceiver.this.resultSubject != null) {
                                        InstallResultReceiver.this.resultSubject.onNext(-1);
                                    }
                                } else {
                                    AppLogger.log("ActionBase-InstallResultReceiver", "install success");
                                    // On success the session id is emitted. A missing id also
                                    // gives -1, the same value that signals failure.
                                    sessionId = intent.getIntExtra("android.content.pm.extra.SESSION_ID", -1);
                                    AppLogger.log("ActionBase-InstallResultReceiver", "install success. sessionId:" + sessionId);
                                    if (InstallResultReceiver.this.resultSubject != null) {
                                        InstallResultReceiver.this.resultSubject.onNext(sessionId);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // Exceptions are logged and swallowed, so in that case the subject
                            // receives nothing.
                            AppLogger.error("InstallResultReceiver error:" + e.toString());
                        }

                    }
                }).start();
            }

        }
    }


}
