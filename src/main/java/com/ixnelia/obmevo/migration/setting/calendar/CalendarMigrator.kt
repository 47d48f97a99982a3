/*
 * Backs up the device's calendar events, with their reminders and attendees, together with rows
 * from the person-event provider into one CalendarEventGroup message. It also restores such a
 * message from a file, inserting only items that are not already present locally. buildBackupGroup
 * drives the read side through readCalendarEvents and readPersonEvents. restoreCalendarFromFile
 * runs those same readers to get the local state, filters the backup against it, then writes
 * person events first and calendar events second. Every read and write goes through the Context's
 * ContentResolver, and the object keeps no state between calls.
 */
package com.ixnelia.obmevo.migration.setting.calendar

import android.content.ContentProviderOperation
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.os.Looper
import android.provider.CalendarContract
import android.text.TextUtils
import logging.BaseLogger
import cg.CalendarEventGroup
import cg.PersonEvent
import java.io.File
import java.io.FileInputStream

object CalendarMigrator : BaseLogger("BX-MIGRATION") {

    /**
     * Returns the first calendar account the helper finds. If the helper gives null, the
     * initializer runs once and the lookup is repeated. If the list is empty, a new account is
     * created through the ContentResolver, so restore has an account to attach events to.
     */
    fun getCalendarAccount(context: Context): CalendarAccountHelper.CalendarAccount? {
        var accounts = CalendarAccountHelper.getCalendarAccounts(context)
        if (accounts == null) {
            CalendarAccountInitializer.initialize(context)
            accounts = CalendarAccountHelper.getCalendarAccounts(context)
        }
        return if (accounts!!.isNotEmpty()) {
            accounts[0]
        } else {
            CalendarAccountHelper.createCalendarAccount(context, context.contentResolver)
        }
    }

    /**
     * Reads one record per non-deleted event, ordered by start and then end. The selection skips
     * rows with original_id or original_sync_id set, so exception instances of recurring events
     * are not read separately. It returns an empty list when the cursor is null or has no rows.
     */
    fun readCalendarEvents(context: Context): List<CalendarEventRecord> {
        val result = mutableListOf<CalendarEventRecord>()
        // 限制 CalendarAccessLevel>=500 保证只获取自己日历的提醒事项
        val cursor = context.contentResolver.query(
            CalendarContract.Events.CONTENT_URI,
            CalendarEventMapper.EVENT_PROJECTION,
            "deleted=0 AND original_id IS NULL AND original_sync_id IS NULL AND calendar_access_level>=500",
            null,
            "dtstart ASC,dtend ASC"
        )

        if (cursor == null) {
            logError("[Calendar:backup] backupCalendar, cursor is null")
        }
        cursor?.use {
            if (cursor.count != 0) {
                logError("[Calendar:backup] count: ${cursor.count}")
                try {
                    val contentResolver = context.contentResolver
                    while (cursor.moveToNext()) {
                        val event = CalendarEventRecord()
                        CalendarEventMapper.fillEventFromCursor(context, event, cursor)

                        // The same one-element argument array serves as the event_id selection
                        // argument for both the reminder query and the attendee query.
                        val eventId = event.mId.toString()
                        val eventIdsArray = arrayOf(eventId)

                        // 查询指定日历evet的提醒事项
                        if (event.mHasAlarm) {
                            // Reminders are only queried when the event's alarm flag is set. A
                            // failed reminder query is logged and the event is still kept.
                            var reminderCursor: Cursor? = null
                            try {
                                reminderCursor = contentResolver.query(
                                    CalendarContract.Reminders.CONTENT_URI,
                                    CalendarEventMapper.REMINDER_PROJECTION,
                                    "event_id=?",
                                    eventIdsArray,
                                    null
                                )

                                // fillReminders is only reached when at least one reminder row
                                // exists, with the cursor already on that first row.
                                if (reminderCursor != null && reminderCursor.moveToFirst()) {
                                    CalendarEventMapper.fillReminders(event, reminderCursor)
                                }
                            } catch (e: Exception) {
                                logError("[Calendar:backup] get reminder failed. $e")
                            } finally {
                                reminderCursor?.close()
                            }
                        }

                        // 获取参与者信息
                        var attendeeCursor: Cursor? = null
                        // Attendees are queried for every event, but only rows with an email
                        // address are read, sorted by name and then email.
                        try {
                            attendeeCursor = contentResolver.query(
                                CalendarContract.Attendees.CONTENT_URI,
                                CalendarEventMapper.ATTENDEE_PROJECTION,
                                "event_id=? AND attendeeEmail IS NOT NULL",
                                eventIdsArray,
                                "attendeeName ASC, attendeeEmail ASC"
                            )

                            if (attendeeCursor != null && attendeeCursor.moveToFirst()) {
                                CalendarEventMapper.fillAttendees(event, attendeeCursor)
                                // The attendee flag is set from what fillAttendees actually added.
                                // When no attendee rows come back, it keeps the value the mapper
                                // gave it.
                                event.mHasAttendeeData = event.mAttendeesList.isNotEmpty()
                            }
                        } catch (e: Exception) {
                            logError("[Calendar:backup] get attendee failed. $e")
                        } finally {
                            attendeeCursor?.close()
                        }
                        // The event is added even when its reminder or attendee lookup failed, so
                        // those parts may be missing from it.
                        result.add(event)
                    }
                } catch (e: Exception) {
                    // An exception in the main loop stops reading, but the events collected before
                    // it stay in the returned list.
                    logError("[Calendar:backup] readCalendarGroup failed. $e")
                } finally {
                    cursor.close()
                }
            } else {
                logError("[Calendar:backup] backupCalendar, cursor is null")
            }
        }
        return result
    }

