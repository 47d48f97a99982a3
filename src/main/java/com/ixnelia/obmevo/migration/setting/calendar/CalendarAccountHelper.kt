package com.ixnelia.obmevo.migration.setting.calendar

import android.content.ContentResolver
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.provider.CalendarContract

/**
 * The device's own calendars (owner access) that restored events are written into.
 */
object CalendarAccountHelper {

    const val LOCAL_ACCOUNT_NAME = "local"

    class CalendarAccount(val id: Long, val ownerAccount: String?)

    /** The owned calendars, or null when the calendar provider cannot be queried. */
    fun getCalendarAccounts(context: Context): List<CalendarAccount>? {
        val cursor = try {
            context.contentResolver.query(
                CalendarContract.Calendars.CONTENT_URI,
                arrayOf(CalendarContract.Calendars._ID, CalendarContract.Calendars.OWNER_ACCOUNT),
                "${CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL}>=?",
                arrayOf(CalendarContract.Calendars.CAL_ACCESS_OWNER.toString()),
                "${CalendarContract.Calendars._ID} ASC"
            )
        } catch (e: Exception) {
            null
        } ?: return null
        return cursor.use {
            val accounts = mutableListOf<CalendarAccount>()
            while (it.moveToNext()) {
                accounts.add(CalendarAccount(it.getLong(0), it.getString(1)))
            }
            accounts
        }
    }

    /** Creates a local calendar owned by this device; null when the provider refuses it. */
    fun createCalendarAccount(context: Context, resolver: ContentResolver): CalendarAccount? {
        val uri = CalendarContract.Calendars.CONTENT_URI.buildUpon()
            .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
            .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, LOCAL_ACCOUNT_NAME)
            .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL)
            .build()
        val values = ContentValues().apply {
            put(CalendarContract.Calendars.ACCOUNT_NAME, LOCAL_ACCOUNT_NAME)
            put(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL)
            put(CalendarContract.Calendars.NAME, LOCAL_ACCOUNT_NAME)
            put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, LOCAL_ACCOUNT_NAME)
            put(CalendarContract.Calendars.OWNER_ACCOUNT, LOCAL_ACCOUNT_NAME)
            put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER)
            put(CalendarContract.Calendars.VISIBLE, 1)
            put(CalendarContract.Calendars.SYNC_EVENTS, 1)
        }
        val created = try {
            resolver.insert(uri, values)
        } catch (e: Exception) {
            null
        } ?: return null
        return CalendarAccount(ContentUris.parseId(created), LOCAL_ACCOUNT_NAME)
    }
}
