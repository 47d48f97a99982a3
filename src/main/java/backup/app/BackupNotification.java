/*
 * Shows and updates a single progress notification, id 1, for a backup or restore run. The
 * builder, the last built notification and the NotificationManager live in static fields shared by
 * every call. show builds the notification once and posts it. updateProgress and updateStatusText
 * rebuild it from the same builder and repost it, doing nothing until show has run. cancel removes
 * the notification, deletes its channel on Android O and later, and clears all three fields so the
 * next show builds afresh. actionMode indexes the ACTION_MODE string array and also picks which
 * screen a tap opens.
 */
package backup.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;

import androidx.core.content.res.ResourcesCompat;

import com.meizu.datamigration.backup.ui.BackupAct;
import com.meizu.datamigration.backup.ui.RecoverAct;
import com.meizu.datamigration.backup.utils.Logger2;
import com.meizu.datamigration.meizu.R;

import notifications.NotificationChannelFactory;
import notifications.NotificationFactory;

public class BackupNotification {
    public static Notification.Builder builder;
    public static Notification current;
    public static NotificationManager manager;

    /**
     * 更新备份，恢复状态文字
     */
    public static void updateStatusText(Context context, int actionMode) {
        // All three fields are set only by show and nulled by cancel, so an update arriving after
        // cancel is dropped.
        if (null != builder && null != manager && null != current) {
            // The action name is read from ACTION_MODE at index actionMode, so actionMode must lie
            // within that array's bounds.
            String actionStr = context.getResources().getString(R.string.backup_complement,
                    context.getResources().getStringArray(R.array.ACTION_MODE)[actionMode]);
            builder.setTicker(actionStr).setContentText(actionStr);
            current = builder.build();
            manager.notify(1, current);
        }
    }

    /**
     * 更新备份，恢复状态进度
     */
    public static void updateProgress(Context context, int progress, int actionMode) {
        if (null != builder && null != manager && null != current) {
            // For example, progress 42 gives the text "42%".
            String progressStr = progress + "%";
            String actionStr = context.getResources().getString(R.string.backup_loction,
                    context.getResources().getStringArray(R.array.ACTION_MODE)[actionMode]);
            // Clears the ticker set at build time. The title carries the action and the text
            // carries the percentage.
            builder.setTicker(null).setContentTitle(actionStr).setContentText(progressStr);
            current = builder.build();
            manager.notify(1, current);
        }
    }

    public static void cancel(Context context) {
        if (manager == null) {
            manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Uses the same channel id that buildNotification creates, so the channel is deleted
            // here and created again on the next build.
            NotificationChannel notificationChannel = manager.getNotificationChannel("backup_nofitfy_channel");
            if (notificationChannel != null) {
                try {
                    manager.deleteNotificationChannel(notificationChannel.getId());
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }
        manager.cancel(1);
        // Nulling the fields turns the update methods into no-ops and makes show build a new
        // notification.
        manager = null;
        current = null;
        builder = null;
    }


    public static Notification buildNotification(Context context, int progress, int actionMode) {
        Logger2.log("BackupNotification", "getNotification actionMode = " + actionMode);
        int notificationIcon = R.drawable.mzbackup_backup_noti;
        String text = context.getResources().getString(R.string.backup_loction,
                context.getResources().getStringArray(R.array.ACTION_MODE)[actionMode]);
        String progressStr = progress + "%";
        BitmapDrawable myDrawable = (BitmapDrawable) ResourcesCompat.getDrawable(context.getResources(), R.drawable.mzbackup_ic_backup_launcher, null);
        Bitmap myBitmap = null;
        if (myDrawable != null) {
            myBitmap = myDrawable.getBitmap();
        }
        // From Android O the channel is created with low importance before the builder is tied to
        // its id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ChannelHelper.init();
            NotificationChannel notificationChannel = NotificationChannelFactory.create("backup_nofitfy_channel", context.getString(R.string.backup_channel_name), NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setDescription("backup_nofitfy_channel_description");
            if (manager == null) {
                manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            }
            manager.createNotificationChannel(notificationChannel);
            builder = NotificationFactory.create(context, "backup_nofitfy_channel");
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setTicker(progressStr)
                .setContentTitle(text)
                .setContentText(progressStr)
                .setSmallIcon(notificationIcon);
        if (myBitmap != null) {
            builder.setLargeIcon(myBitmap);
        }

        Intent intent;
        // actionMode 0 opens BackupAct on tap; every other value opens RecoverAct.
        if (actionMode == 0) {
            intent = new Intent(context, BackupAct.class);
        } else {
            intent = new Intent(context, RecoverAct.class);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent;
        // From Android S a PendingIntent must state its mutability, so FLAG_IMMUTABLE is added
        // there. FLAG_UPDATE_CURRENT updates an existing matching PendingIntent instead of
        // creating another.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        builder.setContentIntent(pendingIntent);
        current = builder.build();
        return current;
    }

    public static void show(Context context, int progress, int actionMode) {
        // The manager is fetched again on each call, but current is reused. progress and
        // actionMode therefore take effect only when no notification has been built yet.
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (current == null) {
            current = buildNotification(context, progress, actionMode);
        }
        try {
            // A RuntimeException from posting is only logged, so the caller carries on.
            manager.notify(1, current);
        } catch (RuntimeException e) {
            Logger2.logError(" showNotification " + e.toString());
        }
    }
}
