/*
 * Implements the client side of a migration session as a Handler. Public methods mostly post
 * numbered messages, and handleMessage runs them on the handler's Looper, driving a lazily created
 * WlanTransferManager, the batch manager and the action lookup. After the socket connects, an
 * RxJava interval on the computation scheduler sends sync commands and stops the transfer when no
 * sync has arrived for 90 seconds; lastSyncTime is the value the threads share. The progress
 * notification is refreshed every 2 seconds by a self-reposting message 7 until message 4 clears
 * the queue and stops the Looper. stopTransfer runs at most once per handler.
 */
package app.migration.session;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.meizu.datamigration.meizu.R;
import com.meizu.datamigration.util.DeviceUtil;
import com.meizu.datamigration.util.FileUtils2;
import com.meizu.datamigration.util.MigrationLog;
import com.meizu.datamigration.util.ReflectUtil;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import action.ActionBase;
import app.batch.BatchInfo;
import app.batch.BatchManager;
import app.batch.ItemInfo2;
import app.wlan.ActionRecord;
import app.wlan.WlanTransferManager;

public class ClientHandler extends BaseSessionHandler {

    /**
     * Created on message 3 and cleared by stopTransfer. Every later use checks it for null, so
     * after a stop those paths do nothing.
     */
    public WlanTransferManager transferTask = null;
    public Object transferLock = null;
    /**
     * Handle of the sync timer; disposed on timeout, in quitSession and in stopTransfer.
     */
    public io.reactivex.disposables.Disposable syncDisposable = null;
    /**
     * Written under this object's monitor in onSyncReceived and set at connect. Starts at
     * Long.MAX_VALUE until onSocketConnected sets it.
     */
    public volatile long lastSyncTime = Long.MAX_VALUE;

    public ClientHandler(Context context, Looper lp,
                         WeakReference<Handler> bleHandlerRef) {
    	super(context, lp, bleHandlerRef);
        // Replaces the stored context with the application context, which the notification code
        // then uses. The base constructor's singleton and service lookups had already used the
        // context as passed.
        this.context = context.getApplicationContext();
        type = 1;
        transferLock = new Object();
    }

    public void onSessionPaused() {

    }

    public void onSessionResumed() {
    }

