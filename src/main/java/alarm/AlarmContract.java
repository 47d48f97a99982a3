/*
 * Holds the column projections and content URIs of the clock provider that the alarm backup and
 * restore code queries, clears and calls. The number in each projection comment is that column's
 * cursor position. The backup writer relies on these positions because it reads values by index
 * rather than by name.
 */
package alarm;

import android.net.Uri;

public class AlarmContract {

    /**
     * Primary projection. writeAlarmRecord reads positions 0 to 11 in this order. These names
     * (label, delete_after_use, ringtone, volume, snooze, festival) are also the bundle keys that
     * AlarmXmlHandler sends for records that carry a version code.
     */
    public final static String[] ALARM_PROJECTION_V1 = new String[] {
        "_id",              // 0 ALARM_ID_INDEX
        "hour",             // 1 ALARM_HOUR_INDEX
        "minutes",          // 2 ALARM_MINUTES_INDEX
        "daysofweek",       // 3 ALARM_DAYS_OF_WEEK_INDEX
        "enabled",          // 4 ALARM_ENABLED_INDEX
        "vibrate",          // 5 ALARM_VIBRATE_INDEX
        "label",            // 6 ALARM_MESSAGE_INDEX
        "ringtone",         // 7 ALARM_RINGTONE_INDEX
        "delete_after_use", // 8 ALARM_DELETE_AFTER_USE_INDEX
        "volume",           // 9 ALARM_VOLUME_INDEX
        "snooze",			//10 ALARM_ADD_INT_INDEX
        "festival"			//11 ALARM_FESTIVAL_SWITCH_INDEX
    };
	
    /**
     * Used only by the last fallback query in queryAlarms. Its names (alarmtime, message, alert,
     * alertname, festival_switch, add_int) are the bundle keys that AlarmXmlHandler sends for
     * records without a version code. Positions differ from V1 from index 4 on, for example
     * enabled is at 6 here and at 4 there.
     */
    public final static String[] ALARM_PROJECTION_V2 = new String[] {
        "_id",              // 0 ALARM_ID_INDEX
        "hour",             // 1 ALARM_HOUR_INDEX
        "minutes",          // 2 ALARM_MINUTES_INDEX
        "daysofweek",       // 3 ALARM_DAYS_OF_WEEK_INDEX
        "alarmtime",        // 4 ALARM_DATE_INDEX
        "vibrate",          // 5 ALARM_VIBRATE_INDEX
        "enabled",          // 6 ALARM_ENABLED_INDEX
        "snooze",           // 7 ALARM_SNOOZE_INDEX
        "message",          // 8 ALARM_MESSAGE_INDEX
        "alert",            // 9 ALARM_ALERT_INDEX
        "alertname",        //10 ALARM_ALERT_FILENAME_INDEX
        "festival_switch",  //11 ALARM_FESTIVAL_SWITCH_INDEX
        "add_int"           //12 ALARM_ADD_INT_INDEX
    };
	
    /**
     * Target of the first query, of the delete in clearAlarms and of the recoveryAlarm provider
     * call. queryAlarms falls back to the singular .../alarm path when this query yields nothing.
     */
    public final static Uri ALARMS_URI =
        Uri.parse("content://com.android.alarmclock/alarms");
    /**
     * Deleted together with the alarms, so no scheduled instance of a removed alarm is left
     * behind.
     */
    public final static Uri INSTANCES_URI =
        Uri.parse("content://com.android.alarmclock/instances");
    public final static Uri WORLD_CLOCK_URI =
        Uri.parse("content://com.android.alarmclock/world_clock");
    public final static Uri STOPWATCH_URI =
        Uri.parse("content://com.android.alarmclock/stopwatch");
    public final static Uri TIMER_EVENT_URI =
        Uri.parse("content://com.android.alarmclock/timer_event");
    public final static Uri TIMER_EVENT_STEPS_URI =
        Uri.parse("content://com.android.alarmclock/timer_event_steps");

	
    public final static String[] WORLD_CLOCK_PROJECTION = new String[] {
        "city_name",        // 0 CITY_NAME_INDEX
        "city_code",        // 1 CITY_CODE_INDEX
        "time_zone",        // 2 TIME_ZONE_INDEX
        "country_name",     // 3 COUNTRY_NAME_INDEX
        "country_code",     // 4 COUNTRY_CODE_INDEX
        "time_zone_id",     // 5 TIME_ZONE_ID_INDEX
        "sort_index"        // 6 SORT_INDEX_INDEX
    };

    public final static String[] STOPWATCH_PROJECTION = new String[] {
        "lap_order",        // 0 LAP_ORDER_INDEX
        "total_time",       // 1 TOTAL_TIME_INDEX
        "lap_time"          // 2 LAP_TIME_INDEX
    };

    public final static String[] TIMER_PROJECTION = new String[] {
        "_id",              // 0 TIMER_ID_INDEX
        "subject"           // 1 TIMER_SUBJECT_INDEX
    };

    public final static String[] TIMER_STEP_PROJECTION = new String[] {
        "_id",              // 0 TIMER_STEP_ID_INDEX
        "event_id",         // 1 TIMER_STEP_EVENT_ID_INDEX
        "step_order",       // 2 STEP_ORDER_INDEX
        "step_description", // 3 STEP_DESCRIPTION_INDEX
        "time"              // 4 STEP_TIME_INDEX
    };
    public AlarmContract() {
    }

}
