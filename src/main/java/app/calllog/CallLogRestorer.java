package app.calllog;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;

import com.meizu.datamigration.backup.exception.CallLogException;
import com.meizu.datamigration.backup.utils.Logger2;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Reads the calllog.vcl that CallLogReader writes (BEGIN:CALLLOG ... BEGIN:LOGBODY, one X-FIELD:value
 * line per column, END:LOGBODY ... END:CALLLOG) and inserts each call into the call log. Calls the
 * log already holds (same number and date) are skipped. An entry cut off before END:CALLLOG is
 * reported as a CallLogException.
 */
public class CallLogRestorer {
    private static final int BATCH = 100;

    public final Context context;
    public final String vclFilePath;
    public InputStream stream;
    public BufferedReader reader;
    public boolean cancelled;
    public final Set<String> existingCalls = new HashSet<>();
    public final List<ContentValues> pending = new ArrayList<>();

    public CallLogRestorer(Context context, String vclFilePath, InputStream stream) {
        this.context = context;
        this.vclFilePath = vclFilePath;
        this.stream = stream;
    }

    /** Counts the entries in a stream of the file, then closes that stream. */
    public int getCount(InputStream in) throws IOException {
        if (in == null) {
            in = new FileInputStream(vclFilePath);
        }
        int count = 0;
        try (BufferedReader r = new BufferedReader(new InputStreamReader(in, "UTF-8"))) {
            String line;
            while ((line = r.readLine()) != null) {
                if (line.trim().equals("BEGIN:CALLLOG")) {
                    count++;
                }
            }
        }
        return count;
    }

    public void loadExistingCalls() {
        Cursor cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI,
                new String[]{CallLog.Calls.NUMBER, CallLog.Calls.DATE}, null, null, null);
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                existingCalls.add(key(cursor.getString(0), cursor.getLong(1)));
            }
        } finally {
            cursor.close();
        }
    }

    /** Reads the next entry; false at the end of the file or after cancel. */
    public boolean parse() throws IOException, CallLogException {
        if (cancelled) {
            return false;
        }
        if (reader == null) {
            if (stream == null) {
                stream = new FileInputStream(vclFilePath);
            }
            reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
        }
        String line;
        do {
            line = reader.readLine();
            if (line == null) {
                return false;
            }
        } while (!line.trim().equals("BEGIN:CALLLOG"));

        ContentValues values = new ContentValues();
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            if (line.equals("END:CALLLOG")) {
                add(values);
                return true;
            }
            if (!line.startsWith("X-")) {
                continue;
            }
            int colon = line.indexOf(':');
            if (colon < 0) {
                continue;
            }
            String field = line.substring(2, colon);
            String value = line.substring(colon + 1);
            String column = column(field);
            if (column != null && !"null".equals(value)) {
                values.put(column, value);
            }
        }
        throw new CallLogException("call log entry not closed");
    }

    private void add(ContentValues values) {
        String k = key(values.getAsString(CallLog.Calls.NUMBER), values.getAsLong(CallLog.Calls.DATE));
        if (existingCalls.add(k)) {
            pending.add(values);
            if (pending.size() >= BATCH) {
                flush();
            }
        } else {
            Logger2.debug("CallLogRestorer", "call already in the log: " + k);
        }
    }

    /** Inserts the calls read so far. */
    public void flush() {
        if (pending.isEmpty()) {
            return;
        }
        context.getContentResolver().bulkInsert(CallLog.Calls.CONTENT_URI,
                pending.toArray(new ContentValues[0]));
        pending.clear();
    }

    public void cancel() {
        cancelled = true;
    }

    private static String key(String number, Long date) {
        return number + "|" + date;
    }

    private static String column(String field) {
        switch (field) {
            case "NUMBER":
                return CallLog.Calls.NUMBER;
            case "PRESENTATION":
                return CallLog.Calls.NUMBER_PRESENTATION;
            case "DATE":
                return CallLog.Calls.DATE;
            case "DURATION":
                return CallLog.Calls.DURATION;
            case "TYPE":
                return CallLog.Calls.TYPE;
            case "NEW":
                return CallLog.Calls.NEW;
            case "NAME":
                return CallLog.Calls.CACHED_NAME;
            case "COUNTRYISO":
                return CallLog.Calls.COUNTRY_ISO;
            case "ISREAD":
                return CallLog.Calls.IS_READ;
            case "GEOCODED_LOCATION":
                return CallLog.Calls.GEOCODED_LOCATION;
            case "NORMALIZED_NUMBER":
                return CallLog.Calls.CACHED_NORMALIZED_NUMBER;
            case "FORMATTED_NUMBER":
                return CallLog.Calls.CACHED_FORMATTED_NUMBER;
            default:
                return null;
        }
    }
}
