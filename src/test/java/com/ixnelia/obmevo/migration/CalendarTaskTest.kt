package com.ixnelia.obmevo.migration

import android.app.Application
import android.content.ContentValues
import android.net.Uri
import android.provider.CalendarContract
import com.ixnelia.obmevo.base.common.base.Services
import com.ixnelia.obmevo.migration.base.TaskInfo
import com.ixnelia.obmevo.migration.setting.calendar.CalendarTask
import com.ixnelia.obmevo.migration.setting.calendar.PersonEventUris
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import providers.SystemProviders

/** Calendar events (with reminders) and personal reminder events: exported, then restored equal. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CalendarTaskTest {
    private lateinit var app: Application
    private var calendarId = 0L

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication()
        Services.init(app)
        SystemProviders.registerAll()
        calendarId = app.contentResolver.insert(CalendarContract.Calendars.CONTENT_URI, ContentValues().apply {
            put("name", "mine"); put("ownerAccount", "me@phone"); put("calendar_access_level", 700)
        })!!.lastPathSegment!!.toLong()
    }

    private fun readEvents(): Set<List<String?>> {
        val rows = mutableSetOf<List<String?>>()
        app.contentResolver.query(
            CalendarContract.Events.CONTENT_URI, arrayOf("_id", "title", "dtstart", "dtend", "eventTimezone"),
            null, null, null
        )!!.use { c ->
            while (c.moveToNext()) {
                val minutes = app.contentResolver.query(
                    CalendarContract.Reminders.CONTENT_URI, arrayOf("minutes"), "event_id=?", arrayOf(c.getString(0)), null
                )!!.use { r -> generateSequence { if (r.moveToNext()) r.getString(0) else null }.toList() }
                rows.add(listOf(c.getString(1), c.getString(2), c.getString(3), c.getString(4)) + minutes)
            }
        }
        return rows
    }

    private fun readPersonEvents(): Set<List<String?>> {
        val rows = mutableSetOf<List<String?>>()
        app.contentResolver.query(PersonEventUris.CONTENT_URI, arrayOf("title", "date", "uuid"), null, null, null)!!
            .use { c -> while (c.moveToNext()) rows.add(listOf(c.getString(0), c.getString(1), c.getString(2))) }
        return rows
    }

    private fun clearAll() {
        for (uri in listOf(CalendarContract.Events.CONTENT_URI, CalendarContract.Reminders.CONTENT_URI, PersonEventUris.CONTENT_URI)) {
            app.contentResolver.delete(uri, null, null)
        }
    }

    @Test
    fun eventsAndPersonEventsComeBackEqual() {
        val cr = app.contentResolver
        val eventUri: Uri = cr.insert(CalendarContract.Events.CONTENT_URI, ContentValues().apply {
            put("calendar_id", calendarId); put("title", "dentist"); put("dtstart", 1_700_000_000_000L)
            put("dtend", 1_700_003_600_000L); put("eventTimezone", "UTC"); put("hasAlarm", 1)
        })!!
        cr.insert(CalendarContract.Reminders.CONTENT_URI, ContentValues().apply {
            put("event_id", eventUri.lastPathSegment!!.toLong()); put("minutes", 15); put("method", 1)
        })
        cr.insert(PersonEventUris.CONTENT_URI, ContentValues().apply {
            put("title", "mum's birthday"); put("date", "1960-05-01"); put("uuid", "u-1")
            put("eventType", 1); put("dateType", 0)
        })
        val events = readEvents()
        val personEvents = readPersonEvents()

        val backup = runTask(CalendarTask(app, TaskInfo(44, "calendar", "calendar.pb")))
        assertTrue(backup.errors.isEmpty())
        val file = backup.collectedFiles().single()
        assertEquals(2, file.number)

        clearAll()
        val restore = runTask(CalendarTask(app, TaskInfo(44, "calendar").apply { isNewPhone = true; restoreFile = file }))
        assertTrue(restore.errors.isEmpty())
        assertEquals(events, readEvents())
        assertEquals(personEvents, readPersonEvents())

        // a second restore of the same data finds everything already there and adds nothing
        val again = runTask(CalendarTask(app, TaskInfo(44, "calendar", "calendar.pb")))
        val secondFile = again.collectedFiles().single()
        runTask(CalendarTask(app, TaskInfo(44, "calendar").apply { isNewPhone = true; restoreFile = secondFile }))
        assertEquals(events, readEvents())
        assertEquals(personEvents, readPersonEvents())
    }
}
