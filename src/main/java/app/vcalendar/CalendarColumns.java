package app.vcalendar;

import android.provider.CalendarContract;

/**
 * Column lists of the calendar provider the calendar backup reads.
 */
public class CalendarColumns {
    /** What counting the events needs: their ids. */
    public static final String[] projection = {CalendarContract.Events._ID};
}