    @SuppressWarnings("deprecation")
	public void updateNotification() {
        if (!notifyEnabled) {
            MigrationLog.logDebugTagged("ClientHandler",
                    "No need update notification.");
            return;
        }

        int status = dataProvider.getStatus();
        // 1: waiting
        if(status == 1) {
            MigrationLog.logDebugTagged("ClientHandler",
                    "The status is waiting, no need update the notification.");
            return;
        }

        // Creates the default channel again if it is missing, since on Android O and later the
        // builder below posts to it by id.
        getDefaultChannel(this.context);
        String contentText = "";
        int progress = 0;
        String title = "";
        boolean showProgress = true;
        int notificationIcon = R.drawable.notification_statusbar_finish;
        Context context = this.context;
        switch (status) {
            // running
            case 2:
                title = context
                        .getString(R.string.migration_base_notification_title_client_running);
                contentText = dataProvider.getRemainingTime();
                if(contentText == null){
                    MigrationLog.logDebugTagged("ClientHandler", "The tips is null.");
                    return;
                }
                // The completed share of total bytes, as computed by FileUtils2, is shown against
                // a maximum of 100.
                progress = FileUtils2.computePercent(dataProvider.getCompletedBytes(),
                        dataProvider.getTotalLength());
                MigrationLog.logDebugTagged("ClientHandler"," updateNotification " + progress +" getCurrentLength " +dataProvider.getCompletedBytes() + " getTotalLength " +dataProvider.getTotalLength() );
                notificationIcon = R.drawable.notification_statusbar_running;
                break;
            // failed
            case 5:
                title = context
                        .getString(R.string.migration_base_notification_title_client_failed);

                // 494: not enough storage space
                if (dataProvider.getReason() == 494) {
                    contentText = context
                            .getString(R.string.migration_base_notification_text_client_failed_sdcard_full);
                } else {
                    contentText = context.getString(
                            R.string.migration_base_notification_text_failed);
                }
                notificationIcon = R.drawable.notification_statusbar_failed;
                showProgress = false;
                break;
            // complete
            case 4:
                title = context
                        .getString(R.string.migration_base_notification_title_client_complete);
                // The text includes the formatted total size of the transfer.
                contentText = context.getString(
                        R.string.migration_base_notification_text_complete, FileUtils2
                                .formatFileSize(dataProvider.getTotalLength()).toString());
                showProgress = false;
                break;
            default:
                MigrationLog.logDebugTagged("ClientHandler", "Status = " + status);
                return;
        }

        Intent intent = this.launchIntent;
        // Request code 1 with FLAG_UPDATE_CURRENT keeps one PendingIntent that is updated in place
        // on each call.
        PendingIntent pi = PendingIntent.getActivity(context, 1, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // The builder and the large icon are kept across calls, so they are created and updated
        // under the base lock.
        synchronized (lock) {
            if (largeIcon == null) {
                largeIcon = BitmapFactory.decodeResource(
                        context.getResources(),
                        R.drawable.migration_notification);
            }
            
            // The builder is made once and then reused, so the reflection below runs only when it
            // is first created.
            if(notificationBuilder == null){
            	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        			notificationBuilder = new Notification.Builder(context, "Migration default");
        		} else {
        			notificationBuilder =  new Notification.Builder(context);
        	    }

                // When DeviceUtil.isCustomRom() is true, nested builder fields are set by
                // reflection to the notification drawable and 1, instead of setting a large icon.
                if (DeviceUtil.isCustomRom()) {
					ReflectUtil.setNestedFields(Notification.Builder.class, notificationBuilder,
							"mFlymeNotificationBuilder", "mNotificationIcon",
							"mInternalApp",
							R.drawable.migration_notification, 1);
				} else {
                	notificationBuilder.setLargeIcon(largeIcon);
				}
				// Reflection asks the nested builder for a circular progress bar. If the field or
				// method is missing, the exception is logged and the notification is still built.
				try {
					Field field = Notification.Builder.class
							.getField("mFlymeNotificationBuilder");
					Object flymeBuilder = field.get(notificationBuilder);
					Method method = field.getType().getDeclaredMethod(
							"setCircleProgressBar", boolean.class);
					method.invoke(flymeBuilder, true);
				} catch (Exception e) {
					MigrationLog.logErrorTagged("ClientHandler",
							"error when show notificaiton");
					e.printStackTrace();
				}
            }
 
            notificationBuilder.setSmallIcon(notificationIcon );
            notificationBuilder.setContentTitle(title );
            notificationBuilder.setContentText(contentText );
            notificationBuilder.setContentIntent(pi);
            notificationBuilder.setShowWhen(false);
            notificationBuilder.setNumber(0);
            // While progress shows, the notification is ongoing and is not cancelled on tap. For
            // complete or failed it can be swiped away and is cancelled on tap, and a maximum of 0
            // hides the bar.
            notificationBuilder.setOngoing(showProgress);
            if (showProgress) {
            	notificationBuilder.setProgress(100, progress, false);
            	notificationBuilder.setAutoCancel(false);
            } else {
            	notificationBuilder.setProgress(0, progress, false);
            	notificationBuilder.setAutoCancel(true);
            }
					Notification notification = notificationBuilder.build();
					// With the foreground flag set and the service still alive, the notification
					// goes through startForeground with id 1. Otherwise it is posted with tag and
					// id 1, the pair that removeCurrentChannel cancels before Android O.
					if (foreground && serviceRef != null
							&& serviceRef.get() != null) {
						serviceRef.get()
								.startForeground(1, notification);
					} else {
						notificationManager.notify("MzDataMigration",
								1, notification);
					}
        }
    }

    @Override
    public void sendDataList(ArrayList<BatchManager.TransferElement> list) {
        // arg1 of 1 marks obj as a list and 0 as a single element; case 8 picks startTransfer or
        // startSingleTransfer by it.
        obtainMessage(8, 1,
                -1, list).sendToTarget();
    }

    @Override
    public void sendDataItem(BatchManager.TransferElement item) {
        obtainMessage(8, 0,
                -1, item).sendToTarget();
    }
    
    @Override
    public void updateProgress(int progress) {
        // Because obj is non-null, handleMessage passes this value to showCustomNotification,
        // which uses it as a string resource id.
        obtainMessage(7, Integer.valueOf(progress)).sendToTarget();
    }
    
