/*
 * Holds the content URIs under the com.android.alarmclock authority, together with column
 * projections, as public constants. AlarmClockAction queries alarmsUri with alarmColumns and then
 * reads the cursor by position, so the order of alarmColumns decides which index holds which
 * field.
 */
package belnovo;

import android.net.Uri;

public class AlarmClockProvider {

    public static final Uri alarmsUri = Uri
                                          .parse("content"
                                                 + "://com.android.alarmclock/alarms");

    public static final Uri alarmInstancesUri = Uri
                                                  .parse("content"
                                                         + "://com.android.alarmclock/instances");

    public static final Uri worldClockUri = Uri.parse("content"
                                                      + "://com.android.alarmclock/world_clock");

    public static final Uri stopwatchUri = Uri.parse("content"
                                                     + "://com.android.alarmclock/stopwatch");

    public static final Uri timerEventUri = Uri.parse("content"
                                                      + "://com.android.alarmclock/timer_event");

    public static final Uri timerEventStepsUri = Uri.parse("content"
                                                           + "://com.android.alarmclock/timer_event_steps");

    /**
     * This URI is parsed from the same string as alarmInstancesUri, so the two are equal.
     */
    public static final Uri instancesCopyUri = Uri.parse("content"
                                                         + "://com.android.alarmclock/instances");

    /**
     * Order matters: writeAlarm reads index 0 as _id, 4 as enabled, 5 as vibrate, 10 as snooze and
     * 11 as festival. Inserting or reordering entries would shift what it writes into each XML
     * element.
     */
    public static final String[] alarmColumns = new String[] { "_id", "hour",
                                                               "minutes", "daysofweek", "enabled", "vibrate", "label",
                                                               "ringtone", "delete_after_use", "volume",
                                                               "snooze", "festival" };

    /**
     * Uses names such as alarmtime, message, alertname and add_int, which differ from the alarms
     * table projection above.
     */
    public static final String[] alarmInstanceColumns = new String[] {
                                                                        "_id", "hour", "minutes", "daysofweek",
                                                                        "alarmtime", "vibrate", "enabled", "snooze",
                                                                        "message", "alert", "alertname",
                                                                        "festival_switch", "add_int" };

    public static final String[] worldClockColumns = new String[] {
                                                                    "city_name", "city_code", "time_zone",
                                                                    "country_name", "country_code", "time_zone_id",
                                                                    "sort_index" };

    public static final String[] stopwatchColumns = new String[] {
                                                                    "lap_order", "total_time", "lap_time" };

    public static final String[] timerEventColumns = new String[] {
                                                                    "_id", "subject" };

    public static final String[] timerEventStepColumns = new String[] {
                                                                        "_id", "event_id", "step_order",
                                                                        "step_description", "time" };
}
