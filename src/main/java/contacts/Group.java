package contacts;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import com.meizu.datamigration.util.MigrationLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Writes the phone's contacts as vCards, one (raw) contact per composeNext(): name and phone
 * numbers of each, in the vCard version the type flags give; deleted contacts are left out.
 */
public class Group {

    private static final String TAG = "Group";

    private final Context context;
    private final int vcardType;
    private Cursor contacts;

    public Group(Context context, int vcardType, boolean careHandlerErrors) {
        this.context = context;
        this.vcardType = vcardType;
    }

    /** Opens the contact list; false when the contacts can't be read. */
    public boolean init() {
        try {
            contacts = context.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI,
                    new String[]{ContactsContract.RawContacts._ID}, ContactsContract.RawContacts.DELETED + "=0",
                    null, ContactsContract.RawContacts._ID);
        } catch (Exception e) {
            MigrationLog.logErrorTagged(TAG, "query contacts failed: " + e);
            contacts = null;
        }
        return contacts != null && contacts.moveToFirst() || contacts != null && contacts.getCount() == 0;
    }

    public int getCount() {
        return contacts == null ? 0 : contacts.getCount();
    }

    public boolean isFinished() {
        return contacts == null || contacts.isAfterLast();
    }

    public String composeNext() {
        long id = contacts.getLong(0);
        contacts.moveToNext();
        VcardBuilder builder = new VcardBuilder(vcardType, "UTF-8");
        builder.setNameValues(rows(id, StructuredName.CONTENT_ITEM_TYPE));
        builder.addPropertyValues(rows(id, Phone.CONTENT_ITEM_TYPE), null);
        return builder.toString();
    }

    private List<ContentValues> rows(long rawContactId, String mimeType) {
        List<ContentValues> list = new ArrayList<>();
        try (Cursor c = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                new String[]{"data1", "data2", "data3"},
                ContactsContract.Data.RAW_CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + "=?",
                new String[]{String.valueOf(rawContactId), mimeType}, null)) {
            while (c != null && c.moveToNext()) {
                ContentValues values = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(c, values);
                list.add(values);
            }
        }
        return list;
    }

    public void terminate() {
        if (contacts != null) {
            contacts.close();
            contacts = null;
        }
    }
}
