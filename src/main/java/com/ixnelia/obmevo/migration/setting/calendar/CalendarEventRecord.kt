package com.ixnelia.obmevo.migration.setting.calendar

import cg.CalendarAttendee
import cg.CalendarEvent
import cg.CalendarReminder

/**
 * One calendar event as read from CalendarContract.Events, with its reminders and attendees.
 * Two records are equal when their content is: the row id, calendar id and owner account are the
 * device's own and take no part, so an event restored before matches its backup copy.
 */
class CalendarEventRecord {
    var mId: Long = 0
    var mCalendarId: Long = 0
    var mOwnerAccount: String? = null
    var mTitle: String = ""
    var mDescription: String = ""
    var mLocation: String = ""
    var mStart: Long = 0
    var mEnd: Long = 0
    var mDuration: String = ""
    var mAllDay: Boolean = false
    var mRrule: String = ""
    var mExdate: String = ""
    var mTimezone: String = ""
    var mHasAlarm: Boolean = false
    var mAvailability: Int = 0
    var mAccessLevel: Int = 0
    var mOrganizer: String = ""
    var mHasAttendeeData: Boolean = false
    val mRemindersList: MutableList<CalendarReminder> = mutableListOf()
    val mAttendeesList: MutableList<CalendarAttendee> = mutableListOf()

    fun toProto(): CalendarEvent = CalendarEvent.newBuilder()
        .setId(mId)
        .setTitle(mTitle)
        .setDescription(mDescription)
        .setLocation(mLocation)
        .setDtstart(mStart)
        .setDtend(mEnd)
        .setDuration(mDuration)
        .setAllDay(mAllDay)
        .setRrule(mRrule)
        .setExdate(mExdate)
        .setTimezone(mTimezone)
        .setHasAlarm(mHasAlarm)
        .setAvailability(mAvailability)
        .setAccessLevel(mAccessLevel)
        .setOrganizer(mOrganizer)
        .setHasAttendeeData(mHasAttendeeData)
        .addAllReminders(mRemindersList)
        .addAllAttendees(mAttendeesList)
        .build()

    private fun content(): List<Any?> = listOf(
        mTitle, mDescription, mLocation, mStart, mEnd, mDuration, mAllDay, mRrule, mExdate, mTimezone
    )

    override fun equals(other: Any?): Boolean = other is CalendarEventRecord && content() == other.content()

    override fun hashCode(): Int = content().hashCode()

    companion object {
        fun fromProto(event: CalendarEvent): CalendarEventRecord = CalendarEventRecord().apply {
            mId = event.id
            mTitle = event.title
            mDescription = event.description
            mLocation = event.location
            mStart = event.dtstart
            mEnd = event.dtend
            mDuration = event.duration
            mAllDay = event.allDay
            mRrule = event.rrule
            mExdate = event.exdate
            mTimezone = event.timezone
            mHasAlarm = event.hasAlarm
            mAvailability = event.availability
            mAccessLevel = event.accessLevel
            mOrganizer = event.organizer
            mHasAttendeeData = event.hasAttendeeData
            mRemindersList.addAll(event.remindersList)
            mAttendeesList.addAll(event.attendeesList)
        }
    }
}
