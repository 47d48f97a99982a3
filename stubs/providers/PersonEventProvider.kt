// Stand-in for the calendar app's personal reminder events provider
// (content://com.alnovia.calendar.personalization/person_event).
package providers

class PersonEventProvider : TableProvider(
    mapOf("person_event" to listOf("title", "comment", "date", "reminders", "eventType", "uuid", "dateType"))
) {
    companion object {
        const val AUTHORITY = "com.alnovia.calendar.personalization"
    }
}
