/*
 * Waits for the "com.meizu.setup.END" broadcast, then runs three steps. It creates the "Migration
 * default" notification channel, posts a notification that opens DataMigrationActivity with
 * boot_type 1, and then disables its own component. Any other action is only logged. The channel
 * has to exist before the notification is posted, because on Android O and later the builder
 * refers to it by that id. Once disabled, the receiver gets no further broadcasts until something
 * re-enables the component.
 */
package com.meizu.datamigration.share.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Build;

import backup.app.ChannelHelper;

import com.meizu.datamigration.capture.DataMigrationActivity;
import com.meizu.datamigration.meizu.R;
import com.meizu.datamigration.util.MigrationConstants;
import com.meizu.datamigration.util.MigrationLog;


public class BootCompleteReceiver extends BroadcastReceiver {
    private static final String TAG = "BootCompleteReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        MigrationLog.logDebugTagged(TAG, "receive the action " + action);

        if ("com.meizu.setup.END".equals(action)) {
            createNotificationChannel(context);

            // show notification.
            showMigrationNotification(context);

            // disable receiver.
            ComponentName name = new ComponentName(context, BootCompleteReceiver.class);
            PackageManager pm = context.getPackageManager();
            // Disabling the component persists across reboots, so a later setup-end broadcast is
            // not delivered. DONT_KILL_APP keeps the app's running process alive while the setting
            // changes.
            pm.setComponentEnabledSetting(name, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        }
    }

    public final void createNotificationChannel(Context context) {
        NotificationManager mm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26. With a null manager, channel creation is
        // skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && mm != null) {
            ChannelHelper.init();
            String description = "this is default Migration channel";
            // The channel id must match the id passed to the builder in showMigrationNotification.
            // IMPORTANCE_LOW posts the notification without sound.
            NotificationChannel mChannel = new NotificationChannel("Migration default", MigrationConstants.getDefaultChannelName(context), NotificationManager.IMPORTANCE_LOW);
            mChannel.setDescription(description);
            mm.createNotificationChannel(mChannel);
        }
    }

    public final void showMigrationNotification(Context context) {
        NotificationManager mm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent mIntent = new Intent();
        mIntent.setClass(context.getApplicationContext(), DataMigrationActivity.class);
        mIntent.putExtra("boot_type", 1);
        // One string resource id serves as both the PendingIntent request code and the
        // notification id. Posting again therefore replaces the same notification and matches the
        // same pending intent.
        int ntfId = R.string.dm_notification_title;
        // FLAG_ONE_SHOT lets the pending intent fire once. FLAG_IMMUTABLE stops the receiving side
        // from filling in or changing the intent's extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, ntfId, mIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new Notification.Builder(context, "Migration default");
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.migration_notification));
        builder.setSmallIcon(R.drawable.migration_notification_small);
        builder.setContentTitle(context.getString(ntfId));
        builder.setContentText(context.getString(R.string.dm_notification_message));
        builder.setWhen(0);
        // Auto-cancel removes the notification as soon as the user taps it and the activity
        // launches.
        builder.setAutoCancel(true);
        builder.setContentIntent(pendingIntent);
        mm.notify(ntfId, builder.build());
    }

}
