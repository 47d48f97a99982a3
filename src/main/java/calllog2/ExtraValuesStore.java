package calllog2;

import android.content.ContentValues;
import android.content.Context;
import android.provider.CallLog;
import android.text.TextUtils;

import com.meizu.datamigration.util.MigrationLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;

import action.IoHelper;

/**
 * Puts a received call-log file (the records CallLogCursor writes: BEGIN:CALLLOG ... X-NAME:value
 * ... END:CALLLOG) back into the system call log, one record per advance(). The basic variant
 * takes the standard columns; the extended one also the vendor columns and EXTENDED_FIELDS.
 */
public class ExtraValuesStore {

    private static final String TAG = "ExtraValuesStore";

    private final Context context;
    private final String filePath;
    private final IoHelper ioHelper;
    private BufferedReader reader;
    private boolean extended;

    public ExtraValuesStore(Context context, String filePath, IoHelper ioHelper) {
        this.context = context;
        this.filePath = filePath;
        this.ioHelper = ioHelper;
    }

    /** Records in the file. */
    public int getCount() throws IOException {
        int count = 0;
        try (BufferedReader r = ioHelper.newUtf8Reader(new File(filePath))) {
            String line;
            while ((line = r.readLine()) != null) {
                if ("BEGIN:CALLLOG".equals(line.trim())) {
                    count++;
                }
            }
        }
        return count;
    }

    public void prepareBasic() throws IOException {
        extended = false;
        reader = ioHelper.newUtf8Reader(new File(filePath));
    }

    public void prepareExtended() throws IOException {
        extended = true;
        reader = ioHelper.newUtf8Reader(new File(filePath));
    }

    /** Reads the next record and inserts it; false at the end of the file. */
    public boolean advance() throws IOException {
        if (reader == null) {
            return false;
        }
        ContentValues values = null;
        String line;
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            if ("BEGIN:LOGBODY".equals(line)) {
                values = new ContentValues();
            } else if ("END:LOGBODY".equals(line) && values != null) {
                insert(values);
                return true;
            } else if (values != null) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    put(values, line.substring(0, colon), line.substring(colon + 1));
                }
            }
        }
        return false;
    }

    private void put(ContentValues values, String name, String value) {
        if ("null".equals(value)) {
            return;
        }
        switch (name) {
            case "X-NUMBER": values.put(CallLog.Calls.NUMBER, value); break;
            case "X-PRESENTATION": values.put(CallLog.Calls.NUMBER_PRESENTATION, toInt(value)); break;
            case "X-DATE": values.put(CallLog.Calls.DATE, toLong(value)); break;
            case "X-DURATION": values.put(CallLog.Calls.DURATION, toLong(value)); break;
            case "X-TYPE": values.put(CallLog.Calls.TYPE, toInt(value)); break;
            case "X-NEW": values.put(CallLog.Calls.NEW, toInt(value)); break;
            case "X-NAME": values.put(CallLog.Calls.CACHED_NAME, value); break;
            case "X-COUNTRYISO": values.put(CallLog.Calls.COUNTRY_ISO, value); break;
            case "X-ISREAD": values.put(CallLog.Calls.IS_READ, toInt(value)); break;
            case "X-GEOCODED_LOCATION": values.put(CallLog.Calls.GEOCODED_LOCATION, value); break;
            case "X-NORMALIZED_NUMBER": values.put(CallLog.Calls.CACHED_NORMALIZED_NUMBER, value); break;
            case "X-FORMATTED_NUMBER": values.put(CallLog.Calls.CACHED_FORMATTED_NUMBER, value); break;
            default:
                if (extended) {
                    putExtended(values, name, value);
                }
                break;
        }
    }

    private void putExtended(ContentValues values, String name, String value) {
        switch (name) {
            case "X-UUID": values.put("uuid", value); break;
            case "X-REJECTTYPE": values.put("rejecttype", value); break;
            case "X-CALLTYPE": values.put("calltype", value); break;
            case "X-EXTTYPE": values.put("ext_type", value); break;
            case "X-DATAUSAGE": values.put("data_usage", value); break;
            case "X-NETTYPE": values.put("net_type", value); break;
            case "X-SPEEDDIALDELETE": values.put("speed_dial_delete", value); break;
            case "X-RECORD_UUID": values.put("record_uuid", value); break;
            case "X-SIMID": values.put("simid", value); break;
            case "X-IMSI": values.put("imsi", value); break;
            case "EXTENDED_FIELDS":
                // column-type-value, the value may itself hold '-'
                String[] parts = value.split("-", 3);
                if (parts.length == 3 && !TextUtils.isEmpty(parts[0]) && !"null".equals(parts[2])) {
                    values.put(parts[0], parts[2]);
                }
                break;
            default:
                break;
        }
    }

    private void insert(ContentValues values) {
        try {
            context.getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);
        } catch (Exception e) {
            MigrationLog.logErrorTagged(TAG, "insert failed: " + e);
        }
    }

    public void release() {
        ioHelper.closeQuietly(reader);
        reader = null;
    }

    private static int toInt(String v) {
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static long toLong(String v) {
        try {
            return Long.parseLong(v.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