    /**
     * Reads every row of the person-event provider into PersonEvent messages. A missing column
     * makes getColumnIndexOrThrow throw, which is caught and logged, so the caller gets an empty
     * list.
     */
    fun readPersonEvents(context: Context): MutableList<PersonEvent> {
        val personEvents = mutableListOf<PersonEvent>()
        val cursor = context.contentResolver.query(
            PersonEventUris.CONTENT_URI, null, null, null, null
        )
        try {
            cursor?.let {
                val indexId = it.getColumnIndexOrThrow("_id")
                val indexTitle = it.getColumnIndexOrThrow("title")
                val indexComment = it.getColumnIndexOrThrow("comment")
                val indexDate = it.getColumnIndexOrThrow("date")
                val indexReminder = it.getColumnIndexOrThrow("reminders")
                val indexEventType = it.getColumnIndexOrThrow("eventType")
                val indexUuid = it.getColumnIndexOrThrow("uuid")
                val indexDateType = it.getColumnIndexOrThrow("dateType")

                while (it.moveToNext()) {
                    val personEventBuilder = PersonEvent.newBuilder()
                    personEventBuilder.setId(it.getInt(indexId))
                    val title = it.getString(indexTitle)
                    // Null string columns are skipped, so those builder fields keep their defaults
                    // instead of being set to null.
                    title?.let { t -> personEventBuilder.setTitle(t) }
                    val comment = it.getString(indexComment)
                    comment?.let { t -> personEventBuilder.setComment(t) }
                    val date = it.getString(indexDate)
                    date?.let { t -> personEventBuilder.setDate(t) }
                    val reminder = it.getString(indexReminder)
                    reminder?.let { t -> personEventBuilder.setReminders(t) }
                    val uuidStr = it.getString(indexUuid)
                    uuidStr?.let { t -> personEventBuilder.setUuid(t) }

                    personEventBuilder.setEventType(it.getInt(indexEventType))
                    personEventBuilder.setDateType(it.getInt(indexDateType))

                    personEvents.add(personEventBuilder.build())
                }
            }
        } catch (e: Exception) {
            logError("[Calendar:backup] getPersonEvents failed. $e")
        } finally {
            cursor?.close()
        }
        // Removes duplicate ids, keeping the first row for each. For example, ids 3, 5, 3 become
        // 3, 5.
        return personEvents.distinctBy { it.id }.toMutableList()
    }

    /**
     * Returns null for a null event or an empty title, which makes writePersonEvent skip the
     * insert. An empty date is only logged and is still written. No _id is put, so the provider
     * assigns a new one.
     */
    internal fun buildPersonEventValues(event: PersonEvent?): ContentValues? {
        event ?: return null
        if (TextUtils.isEmpty(event.title)) {
            logInfo("[Calendar:restore] buildContentValuesFromPersonEvent title is empty")
            return null
        }

        if (TextUtils.isEmpty(event.date)) {
            logInfo("[Calendar:restore] buildContentValuesFromPersonEvent date is empty")
        }

        return ContentValues().apply {
            put("title", event.title)
            put("comment", event.comment)
            put("date", event.date)
            put("dateType", event.dateType)
            put("eventType", event.eventType)
            put("reminders", event.reminders)
            put("uuid", event.uuid)
        }
    }

    /**
     * The whole message is logged after it is built, including every event's fields.
     */
    fun buildBackupGroup(context: Context): CalendarEventGroup {
        return CalendarEventGroup.newBuilder()
            .addAllEvents(readCalendarEvents(context).map { it.toProto() })
            .addAllPersonEvents(readPersonEvents(context))
            .build().also {
                logInfo("backup calendar info: $it")
            }
    }

