package com.ixnelia.obmevo.migration.setting.calendar

import cg.CalendarAttendee
import cg.CalendarEvent
import cg.CalendarReminder

/**
 * One calendar event as read from CalendarContract.Events, with its reminders and attendees.
 * Two records are equal when their content is: the row id, calendar id and owner account are the
 * device's own and take no part, so an event restored before matches its backup copy.
 */
class CalendarEventRecord : Comparable<CalendarEventRecord> {
    @JvmField var mId: Long = 0
    @JvmField var mCalendarId: Long = 0
    @JvmField var mOwnerAccount: String? = null
    @JvmField var mTitle: String = ""
    @JvmField var mDescription: String = ""
    @JvmField var mLocation: String = ""
    @JvmField var mStart: Long = 0
    @JvmField var mEnd: Long = 0
    @JvmField var mDuration: String = ""
    @JvmField var mAllDay: Boolean = false
    @JvmField var mRrule: String = ""
    @JvmField var mExdate: String = ""
    @JvmField var mTimezone: String = ""
    @JvmField var mHasAlarm: Boolean = false
    @JvmField var mAvailability: Int = 0
    @JvmField var mAccessLevel: Int = 0
    @JvmField var mOrganizer: String = ""
    @JvmField var mHasAttendeeData: Boolean = false
    @JvmField val mRemindersList: MutableList<CalendarReminder> = mutableListOf()
    @JvmField val mAttendeesList: MutableList<CalendarAttendee> = mutableListOf()

    // What the vCalendar file of the local backup (app.vcalendar) carries besides.
    @JvmField var mRDate: String = ""
    @JvmField var mExRule: String = ""
    @JvmField var mOriginalId: Long = 0
    @JvmField var mOriginalSyncId: String = ""
    @JvmField var mSelfAttendeeStatus: Int = 0
    @JvmField var mEventStatus: Int = 0
    @JvmField var mOrganizerDisplayName: String = ""
    @JvmField var mSyncData1: String = ""
    @JvmField var mSyncData10: String = ""
    @JvmField var mPrimaryUid: String = ""

    /** An event with no title, place or description. */
    fun isEmpty(): Boolean = mTitle.isEmpty() && mLocation.isEmpty() && mDescription.isEmpty()

    /** Events in time order, as the provider lists them (start, then end). */
    override fun compareTo(other: CalendarEventRecord): Int =
        compareValuesBy(this, other, { it.mStart }, { it.mEnd })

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
