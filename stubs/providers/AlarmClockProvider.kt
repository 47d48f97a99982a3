// Stand-in for the clock app's provider (content://com.android.alarmclock): alarms and their
// instances, with the "recoveryAlarm" and "deleteAllAlarms" calls the alarm migration uses.
package providers

import android.os.Bundle

class AlarmClockProvider : TableProvider(
    mapOf(
        "alarms" to listOf(
            "hour", "minutes", "daysofweek", "enabled", "vibrate", "label", "ringtone",
            "delete_after_use", "volume", "snooze", "festival", "alarmtime", "message", "alert",
            "alertname", "festival_switch", "add_int", "versionCode"
        ),
        "instances" to listOf("alarm_id", "year", "month", "day", "hour", "minutes", "alarm_state")
    )
) {
    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
        return when (method) {
            // One alarm as string values keyed by column; the row keeps its _id when given.
            "recoveryAlarm" -> {
                val values = android.content.ContentValues()
                extras?.keySet()?.forEach { key -> values.put(key, extras.getString(key)) }
                val id = db.insert("alarms", null, known("alarms", values))
                Bundle().apply {
                    putBoolean("recovery_result", id >= 0)
                    putLong("id", id)
                }
            }
            "deleteAllAlarms" -> {
                db.delete("alarms", null, null)
                db.delete("instances", null, null)
                Bundle()
            }
            else -> null
        }
    }

    companion object {
        const val AUTHORITY = "com.android.alarmclock"
    }
}
