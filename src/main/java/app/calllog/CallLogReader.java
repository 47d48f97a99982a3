/*
 * Reads the device call log through the content resolver and turns each row into a text block
 * framed by BEGIN:CALLLOG and END:CALLLOG, one CRLF-terminated line per field. The query runs in
 * the constructor and leaves a cursor sorted newest first. Callers check getCount, step with
 * moveToNextEntry, call getVCard for the current row, and finally call close. readEntry copies the
 * row into a CallLogEntry by column position, and buildVCard with appendEntry writes it out.
 */
package app.calllog;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;
import android.text.TextUtils;

import com.meizu.datamigration.backup.utils.SimCardUtils;

public class CallLogReader {

    /**
     * Order matters: readEntry reads columns by position 0 to 11 in this sequence. Reordering or
     * inserting a name here shifts every field read after it.
     */
    public String[] projectionBasic = {"number",
            "presentation",
            "date",
            "duration",
            "type",
            "new",
            "name",
            "countryiso",
            "is_read",
            "geocoded_location",
            "normalized_number",
            "formatted_number"
    };

    /**
     * Repeats the basic columns in the same order and appends further ones. queryCallLog selects
     * projectionBasic, not this array.
     */
    public String[] projectionFull = { "number",
            "presentation",
            "date",
            "duration",
            "type",
            "new",
            "name",
            "countryiso",
            "is_read",
            "geocoded_location",
            "normalized_number",
            "formatted_number",
            "rejecttype",
            "uuid",
            "calltype",
            "ext_type",
            "data_usage",
            "net_type",
            "speed_dial_delete",
            "record_uuid",
            "imsi"};
    /**
     * Same as projectionFull with simid as the last column.
     */
    public String[] projectionWithSimId = {"number",
            "presentation",
            "date",
            "duration",
            "type",
            "new",
            "name",
            "countryiso",
            "is_read",
            "geocoded_location",
            "normalized_number",
            "formatted_number",
            "rejecttype",
            "uuid",
            "calltype",
            "ext_type",
            "data_usage",
            "net_type",
            "speed_dial_delete",
            "record_uuid",
            "imsi",
            "simid"};

    public ContentResolver resolver;

    public Cursor cursor;

    public Context context;

    public boolean supported;

    public CallLogReader(Context context) {
        this.context = context;
        this.resolver = context.getContentResolver();
        this.supported = SimCardUtils.isMultiCardDevice(this.context);
        // Querying in the constructor lets a new reader report its count at once. Reading the call
        // log needs the Android read permission, and SecurityException is declared for its
        // absence.
        queryCallLog();
    }

    public final void queryCallLog() throws SecurityException {
        String[] projection = projectionBasic;
        // No selection, so every row comes back, newest date first. The resolver may return null,
        // and getCount then reports 0.
        cursor = resolver.query(CallLog.Calls.CONTENT_URI, projection, null, null, "date DESC");
    }

    public int getCount() {
        // A zero count lets backupCallLog return before moveToNextEntry is ever called on a null
        // cursor.
        if (null == cursor) {
            return 0;
        } else {
            return cursor.getCount();
        }
    }

    public boolean moveToNextEntry() {
        // A fresh cursor sits before the first row, so the first call lands on the newest entry.
        // The call returns false once past the last row.
        return cursor.moveToNext();
    }

    public String getVCard() {
        CallLogEntry entry = readEntry();
        String vcard = buildVCard(entry);
        return vcard;
    }

    /**
     * Expects the cursor to be on a row, with indices following projectionBasic.
     */
    public final CallLogEntry readEntry() {
        CallLogEntry entry = new CallLogEntry();
        entry.setNumber(cursor.getString(0));
        entry.setPresentation(cursor.getString(1));
        entry.setDate(cursor.getLong(2));
        entry.setDuration(cursor.getInt(3));
        entry.setType(cursor.getInt(4));
        entry.setNew(cursor.getInt(5));
        // Null or empty names are not copied, so entry.name stays null.
        String name = cursor.getString(6);
        if (!TextUtils.isEmpty(name)) {
            entry.setName(name);
        }
        entry.setCountryIso(cursor.getString(7));
        entry.setIsRead(cursor.getInt(8));
        entry.setGeocodedLocation(cursor.getString(9));
        entry.setNormalizedNumber(cursor.getString(10));
        entry.setFormattedNumber(cursor.getString(11));

        return entry;
    }

    /**
     * Output for one row is BEGIN:CALLLOG, VERSION:1.0, BEGIN:LOGBODY, the X- field lines,
     * END:LOGBODY and END:CALLLOG, each followed by CRLF.
     */
    public final String buildVCard(CallLogEntry entry) {
        StringBuilder builder = new StringBuilder();
        builder.append("BEGIN:CALLLOG");
        builder.append("\r\n");
        builder.append("VERSION:1.0");
        builder.append("\r\n");
        builder.append("BEGIN:LOGBODY");
        builder.append("\r\n");
        appendEntry(builder, entry);
        builder.append("END:LOGBODY");
        builder.append("\r\n");
        builder.append("END:CALLLOG");
        builder.append("\r\n");
        return builder.toString();
    }

    /**
     * StringBuilder appends a null String as the text null, so a row without a country code gives
     * X-COUNTRYISO:null. Only the name line is dropped when its value is empty.
     */
    public final void appendEntry(StringBuilder builder, CallLogEntry entry) {
        builder.append("X-NUMBER:");
        builder.append(entry.getNumber());
        builder.append("\r\n");

        builder.append("X-PRESENTATION:");
        builder.append(entry.getPresentation());
        builder.append("\r\n");

        builder.append("X-DATE:");
        builder.append(entry.getDate());
        builder.append("\r\n");

        builder.append("X-DURATION:");
        builder.append(entry.getDuration());
        builder.append("\r\n");

        builder.append("X-TYPE:");
        builder.append(entry.getType());
        builder.append("\r\n");

        builder.append("X-NEW:");
        builder.append(entry.getNew());
        builder.append("\r\n");

        if (!TextUtils.isEmpty(entry.getName())) {
            builder.append("X-NAME:");
            builder.append(entry.getName());
            builder.append("\r\n");
        }

        builder.append("X-COUNTRYISO:");
        builder.append(entry.getCountryIso());
        builder.append("\r\n");

        builder.append("X-ISREAD:");
        builder.append(entry.getIsRead());
        builder.append("\r\n");

        builder.append("X-GEOCODED_LOCATION:");
        builder.append(entry.getGeocodedLocation());
        builder.append("\r\n");

        builder.append("X-NORMALIZED_NUMBER:");
        builder.append(entry.getNormalizedNumber());
        builder.append("\r\n");

        builder.append("X-FORMATTED_NUMBER:");
        builder.append(entry.getFormattedNumber());
        builder.append("\r\n");
    }

    public void close() {
        // Does nothing when the query returned null.
        if(null != cursor) {
            cursor.close();
        }
    }
}
