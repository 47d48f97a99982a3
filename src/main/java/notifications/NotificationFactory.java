package notifications;

import android.app.Notification;
import android.content.Context;

/**
 * Starts a notification builder on the given channel.
 */
public class NotificationFactory {
    public static Notification.Builder create(Context context, String channelId) {
        return new Notification.Builder(context, channelId)
                .setSmallIcon(context.getApplicationInfo().icon);
    }
}
