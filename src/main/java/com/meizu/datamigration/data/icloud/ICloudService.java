/*
 * Keeps the state of the iCloud import jobs in a bound lifecycle service: one action item per
 * entity type, created in onCreate with 0 for contacts and 1 for photos. Callers register a
 * WorkManager job ID per type, and the service observes each job's WorkInfo LiveData with itself
 * as lifecycle owner. Progress and end states are folded into the action items. Each update stores
 * a cloned item back into the map, refreshes one notification with id 10, and calls the optional
 * callback with true. Clients reach the instance through LocalBinder, as ICloudPhotoWork does.
 */
package com.meizu.datamigration.data.icloud;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.SparseArray;

import androidx.core.app.NotificationCompat;
import androidx.lifecycle.LifecycleService;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.work.Data;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import model.ActionItem;
import model.ContactActionItem;
import model.PhotoActionItem;

import com.meizu.datamigration.meizu.R;
import com.meizu.datamigration.util.FileUtils2;
import com.meizu.datamigration.util.MigrationConstants;
import com.meizu.datamigration.util.MigrationLog;

import io.reactivex.functions.Consumer;

import java.util.Collection;
import java.util.HashMap;
import java.util.UUID;

public class ICloudService extends LifecycleService {
    /**
     * Returned from every onBind; getService hands clients this same instance, which only works
     * for callers in the same process.
     */
    public final IBinder binder = new ICloudService.LocalBinder();
    public NotificationManager notificationManager;
    public NotificationChannel notificationChannel;

    @SuppressLint("UseSparseArrays")
    public HashMap<Integer, ActionItem> actions = new HashMap<>();
    /**
     * Maps entity type to the WorkManager ID registered for it; a later registration for the same
     * type overwrites the ID.
     */
    public SparseArray<UUID> workIds = new SparseArray<UUID>();
    /**
     * Keeps each job's LiveData so removeWork can detach this service's observers from it.
     */
    private final HashMap<UUID, LiveData<WorkInfo>> workLiveData = new HashMap<>();
    /**
     * Called with true after each progress or end-state change; cleared in onDestroy and
     * clearCallback.
     */
    public Consumer<Boolean> callback = null;
    public int getActionCount() {
        return actions.size();
    }

    public ActionItem getAction(int entityType) {
        return actions.get(entityType);
    }

    /**
     * Scans every registered entry and returns the type key whose work ID matches. The result is
     * used as the entity type. Returns -1 for a null or unmatched id.
     */
    public int indexOfWork(UUID id) {
        int result = -1;
        if (id != null) {
            for (int i = 0; i < workIds.size(); i++) {
                UUID key = workIds.valueAt(i);
                if (key != null && key.equals(id)) {
                    result = workIds.keyAt(i);
                    break;
                }
            }
            MigrationLog.logDebugTagged(ICloudService.class.getSimpleName(),
                    " result " + result + " id " + id + " uuid map " + workIds.toString());
        }
        return result;
    }

