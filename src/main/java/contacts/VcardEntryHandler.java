package contacts;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import java.util.ArrayList;

/**
 * Stores each entry handed to it in the contacts provider: one raw contact in the entry's account,
 * with its name and phone rows.
 */
public class VcardEntryHandler {
    public final ContentResolver resolver;

    public VcardEntryHandler(ContentResolver resolver) {
        this.resolver = resolver;
    }

    public void handleEntry(VcardEntry entry) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
                .withValue(RawContacts.ACCOUNT_NAME, entry.account == null ? null : entry.account.name)
                .withValue(RawContacts.ACCOUNT_TYPE, entry.account == null ? null : entry.account.type)
                .build());
        if (entry.displayName != null) {
            ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                    .withValueBackReference(Data.RAW_CONTACT_ID, 0)
                    .withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(StructuredName.DISPLAY_NAME, entry.displayName)
                    .build());
        }
        for (VcardEntry.Phone phone : entry.phones) {
            ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                    .withValueBackReference(Data.RAW_CONTACT_ID, 0)
                    .withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
                    .withValue(Phone.NUMBER, phone.number)
                    .withValue(Phone.TYPE, phone.type)
                    .withValue(Phone.LABEL, phone.label)
                    .build());
        }
        try {
            resolver.applyBatch(ContactsContract.AUTHORITY, ops);
        } catch (Exception e) {
            throw new IllegalStateException("Failed to store " + entry, e);
        }
    }
}
