package com.ixnelia.obmevo.migration.setting.calendar

import android.content.Context
import android.provider.CalendarContract

/**
 * Wakes the calendar provider before its calendars are listed again: the provider sets up its
 * default calendars when it is first opened.
 */
object CalendarAccountInitializer {
    fun initialize(context: Context) {
        try {
            context.contentResolver.query(
                CalendarContract.Calendars.CONTENT_URI, arrayOf(CalendarContract.Calendars._ID), null, null, null
            )?.close()
        } catch (e: Exception) {
            // No calendar provider: the caller's second lookup finds none either.
        }
    }
}
