package com.ixnelia.obmevo.migration.setting.calendar

import android.net.Uri

/** The calendar app's personal reminder events (birthdays, anniversaries...). */
object PersonEventUris {
    const val AUTHORITY = "com.alnovia.calendar.personalization"
    val CONTENT_URI: Uri = Uri.parse("content://$AUTHORITY/person_event")
}
