package com.ixnelia.obmevo.migration.setting.calendar

import android.content.ContentProviderOperation
import android.content.Context
import android.database.Cursor
import android.provider.CalendarContract
import cg.CalendarAttendee
import cg.CalendarReminder

/**
 * Moves calendar events between provider rows and [CalendarEventRecord]s: the projections and
 * cursor readers used by the backup, and [insertEvent], which writes an event with its reminders
 * and attendees in one batch through [writer].
 */
class CalendarEventMapper(private val writer: CalendarBatchWriter) {

    fun insertEvent(record: CalendarEventRecord) {
        val ops = arrayListOf<ContentProviderOperation>()
        ops.add(
            ContentProviderOperation.newInsert(CalendarContract.Events.CONTENT_URI)
                .withValue(CalendarContract.Events.CALENDAR_ID, record.mCalendarId)
                .withValue(CalendarContract.Events.TITLE, record.mTitle)
                .withValue(CalendarContract.Events.DESCRIPTION, record.mDescription)
                .withValue(CalendarContract.Events.EVENT_LOCATION, record.mLocation)
                .withValue(CalendarContract.Events.DTSTART, record.mStart)
                .withValue(CalendarContract.Events.DTEND, if (record.mDuration.isEmpty()) record.mEnd else null)
                .withValue(CalendarContract.Events.DURATION, record.mDuration.ifEmpty { null })
                .withValue(CalendarContract.Events.ALL_DAY, if (record.mAllDay) 1 else 0)
                .withValue(CalendarContract.Events.RRULE, record.mRrule.ifEmpty { null })
                .withValue(CalendarContract.Events.EXDATE, record.mExdate.ifEmpty { null })
                .withValue(CalendarContract.Events.EVENT_TIMEZONE, record.mTimezone)
                .withValue(CalendarContract.Events.HAS_ALARM, if (record.mHasAlarm) 1 else 0)
                .withValue(CalendarContract.Events.AVAILABILITY, record.mAvailability)
                .withValue(CalendarContract.Events.ACCESS_LEVEL, record.mAccessLevel)
                .withValue(CalendarContract.Events.ORGANIZER, record.mOwnerAccount)
                .withValue(CalendarContract.Events.HAS_ATTENDEE_DATA, if (record.mHasAttendeeData) 1 else 0)
                .build()
        )
        for (reminder in record.mRemindersList) {
            ops.add(
                ContentProviderOperation.newInsert(CalendarContract.Reminders.CONTENT_URI)
                    .withValueBackReference(CalendarContract.Reminders.EVENT_ID, 0)
                    .withValue(CalendarContract.Reminders.MINUTES, reminder.minutes)
                    .withValue(CalendarContract.Reminders.METHOD, reminder.method)
                    .build()
            )
        }
        for (attendee in record.mAttendeesList) {
            ops.add(
                ContentProviderOperation.newInsert(CalendarContract.Attendees.CONTENT_URI)
                    .withValueBackReference(CalendarContract.Attendees.EVENT_ID, 0)
                    .withValue(CalendarContract.Attendees.ATTENDEE_NAME, attendee.name)
                    .withValue(CalendarContract.Attendees.ATTENDEE_EMAIL, attendee.email)
                    .withValue(CalendarContract.Attendees.ATTENDEE_RELATIONSHIP, attendee.relationship)
                    .withValue(CalendarContract.Attendees.ATTENDEE_TYPE, attendee.type)
                    .withValue(CalendarContract.Attendees.ATTENDEE_STATUS, attendee.status)
                    .build()
            )
        }
        writer.startBatch(writer.nextToken(), null, CalendarContract.AUTHORITY, ops, 0L)
    }

    companion object {
        val EVENT_PROJECTION = arrayOf(
            CalendarContract.Events._ID,
            CalendarContract.Events.TITLE,
            CalendarContract.Events.DESCRIPTION,
            CalendarContract.Events.EVENT_LOCATION,
            CalendarContract.Events.DTSTART,
            CalendarContract.Events.DTEND,
            CalendarContract.Events.DURATION,
            CalendarContract.Events.ALL_DAY,
            CalendarContract.Events.RRULE,
            CalendarContract.Events.EXDATE,
            CalendarContract.Events.EVENT_TIMEZONE,
            CalendarContract.Events.HAS_ALARM,
            CalendarContract.Events.AVAILABILITY,
            CalendarContract.Events.ACCESS_LEVEL,
            CalendarContract.Events.ORGANIZER,
            CalendarContract.Events.HAS_ATTENDEE_DATA,
            CalendarContract.Events.CALENDAR_ID
        )

        val REMINDER_PROJECTION = arrayOf(
            CalendarContract.Reminders.MINUTES,
            CalendarContract.Reminders.METHOD
        )

        val ATTENDEE_PROJECTION = arrayOf(
            CalendarContract.Attendees.ATTENDEE_NAME,
            CalendarContract.Attendees.ATTENDEE_EMAIL,
            CalendarContract.Attendees.ATTENDEE_RELATIONSHIP,
            CalendarContract.Attendees.ATTENDEE_TYPE,
            CalendarContract.Attendees.ATTENDEE_STATUS
        )

        fun fillEventFromCursor(context: Context, event: CalendarEventRecord, cursor: Cursor) {
            event.mId = cursor.getLong(0)
            event.mTitle = cursor.getString(1) ?: ""
            event.mDescription = cursor.getString(2) ?: ""
            event.mLocation = cursor.getString(3) ?: ""
            event.mStart = cursor.getLong(4)
            event.mEnd = cursor.getLong(5)
            event.mDuration = cursor.getString(6) ?: ""
            event.mAllDay = cursor.getInt(7) != 0
            event.mRrule = cursor.getString(8) ?: ""
            event.mExdate = cursor.getString(9) ?: ""
            event.mTimezone = cursor.getString(10) ?: ""
            event.mHasAlarm = cursor.getInt(11) != 0
            event.mAvailability = cursor.getInt(12)
            event.mAccessLevel = cursor.getInt(13)
            event.mOrganizer = cursor.getString(14) ?: ""
            event.mHasAttendeeData = cursor.getInt(15) != 0
            event.mCalendarId = cursor.getLong(16)
        }

        /** Reads every row from the cursor's current (first) position. */
        fun fillReminders(event: CalendarEventRecord, cursor: Cursor) {
            do {
                event.mRemindersList.add(
                    CalendarReminder.newBuilder().setMinutes(cursor.getInt(0)).setMethod(cursor.getInt(1)).build()
                )
            } while (cursor.moveToNext())
        }

        /** Reads every row from the cursor's current (first) position. */
        fun fillAttendees(event: CalendarEventRecord, cursor: Cursor) {
            do {
                event.mAttendeesList.add(
                    CalendarAttendee.newBuilder()
                        .setName(cursor.getString(0) ?: "")
                        .setEmail(cursor.getString(1) ?: "")
                        .setRelationship(cursor.getInt(2))
                        .setType(cursor.getInt(3))
                        .setStatus(cursor.getInt(4))
                        .build()
                )
            } while (cursor.moveToNext())
        }
    }
}
