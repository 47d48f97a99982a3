/*
 * Reads the device call log through the platform content provider and turns each row into a text
 * record for the backup file. The constructor picks a projection and opens a cursor sorted newest
 * first. Callers then loop advance() and nextVcard(), which chains readEntry, formatEntry and
 * appendEntry, and finally call closeCursor. When DeviceUtil.isNewApiSupported() is true, provider
 * columns missing from knownColumns() are appended to the projection and exported as extended
 * fields. readEntry reads by column position, so it depends on the projection order set up in the
 * constructor.
 */
package calllog2;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;
import android.text.TextUtils;

import com.meizu.datamigration.util.DeviceIdUtil;
import com.meizu.datamigration.util.DeviceUtil;
import com.meizu.datamigration.util.MigrationLog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.icloud.error.ICloudException;

public class CallLogCursor {

    public Context mContext;
    public ContentResolver mResolver;
    /**
     * Row cursor shared by getCount, advance and readEntry; it is null if the provider query
     * returned null, and closeCursor closes it without clearing the field.
     */
    public Cursor mCursor;
    /**
     * Filled once by the constructor with provider columns outside knownColumns(); their order
     * here is the order they follow the fixed columns in the projection.
     */
    public List<String> mExtraColumns = new ArrayList<String>();
    /**
     * Positions 0 to 20 are the indexes readEntry reads on the new-API path, so reordering or
     * inserting names shifts every value read there.
     */
    public String[] mBasicColumns = new String[] {
            "number",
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
            "imsi" };

    /**
     * Projection used when the new API is not supported; its 12 names match indexes 0 to 11 in
     * readEntry, the only ones read on that path.
     */
    public String[] mOldColumns = new String[] {
            "number",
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
            "formatted_number" };

    /**
     * Repeats the 21 names of mBasicColumns and adds simid at position 21. It is chosen on devices
     * with more than one SIM slot, so readEntry can read index 21 and start extended fields at 22.
     */
    public String[] mSimIdColumns = new String[] {
            "number",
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
            "simid" };

    public CallLogCursor(Context context) {
        mContext = context;
        mResolver = context.getContentResolver();
        // Default projection; replaced below by mSimIdColumns or mOldColumns depending on the
        // device checks.
        String[] projection = mBasicColumns;
        Set<String> mFields = knownColumns();
        if (DeviceUtil.isNewApiSupported()) {
            // Columns not in the known set are exported as extended fields
            try {
                // A null projection returns every column the provider exposes. Appending LIMIT 1
                // to the sort order keeps this probe to at most one row, since only the column
                // names are needed.
                mCursor = mResolver.query(CallLog.Calls.CONTENT_URI, null, null, null,
                        "date DESC LIMIT 1");

                if (mCursor != null) {
                    for (String col : mCursor.getColumnNames()) {
                        // Any name not in the known set is treated as extra; empty names are
                        // skipped.
                        if (!TextUtils.isEmpty(col) && !mFields.contains(col)) {
                            mExtraColumns.add(col);
                            MigrationLog.logDebug("new field name is :" + col);
                        }
                    }
                }
            } catch (Exception e) {
                MigrationLog.logErrorWithException("get calllog ColumnNames failed !", e);
            } finally {
                // The probe cursor is closed here whether or not the probe threw; the field is
                // reassigned by the real query below.
                closeCursor();
            }

            if (DeviceIdUtil.hasMultipleSimSlots(mContext)) {
                projection = mSimIdColumns;
            }

            // Extras go after the fixed columns. For example, 21 basic names plus 2 extras give a
            // 23-entry projection with the extras at indexes 21 and 22.
            if (mExtraColumns.size() > 0) {
                String[] base = projection;
                projection = new String[base.length + mExtraColumns.size()];
                System.arraycopy(base, 0, projection, 0, base.length);
                System.arraycopy(mExtraColumns.toArray(), 0, projection, base.length,
                        mExtraColumns.size());
            }
        } else {
            projection = mOldColumns;
        }

        // Newest calls first, so the backup file lists records in descending date order.
        mCursor = mResolver.query(CallLog.Calls.CONTENT_URI, projection, null, null,
                "date DESC");
    }

