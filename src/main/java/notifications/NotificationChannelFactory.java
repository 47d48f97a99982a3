package notifications;

import android.app.NotificationChannel;

/**
 * Makes the notification channel a foreground job posts under.
 */
public class NotificationChannelFactory {
    public static NotificationChannel create(String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }
}