    @Override
    public void setDisplayMode(int mode) {
        // Code 10 carries mode in arg1, which handleMessage passes to dataProvider.startAction.
        obtainMessage(10, mode, -1).sendToTarget();
    }

    @Override
    public void handleMessage(Message msg) {
        MigrationLog.logDebugTagged("ClientHandler",
                "Receive message " + msg.what);
        switch (msg.what) {
            // start the transfer: the selection goes to the peer, the data follows its ack
            case 1:
                if (transferTask != null) {
                    transferTask.startTransfer();
                }
                break;
            // start the transfer server
            case 3:
                // Created on the first start and reused on later ones, while the server is started
                // on every message 3.
                if (transferTask == null) {
                    transferTask = new WlanTransferManager(context,
                            handlerRef, this);
                }
                transferTask.startServer(0);
                // Decided when the server starts; updateNotification reads it to choose between
                // startForeground and a plain notify.
                foreground = DeviceUtil.shouldUseForeground(context);
                break;
            // session quits
            case 4:
                // Order matters: file deletion starts asynchronously, pending messages including
                // the repeating refresh are dropped, and a last notification shows the final
                // status. Only then does the Looper quit, after which no further message on it is
                // handled.
                dataProvider.deleteFilesAsync();
                removeCallbacksAndMessages(null);
                updateNotification();
                getLooper().quit();
                break;
            // request to take items, arg1 tells a list from a single item
            case 8:
                if (msg.arg1 == 1) {
                    migrationManager.startTransfer((ArrayList) msg.obj);
                } else {
                    migrationManager.startSingleTransfer((BatchManager.TransferElement) msg.obj);
                }
                break;
            // sent item update
            case 12: {
                // Finds the action by the item's type code and lets it finish the sent batch item;
                // items with no matching action are ignored.
                BatchInfo info = (BatchInfo) msg.obj;
                ActionBase action = dataProvider.findActionByCode(info.itemType);
                if (action != null) {
                    action.onTaskFinished(info);
                }
                break;
            }
            // transfer item complete
            case 11: {
                final ItemInfo2 item = (ItemInfo2) msg.obj;
                final ActionBase action = dataProvider.findActionByCode(item.itemType);
                // With no matching action the item is still passed to recycleItemInfo, so every
                // item that arrives here is recycled.
                if (action == null) {
                    MigrationLog.logDebugTagged("ClientHandler",
                            "Action is null with item type " + item.itemType);
                    if (migrationManager != null) {
                        migrationManager.recycleItemInfo(item);
                    }
                } else {
                	// Only for this item type, onEventHandled runs inside the Observable chain rather
                	// than directly in this case.
                	if (item.itemType == 65794) {
						// Runs on the RxJava io scheduler instead of the handler thread. The item
						// is recycled only after onEventHandled returns.
						io.reactivex.Observable.just(1).subscribeOn(io.reactivex.schedulers.Schedulers.io())
								.subscribe(new io.reactivex.functions.Consumer<Integer>() {
									@Override
									public void accept(Integer i)
											throws Exception {
										MigrationLog
												.logDebugTagged(
														"ClientHandler",
														" App data onSendComplete "
																+ String.valueOf(item));
										action.onEventHandled(item);
										if (migrationManager != null) {
											migrationManager.recycleItemInfo(item);
										}
									}

								});
                	} else {
                		// Same order on the handler thread: the action handles the item first,
                		// then it is recycled.
                		action.onEventHandled(item);
                		if (migrationManager != null) {
                			migrationManager.recycleItemInfo(item);
                		}
                	} 
                }
                break;
            }
            // close command session
            case 13:
                if (transferTask != null) {
                    // Message 13 comes from onRefresh and closes the transfer manager's sessions
                    // if one exists.
                    transferTask.releaseSessions();
                }
                break;
            // update notification, or show a custom message when obj holds a string resource
            case 7:
                Object obj = msg.obj;
                // A null obj means a plain refresh: redraw, then post 7 again after 2000 ms, so
                // the refresh repeats until message 4 clears the queue. Each extra message 7 with
                // a null obj starts another such chain.
                if(obj == null){
                    updateNotification();
                    sendMessageDelayed(obtainMessage(7), 2000);
                }else{
                    // A non-null obj is unboxed to int and shown as the text of a separate
                    // notification.
                    showCustomNotification((int)obj);
                }
                break;

            // display mode update
            case 10:
                // arg1 holds the mode passed to setDisplayMode.
                dataProvider.startAction(msg.arg1);
                break;
                
            // reset transfer
            case 109:
                if (transferTask != null) {
                    // Posted by the base resetSession.
                    transferTask.sendSyncCommand();
                }
                break;
                
            // notify command state
            case 103:
                if (transferTask != null) {
                    // arg1 is 1 or 0, as encoded by sendSyncFlag.
                    int doSyncSd = msg.arg1;
                    transferTask.sendScreenStatus(doSyncSd == 1);
                }
                break;
                
            // update retransmission mode action info
            case 14:
                Object ob = msg.obj;
                MigrationLog.logDebugTagged("ClientHandler",
                        " EVENT_UPDATE_RETRANS_MODE_ACTION_INFO " + ob);
                // A null obj is ignored. Otherwise obj must be an ActionRecord, or the cast
                // throws.
                if (ob != null) {
                    ActionRecord record = (ActionRecord) ob;
                    if (transferTask != null) {
                        transferTask.sendCommand(record);
                    }
                }                
                break;
                
            // 101 and 102 call hooks whose bodies are empty in this class.
            case 101:
                onSessionPaused();
                break;
                
            case 102:
                onSessionResumed();
                break;
            default:
                super.handleMessage(msg);
                break;
        }
    }