    /**
     * Errors from opening or parsing the file are not caught here and propagate to the caller.
     */
    fun restoreCalendarFromFile(context: Context, filePath: String) {
        val restoreFile = File(filePath)
        val inputStream = FileInputStream(restoreFile)
        val eventGroup = inputStream.use { CalendarEventGroup.parseFrom(it) }

        if (eventGroup == null) {
            logInfo("[Calendar:restore] restoreCalendarFromFile, calendarEventGroup is null")
            return
        }
        logInfo("[Calendar:restore] person event before compare with local:${eventGroup.personEventsCount}")
        // 从自己本地获取提醒事项数据
        val personEvents = readPersonEvents(context)

        // Only non-empty uuids from the local rows take part in the comparison.
        val localPersonEventUuid = personEvents.filter {
            !TextUtils.isEmpty(it.uuid)
        }.map {
            it.uuid
        }

        // 相同uuid就不通过provider写入了
        val personEventGroup = eventGroup.personEventsList.filter { personEvent ->
            TextUtils.isEmpty(personEvent.uuid) || (!localPersonEventUuid.contains(personEvent.uuid))
        }

        logInfo("[Calendar:restore] person event after compare with local:${personEventGroup.size}")
        logInfo("[Calendar:restore] calendar event before compare with local:${eventGroup.eventsCount}")
        // 从自己本地获取日历数据
        val localCalendarEventGroup = readCalendarEvents(context)
        val remoteCalendarEventGroup = eventGroup.eventsList.map { CalendarEventRecord.fromProto(it) }
        // 相同数据就不通过provider写入了
        val calendarEventGroup = remoteCalendarEventGroup.filter {
            !localCalendarEventGroup.contains(it)
        }
        logInfo("[Calendar:restore] calendar event after compare with local:${calendarEventGroup.size}")

        val total = calendarEventGroup.size + personEventGroup.size
        var finishedCount = 0
        logInfo("[Calendar:restore] CalendarProvider group restore:$total")

        // Gives the current thread a Looper if it has none, before any writes are issued on it.
        if (Looper.myLooper() == null) {
            Looper.prepare()
        }

        // 此处由于provider没有回调，所以没有具体进度回调，只回调完成总数，由开始执行和完成可计算出进度
        writePersonEvents(context, personEventGroup, {}) {
            finishedCount++
        }
        writeCalendarEvents(context, calendarEventGroup, {}) {
            finishedCount++
        }
    }

    /**
     * Each call makes its own writer and inserts one row as a one-operation batch, under a fresh
     * token and the person-event authority.
     */
    internal fun writePersonEvent(context: Context, personEvent: PersonEvent?) {
        if (personEvent == null) {
            return
        }
        val writer = CalendarBatchWriter(context)

        val values = buildPersonEventValues(personEvent) ?: return
        val operations = arrayListOf<ContentProviderOperation>()
        val contentProviderOperation = ContentProviderOperation.newInsert(PersonEventUris.CONTENT_URI)
            .withValues(values)
            .build()

        operations.add(contentProviderOperation)

        writer.startBatch(writer.nextToken(), null, PersonEventUris.AUTHORITY, operations, 0L)
    }

    internal fun writeCalendarEvents(
        context: Context,
        eventsList: List<CalendarEventRecord>?,
        interruptCheck: () -> Unit,
        eachFinished: () -> Unit
    ) {
        // An empty or null list returns before any account lookup, so no account is created for an
        // empty restore.
        if (eventsList.isNullOrEmpty()) {
            logInfo("[Calendar:restore] restoreCalendarFromFile, calendarEventGroup is empty")
            return
        }

        // The account is fetched once per call, and every record is moved onto it below.
        val account: CalendarAccountHelper.CalendarAccount = getCalendarAccount(context) ?: run {
            logInfo("[Calendar:restore] writeCalendarEvent but getCalendarAccount null,go return")
            return
        }

        val writer = CalendarBatchWriter(context)
        val helper = CalendarEventMapper(writer)
        for (record in eventsList) {
            // Because interruptCheck returns Unit, it can only stop the loop by throwing.
            interruptCheck()
            // The backed-up calendar id and owner are replaced, so each event is inserted under
            // the local account rather than the source device's.
            record.mCalendarId = account.id
            record.mOwnerAccount = account.ownerAccount
            // 通过provider写入日历事件
            helper.insertEvent(record)
            // 日历和提醒事项无法区分，只回调计数
            eachFinished.invoke()
        }
    }

    fun writePersonEvents(
        context: Context,
        personEvents: List<PersonEvent>?,
        interruptCheck: () -> Unit,
        eachFinished: () -> Unit
    ) {
        if (personEvents.isNullOrEmpty()) {
            return
        }

        // Items are processed in list order. eachFinished runs even when writePersonEvent returned
        // early without inserting.
        for (personEvent in personEvents) {
            interruptCheck()
            // 通过provider写入提醒事项
            writePersonEvent(context, personEvent)
            eachFinished.invoke()
        }
        // Logs the size of the input list, not the number of rows actually inserted.
        logInfo("[Calendar:restore] writePersonEvents ${personEvents.size}")
    }
}
