// Stand-in for the system calendar provider (content://com.android.calendar): calendars, events,
// reminders and attendees with the columns the calendar migration uses.
package providers

import android.content.ContentValues
import android.net.Uri

class CalendarProvider : TableProvider(
    mapOf(
        "calendars" to listOf(
            "account_name", "account_type", "name", "calendar_displayName", "ownerAccount",
            "calendar_access_level", "visible", "sync_events"
        ),
        "events" to listOf(
            "calendar_id", "title", "description", "eventLocation", "dtstart", "dtend", "duration",
            "allDay", "rrule", "exdate", "eventTimezone", "hasAlarm", "availability", "accessLevel",
            "organizer", "hasAttendeeData", "deleted", "original_id", "original_sync_id",
            "calendar_access_level"
        ),
        "reminders" to listOf("event_id", "minutes", "method"),
        "attendees" to listOf(
            "event_id", "attendeeName", "attendeeEmail", "attendeeRelationship", "attendeeType",
            "attendeeStatus"
        )
    )
) {
    override val integerColumns = setOf(
        "calendar_access_level", "visible", "sync_events", "calendar_id", "dtstart", "dtend", "allDay",
        "hasAlarm", "availability", "accessLevel", "hasAttendeeData", "deleted", "original_id", "event_id",
        "minutes", "method", "attendeeRelationship", "attendeeType", "attendeeStatus"
    )

    /** An event row carries its calendar's access level and starts not deleted, as the provider's view does. */
    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        if (tableOf(uri) == "events" && values != null) {
            values.put("deleted", 0)
            db.rawQuery(
                "SELECT calendar_access_level FROM calendars WHERE _id=?",
                arrayOf(values.getAsLong("calendar_id")?.toString() ?: "")
            ).use { if (it.moveToFirst()) values.put("calendar_access_level", it.getInt(0)) }
        }
        return super.insert(uri, values)
    }

    companion object {
        const val AUTHORITY = "com.android.calendar"
    }
}
