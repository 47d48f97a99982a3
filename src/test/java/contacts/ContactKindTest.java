package contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.batch.ItemInfo2;
import providers.ContactsProvider;

/**
 * The contacts kind of a code-link share: the old phone's ContactAction writes its contacts as one
 * vCard file; the new phone's ContactAction stores the received file's contacts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ContactKindTest {

    private Application app;
    private ContentResolver resolver;

    @Before
    public void setUp() {
        System.setProperty("datamigration.server", "http://127.0.0.1:9");
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        File storage = new File(app.getFilesDir(), "storage/emulated/0");
        storage.mkdirs();
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(
                new StorageVolumeBuilder("primary", storage, "internal", UserHandle.getUserHandleForUid(0), "mounted")
                        .setIsPrimary(true).setIsEmulated(true).build());
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        resolver = app.getContentResolver();
    }

    private void addContact(String name, String number) {
        ContentValues account = new ContentValues();
        account.put(ContactsContract.RawContacts.ACCOUNT_NAME, "Phone");
        Uri raw = resolver.insert(ContactsContract.RawContacts.CONTENT_URI, account);
        long id = Long.parseLong(raw.getLastPathSegment());
        ContentValues n = new ContentValues();
        n.put(ContactsContract.Data.RAW_CONTACT_ID, id);
        n.put(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
        n.put("data1", name);
        resolver.insert(ContactsContract.Data.CONTENT_URI, n);
        ContentValues p = new ContentValues();
        p.put(ContactsContract.Data.RAW_CONTACT_ID, id);
        p.put(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
        p.put("data1", number);
        p.put("data2", 2);
        resolver.insert(ContactsContract.Data.CONTENT_URI, p);
    }

    private List<String> rows(String mimeType) {
        List<String> out = new ArrayList<>();
        try (Cursor c = resolver.query(ContactsContract.Data.CONTENT_URI, new String[]{"data1"},
                ContactsContract.Data.MIMETYPE + "=?", new String[]{mimeType}, "data1")) {
            while (c.moveToNext()) {
                out.add(c.getString(0));
            }
        }
        return out;
    }

    @Test
    public void contactsLeaveAsVcardAndComeBackIntoTheContacts() throws Exception {
        addContact("Ann Lee", "+86 138 0000 0001");
        addContact("Bo; Chen", "10086");
        WeakReference<Handler> handler = new WeakReference<>(new Handler(Looper.getMainLooper()));

        // Old phone: the first run writes the file and reports it ready.
        ContactAction sender = new ContactAction(app, handler);
        assertTrue(sender.runTask());
        File vcf = new File(sender.backupFilePath);
        String text = new String(Files.readAllBytes(vcf.toPath()), "UTF-8");
        assertEquals(2, sender.getSelectedCount());
        assertEquals(2, text.split("BEGIN:VCARD", -1).length - 1);
        assertTrue(text.contains("TEL;TYPE=CELL:+86 138 0000 0001"));
        assertTrue(text.contains("FN:Bo\\; Chen"));
        assertEquals(vcf.length(), sender.getTotalSize());

        // New phone: the file arrived under the batch's folder; its contacts are stored.
        resolver.delete(ContactsContract.Data.CONTENT_URI, null, null);
        resolver.delete(ContactsContract.RawContacts.CONTENT_URI, null, null);
        ContactAction receiver = new ContactAction(app, handler);
        ItemInfo2 item = new ItemInfo2(ItemInfo2.obtainId(), null, null, "contact.vcf",
                "/Download/DataMigration/contacts", "text/x-vcard", 66305, 1, 200, 0, vcf.length(), 0, 0, false);
        File received = new File(receiver.getFilePath(item));
        received.getParentFile().mkdirs();
        Files.copy(vcf.toPath(), received.toPath());
        assertTrue(receiver.handleEvent(item));

        assertEquals(2, receiver.getCurrentCount());
        assertEquals(java.util.Arrays.asList("Ann Lee", "Bo; Chen"), rows(StructuredName.CONTENT_ITEM_TYPE));
        assertEquals(java.util.Arrays.asList("+86 138 0000 0001", "10086"), rows(Phone.CONTENT_ITEM_TYPE));
    }

    /**
     * The new phone: one ContactAction stores each vCard file it is handed, once and whatever version
     * came before (a 4.0 number, written as a tel: URI, is stored as the number); a file that did not
     * arrive is no restore.
     */
    @Test
    public void eachReceivedVcardIsStoredOnceWhateverItsVersion() throws Exception {
        ContactAction receiver = new ContactAction(app, new WeakReference<>(new Handler(Looper.getMainLooper())));
        String[][] cards = {{"4.0", "Bob", "TEL;VALUE=uri;TYPE=cell:tel:5555678"}, {"3.0", "Ann", "TEL;TYPE=CELL:5551234"}};
        for (String[] card : cards) {
            File vcf = new File(app.getCacheDir(), card[1] + ".vcf");
            Files.write(vcf.toPath(), ("BEGIN:VCARD\r\nVERSION:" + card[0] + "\r\nFN:" + card[1] + "\r\n" + card[2]
                    + "\r\nEND:VCARD\r\n").getBytes("UTF-8"));
            receiver.restoreContacts(app, vcf.getPath());
        }
        assertEquals(java.util.Arrays.asList("Ann", "Bob"), rows(StructuredName.CONTENT_ITEM_TYPE));
        assertEquals(java.util.Arrays.asList("5551234", "5555678"), rows(Phone.CONTENT_ITEM_TYPE));

        ItemInfo2 missing = new ItemInfo2(ItemInfo2.obtainId(), null, null, "missing.vcf",
                "/Download/DataMigration/contacts", "text/x-vcard", 66305, 1, 200, 0, 10, 0, 0, false);
        assertFalse(receiver.handleEvent(missing));
    }
}
