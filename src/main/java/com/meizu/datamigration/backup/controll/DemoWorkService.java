/*
 * IntentService that runs one data action for each sample-change intent forwarded by
 * DemoBackupReceiver. Each of the five actions picks a directory: the "dirpath" extra, or a named
 * folder under external storage. It then builds an ItemInfo and progress view with that branch's
 * type codes, gets an action from ActionFactory, attaches a callback that only logs, and calls
 * execute. IntentService queues intents and handles them one at a time on its worker thread.
 * Failures are logged, and later intents are still processed.
 */
package com.meizu.datamigration.backup.controll;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.meizu.datamigration.backup.data.ItemInfo;
import com.meizu.datamigration.backup.ui.ItemContentViewData;
import com.meizu.datamigration.backup.utils.AppLogger;

import backup.app.ChannelHelper;
import notifications.NotificationChannelFactory;
import notifications.NotificationFactory;

import java.io.File;

public class DemoWorkService extends IntentService {

    /**
     * Both callbacks only log, so progress and failures go nowhere else.
     */
    public ActionService.ActionCallback callback = new ActionService.ActionCallback() {
        @Override
        public void onIncrease(){
            AppLogger.debug("DemoWorkService increase");
        }

        @Override
        public void onFail(Object... failDetail){
            AppLogger.debug("DemoWorkService fail");
        }
    };

    public DemoWorkService() {
        super("DemoWorkService");
    }

    /**
     * NotificationChannel exists only from API 26, so this is called only behind the SDK check in
     * onCreate.
     */
    public final void startForegroundNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel mChannel = NotificationChannelFactory.create("DemoWorkService", "Backup", NotificationManager.IMPORTANCE_HIGH);
        notificationManager.createNotificationChannel(mChannel);
        ChannelHelper.init();
        // Notification id 1 is fixed, so a new service instance reuses the same notification.
        startForeground(1, NotificationFactory.create(getApplicationContext(), mChannel.getId()).build());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // This matches the receiver's use of startForegroundService on the same SDK levels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            startForegroundNotification();
    }

    @Override
    public void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            AppLogger.debug("DemoWorkService action : " + action );
            // A null action ends handling of this intent without doing any work.
            if(action == null){
                AppLogger.log("DemoWorkService", " action = null return");
                return;
            }

            String dirPath;
            dirPath = intent.getStringExtra("dirpath");
            if(action.equals("flyme.intent.action.MMS_SAMPLE_CHANGE")){
                // An empty or missing path falls back to a folder under the external storage root;
                // with root R, this gives R/Mms.
                if(TextUtils.isEmpty(dirPath)){
                    dirPath = Environment.getExternalStorageDirectory().toString()
                            + File.separator + "Mms";
                }

                try {
                    // The codes differ by branch: the ItemInfo code here is 14, and the view and
                    // factory code is 2. The first argument to ItemContentViewData must match the
                    // ActionFactory code in each branch.
                    ItemInfo item = new ItemInfo(dirPath, 14, 0, true);
                    ItemContentViewData progressView = new ItemContentViewData(2, 1);

                    // null is passed as the RecordItem.
                    ActionBase bakAction = ActionFactory.create(this, 2, null, item, progressView);
                    bakAction.setListener(callback);
                    bakAction.execute();
                } catch (Exception e) {
                    // Each branch catches its own exceptions, so one failure does not stop the
                    // service from handling later intents.
                    AppLogger.debug("DemoWorkService" + e.toString());
                }

            }else if (action.equals("flyme.intent.action.SMS_SAMPLE_CHANGE")) {
                if (TextUtils.isEmpty(dirPath)) {
                    dirPath = Environment.getExternalStorageDirectory().toString()
                            + File.separator + "Sms";
                }
                try {
                    // Here the ItemInfo code is 13, and the view and factory code is 1.
                    ItemInfo item = new ItemInfo(dirPath, 13, 0, true);
                    ItemContentViewData progressView = new ItemContentViewData(1, 1);

                    ActionBase bakAction = ActionFactory.create(this, 1, null, item, progressView);
                    bakAction.setListener(callback);
                    bakAction.execute();
                } catch (Exception e) {
                    AppLogger.debug("DemoWorkService" + e.toString());
                }
            }else if (action.equals("flyme.intent.action.CALENDAR_SAMPLE_CHANGE")) {
                if (TextUtils.isEmpty(dirPath)) {
                    dirPath = Environment.getExternalStorageDirectory().toString()
                            + File.separator + "Calendar";
                }
                try {
                    // Here the ItemInfo code is 16, and the view and factory code is 4.
                    ItemInfo item = new ItemInfo(dirPath, 16, 0, true);
                    ItemContentViewData progressView = new ItemContentViewData(4, 1);

                    ActionBase bakAction = ActionFactory.create(this, 4, null, item, progressView);
                    bakAction.setListener(callback);
                    bakAction.execute();
                } catch (Exception e) {
                    AppLogger.debug("DemoWorkService" + e.toString());
                }
            }else if (action.equals("flyme.intent.action.CONTACT_SAMPLE_CHANGE")) {
                if (TextUtils.isEmpty(dirPath)) {
                    dirPath = Environment.getExternalStorageDirectory().toString()
                            + File.separator + "Contacts";
                }
                try {
                    // Here the ItemInfo code is 15, and the view and factory code is 0.
                    ItemInfo item = new ItemInfo(dirPath, 15, 0, true);
                    ItemContentViewData progressView = new ItemContentViewData(0, 1);

                    ActionBase bakAction = ActionFactory.create(this, 0, null, item, progressView);
                    bakAction.setListener(callback);
                    // Only this branch calls countFiles before execute; the returned count is
                    // discarded.
                    bakAction.countFiles();
                    bakAction.execute();
                } catch (Exception e) {
                    AppLogger.debug("DemoWorkService" + e.toString());
                }
            }else if (action.equals("flyme.intent.action.CALL_LOG_SAMPLE_CHANGE")) {
                if (TextUtils.isEmpty(dirPath)) {
                    dirPath = Environment.getExternalStorageDirectory().toString()
                            + File.separator + "CallLog";
                }
                try {
                    // Here the ItemInfo code is 17, and the view and factory code is 3.
                    ItemInfo item = new ItemInfo(dirPath, 17, 0, true);
                    ItemContentViewData progressView = new ItemContentViewData(3, 1);

                    ActionBase bakAction = ActionFactory.create(this, 3, null, item, progressView);
                    bakAction.setListener(callback);
                    bakAction.execute();
                } catch (Exception e) {
                    AppLogger.debug("DemoWorkService" + e.toString());
                }
            }
        }
    }
}