    /**
     * Writes one KEY:value line per field, each ended by CRLF. X-NAME is written only when the
     * name is non-empty, and X-SIMID only when simId is not -1, the default left when readEntry
     * skipped the SIM column. The block from the extended fields onward is written only on new-API
     * devices, matching what readEntry filled. On other devices the record stops at
     * X-FORMATTED_NUMBER. A null string value is written as the text null by string concatenation.
     */
    public final void appendEntry(StringBuilder sb, CallLogEntry entry) {
        sb.append("X-NUMBER:" + entry.getNumber());
        sb.append("\r\n");
        sb.append("X-PRESENTATION:" + entry.getPresentation());
        sb.append("\r\n");
        sb.append("X-DATE:" + entry.getDate());
        sb.append("\r\n");
        sb.append("X-DURATION:" + entry.getDuration());
        sb.append("\r\n");
        sb.append("X-TYPE:" + entry.getType());
        sb.append("\r\n");
        sb.append("X-NEW:" + entry.getIsNew());
        sb.append("\r\n");
        String name = entry.getName();
        if (!TextUtils.isEmpty(name)) {
            sb.append("X-NAME:" + entry.getName());
            sb.append("\r\n");
        }
        sb.append("X-COUNTRYISO:" + entry.getCountryIso());
        sb.append("\r\n");
        sb.append("X-ISREAD:" + entry.getIsRead());
        sb.append("\r\n");
        sb.append("X-GEOCODED_LOCATION:" + entry.getGeocodedLocation());
        sb.append("\r\n");
        sb.append("X-NORMALIZED_NUMBER:" + entry.getNormalizedNumber());
        sb.append("\r\n");
        sb.append("X-FORMATTED_NUMBER:" + entry.getFormattedNumber());
        sb.append("\r\n");
        if (DeviceUtil.isNewApiSupported()) {
            for (CallLogEntry.ExtendedField f : entry.getExtendedFields()) {
                // Each extended field becomes one line of name, Cursor type code and value joined
                // by hyphens. For example, a column foo holding integer 5 gives
                // EXTENDED_FIELDS:foo-1-5, since Cursor.FIELD_TYPE_INTEGER is 1.
                sb.append("EXTENDED_FIELDS:" + f.getName() + "-" + f.getType() + "-" + f.getValue());
                sb.append("\r\n");
            }
            sb.append("X-UUID:" + entry.getUuid());
            sb.append("\r\n");
            sb.append("X-REJECTTYPE:" + entry.getRejectType());
            sb.append("\r\n");
            sb.append("X-CALLTYPE:" + entry.getCallType());
            sb.append("\r\n");
            sb.append("X-EXTTYPE:" + entry.getExtType());
            sb.append("\r\n");
            sb.append("X-DATAUSAGE:" + entry.getDataUsage());
            sb.append("\r\n");
            sb.append("X-NETTYPE:" + entry.getNetType());
            sb.append("\r\n");
            sb.append("X-SPEEDDIALDELETE:" + entry.getSpeedDialDelete());
            sb.append("\r\n");
            sb.append("X-RECORD_UUID:" + entry.getRecordUuid());
            sb.append("\r\n");
            if (entry.getSimId() != -1) {
                sb.append("X-SIMID:" + entry.getSimId());
                sb.append("\r\n");
            }
            sb.append("X-IMSI:" + entry.getImsi());
            sb.append("\r\n");
        }
    }

    /**
     * Wraps the field lines in BEGIN:CALLLOG, VERSION:1.0 and BEGIN:LOGBODY and the matching END
     * lines, giving one self-contained record per call; the backup writes these records back to
     * back.
     */
    public final String formatEntry(CallLogEntry entry) {
        StringBuilder sb = new StringBuilder();
        sb.append("BEGIN:CALLLOG");
        sb.append("\r\n");
        sb.append("VERSION:1.0");
        sb.append("\r\n");
        sb.append("BEGIN:LOGBODY");
        sb.append("\r\n");

        appendEntry(sb, entry);
        sb.append("END:LOGBODY");
        sb.append("\r\n");
        sb.append("END:CALLLOG");
        sb.append("\r\n");
        return sb.toString();
    }

    /**
     * Leaves mCursor set; the constructor relies on reassigning the field after closing the probe
     * cursor.
     */
    public final void closeCursor() {
        if (null != mCursor) {
            mCursor.close();
        }
    }

