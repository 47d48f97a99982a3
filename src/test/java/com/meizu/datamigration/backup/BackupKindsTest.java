package com.meizu.datamigration.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.meizu.datamigration.backup.data.RecordItem;
import com.meizu.datamigration.backup.data.RecordList;

import net.lingala.zip4j.ZipFile;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

import e9.BackupConfigStore;
import providers.SystemProviders;

/** J7/J8 round trips of the kinds kept in record files (SMS, ...), and their broken or missing files. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BackupKindsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    static final Uri SMS = Uri.parse("content://sms");

    Application app;
    ContentResolver cr;
    BackupJobs jobs;
    String base;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        cr = app.getContentResolver();
        BackupConfigStore.setContext(app);
        SystemProviders.INSTANCE.registerAll();
        RecordList.clearAllRecord();
        jobs = new BackupJobs(app);
        base = new File(tmp.getRoot(), "Download/backup").getPath() + File.separator;
        new File(base).mkdirs();
    }

    int count(Uri uri) {
        try (Cursor c = cr.query(uri, null, null, null, null)) {
            return c.getCount();
        }
    }

    /** Backs up one kind, checks its record file, and restores it into an emptied store (twice: no duplicates). */
    RecordItem roundTrip(int type, String entry, Uri store, int expected) throws Exception {
        jobs.backup(base, BackupJobs.items(type, 0));
        assertEquals(1, jobs.items(4).size());
        RecordItem record = BackupJobs.onlyRecord(base);
        assertNotNull(new ZipFile(record.getRecordDir() + ".zip").getFileHeader(record.getName() + "/" + entry));
        cr.delete(store, null, null);
        jobs.restore(record.getRecordDir(), BackupJobs.items(type, 1));
        assertEquals(1, jobs.items(4).size());
        assertEquals(expected, count(store));
        jobs.restore(record.getRecordDir(), BackupJobs.items(type, 1));
        assertEquals(expected, count(store));
        return record;
    }

    /** A broken and a missing record file each end as a failed item and change nothing. */
    void brokenAndMissing(RecordItem record, int type, String entry, String broken, Uri store) throws Exception {
        int before = count(store);
        RecordItem changed = BackupJobs.withEntry(record, entry, broken);
        jobs.restore(changed.getRecordDir(), BackupJobs.items(type, 1));
        assertEquals(1, jobs.items(5).size());
        changed = BackupJobs.withEntry(record, entry, null);
        jobs.restore(changed.getRecordDir(), BackupJobs.items(type, 1));
        assertEquals(1, jobs.items(5).size());
        assertEquals(before, count(store));
    }

    void addSms(String address, String body, int type, long date) {
        ContentValues v = new ContentValues();
        v.put("address", address);
        v.put("body", body);
        v.put("type", type);
        v.put("date", date);
        v.put("read", 1);
        v.put("locked", 0);
        v.put("protocol", 0);
        v.put("thread_id", 1);
        cr.insert(SMS, v);
    }

    @Test
    public void smsRoundTripInVmsg() throws Exception {
        addSms("10086", "Hello, world = ünïcode", 1, 1700000000000L);
        addSms("+8613800000000", "sent", 2, 1700000100000L);
        RecordItem record = roundTrip(1, "Sms/sms.vmsg", SMS, 2);
        try (Cursor c = cr.query(SMS, new String[]{"body", "type"}, "address=?", new String[]{"10086"}, null)) {
            c.moveToFirst();
            assertEquals("Hello, world = ünïcode", c.getString(0));
            assertEquals(1, c.getInt(1));
        }
        cr.delete(SMS, null, null);
        brokenAndMissing(record, 1, "Sms/sms.vmsg",
                "BEGIN:VMSG\r\nVERSION:1.1\r\nBEGIN:VCARD\r\nTEL:10010\r\nEND:VCARD\r\nBEGIN:VBODY\r\nX-BOX:NOBOX\r\n"
                        + "END:VBODY\r\nEND:VMSG\r\n", SMS);
    }
}
