/*
 * Runs the server side of a migration session on a Handler looper. Public callbacks from the
 * transfer and batch layers only post numbered messages, and handleMessage then does the work in
 * order on this handler's thread. The notification refresh repeats itself every 2 seconds while
 * running. A watchdog timeout is armed when the socket connects and re-armed on each sync; if it
 * fires, the transfer stops with reason 487. Message 4 tears everything down and quits the looper,
 * and stopTransfer may be called from other threads.
 */
package app.migration.session;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.meizu.datamigration.meizu.R;
import com.meizu.datamigration.util.FileUtils2;
import com.meizu.datamigration.util.DeviceUtil;
import com.meizu.datamigration.util.MigrationLog;
import com.meizu.datamigration.util.ReflectUtil;
import com.meizu.datamigration.util.ChannelUtils;


import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

import app.batch.BatchInfo;
import app.batch.BatchManager;
import app.batch.ItemInfo2;

import action.ActionBase;

import app.wlan.WlanTransferManager;

public class ServerHandler extends BaseSessionHandler {

    private static final String TAG = "ServerHandler";

    /**
     * Created lazily by message 2 and set back to null by stopTransfer, so every message that uses
     * it checks for null first.
     */
    public WlanTransferManager transferTask = null;

    /**
     * Scans each item reported complete through message 1, and is disconnected during teardown in
     * message 4.
     */
    public MediaScanHelper recordHelper = null;

    public ServerHandler(Context context, Looper looper, WeakReference<Handler> activityHandlerRef) {
        super(context, looper, activityHandlerRef);
        // server side session
        type = 0;
        recordHelper = new MediaScanHelper(context);
    }

    public void updateNotification() {
        // notifyEnabled becomes true in onSocketConnected, so nothing is posted before a socket
        // connects.
        if (!notifyEnabled) {
            MigrationLog.logDebugTagged(TAG, "No need update notification.");
            return;
        }

        int status = dataProvider.getStatus();
        // waiting
        if (status == 1) {
            MigrationLog.logDebugTagged(TAG, "The status is waiting, no need update the notification.");
            return;
        }
        // During an active session, a complete status, or a failed status with at least one
        // completed action, removes the channel instead of posting. A failure with zero completed
        // actions falls through and is shown as a failure below.
        if (MigrationSession.getInstance(context).isSessionActive()) {
            // complete
            if (status == 4) {
                MigrationLog.logDebugTagged(TAG, "The status is STATUS_COMPLETE in setup mode, no need update the notification.");

                removeDefaultChannel(context);
                return;
            } else if (status == 5) {
                int successActionCount = dataProvider.countCompletedActions();
                if (successActionCount > 0) {
                    MigrationLog.logDebugTagged(TAG, "The status is STATUS_FAILED in setup mode, no need update the notification. successActionCount " + successActionCount);

                    removeDefaultChannel(context);
                    return;
                }
            }
        }

        getDefaultChannel(context);

        int icon = R.drawable.notification_statusbar_finish;
        boolean ongoing = false;
        int progress = 0;
        String title = "";
        String content = null;
        // running
        if (status == 2) {
            title = context.getString(R.string.migration_base_notification_title_server_running);
            content = dataProvider.getRemainingTime();
            // A running status with no remaining-time text returns without posting, so whatever
            // notification was last shown stays unchanged.
            if (content == null) {
                MigrationLog.logDebugTagged(TAG, "The tips is null.");
                return;
            } else {
                progress = FileUtils2.computePercent(dataProvider.getCompletedBytes(), dataProvider.getTotalLength());
            }
            icon = R.drawable.notification_statusbar_running;
            ongoing = true;
        } else if (status == 4) {
            title = context.getString(R.string.migration_base_notification_title_server_complete);
            content = context.getString(R.string.migration_base_notification_text_complete, FileUtils2.formatFileSize(dataProvider.getTotalLength()).toString());
        } else if (status == 3) {
            // recovering
            title = context.getString(R.string.migration_base_notification_title_server_recovering);
            ActionBase action = dataProvider.findActionInProgress();
            if (action != null) {
                content = context.getString(R.string.migration_base_notification_text_server_recovering, action.getName());
                progress = action.getProgress();
            }

            icon = R.drawable.notification_statusbar_running;
            ongoing = true;
        } else if (status == 5) {
            // failed
            int successActionCount = dataProvider.countCompletedActions();
            title = context.getString(R.string.migration_base_notification_title_server_complete);
            // A partial failure (for example 3 actions done, 2 failed) is reported like a
            // completion, with the total size and the finish icon. Only a failure with no
            // completed action gets the failed icon and a reason text.
            if (successActionCount > 0) {
                content = context.getString(R.string.migration_base_notification_text_complete, FileUtils2.formatFileSize(dataProvider.getTotalLength()).toString());
            } else {
                // 494: storage is full
                if (dataProvider.getReason() == 494) {
                    content = context.getString(R.string.migration_base_notification_text_server_failed_sdcard_full);
                } else {
                    content = context.getString(R.string.migration_failed_txt_receive);
                }

                icon = R.drawable.notification_statusbar_failed;
            }
        } else {
            MigrationLog.logDebugTagged(TAG, "Status = " + status);
            return;
        }

        // The fixed request code 1 with FLAG_UPDATE_CURRENT makes each refresh reuse one
        // PendingIntent for launchIntent rather than create a new one. FLAG_IMMUTABLE keeps it
        // from being altered by whoever fires it.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 1, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // lock guards the lazily created largeIcon and notificationBuilder, which are shared and
        // reused across every update. Each refresh mutates the same builder instead of creating a
        // new one.
        synchronized (lock) {
            if (largeIcon == null) {
                largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.migration_notification);
            }

            // Runs only once per handler. Later updates skip the icon and reflection setup and
            // only change the per-status fields.
            if (notificationBuilder == null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    notificationBuilder = new Notification.Builder(context, "Migration default");
                } else {
                    notificationBuilder = new Notification.Builder(context);
                }

                if (ChannelUtils.isFlymeOs()) {
                    ReflectUtil.setNestedFields(Notification.Builder.class, notificationBuilder, "mFlymeNotificationBuilder", "mNotificationIcon", "mInternalApp", R.drawable.migration_notification, 1);
                } else {
                    notificationBuilder.setLargeIcon(largeIcon);
                }

                // Runs on every platform, not only when the vendor check above passed. Where the
                // field or method doesn't exist, the reflective lookup throws, the error is logged
                // and building continues normally.
                try {
                    Field field = Notification.Builder.class.getField("mFlymeNotificationBuilder");
                    Object flymeBuilder = field.get(notificationBuilder);
                    Class flymeBuilderClazz = field.getType();
                    Method setCircleProgressBar = flymeBuilderClazz.getDeclaredMethod("setCircleProgressBar", Boolean.TYPE);
                    setCircleProgressBar.invoke(flymeBuilder, true);
                } catch (Exception e) {
                    MigrationLog.logErrorTagged(TAG, "error when show notificaiton");
                    e.printStackTrace();
                }
            }

