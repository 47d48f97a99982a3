/*
 * Holds settings key names grouped into screen, vibration and sound lists, plus a ringtone type
 * table filled at runtime. loadRingtoneTypes must run before values is read. It stores the three
 * standard RingtoneManager types, then reads three more integer constants by reflection from a
 * class loaded by name.
 */
package app.migration.action;

import android.media.RingtoneManager;

import com.meizu.datamigration.util.MigrationLog;

import java.lang.reflect.Field;

public class RingtoneTypes {
    public static final String[] screenSettingKeys = {
            "screen_brightness_mode",
            "screen_off_timeout"
    };
    public static final String[] vibrationSettingKeys = {
            "vibrate_when_ringing",
            "haptic_feedback_enabled",
            "key_system_tips_sound",
            "mode_ring_up"
    };
    public static final String[] soundSettingKeys = {
            "ringtone",
            "notification_sound",
            "alarm_alert",
            "mms_sound",
            "email_sound",
            "calendar_sound"
    };
    /**
     * Null until loadRingtoneTypes runs; afterwards it has six entries, in the same order as the
     * six soundSettingKeys.
     */
    public static int[] values = null;

    public static void loadRingtoneTypes() {
        // Allocated before the lookups; the three standard types are set first, so on a
        // reflection failure only the three vendor entries stay 0.
        values = new int[6];
        values[0] = RingtoneManager.TYPE_RINGTONE;
        values[1] = RingtoneManager.TYPE_NOTIFICATION;
        values[2] = RingtoneManager.TYPE_ALARM;
        Class<?> clazz = null;
        try {
            clazz = Class.forName("android.media.MzRingtoneManager");
            Field mmsField = clazz.getField("TYPE_MMS");
            Field emailField = clazz.getField("TYPE_EMAIL");
            Field calendarField = clazz.getField("TYPE_CALENDAR");
            // The argument is ignored for static fields, so passing the Class object acts like
            // passing null.
            int mmsValue = (Integer) mmsField.get(clazz);
            MigrationLog.logDebug("mmsValue = " + mmsValue);
            int emailValue = (Integer) emailField.get(clazz);
            MigrationLog.logDebug("emailValue = " + emailValue);
            int calendarValue = (Integer) calendarField.get(clazz);
            MigrationLog.logDebug("calendarValue = " + calendarValue);

            // Written only after every read has succeeded; a failure on the calendar field, for
            // instance, leaves the mms and email slots unset too.
            values[3] = mmsValue;
            values[4] = emailValue;
            values[5] = calendarValue;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }
}