    /**
     * Posts an auto-cancelling notification with id 10 and no tag, separate from the tagged
     * progress notification with id 1. A fresh builder is used each time so the shared one is left
     * alone. resId must name a string resource, or getString throws.
     */
    public final void showCustomNotification(int resId) {
        int icon = R.drawable.notification_statusbar_running;
        MigrationLog.logDebugTagged("ClientHandler",
                " notifyCustomMsgInter");
        getDefaultChannel(this.context);
        Notification.Builder mBuilder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			mBuilder = new Notification.Builder(this.context, "Migration default");
		} else {
			mBuilder = new Notification.Builder(this.context);
	    }
        mBuilder.setContentText(this.context.getString(resId));
        mBuilder.setAutoCancel(true);
        mBuilder.setSmallIcon(icon);
        Notification mNotification = mBuilder.build();
        NotificationManager mNoticationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        mNoticationManager.notify(10, mNotification);
    }

    @Override
    public void sendOutgoingItem(BatchInfo item) {
        // Posted as code 12 so the action's onTaskFinished runs on the handler thread.
        obtainMessage(12, item)
                .sendToTarget();
    }
    
    @Override
    public void onItemComplete(ItemInfo2 item) {
        MigrationLog.logDebugTagged("ClientHandler", "onItemComplete " + item);
        // Code 11 hands the item to its action and then recycles it.
        obtainMessage(11, item)
                .sendToTarget();
    }

    @Override
    public void onSyncReceived() {
        // Uses the same monitor as the sync timer's read, so the timer sees the latest time.
        synchronized (this) {
            lastSyncTime = System.currentTimeMillis();
        }
        MigrationLog.logDebugTagged("ClientHandler",
                " onRecvSyncNetwork mLastSyncTime " + lastSyncTime);
    }

    @Override
    public void onActionUpdate(ActionBase action) {
    }
    
    @Override
    public void requestNotificationUpdate() {
        // obj is null, so this starts the repeating 2-second refresh of message 7.
        obtainMessage(7).sendToTarget();
    }
    
    @Override
    public void onSocketConnected() {
        // stopTransfer clears transferTask, so after a stop this returns early and no timer
        // starts.
        if (transferTask == null) {
            MigrationLog.logDebugTagged("ClientHandler",
                    "Transfer is null. May has been stopped.");
            return;
        }
        MigrationLog.logDebugTagged("ClientHandler",
                " onSocketConnected ");
        // Setting these flags and resetting lastSyncTime before subscribing makes the first tick
        // compare against the connect time rather than Long.MAX_VALUE.
        connected = true;
        notifyEnabled = true;
        lastSyncTime = System.currentTimeMillis();
        // periodic network sync, the transfer stops when no sync arrives for too long
        syncDisposable = io.reactivex.Observable
                .interval(5000L, TimeUnit.MILLISECONDS, io.reactivex.schedulers.Schedulers.computation())
                .doOnSubscribe(new io.reactivex.functions.Consumer<io.reactivex.disposables.Disposable>() {

                    @Override
                    public void accept(io.reactivex.disposables.Disposable d) throws Exception {

                        MigrationLog
                                .logDebugTagged(
                                        "ClientHandler",
                                        "doOnSubscribe sendNetworkSync ");
                        // Runs once at subscription, so the first sync command goes out at once
                        // instead of after 5 seconds.
                        if (transferTask != null && connected == true) {
                            transferTask.sendSyncCommand();
                        }
                    }
                })
                .subscribe(new io.reactivex.functions.Consumer<Long>() {

                    @Override
                    public void accept(Long l) throws Exception {
                        MigrationLog.logDebugTagged("ClientHandler",
                                " sendNetworkSync ");
                        long syncInteral = 0l;
                        // Same monitor as onSyncReceived, so the read sees its latest write.
                        synchronized (ClientHandler.this) {
                            syncInteral = Math.abs(System.currentTimeMillis()
                                    - lastSyncTime);
                        }
                        MigrationLog.logDebugTagged("ClientHandler",
                                " syncInteral " + syncInteral
                                        + " MILLISECONDS ");
                        // Example: a last sync at 10000 ms and a tick at 100000 ms give a gap of
                        // 90000, which reaches the limit, so the transfer stops with status 487
                        // and the timer disposes itself. At 95000 ms the gap is 85000 and another
                        // sync is sent. A gap of 0 also takes the send branch.
                        if (syncInteral > 0
                                && syncInteral >= 90000L) {

                            MigrationLog
                                    .logDebugTagged("ClientHandler",
                                            " syncInteral timeout , to dispose");
                            if (transferTask != null) {
                                transferTask.stopTransfer(
                                        487, false);
                            }
                            // The timer disposes itself after a timeout so that it stops ticking.
                            if(syncDisposable != null && !syncDisposable.isDisposed()){
                            	syncDisposable.dispose();
                            }
                        } else {
                            // After stopTransfer clears connected, the remaining ticks send
                            // nothing.
                            if (transferTask != null && connected == true) {
                                transferTask.sendSyncCommand();
                            }
                        }
                    }
                }, new io.reactivex.functions.Consumer<Throwable>() {

                    @Override
                    public void accept(Throwable t) throws Exception {
                        // Errors are only printed, and an error ends the interval.
                        t.printStackTrace();
                    }
                });
    }

    @Override
    public void onTransferStart() {
        // Code 3 creates the transfer manager if needed and starts its server on the handler
        // thread.
        obtainMessage(3).sendToTarget();
    }
    
    @Override
    public void quitSession() {
        MigrationLog.logDebugTagged("ClientHandler", "The client handler will quit.");
        // Disposed before the quit message is queued, so no more syncs go out while message 4
        // waits to clear the queue and quit the Looper.
        if(syncDisposable != null && !syncDisposable.isDisposed()){
        	syncDisposable.dispose();
        }
        syncDisposable = null;
        obtainMessage(4).sendToTarget();
    }

    @Override
    public void onRefresh() {
        // Code 13 closes the transfer's command sessions.
        sendEmptyMessage(13);
    }
    
    @Override
    public void onItemSelected(int code) {
        // Runs on the caller's thread rather than through a message. It looks the action up by
        // type and sends it as a command only when both a transfer and an action exist.
        if (transferTask != null) {
            ActionBase action = dataProvider.findActionByType(code);
            if (action != null) {
                transferTask.sendActionToCommand(action);
            }
        }
    }
    
    @Override
    public void onPause() {
    	
    }
    
    @Override
    public void startTransfer() {
        // Code 1 starts the transfer on the handler thread when a transfer manager exists.
        obtainMessage(1).sendToTarget();
    }

    @Override
    public synchronized void stopTransfer(int status, boolean needSync) {
        if (stopped) {
            return;
        }
        connected = false;
        MigrationLog.logDebugTagged("ClientHandler",
                " stopTransfer reasonStatus " + status + " needSync " + needSync);
        if(syncDisposable != null && !syncDisposable.isDisposed()){
        	syncDisposable.dispose();
        }
        if (transferTask != null) {
            transferTask.stopTransfer(status, needSync);
            // Clearing the field makes later messages and onSocketConnected skip the transfer.
            transferTask = null;
        }else{
        	if(handlerRef.get() != null){
        		handlerRef.get().obtainMessage(17, status, -1).sendToTarget();
        	}
        }
        
        stopped = true;
    }

}
