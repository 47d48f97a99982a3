/*
 * Holds content URIs and projection column lists for the clock provider; only four of them are
 * exposed through getters.
 */
package com.ixnelia.obmevo.migration.setting.alarm

import android.net.Uri
import androidx.core.net.toUri

object AlarmProviderConstants {
    private val ALARMS_URI = "content://com.android.alarmclock/alarms".toUri() //闹钟Uri
    private val INSTANCES_URI = "content://com.android.alarmclock/instances".toUri()
    private val WORLD_CLOCK_URI = "content://com.android.alarmclock/world_clock".toUri() //世界时钟Uri
    private val STOPWATCH_URI = "content://com.android.alarmclock/stopwatch".toUri() //秒表Uri
    private val TIMER_EVENT_URI = "content://com.android.alarmclock/timer_event".toUri() //倒计时Uri
    private val TIMER_EVENT_STEPS_URI =
        "content://com.android.alarmclock/timer_event_steps".toUri() //倒计时步骤Uri
    /**
     * Same URI string as INSTANCES_URI. This one is the target of the deleteAllAlarms call, while
     * INSTANCES_URI is used for the row delete.
     */
    private val INSTANCE_URI = "content://com.android.alarmclock/instances".toUri()
    /**
     * Order matters, because AlarmDataManager.buildAlarm reads the cursor by index; for example,
     * index 4 is enabled and index 5 is vibrate.
     */
    private val ALARM_COLUMNS = arrayOf(
        "_id",
        "hour",
        "minutes",
        "daysofweek",
        "enabled",
        "vibrate",
        "label",
        "ringtone",
        "delete_after_use",
        "volume",
        "snooze",
        "festival"
    )

    /**
     * These names match the keys that writeAlarmInfo puts for versionCode 0.
     */
    private val FULL_ALARM_COLUMNS = arrayOf(
        "_id",
        "hour",
        "minutes",
        "daysofweek",
        "alarmtime",
        "vibrate",
        "enabled",
        "snooze",
        "message",
        "alert",
        "alertname",
        "festival_switch",
        "add_int"
    )

    private val WORLD_CLOCK_COLUMNS =
        arrayOf("city_name", "city_code", "time_zone", "country_name", "country_code", "time_zone_id", "sort_index")

    private val STOPWATCH_COLUMNS = arrayOf("lap_order", "total_time", "lap_time")

    private val TIMER_EVENT_COLUMNS = arrayOf("_id", "subject")

    private val TIMER_EVENT_STEP_COLUMNS = arrayOf("_id", "event_id", "step_order", "step_description", "time")
    val alarmColumns: Array<String>
        get() = ALARM_COLUMNS

    val alarmsUri: Uri
        get() = ALARMS_URI

    val instanceUri: Uri
        get() = INSTANCE_URI

    val instancesUri: Uri
        get() = INSTANCES_URI
}