    /**
     * Looks up the channel first so an existing one is reused; if creation throws, the field is
     * reset to null. The callers ignore the return value and post with the channel ID directly.
     */
    public NotificationChannel createChannel(NotificationManager notificationManager) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationChannel = notificationManager.getNotificationChannel("Migration default");
            if (notificationChannel == null) {
                notificationChannel = new NotificationChannel(
                        "Migration default",
                        MigrationConstants.getDefaultChannelName(this),
                        NotificationManager.IMPORTANCE_LOW);
                notificationChannel.setDescription("this is default Migration channel");
                try {
                    notificationManager.createNotificationChannel(notificationChannel);
                } catch (NullPointerException e) {
                    MigrationLog.logDebugTagged(ICloudService.class.getSimpleName(), " e " + e.toString());
                    notificationChannel = null;
                }
            }
        }
        return notificationChannel;
    }

    /**
     * Sums progress and total over all actions and scales both into int range for setProgress.
     */
    public void showProgressNotification() {
        long totalSize = 0;
        long progressSize = 0;
        for (ActionItem actionItem : actions.values()) {
            progressSize += actionItem.getProgressSize();
            totalSize += actionItem.getTotalSize();
        }
        String title = getString(R.string.migration_icloud_load_data_running);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel(notificationManager);
        }
        MigrationLog.logDebugTagged(ICloudService.class.getSimpleName(), "totalSize " + totalSize + ", progressSize " + progressSize);
        // The divisor is totalSize / Integer.MAX_VALUE + 1. For 5,000,000,000 bytes it is 2 + 1 =
        // 3, giving a max of 1,666,666,666, and progress is divided by the same 3. Below
        // 2,147,483,647 bytes it is 1 and both values pass through unchanged.
        Notification notification = new NotificationCompat.Builder(this, "Migration default").setContentTitle(title)
                .setSmallIcon(R.drawable.ic_launcher_foreground)
                .setProgress((int) (totalSize / (totalSize / Integer.MAX_VALUE + 1)),
                        (int) (progressSize / (totalSize / Integer.MAX_VALUE + 1)),false).build();

        // Uses the same id 10 as the finished notification, so each post replaces the previous
        // one.
        notificationManager.notify(10, notification);
    }

    /**
     * Posts only when every action has reached a final state; while one is still running it
     * returns without posting and leaves the progress notification in place.
     */
    public void showFinishedNotification() {
        long totalSize = 0;
        int finishedActions = 0;
        for (ActionItem actionItem : actions.values()) {
            totalSize += actionItem.getTotalSize();
            int resultState = actionItem.getRunning();
            // -1: error, 2: finished
            if (resultState == -1 || resultState == 2) {
                finishedActions++;
            }
        }

        if (finishedActions < actions.size()) {
            return;
        }
        String title = getString(R.string.migration_icloud_load_data_finished);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel(notificationManager);
        }

        // Shows the summed total size, not the progress, in a readable unit.
        FileUtils2.SizeInfo sizeInfo = FileUtils2.formatFileSize(totalSize);
        // Auto-cancel lets a tap dismiss this notification, unlike the progress one.
        Notification notification = new NotificationCompat.Builder(this,
                "Migration default").setContentTitle(title)
                .setContentText(getString(R.string.migration_icloud_load_data_finished_text,
                        sizeInfo.value + sizeInfo.unit))
                .setSmallIcon(R.drawable.ic_launcher_foreground)
                .setAutoCancel(true).build();
        notificationManager.notify(10, notification);
    }

    public Observer<WorkInfo> workObserver = new Observer<WorkInfo>() {
        @Override
        public void onChanged(WorkInfo workInfo) {
            if (workInfo == null) {
                MigrationLog.logDebugTagged(ICloudService.class.getSimpleName(),
                        " workInfo null");
                return;
            }
            // Unregistered IDs, and IDs whose type entry was overwritten, give -1, and the update
            // is ignored.
            int entityType = indexOfWork(workInfo.getId());
            MigrationLog.logDebugTagged(ICloudService.class.getSimpleName(),
                    "onChanged actionBaseType " + entityType);
            if (entityType >= 0) {
                WorkInfo.State workState = workInfo.getState();
                if (workState == WorkInfo.State.SUCCEEDED ||
                        workState == WorkInfo.State.FAILED ||
                        workState == WorkInfo.State.CANCELLED) {
                    MigrationLog.logDebugTagged(ICloudService.class.getSimpleName(),
                            " workState " + workState + " actionBaseType = " + entityType);
                    // Works on a clone and stores it back with putAction instead of changing the
                    // stored item in place.
                    ActionItem actionItem = (ActionItem) (getAction(entityType)).clone();
                    // 2: finished, -1: error
                    actionItem.setRunning((workState == WorkInfo.State.SUCCEEDED) ?
                            2 : -1);
                    putAction(entityType, actionItem);
                    if (callback != null) {
                        try {
                            callback.accept(Boolean.TRUE);
                        }catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    // Runs after the new state is stored, so the finished check counts this action
                    // as done.
                    showFinishedNotification();

                    // Detaches the observers so no further updates for this job reach the service.
                    removeWork(workInfo.getId());
                } else {
                    // Non-terminal states such as enqueued or running land here; the progress Data
                    // is what ICloudPhotoWork sets after each finished item.
                    Data workProgress = workInfo.getProgress();
                    if (workProgress != null) {
                        ActionItem actionItem = getAction(entityType);
                        ActionItem cloneActionItem = (ActionItem) (actionItem).clone();
                        long workProgressInc = 0;
                        // 1: photos, 0: contacts
                        if (entityType == 1) {
                            // Photo progress adds the byte size that ICloudPhotoWork reports for
                            // each downloaded item.
                            workProgressInc = workProgress.getLong("key_photo_item_len", 0);
                        } else if (entityType == 0) {
                            int contactCount = workProgress.getInt("key_contact_item_count", 0);
                            if (contactCount > 0) {
                                // Contacts add an even share per report: with a total of 1,000 and
                                // 4 items, each report adds 250, whatever the positive
                                // contactCount is.
                                workProgressInc = actionItem.getTotalSize() / actionItem.getItemCount();
                            }
                        }
                        cloneActionItem.addProgress(workProgressInc);

                        putAction(entityType, cloneActionItem);
                        showProgressNotification();
                        if (callback != null) {
                            try {
                                callback.accept(Boolean.TRUE);
                            }catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // The super call keeps LifecycleService's lifecycle events in step with binding.
        super.onBind(intent);
        MigrationLog.logDebugTagged(ICloudService.class.getSimpleName(), "onBind ");
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        MigrationLog.logDebugTagged(ICloudService.class.getSimpleName(), "onCreate ");
        notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // These two keys are the entity types used throughout: 0 for contacts, 1 for photos.
        actions.put(0, new ContactActionItem(this));
        actions.put(1, new PhotoActionItem(this));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MigrationLog.logDebugTagged(ICloudService.class.getSimpleName(), "onDestroy ");
        // Clearing the map also empties any collection getActions returned earlier, since that is
        // a live view.
        actions.clear();
        workIds.clear();
        workLiveData.clear();
        callback = null;
    }

    public void setCallback(Consumer<Boolean> callback) {
        this.callback = callback;
    }

    @SuppressLint("NewApi")
    public void putAction(int type, ActionItem item) {
        // Map.replace does nothing for a type with no existing entry.
        actions.replace(type, item);
    }

    public void registerWork(int type, UUID workId) {
        if (workId != null) {
            LiveData<WorkInfo> liveData = WorkManager.getInstance(this).getWorkInfoByIdLiveData(workId);
            // With the service as owner, LiveData drops the observer when the service is
            // destroyed, and updates arrive on the main thread.
            liveData.observe(this, workObserver);
            workLiveData.put(workId, liveData);
            workIds.put(type, workId);
        }
    }

    /**
     * Removes all of this service's observers from that work's LiveData, only when hasObservers() returns
     * true. The workIds entry stays in place.
     */
    public void removeWork(UUID workId) {
        if (workId != null) {
            LiveData<WorkInfo> liveData = workLiveData.remove(workId);
            if (liveData != null && liveData.hasObservers()) {
                liveData.removeObservers(this);
            }
        }
    }

    public void clearCallback() {
        callback = null;
    }

    public class LocalBinder extends Binder {
        public ICloudService getService() {
            return ICloudService.this;
        }
    }

    /**
     * values() is a live view of the map, so later putAction calls show through it.
     */
    public Collection<ActionItem> getActions() {
        return actions.values();
    }
}
