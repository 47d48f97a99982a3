/*
 * Holds the Settings.System key lists grouped by category, plus the six ringtone type numbers that
 * BackupXml.mapType maps onto; typeValues stays null until initTypes runs.
 */
package app.valmevo;

import com.meizu.datamigration.backup.utils.Logger2;

import java.lang.reflect.Field;

public class SettingsCategories {

	public static final String[] displayKeys = {"screen_brightness_mode", "screen_off_timeout"};
	public static final String[] systemSoundKeys = {"vibrate_when_ringing", "haptic_feedback_enabled", "key_system_tips_sound", "mode_ring_up"};
	public static final String[] ringtoneKeys = {"ringtone", "notification_sound", "alarm_alert", "mms_sound", "email_sound", "calendar_sound"};

	
	public static int[] typeValues;


    /**
     * Fills typeValues with 1, 2 and 4, then reads the TYPE_MMS, TYPE_EMAIL and TYPE_CALENDAR
     * static fields by reflection into entries 3 to 5. Those entries are assigned only after all
     * three reads succeed. If the class or any field is missing, the failure is only logged and
     * all three entries keep the array default of 0.
     */
    public static void initTypes() {
        typeValues = new int[6];
        typeValues[0] = 1;
        typeValues[1] = 2;
        typeValues[2] = 4;
        int mmsValue;
        int emailValue;
        int calendarValue;
        Field tMms, tEmail, tCalendar;
        try {
            Class<?> ringToneManager = Class.forName("android.media.MzRingtoneManager");
            tMms = ringToneManager.getField("TYPE_MMS");
            tEmail = ringToneManager.getField("TYPE_EMAIL");
            tCalendar = ringToneManager.getField("TYPE_CALENDAR");
            mmsValue = (Integer) tMms.get(ringToneManager);
            Logger2.debug("mmsValue = " + mmsValue);
            emailValue = (Integer) tEmail.get(ringToneManager);
            Logger2.debug("emailValue = " + emailValue);
            calendarValue = (Integer) tCalendar.get(ringToneManager);
            Logger2.debug("calendarValue = " + calendarValue);

            typeValues[3] = mmsValue;
            typeValues[4] = emailValue;
            typeValues[5] = calendarValue;
        } catch (ClassNotFoundException | IllegalArgumentException
                | IllegalAccessException | NoSuchFieldException e1) {
            Logger2.debug("initType -> " + e1);
        }
    }

}
