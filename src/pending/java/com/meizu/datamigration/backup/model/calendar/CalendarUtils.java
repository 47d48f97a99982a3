/*
 * Makes sure the Android calendar provider holds a calendar this app can write to, and lists the
 * calendars it can write to. insertCalendarAccount asks hasCalendarAccount whether a local "System
 * Calendar" calendar or any com.meizu.account calendar exists. When neither does, it creates one
 * under the first Meizu account found by findMeizuCalendar, or else a local calendar built by
 * buildLocalCalendarValues and inserted at getLocalCalendarUri. getCalendarList turns each
 * calendar with at least contributor access into a CalendarInfo, and Calendar holds the name,
 * account, display name and color used while building rows.
 */
package com.meizu.datamigration.backup.model.calendar;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.CalendarContract;

import java.io.Serializable;
import java.util.ArrayList;

public class CalendarUtils {
    /**
     * Meizu account provider that findMeizuCalendar queries by userId for a nickname.
     */
    static final Uri accountUri = Uri.parse("content://com.meizu.account/account");
    /**
     * Color given to every calendar this class creates.
     */
    static final int defaultColor = Color.parseColor("#32a5e7");

    // Creates a calendar only when neither a local nor an account calendar exists yet.
    public static CalendarInfo insertCalendarAccount(Context context, ContentResolver resolver) {
        // Both checks query through the context's resolver, while the inserts below use the
        // resolver argument; a SecurityException from either query reaches the caller.
        if (!hasCalendarAccount(context, CalendarContract.ACCOUNT_TYPE_LOCAL)
                && !hasCalendarAccount(context, "com.meizu.account")) {
            // A Meizu account is preferred over a local calendar: the new calendar is owned by the
            // account name and shown under the nickname or name set by findMeizuCalendar.
            Calendar calendar = findMeizuCalendar(context);
            if (calendar != null) {
                ContentValues cv = new ContentValues();
                cv.put(CalendarContract.Calendars.ACCOUNT_NAME, calendar.getName());
                cv.put(CalendarContract.Calendars.ACCOUNT_TYPE, "com.meizu.account");
                cv.put(CalendarContract.Calendars.NAME, calendar.getDisplayName());
                cv.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, calendar.getDisplayName());
                cv.put(CalendarContract.Calendars.CALENDAR_COLOR, defaultColor);
                // 700 is CalendarContract's owner access level, giving full control of the new
                // calendar.
                cv.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, 700);
                cv.put(CalendarContract.Calendars.OWNER_ACCOUNT, calendar.getName());
                cv.put(CalendarContract.Calendars.VISIBLE, 1);
                cv.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
                cv.put(CalendarContract.Calendars.MAX_REMINDERS, 1);
                // The URI carries the same account name and type as the values, together with
                // the sync-adapter flag.
                Uri uri = resolver.insert(CalendarContract.Calendars.CONTENT_URI.buildUpon()
                        .appendQueryParameter("caller_is_syncadapter", "true")
                        .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, calendar.getName())
                        .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, "com.meizu.account")
                        .build(), cv);
                if (uri != null) {
                    // The new row id is the last path segment of the returned URI, narrowed to
                    // int.
                    int calendarId = (int) ContentUris.parseId(uri);
                    return new CalendarInfo(calendarId, true, calendar.getDisplayName(), calendar.getName());
                }
            } else {
                // The display name matches the stored calendar display name, its name.
                Calendar calendar1 = new Calendar("System", defaultColor);
                calendar1.setDisplayName(calendar1.getName());
                ContentValues cv2 = buildLocalCalendarValues(calendar1);
                Uri uri2 = resolver.insert(getLocalCalendarUri(), cv2);
                if (uri2 != null) {
                    int calendarId2 = (int) ContentUris.parseId(uri2);
                    return new CalendarInfo(calendarId2, true, calendar1.getDisplayName(), calendar1.getName());
                }
            }
        }
        // Reached when a calendar already existed or the provider insert returned no URI.
        return null;
    }

    /**
     * Returns null when no com.meizu.account account exists; otherwise it builds a Calendar from
     * the first one, with the account's name as the calendar name and its type as the account
     * field.
     */
    public static Calendar findMeizuCalendar(Context context) {
        AccountManager accountManager = AccountManager.get(context);
        Account[] accounts = accountManager.getAccountsByType("com.meizu.account");
        if (accounts != null && accounts.length != 0) {
            Calendar calendar = new Calendar(accounts[0].name, accounts[0].type);
            String selection = "userId = ?";
            String[] selectionArgs = { calendar.getName() };
            // A null cursor or no row for this userId makes the display name fall back to the
            // account name; with several rows, only the first is read.
            Cursor cursor = context.getContentResolver().query(accountUri, null, selection, selectionArgs, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                String nickname = cursor.getString(cursor.getColumnIndex("nickname"));
                calendar.setDisplayName(nickname);
            } else {
                calendar.setDisplayName(calendar.getName());
            }
            if (cursor != null) {
                cursor.close();
            }
            return calendar;
        } else {
            return null;
        }
    }

    /**
     * Checks for any calendar row of the given account type. For the local type, the account name
     * must also be "System Calendar", so other local calendars do not count.
     */
    public static boolean hasCalendarAccount(Context context, String type) throws SecurityException {
        StringBuilder sb = new StringBuilder();
        sb.append(CalendarContract.Calendars.ACCOUNT_TYPE);
        sb.append(" = ?");
        String[] selectionArgs = { type };
        if (CalendarContract.ACCOUNT_TYPE_LOCAL.equals(type)) {
            sb.append(" AND ");
            sb.append(CalendarContract.Calendars.ACCOUNT_NAME);
            sb.append(" = ?");
            // The array is replaced rather than extended, so the two placeholders line up with
            // type and name.
            selectionArgs = new String[] { type, "System Calendar" };
        }
        Cursor queryCalendarAccount = context.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI,
                new String[] { CalendarContract.Calendars._ID }, sb.toString(), selectionArgs, null);
        boolean has = false;
        // A null cursor makes getCount throw NullPointerException, which the first catch turns
        // into false; other Throwables close the cursor and are rethrown.
        try {
            if (queryCalendarAccount.getCount() > 0) {
                has = true;
            }
        } catch (Exception e) {
            if (queryCalendarAccount != null) {
                queryCalendarAccount.close();
            }
            return false;
        } catch (Throwable th) {
            if (queryCalendarAccount != null) {
                queryCalendarAccount.close();
            }
            throw th;
        }
        if (queryCalendarAccount != null) {
            queryCalendarAccount.close();
        }
        return has;
    }

    /**
     * Builds the sync-adapter insert URI for the local "System Calendar" account, because the
     * calendar provider lets only sync-adapter callers create calendar rows and takes their
     * account name and type as query parameters.
     */
    private static Uri getLocalCalendarUri() {
        Uri uri = CalendarContract.Calendars.CONTENT_URI;
        return uri.buildUpon().appendQueryParameter("caller_is_syncadapter", "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, "System Calendar")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL)
                .build();
    }

    /**
     * Fills a local-calendar row from cr: NAME and display name both take cr's name, color comes
     * from cr, and account and owner are fixed to "System Calendar"; cr's display name and account
     * are not read.
     */
    private static ContentValues buildLocalCalendarValues(Calendar cr) {
        String name = cr.getName();
        ContentValues cv = new ContentValues();
        cv.put(CalendarContract.Calendars.ACCOUNT_NAME, "System Calendar");
        cv.put(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL);
        cv.put(CalendarContract.Calendars.NAME, name);
        cv.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, name);
        cv.put(CalendarContract.Calendars.CALENDAR_COLOR, cr.getColor());
        cv.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, 700);
        cv.put(CalendarContract.Calendars.OWNER_ACCOUNT, "System Calendar");
        cv.put(CalendarContract.Calendars.VISIBLE, 1);
        cv.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
        cv.put(CalendarContract.Calendars.MAX_REMINDERS, 1);
        return cv;
    }

    /**
     * Returns null, not an empty list, when the query yields no cursor or no rows. The 500
     * threshold is CalendarContract's contributor level, so calendars below it, such as read-only
     * ones, are left out.
     */
    public static ArrayList<CalendarInfo> getCalendarList(Context context) throws SecurityException {
        ArrayList<CalendarInfo> calendarList = null;
        Cursor cursor = context.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI,
                CalendarProjection.PROJECTION, "calendar_access_level>=500", null, null);
        if (cursor != null && cursor.moveToFirst()) {
            calendarList = new ArrayList<>();
            do {
                // Columns are read by position in CalendarProjection.PROJECTION: 0 is the id, 1
                // the display name, 2 the owner and 6 the visibility, where only the value 1
                // counts as visible.
                int id = cursor.getInt(0);
                boolean visible = cursor.getInt(6) == 1;
                String displayName = cursor.getString(1);
                String owner = cursor.getString(2);
                CalendarInfo ci = new CalendarInfo(id, visible, displayName, owner);
                calendarList.add(ci);
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        return calendarList;
    }

    /**
     * Plain record of one calendar row, returned by getCalendarList and insertCalendarAccount; its
     * fields are public and mutable.
     */
    public static class CalendarInfo {
        public int calendarId;
        public String displayName;
        public String ownerAccount;
        public boolean visible;

        public CalendarInfo(int calendarId, boolean visible, String displayName, String ownerAccount) {
            this.calendarId = calendarId;
            this.visible = visible;
            this.displayName = displayName;
            this.ownerAccount = ownerAccount;
        }

        public String getDisplayName2() {
            return this.displayName;
        }

        @Override
        public String toString() {
            StringBuffer sb = new StringBuffer();
            sb.append("Calendar");
            sb.append("[");
            sb.append("id");
            sb.append("=");
            sb.append(this.calendarId);
            sb.append(", ");
            sb.append("displayName");
            sb.append("=");
            sb.append(this.displayName);
            sb.append(", ");
            sb.append(this.displayName);
            sb.append(", ");
            sb.append("ownerAccount");
            sb.append("=");
            sb.append(this.ownerAccount);
            sb.append("]");
            return sb.toString();
        }
    }

    /**
     * Each constructor fills a different subset of fields and leaves the rest at null or 0. For
     * example, Calendar(name, color) leaves account null, and Calendar(name, account) leaves color
     * 0, so getColor on an account-built Calendar returns 0.
     */
    public static class Calendar implements Serializable {
        private static final long serialVersionUID = -3194513862601188765L;
        /**
         * findMeizuCalendar stores the account's type here, while the account's name goes into
         * name.
         */
        private String account;
        private int accessLevel;
        private int color;
        /**
         * Set only through setDisplayName; none of the constructors fills it.
         */
        private String displayName;
        private long id;
        private String name;
        private int visible;

        public Calendar(String name, String account) {
            this.name = name;
            this.account = account;
        }

        public Calendar(String name, int color) {
            this.name = name;
            this.color = color;
        }

        public Calendar(long id, String account, String name, int color, int visible, int accessLevel2) {
            this.id = id;
            this.account = account;
            this.name = name;
            this.color = color;
            this.visible = visible;
            this.accessLevel = accessLevel2;
        }

        public Calendar(long id, String name, int color) {
            this.id = id;
            this.name = name;
            this.color = color;
        }

        public String getAccount() {
            return this.account;
        }

        public void setAccount(String account) {
            this.account = account;
        }

        public String getName() {
            return this.name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setDisplayName(String displayName) {
            this.displayName = displayName;
        }

        public String getDisplayName() {
            return this.displayName;
        }

        public int getColor() {
            return this.color;
        }

        public int getVisible() {
            return this.visible;
        }

        public void setVisible(int visible) {
            this.visible = visible;
        }

        public long getId() {
            return this.id;
        }

        public void setColor(int color) {
            this.color = color;
        }

        public int getAccessLevel() {
            return this.accessLevel;
        }

        public void setAccessLevel(int accessLevel2) {
            this.accessLevel = accessLevel2;
        }
    }
}