            notificationBuilder.setSmallIcon(icon);
            notificationBuilder.setContentTitle(title);
            // content stays null when recovering with no action in progress. The reused builder
            // then keeps the text from the previous update.
            if (content != null) {
                notificationBuilder.setContentText(content);
            }
            notificationBuilder.setContentIntent(contentIntent);
            notificationBuilder.setShowWhen(false);
            notificationBuilder.setNumber(0);
            notificationBuilder.setOngoing(ongoing);

            // Running and recovering show a determinate bar on a 0 to 100 scale and can't be
            // swiped away; an action progress of 40 shows the bar at 40. Other states clear the
            // bar with (0, 0, false) and dismiss on tap.
            if (ongoing) {
                notificationBuilder.setProgress(100, progress, false);
                notificationBuilder.setAutoCancel(false);
            } else {
                notificationBuilder.setProgress(0, 0, false);
                notificationBuilder.setAutoCancel(true);
            }

            Notification notification = notificationBuilder.build();

            // foreground is decided in message 2. When it is set and the service is still
            // reachable, the notification is posted through startForeground. Otherwise the fixed
            // tag and id let each update replace the previous notification.
            if (foreground && serviceRef != null && serviceRef.get() != null) {
                serviceRef.get().startForeground(1, notification);
            } else {
                notificationManager.notify("MzDataMigration", 1, notification);
            }
        }
    }


    public final void onReady() {

    }

    public void cancelTransfer() {
        // Handled on the looper as message 8, which calls startConnect on the transfer manager if
        // one exists.
        obtainMessage(8).sendToTarget();
    }

    @Override
    public void sendDataList(ArrayList<BatchManager.TransferElement> elements) {
        // arg1 = 1 tells message 11 that obj is a whole list.
        Message msg = obtainMessage(11, 1, -1, elements);
        msg.sendToTarget();
    }

    @Override
    public void sendDataItem(BatchManager.TransferElement element) {
        // arg1 = 0 tells message 11 that obj is a single element.
        Message msg = obtainMessage(11, 0, -1, element);
        msg.sendToTarget();
    }

    @Override
    public void setDisplayMode(int displayMode) {
        // The mode travels in arg1 and is passed to dataProvider.startAction when message 10 runs.
        obtainMessage(10, displayMode, -1).sendToTarget();
    }

    @Override
    public void handleMessage(Message msg) {
        MigrationLog.logDebugTagged(TAG, "Receive message " + msg.what);

        switch (msg.what) {
            case 0:
                // Posted by sendOutgoingItem. The batch is routed to the action whose code matches
                // its itemType; unknown types are only logged.
                BatchInfo batchInfo = (BatchInfo) msg.obj;
                ActionBase action = dataProvider.findActionByCode(batchInfo.itemType);
                if (action == null) {
                    MigrationLog.logDebugTagged(TAG, "Action is null with batch type " + batchInfo.itemType);
                } else {
                    action.sendTaskResult(batchInfo);
                }
                break;

            case 1:
                ItemInfo2 itemInfo = (ItemInfo2) msg.obj;
                action = dataProvider.findActionByCode(itemInfo.itemType);
                if (action == null) {
                    MigrationLog.logDebugTagged(TAG, "Action is null with item type " + itemInfo.itemType);
                } else {
                    action.sendEventResult(itemInfo);
                    // Scanning happens after the action has received the event, and only for items
                    // whose type maps to an action.
                    recordHelper.scanItem(action, itemInfo);
                }
                break;

            case 6:
                updateNotification();
                // Reposts itself, making a refresh loop every 2000 ms. It ends only when message 4
                // clears the queue and quits the looper.
                sendMessageDelayed(obtainMessage(6), 2000L);
                break;

            case 4:
                // The order matters. Actions and the scanner are released first. Clearing the
                // queue then drops the refresh loop and any pending timeout. A last
                // updateNotification shows the final status, and the looper quits last. Messages
                // posted after quit are not delivered.
                dataProvider.releaseActions();
                recordHelper.disconnectScanner();
                removeCallbacksAndMessages(null);
                updateNotification();
                if (transferTask != null) {
                    transferTask.releaseSessions();
                }
                getLooper().quit();
                break;

            case 7:
                action = (ActionBase) msg.obj;
                action.sendUpdate();
                break;

            case 2:
                if (transferTask == null) {
                    // Created once per session with this handler as its callback. A repeated
                    // message 2 restarts the server on the existing manager.
                    transferTask = new WlanTransferManager(context, handlerRef, this);
                }
                transferTask.startServer(1);
                // Decided after the server starts; updateNotification reads it to choose between
                // startForeground and a plain notify.
                foreground = DeviceUtil.shouldUseForeground(context);
                break;

            case 109:
                if (transferTask != null) {
                    transferTask.sendSyncCommand();
                }
                break;

            case 9:
                if (transferTask != null) {
                    transferTask.startTransfer();
                }
                break;

            case 102:
                handleTimeout();
                break;

            case 103:
                // The caller encodes the screen state in arg1; only 1 counts as true.
                int command = msg.arg1;
                if (transferTask != null) {
                    transferTask.sendScreenStatus(command == 1);
                }
                break;

            case 8:
                if (transferTask != null) {
                    transferTask.startConnect();
                }
                break;

            case 10:
                dataProvider.startAction(msg.arg1);
                break;

            case 11:
                // arg1 == 1: a whole list, otherwise a single element
                if (msg.arg1 == 1) {
                    // Both branches leave the switch. A list goes to startTransfer, anything else
                    // is cast to a single TransferElement.
                    migrationManager.startTransfer((ArrayList) msg.obj);
                    break;
                }
                migrationManager.startSingleTransfer((BatchManager.TransferElement) msg.obj);
                break;

            default:
                super.handleMessage(msg);
                break;
        }
    }

    @Override
    public void sendOutgoingItem(BatchInfo batchInfo) {
        MigrationLog.logErrorTagged(TAG, "batch info: " + batchInfo.relativePath);
        obtainMessage(0, batchInfo).sendToTarget();
    }

    @Override
    public void onItemComplete(ItemInfo2 itemInfo) {
        MigrationLog.logDebugTagged(TAG, "onItemComplete " + itemInfo);
        obtainMessage(1, itemInfo).sendToTarget();
    }

    @Override
    public void onSyncReceived() {
        // Watchdog rule: each sync cancels the pending timeout and, while connected, re-arms it
        // for 60 s. Syncs every 20 s never time out, while 60 s without a sync posts message 102
        // and calls handleTimeout.
        removeMessages(102);
        if (connected) {
            sendMessageDelayed(obtainMessage(102), 60000L);
        }
    }

    @Override
    public void onActionUpdate(ActionBase action) {
        obtainMessage(7, action).sendToTarget();
    }

    @Override
    public void requestNotificationUpdate() {
        obtainMessage(6).sendToTarget();
    }

    @Override
    public void onSocketConnected() {
        // Connecting enables notifications and arms the first watchdog with a shorter 15 s window
        // before any sync arrives.
        connected = true;
        notifyEnabled = true;
        sendMessageDelayed(obtainMessage(102), 15000L);
    }

    @Override
    public void onTransferStart() {
        obtainMessage(2).sendToTarget();
    }

    @Override
    public void quitSession() {
        MigrationLog.logDebugTagged(TAG, "The server handler will quit.");
        obtainMessage(4).sendToTarget();
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onPause() {
        onReady();
    }

    @Override
    public void startTransfer() {
        obtainMessage(9).sendToTarget();
    }

    @Override
    public synchronized void stopTransfer(int code, boolean quit) {
        if (stopped) {
            return;
        }

        connected = false;
        removeMessages(102);
        // whatever, clear the process when stop transfer manually.
        if (transferTask != null) {
            transferTask.stopTransfer(code, quit);
            transferTask = null;
        }
        stopped = true;
    }

    public void handleTimeout() {
        // Reads the field once, so that stopTransfer setting it to null on another thread between
        // the check and the call can't cause a null dereference.
        WlanTransferManager task = transferTask;
        if (task == null) {
            MigrationLog.logDebugTagged(TAG, "Transfer is null when timeout.");
            return;
        }
        // 487: timed out
        task.stopTransfer(487, false);
    }
}