    /**
     * Reads the row the cursor currently points at, so advance() must have returned true first.
     * Values are fetched by position, which matches the constructor's projection as long as the
     * new-API and multi-SIM checks give the same answer here as they did there.
     */
    public final CallLogEntry readEntry() {
        CallLogEntry entry = new CallLogEntry();
        entry.setNumber(mCursor.getString(0));
        entry.setPresentation(mCursor.getString(1));
        entry.setDate(mCursor.getLong(2));
        entry.setDuration(mCursor.getInt(3));
        entry.setType(mCursor.getInt(4));
        entry.setIsNew(mCursor.getInt(5));

        String name = mCursor.getString(6);
        // An empty name is left unset, so appendEntry skips X-NAME for it.
        if (!TextUtils.isEmpty(name)) {
            entry.setName(name);
        }
        entry.setCountryIso(mCursor.getString(7));
        entry.setIsRead(mCursor.getInt(8));
        entry.setGeocodedLocation(mCursor.getString(9));
        entry.setNormalizedNumber(mCursor.getString(10));
        entry.setFormattedNumber(mCursor.getString(11));
        if (DeviceUtil.isNewApiSupported()) {
            entry.setRejectType(mCursor.getInt(12));
            entry.setUuid(mCursor.getString(13));
            entry.setCallType(mCursor.getInt(14));
            entry.setExtType(mCursor.getString(15));
            entry.setDataUsage(mCursor.getInt(16));
            entry.setNetType(mCursor.getInt(17));
            entry.setSpeedDialDelete(mCursor.getInt(18));
            entry.setRecordUuid(mCursor.getString(19));
            entry.setImsi(mCursor.getString(20));

            // Extended columns begin right after the fixed ones: at index 21 on single-SIM devices
            // and at 22 when simid was added.
            int sColumnsCount = mBasicColumns.length;
            if (DeviceIdUtil.hasMultipleSimSlots(mContext)) {
                entry.setSimId(mCursor.getInt(21));
                sColumnsCount = mSimIdColumns.length;
            }

            // Each extra column is kept with its name, its Cursor type code and its value read as
            // a string.
            for (int i = sColumnsCount; i < mCursor.getColumnCount(); i++) {
                CallLogEntry.ExtendedField field = entry.new ExtendedField();
                field.setName(mCursor.getColumnName(i));
                field.setType(mCursor.getType(i));
                field.setValue(mCursor.getString(i));
                entry.addExtendedField(field);
            }
        }

        return entry;
    }

    /**
     * Formats the current row; call it once per successful advance().
     */
    public String nextVcard() throws ICloudException {
        CallLogEntry entry = readEntry();

        String vcard = formatEntry(entry);

        return vcard;
    }

    /**
     * Returns 0 when the query gave no cursor, which the backup treats the same as an empty log.
     */
    public int getCount() {
        if (mCursor == null) {
            return 0;
        }
        return mCursor.getCount();
    }

    /**
     * Names of columns covered by the fixed projections or not exported. The constructor exports
     * only provider columns missing from this set, so adding a name here stops that column from
     * being written as an extended field.
     */
    public final Set<String> knownColumns() {
        Set<String> Columns = new HashSet<String>();
        Set<String> fields = new HashSet<String>();
        fields.add("record_uuid");
        fields.add("formatted_number");
        fields.add("group_key");
        fields.add("rejecttype");
        fields.add("photo_uri");
        fields.add("numbertype");
        fields.add("new_spam_call");
        fields.add("uuid");
        fields.add("duration");
        fields.add("presentation");
        fields.add("geocoded_location");
        fields.add("speed_dial_delete");
        fields.add("min_match");
        fields.add("lookup_uri");
        fields.add("countryiso");
        fields.add("photo_id");
        fields.add("_id");
        fields.add("type");
        fields.add("imsi");
        fields.add("is_read");
        fields.add("number");
        fields.add("ext_type");
        fields.add("iccid");
        fields.add("voicemail_uri");
        fields.add("new");
        fields.add("phone_account_address");
        fields.add("net_type");
        fields.add("data_usage");
        fields.add("contactsid");
        fields.add("calltype");
        fields.add("date");
        fields.add("numberlabel");
        fields.add("simid");
        fields.add("name");
        fields.add("matched_number");
        fields.add("normalized_number");
        return fields;
    }

    /**
     * The cursor starts before the first row, so this must return true before the first readEntry.
     */
    public boolean advance() {
        return mCursor.moveToNext();
    }

}
