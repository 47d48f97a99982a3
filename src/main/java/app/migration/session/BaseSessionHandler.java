/*
 * Provides the shared base of a session handler that runs its messages on the Looper it is given.
 * The constructor gets the batch and action singletons and the Wi-Fi and notification services,
 * clears any earlier notification, builds the launcher intent and makes sure a low-importance
 * default channel exists. Subclasses implement the transfer callbacks, mostly by posting numbered
 * messages to this handler. Only code 100 is acted on here. The lock field guards the service
 * reference that the subclass reads when it posts its notification.
 */
package app.migration.session;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.meizu.datamigration.capture.DataMigrationActivity;
import com.meizu.datamigration.util.MigrationConstants;
import com.meizu.datamigration.util.MigrationLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import action.ActionBase;
import action.ActionManager;
import app.batch.BatchInfo;
import app.batch.BatchManager;
import app.batch.ItemInfo2;

public abstract class BaseSessionHandler extends Handler {
	
	/**
	 * Static cleanup that needs no instance. On Android O and later it deletes the default channel
	 * by its id. On older versions it cancels the notification with tag and id 1 that the client
	 * handler posts.
	 */
	public static void removeDefaultChannel(Context context){
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			nm.deleteNotificationChannel("Migration default");
	    } else {
	        nm.cancel("MzDataMigration", 1);
	    }
	}
	
	public Context context;
	public BatchManager migrationManager;
	public ActionManager dataProvider;
	/**
	 * Set to zero by the constructor.
	 */
	public int retryCount;
    
    public WifiManager wifiManager;
    public NotificationManager notificationManager;
    public NotificationChannel notificationChannel;
    
    /**
     * Stays -1 until a subclass sets it; ClientHandler uses 1.
     */
    public int type = -1;
    /**
     * Set true on socket connect and false on stop; the client's sync timer only sends while it is
     * true.
     */
    public boolean connected = false;
    /**
     * Gates notification updates; resetSession clears it and the client's onSocketConnected sets
     * it.
     */
    public boolean notifyEnabled = false;
    public android.app.Notification.Builder notificationBuilder;
    public Bitmap largeIcon = null;
    /**
     * Once true, the client's stopTransfer returns at once, so a stop happens only once.
     */
    public boolean stopped = false;
    
    /**
     * Guards serviceRef and, in the client, the shared notification builder and large icon.
     */
    public Object lock = new Object();
    
    public Intent launchIntent = null;
    /** Whether put notification in foreground. */
    public boolean foreground = false;
    
    /**
     * Handler passed in by the creator. The client gives it to the transfer manager and sends it
     * message 17 when stopping without one.
     */
    public WeakReference<Handler> handlerRef;
    /**
     * Weak, so holding this handler does not keep the service alive; null when no service is set.
     */
    public WeakReference<Service> serviceRef;
    
	/**
	 * Order matters: notificationManager must be assigned before removeCurrentChannel, and context
	 * before setupLaunchIntent, because both read those fields.
	 */
	public BaseSessionHandler(Context context, Looper lp, WeakReference<Handler> bleHandlerRef) {
		super(lp);
		this.context = context;
		handlerRef = bleHandlerRef;
		migrationManager = BatchManager.getInstance(context);
		dataProvider = ActionManager.getInstance(this.context);
		retryCount = 0;
		wifiManager = (WifiManager) context.getSystemService(Service.WIFI_SERVICE);
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// notificationChannel is still null at this point, so on Android O and later this removes
		// nothing; before O it cancels the earlier tagged notification.
		removeCurrentChannel();
		setupLaunchIntent();
		
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Channels exist only from Android O; below it notificationChannel stays null.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel def = nm.getNotificationChannel("Migration default");
			// An existing channel with the same id is reused; otherwise one is created with low
			// importance.
			if (def == null) {
				NotificationChannel channel = new NotificationChannel("Migration default", 
						MigrationConstants.getDefaultChannelName(context), NotificationManager.IMPORTANCE_LOW);
				channel.setDescription("this is default Migration channel");
				try {
					nm.createNotificationChannel(channel);
					def = channel;
				} catch (NullPointerException e) {
					MigrationLog.logDebugTagged("BaseSessionHandler", " e " + e.toString());
					def = null;
		        }
			}
			notificationChannel = def;
		} 
	}
	
	/**
	 * Deletes the held channel by its id on O and later. Older versions cancel the tag and id 1
	 * pair that the client's updateNotification posts with.
	 */
	public final void removeCurrentChannel(){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (notificationChannel != null) {
                notificationManager.deleteNotificationChannel(notificationChannel.getId());
            }
        }else{
            notificationManager.cancel("MzDataMigration", 1);
        }
	}
	
	/**
	 * Repeats the constructor's lookup-or-create, so a deleted channel is created again. It
	 * updates the field and returns it, which is null before Android O or when creation failed.
	 */
	public NotificationChannel getDefaultChannel(Context context){
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel def = nm.getNotificationChannel("Migration default");
			if (def == null) {
				NotificationChannel channel = new NotificationChannel("Migration default", 
						MigrationConstants.getDefaultChannelName(context), NotificationManager.IMPORTANCE_LOW);
				channel.setDescription("this is default Migration channel");
				try {
					nm.createNotificationChannel(channel);
					def = channel;
				} catch (NullPointerException e) {
					MigrationLog.logDebugTagged("BaseSessionHandler", " e " + e.toString());
					def = null;
		        }
			}
			notificationChannel = def;
		} 
		return notificationChannel;
	}
	
	/**
	 * Opens DataMigrationActivity as a launcher entry in a new task; the client wraps this intent
	 * in the notification's PendingIntent.
	 */
	public final void setupLaunchIntent() {
		launchIntent = new Intent(Intent.ACTION_MAIN);
		launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		launchIntent.setClass(context, DataMigrationActivity.class);
	}
	
	public abstract void quitSession();
	public abstract void sendOutgoingItem(BatchInfo item);
	public abstract void onItemComplete(ItemInfo2 item);
	public abstract void onSyncReceived();
    public abstract void onActionUpdate(ActionBase action);
    
    /**
     * Tell manager to update notification.
     */
	public abstract void requestNotificationUpdate();
	public abstract void onSocketConnected();
	public abstract void onTransferStart();
	public abstract void onRefresh();
	public abstract void onPause();
	public abstract void startTransfer();
	public abstract void stopTransfer(int status, boolean isNeedSync);
	public abstract void sendDataList(ArrayList<BatchManager.TransferElement> list);
	public abstract void sendDataItem(BatchManager.TransferElement item);
	public abstract void setDisplayMode(int mode);
	
	/**
	 * No-op by default; subclasses that track progress override it.
	 */
	public void updateProgress(int progress) {}
	
	@Override
	public void handleMessage(Message msg) {
		MigrationLog.logDebugTagged("BaseSessionHandler", "Receive message " + msg.what);
		switch (msg.what) {
		// sync received from the remote side
		case 100:
			onSyncReceived();
			break;
		default:
			MigrationLog.logDebugTagged("BaseSessionHandler", "unkown msg !");
			break;
		}
	}
	
	/**
	 * Posts code 103 with arg1 set to 1 for true and 0 for false; the client turns it back into a
	 * boolean for sendScreenStatus.
	 */
	public void sendSyncFlag(boolean doSyncSd) {
		int sync = doSyncSd ? 1 : 0;
		obtainMessage(103, sync, -1).sendToTarget();
	}
	
	public void onItemSelected(int dataType) {
		
	}
	
	/**
	 * Disables notifications and sets the session's connect status to 1. It then posts 109, which
	 * in the client sends a sync command over the transfer.
	 */
	public void resetSession() {
		setNotifyEnabled(false);
		MigrationSession.getInstance(context).setConnectStatus(1);
		obtainMessage(109).sendToTarget();
	}
	
	public void setService(Service curService) {
		// updateNotification reads serviceRef inside the same lock, so it never sees the reference
		// half-updated.
		synchronized (lock) {
			if (curService != null) {
				serviceRef = new WeakReference<Service>(curService);
			} else {
				serviceRef = null;
			}
		}
	}
	
	public void setNotifyEnabled(boolean enabled) {
		notifyEnabled = enabled;
	}

}
