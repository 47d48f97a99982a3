package com.meizu.datamigration.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.meizu.datamigration.backup.data.AccountInfo;
import com.meizu.datamigration.backup.data.AppInfo;
import com.meizu.datamigration.backup.data.RecordItem;
import com.meizu.datamigration.backup.utils.MzBackupDataManager;
import com.meizu.datamigration.backup.data.PhotoInfo;
import com.meizu.datamigration.backup.data.RecordList;
import com.meizu.datamigration.backup.ui.ItemContentViewData;
import com.meizu.datamigration.backup.ui.SimCardDialog;
import com.meizu.datamigration.backup.ui.ReinstallAppAndDataListAct;
import com.meizu.datamigration.meizu.R;
import com.meizu.datamigration.backup.utils.BackupFileManager;
import com.meizu.datamigration.backup.utils.BackupPathUtils;
import com.meizu.datamigration.backup.utils.SdCardHelper;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import backup.app.BackupDataActivity;
import bookmarks.BookmarkUris;

import e9.BackupConfigStore;
import providers.ContactsProvider;
import providers.InstallerSession;
import providers.SystemProviders;

/** Local backup and restore round trips of the kinds kept in record files (SMS, MMS, contacts, calendar, call log, photos, alarms), and their broken or missing files. */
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

    /** Backs up one kind, checks its record file, and restores it into an emptied store. */
    RecordItem roundTrip(int type, String entry, Uri store, int expected) throws Exception {
        jobs.backup(base, BackupJobs.items(type, 0));
        assertEquals(1, jobs.items(4).size());
        RecordItem record = BackupJobs.onlyRecord(base);
        assertNotNull(new ZipFile(record.getRecordDir() + ".zip").getFileHeader(record.getName() + "/" + entry));
        cr.delete(store, null, null);
        jobs.restore(record.getRecordDir(), BackupJobs.items(type, 1));
        assertEquals(1, jobs.items(4).size());
        assertEquals(expected, count(store));
        return record;
    }

    /** Restores a copy of the record whose entry holds content (null: has no such entry); 4 done, 5 failed. */
    int restoreWith(RecordItem record, int type, String entry, String content) throws Exception {
        RecordItem changed = BackupJobs.withEntry(record, entry, content);
        jobs.restore(changed.getRecordDir(), BackupJobs.items(type, 1));
        return jobs.items(4).isEmpty() ? 5 : 4;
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
        // the messages already there are not added again
        jobs.restore(record.getRecordDir(), BackupJobs.items(1, 1));
        assertEquals(2, count(SMS));

        cr.delete(SMS, null, null);
        assertEquals(5, restoreWith(record, 1, "Sms/sms.vmsg", "BEGIN:VMSG\r\nVERSION:1.1\r\nBEGIN:VCARD\r\n"
                + "TEL:10010\r\nEND:VCARD\r\nBEGIN:VBODY\r\nX-BOX:NOBOX\r\nEND:VBODY\r\nEND:VMSG\r\n"));
        assertEquals(5, restoreWith(record, 1, "Sms/sms.vmsg", null));
        assertEquals(0, count(SMS));
    }

    /** Sim 1's messages are backed up when its IMSI cannot be read. */
    @Test
    public void sim1SmsBackupWithoutImsi() throws Exception {
        addSms("10086", "on sim 1", 1, 1700000000000L);
        ArrayList<ItemContentViewData> items = BackupJobs.items(1, 0);
        SimCardDialog.SimCountInfo sim1 = new SimCardDialog.SimCountInfo();
        sim1.simId = 1;
        items.get(0).getSmsTypes().add(sim1);
        jobs.backup(base, items);
        cr.delete(SMS, null, null);
        jobs.restore(BackupJobs.onlyRecord(base).getRecordDir(), BackupJobs.items(1, 1));
        assertEquals(1, count(SMS));
    }

    @Test
    public void contactsRoundTripInVcard() throws Exception {
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        SystemProviders.addContact(cr, "Alice", "13800000001");
        SystemProviders.addContact(cr, "Bob", "13800000002");
        RecordItem record = roundTrip(0, "Contact/contact.vcf", RawContacts.CONTENT_URI, 2);
        cr.delete(Data.CONTENT_URI, null, null);
        try (Cursor c = cr.query(Data.CONTENT_URI, new String[]{Phone.NUMBER}, Data.MIMETYPE + "=?",
                new String[]{Phone.CONTENT_ITEM_TYPE}, Phone.NUMBER)) {
            assertEquals(0, c.getCount());
        }
        cr.delete(RawContacts.CONTENT_URI, null, null);
        jobs.restore(record.getRecordDir(), BackupJobs.items(0, 1));
        try (Cursor c = cr.query(RawContacts.CONTENT_URI, new String[]{RawContacts.ACCOUNT_NAME}, null, null, null)) {
            c.moveToFirst();
            assertEquals("DeviceOnly", c.getString(0));
        }
        try (Cursor c = cr.query(Data.CONTENT_URI, new String[]{Phone.NUMBER}, Data.MIMETYPE + "=?",
                new String[]{Phone.CONTENT_ITEM_TYPE}, Phone.NUMBER)) {
            assertEquals(2, c.getCount());
            c.moveToFirst();
            assertEquals("13800000001", c.getString(0));
        }

        cr.delete(RawContacts.CONTENT_URI, null, null);
        // a 2.1 card is read again with the 2.1 parser; a card cut off and a missing file restore nothing
        assertEquals(4, restoreWith(record, 0, "Contact/contact.vcf",
                "BEGIN:VCARD\r\nVERSION:2.1\r\nFN:Carol\r\nTEL;CELL:10010\r\nEND:VCARD\r\n"));
        assertEquals(1, count(RawContacts.CONTENT_URI));
        cr.delete(RawContacts.CONTENT_URI, null, null);
        restoreWith(record, 0, "Contact/contact.vcf", "BEGIN:VCARD\r\nVERSION:3.0\r\nFN:Dan\r\n");
        restoreWith(record, 0, "Contact/contact.vcf", null);
        assertEquals(0, count(RawContacts.CONTENT_URI));
    }

    /** The phone's storage volume. */
    File storage() throws Exception {
        File storage = tmp.newFolder("storage");
        StorageManager sm = (StorageManager) app.getSystemService(Context.STORAGE_SERVICE);
        shadowOf(sm).addStorageVolume(new StorageVolumeBuilder("emulated", storage, "Phone",
                Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsPrimary(true).build());
        SdCardHelper.instance = null;
        return storage;
    }

    @Test
    public void photosRoundTripInGallery() throws Exception {
        // the phone's storage volume, where the photos are and go back to
        File storage = storage();
        File dcim = new File(BackupPathUtils.getBasePath(), "DCIM/Camera");
        assertEquals(storage, dcim.getParentFile().getParentFile());
        dcim.mkdirs();
        ArrayList<ItemContentViewData> items = BackupJobs.items(12, 0);
        for (String name : new String[]{"a.jpg", "b.jpg"}) {
            File photo = new File(dcim, name);
            Files.write(photo.toPath(), ("photo " + name).getBytes("UTF-8"));
            PhotoInfo info = new PhotoInfo();
            info.setPath(photo.getPath());
            info.setSize(photo.length());
            items.get(0).getPhotos().add(info);
        }
        jobs.backup(base, items);
        assertEquals(1, jobs.items(4).size());
        RecordItem record = BackupJobs.onlyRecord(base);
        ZipFile zip = new ZipFile(record.getRecordDir() + ".zip");
        assertNotNull(zip.getFileHeader(record.getName() + "/.Gallery/path.gal"));
        assertNotNull(zip.getFileHeader(record.getName() + "/.Gallery/DCIM/Camera/a.jpg"));

        new File(dcim, "a.jpg").delete();
        new File(dcim, "b.jpg").delete();
        jobs.restore(record.getRecordDir(), BackupJobs.items(12, 1));
        assertEquals(1, jobs.items(4).size());
        assertEquals("photo a.jpg", new String(Files.readAllBytes(new File(dcim, "a.jpg").toPath()), "UTF-8"));
        assertEquals("photo b.jpg", new String(Files.readAllBytes(new File(dcim, "b.jpg").toPath()), "UTF-8"));

        // a photo missing from the record, and a record without path.gal
        assertEquals(5, restoreWith(record, 12, ".Gallery/DCIM/Camera/b.jpg", null));
        assertEquals(5, restoreWith(record, 12, ".Gallery/path.gal", null));
    }

    @Test
    public void alarmsRoundTripInSystemSettings() throws Exception {
        Uri alarms = Uri.parse("content://com.android.alarmclock/alarms");
        for (int hour : new int[]{7, 9}) {
            ContentValues v = new ContentValues();
            v.put("hour", hour);
            v.put("minutes", 30);
            v.put("daysofweek", 31);
            v.put("enabled", 1);
            v.put("vibrate", 1);
            v.put("label", "wake & " + hour);
            v.put("snooze", 10);
            v.put("festival", 0);
            v.put("delete_after_use", 0);
            v.put("volume", 80);
            cr.insert(alarms, v);
        }
        ArrayList<ItemContentViewData> items = new ArrayList<>();
        items.add(BackupJobs.settings(10));
        jobs.backup(base, items);
        assertEquals(1, jobs.items(4).size());
        RecordItem record = BackupJobs.onlyRecord(base);
        assertNotNull(new ZipFile(record.getRecordDir() + ".zip")
                .getFileHeader(record.getName() + "/AlarmClock/AlarmClock.xml"));

        cr.delete(alarms, null, null);
        jobs.restore(record.getRecordDir(), items);
        assertEquals(1, jobs.items(4).size());
        try (Cursor c = cr.query(alarms, new String[]{"hour", "label"}, null, null, "hour")) {
            assertEquals(2, c.getCount());
            c.moveToFirst();
            assertEquals(7, c.getInt(0));
            assertEquals("wake & 7", c.getString(1));
        }

        // a cut-off and a missing AlarmClock.xml fail the item
        cr.delete(alarms, null, null);
        RecordItem changed = BackupJobs.withEntry(record, "AlarmClock/AlarmClock.xml", "<AlarmClockTable><Alarm>");
        jobs.restore(changed.getRecordDir(), items);
        assertEquals(1, jobs.items(5).size());
        changed = BackupJobs.withEntry(record, "AlarmClock/AlarmClock.xml", null);
        jobs.restore(changed.getRecordDir(), items);
        assertEquals(1, jobs.items(5).size());
        assertEquals(0, count(alarms));
    }

    /** An alarm whose snooze column cannot be read fails the backup item. */
    @Test
    public void alarmBackupThatCannotReadAnAlarmFails() throws Exception {
        ContentValues v = new ContentValues();
        v.put("hour", 7);
        v.put("minutes", 30);
        cr.insert(Uri.parse("content://com.android.alarmclock/alarms"), v);
        ArrayList<ItemContentViewData> items = new ArrayList<>();
        items.add(BackupJobs.settings(10));
        jobs.backup(base, items);
        assertEquals(1, jobs.items(5).size());
    }

    /** Backup text written to a closed stream fails with the write's error. */
    @Test
    public void backupTextWriteFailureIsThrown() throws Exception {
        FileOutputStream out = new FileOutputStream(tmp.newFile("AlarmClock.xml"));
        out.close();
        assertThrows(IOException.class, () -> BackupFileManager.getInstance().writeText(out, "<Alarm>", true, 0));
    }

    static final Uri MMS = Uri.parse("content://mms");

    /** A message as the MMS store keeps it: its row, its sender and recipient, a text and an image part. */
    long addMms(int box, String from, String to, String text, byte[] image, long date) throws Exception {
        ContentValues v = new ContentValues();
        v.put("msg_box", box);
        v.put("m_type", box == 1 ? 132 : 128);
        v.put("thread_id", 1);
        v.put("date", date);
        v.put("read", 1);
        v.put("seen", 1);
        v.put("locked", 0);
        v.put("v", 18);
        v.put("tr_id", "T" + date);
        v.put("m_id", "M" + date);
        v.put("ct_t", "application/vnd.wap.multipart.related");
        v.put("sub", "hello " + box);
        v.put("sub_cs", 106);
        v.put("m_size", 100);
        v.put("protocol", 1);
        v.put("uuid", "u" + date);
        long id = ContentUris.parseId(cr.insert(MMS, v));
        for (Object[] a : new Object[][]{{from, 137}, {to, 151}}) {
            v = new ContentValues();
            v.put("address", (String) a[0]);
            v.put("type", (Integer) a[1]);
            v.put("charset", 106);
            cr.insert(Uri.parse("content://mms/" + id + "/addr"), v);
        }
        Uri parts = Uri.parse("content://mms/" + id + "/part");
        v = new ContentValues();
        v.put("ct", "text/plain");
        v.put("chset", 106);
        v.put("cl", "text.txt");
        v.put("cid", "<text>");
        v.put("text", text);
        cr.insert(parts, v);
        v = new ContentValues();
        v.put("ct", "image/jpeg");
        v.put("cl", "a.jpg");
        v.put("cid", "<a>");
        v.put("name", "a.jpg");
        try (java.io.OutputStream out = cr.openOutputStream(cr.insert(parts, v))) {
            out.write(image);
        }
        return id;
    }

    String mmsText(long id, String type) throws Exception {
        try (Cursor c = cr.query(Uri.parse("content://mms/" + id + "/part"), new String[]{"_id", "text"},
                "ct=?", new String[]{type}, null)) {
            c.moveToFirst();
            if (type.startsWith("text")) {
                return c.getString(1);
            }
            try (java.io.InputStream in = cr.openInputStream(Uri.parse("content://mms/part/" + c.getLong(0)))) {
                return new String(in.readAllBytes(), "UTF-8");
            }
        }
    }

    @Test
    public void mmsRoundTripInPdu() throws Exception {
        addMms(1, "10086", "13800000000", "received ü", "jpeg 1".getBytes("UTF-8"), 1700000000L);
        addMms(2, "insert-address-token", "10010", "sent", "jpeg 2".getBytes("UTF-8"), 1700000100L);
        RecordItem record = roundTrip(2, "Mms/mms_backup.xml", MMS, 2);
        ZipFile zip = new ZipFile(record.getRecordDir() + ".zip");
        assertNotNull(zip.getFileHeader(record.getName() + "/Mms/1.pdu"));
        String index;
        try (java.io.InputStream in = zip.getInputStream(zip.getFileHeader(record.getName() + "/Mms/mms_backup.xml"))) {
            index = new String(in.readAllBytes(), "UTF-8");
        }
        try (Cursor c = cr.query(MMS, new String[]{"_id", "m_id", "date", "read", "sub", "m_type", "uuid"},
                "msg_box=1", null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("M1700000000", c.getString(1));
            assertEquals(1700000000L, c.getLong(2));
            assertEquals(1, c.getInt(3));
            assertEquals("hello 1", c.getString(4));
            assertEquals(132, c.getInt(5));
            assertEquals("u1700000000", c.getString(6));
            long id = c.getLong(0);
            assertEquals("10086", address.MmsKeyBuilder.build(String.valueOf(id), 1, -1, cr));
            assertEquals("received ü", mmsText(id, "text/plain"));
            assertEquals("jpeg 1", mmsText(id, "image/jpeg"));
        }
        try (Cursor c = cr.query(MMS, new String[]{"_id"}, "msg_box=2", null, null)) {
            c.moveToFirst();
            assertEquals("10010", address.MmsKeyBuilder.build(c.getString(0), 2, -1, cr));
        }
        // the messages already there are not added again
        jobs.restore(record.getRecordDir(), BackupJobs.items(2, 1));
        assertEquals(2, count(MMS));

        // a pdu cut off fails its message and so the item; a cut-off index fails the item
        cr.delete(MMS, null, null);
        assertEquals(5, restoreWith(record, 2, "Mms/0.pdu", "\u008c\u0084"));
        assertEquals(1, jobs.items(5).size());
        assertEquals(1, count(MMS));
        // a pdu whose message could not be encoded at backup is not in the index; the others come back
        cr.delete(MMS, null, null);
        assertEquals(4, restoreWith(record, 2, "Mms/mms_backup.xml", index.replaceAll("<record _id=\"0\\.pdu\"[^>]*>", "")));
        assertEquals(1, count(MMS));
        cr.delete(MMS, null, null);
        assertEquals(5, restoreWith(record, 2, "Mms/mms_backup.xml", "<mms><record _id="));
        assertEquals(0, count(MMS));
    }

    @Test
    public void accountRecordRestoresItsMms() throws Exception {
        addMms(1, "10086", "13800000000", "received", "jpeg 1".getBytes("UTF-8"), 1700000000L);
        jobs.account = new AccountInfo();
        jobs.account.setUserId("1234567");
        RecordItem record = roundTrip(2, "Mms/mms_backup.xml", MMS, 1);
        assertEquals("1234567", record.getAccountUserId());
        assertEquals(EncryptionMethod.AES, new ZipFile(record.getRecordDir() + ".zip")
                .getFileHeader(record.getName() + "/Mms/mms_backup.xml").getEncryptionMethod());
    }

    @Test
    public void mmsKeySkipsARecipientWithoutAddress() throws Exception {
        long id = addMms(2, "insert-address-token", "10010", "sent", "jpeg 2".getBytes("UTF-8"), 1700000100L);
        ContentValues v = new ContentValues();
        v.putNull("address");
        v.put("type", 151);
        v.put("charset", 106);
        cr.insert(Uri.parse("content://mms/" + id + "/addr"), v);
        assertEquals("10010", address.MmsKeyBuilder.build(String.valueOf(id), 2, -1, cr));
    }

    @Test
    public void calendarRoundTripInVcs() throws Exception {
        java.util.TimeZone zone = java.util.TimeZone.getDefault();
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("Asia/Shanghai"));
        try {
            Uri calendars = android.provider.CalendarContract.Calendars.CONTENT_URI;
            Uri events = android.provider.CalendarContract.Events.CONTENT_URI;
            Uri reminders = android.provider.CalendarContract.Reminders.CONTENT_URI;
            ContentValues v = new ContentValues();
            v.put("account_name", "phone");
            v.put("ownerAccount", "phone");
            v.put("calendar_access_level", 700);
            long calendar = ContentUris.parseId(cr.insert(calendars, v));
            for (int i = 1; i <= 2; i++) {
                v = new ContentValues();
                v.put("calendar_id", calendar);
                v.put("title", "Meeting " + i + " ü");
                v.put("description", "room, floor " + i);
                v.put("eventLocation", "Office " + i);
                v.put("dtstart", 1700000000000L + i * 3600000L);
                v.put("dtend", 1700000000000L + i * 3600000L + 1800000L);
                v.put("eventTimezone", "Asia/Shanghai");
                v.put("allDay", 0);
                v.put("hasAlarm", i == 1 ? 1 : 0);
                long id = ContentUris.parseId(cr.insert(events, v));
                if (i == 1) {
                    v = new ContentValues();
                    v.put("event_id", id);
                    v.put("minutes", 15);
                    v.put("method", 1);
                    cr.insert(reminders, v);
                }
            }
            RecordItem record = roundTrip(4, "Calendar/calendar.vcs", events, 2);
            try (Cursor c = cr.query(events, new String[]{"_id", "title", "description", "eventLocation", "dtstart",
                    "dtend", "eventTimezone", "hasAlarm"}, null, null, "dtstart")) {
                c.moveToFirst();
                assertEquals("Meeting 1 ü", c.getString(1));
                assertEquals("room, floor 1", c.getString(2));
                assertEquals("Office 1", c.getString(3));
                assertEquals(1700003600000L, c.getLong(4));
                assertEquals(1700005400000L, c.getLong(5));
                assertEquals("Asia/Shanghai", c.getString(6));
                try (Cursor r = cr.query(reminders, new String[]{"minutes"}, "event_id=?",
                        new String[]{c.getString(0)}, null)) {
                    assertEquals(1, r.getCount());
                    r.moveToFirst();
                    assertEquals(15, r.getInt(0));
                }
            }

            // a file that is no vCalendar restores nothing and, as a record without it, fails the item
            cr.delete(events, null, null);
            assertEquals(5, restoreWith(record, 4, "Calendar/calendar.vcs", "BEGIN:VCALENDAR\r\nBEGIN:VEVENT\r\n"));
            assertEquals(5, restoreWith(record, 4, "Calendar/calendar.vcs", null));
            assertEquals(0, count(events));

            // a reminder two hours before the start, written in hours, comes back as 120 minutes
            assertEquals(4, restoreWith(record, 4, "Calendar/calendar.vcs", "BEGIN:VCALENDAR\r\nVERSION:2.0\r\n"
                    + "PRODID:demo\r\nBEGIN:VEVENT\r\nUID:trip-1\r\nDTSTART:20240102T090000Z\r\n"
                    + "DTEND:20240102T100000Z\r\nSUMMARY:Trip\r\nBEGIN:VALARM\r\nACTION:DISPLAY\r\n"
                    + "DESCRIPTION:Trip\r\nTRIGGER:-PT2H\r\nEND:VALARM\r\nEND:VEVENT\r\nEND:VCALENDAR\r\n"));
            try (Cursor c = cr.query(events, new String[]{"_id"}, "title=?", new String[]{"Trip"}, null);
                 Cursor r = cr.query(reminders, new String[]{"minutes"}, "event_id=?",
                         new String[]{c.moveToFirst() ? c.getString(0) : "-1"}, null)) {
                assertEquals(1, r.getCount());
                r.moveToFirst();
                assertEquals(120, r.getInt(0));
            }
        } finally {
            java.util.TimeZone.setDefault(zone);
        }
    }

    @Test
    public void callLogRoundTripInVcl() throws Exception {
        Uri calls = android.provider.CallLog.Calls.CONTENT_URI;
        for (int i = 1; i <= 2; i++) {
            ContentValues v = new ContentValues();
            v.put("number", "1380000000" + i);
            v.put("date", 1700000000000L + i * 60000L);
            v.put("duration", 30 * i);
            v.put("type", i);
            v.put("new", 0);
            v.put("is_read", 1);
            v.put("presentation", 1);
            cr.insert(calls, v);
        }
        RecordItem record = roundTrip(3, "CallLog/calllog.vcl", calls, 2);
        try (Cursor c = cr.query(calls, new String[]{"number", "date", "duration", "type"}, null, null, "date")) {
            c.moveToFirst();
            assertEquals("13800000001", c.getString(0));
            assertEquals(1700000060000L, c.getLong(1));
            assertEquals(30, c.getInt(2));
            assertEquals(1, c.getInt(3));
        }
        // the calls already there are not added again
        jobs.restore(record.getRecordDir(), BackupJobs.items(3, 1));
        assertEquals(2, count(calls));

        // a cut-off file and a missing one restore nothing
        cr.delete(calls, null, null);
        restoreWith(record, 3, "CallLog/calllog.vcl", "BEGIN:CALLLOG\r\nVERSION:1.0\r\nBEGIN:LOGBODY\r\nX-NUMBER:");
        assertEquals(5, restoreWith(record, 3, "CallLog/calllog.vcl", null));
        assertEquals(0, count(calls));
    }

    @Test
    public void bookmarksRoundTripInSystemSettings() throws Exception {
        Uri bookmarks = BookmarkUris.BOOKMARKS_URI;
        Uri settings = BookmarkUris.SETTINGS_URI;
        ContentValues v = new ContentValues();
        v.put("title", "Work");
        v.put("folder", 1);
        v.put("parent", 1);
        v.put("sourceid", "f1");
        v.put("deleted", 0);
        cr.insert(bookmarks, v);
        v = new ContentValues();
        v.put("title", "News, ü");
        v.put("url", "https://example.org/news?a=1&b=2");
        v.put("folder", 0);
        v.put("parent", 2);
        v.put("sourceid", "b1");
        v.put("deleted", 0);
        v.put("created", 1700000000000L);
        cr.insert(bookmarks, v);
        v = new ContentValues();
        v.put("name", "browser_settings");
        v.put("_data", "home=https://example.org/".getBytes("UTF-8"));
        cr.insert(settings, v);

        ArrayList<ItemContentViewData> items = new ArrayList<>();
        items.add(BackupJobs.settings(11));
        jobs.backup(base, items);
        assertEquals(1, jobs.items(4).size());
        RecordItem record = BackupJobs.onlyRecord(base);
        ZipFile zip = new ZipFile(record.getRecordDir() + ".zip");
        assertNotNull(zip.getFileHeader(record.getName() + "/BookMarks/bookmarks"));
        assertNotNull(zip.getFileHeader(record.getName() + "/BookMarks/settings"));

        cr.delete(bookmarks, null, null);
        cr.delete(settings, null, null);
        jobs.restore(record.getRecordDir(), items);
        assertEquals(1, jobs.items(4).size());
        try (Cursor c = cr.query(bookmarks, new String[]{"title", "url", "folder", "parent", "created"}, null, null, "folder DESC")) {
            assertEquals(2, c.getCount());
            c.moveToFirst();
            assertEquals("Work", c.getString(0));
            c.moveToNext();
            assertEquals("News, ü", c.getString(0));
            assertEquals("https://example.org/news?a=1&b=2", c.getString(1));
            assertEquals(0, c.getInt(2));
            assertEquals(2, c.getInt(3));
            assertEquals(1700000000000L, c.getLong(4));
        }
        try (Cursor c = cr.query(settings, new String[]{"name", "_data"}, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("browser_settings", c.getString(0));
            assertEquals("home=https://example.org/", new String(c.getBlob(1), "UTF-8"));
        }
        // the bookmarks already there are not added again
        jobs.restore(record.getRecordDir(), items);
        assertEquals(2, count(bookmarks));

        // a record without the bookmarks file restores none
        cr.delete(bookmarks, null, null);
        jobs.restore(BackupJobs.withEntry(record, "BookMarks/bookmarks", null).getRecordDir(), items);
        assertEquals(0, count(bookmarks));
    }

    @Test
    public void localBookmarkWithoutSourceIdIsNotAddedAgain() throws Exception {
        ContentValues v = new ContentValues();
        v.put("title", "Local");
        v.put("url", "https://example.org/local");
        v.put("folder", 0);
        v.put("parent", 1);
        v.put("deleted", 0);
        cr.insert(BookmarkUris.BOOKMARKS_URI, v);
        ArrayList<ItemContentViewData> items = new ArrayList<>();
        items.add(BackupJobs.settings(11));
        jobs.backup(base, items);
        jobs.restore(BackupJobs.onlyRecord(base).getRecordDir(), items);
        assertEquals(1, count(BookmarkUris.BOOKMARKS_URI));
    }

    Map<String, String> tree(File dir) throws Exception {
        Map<String, String> files = new TreeMap<>();
        try (java.util.stream.Stream<java.nio.file.Path> walk = Files.walk(dir.toPath())) {
            for (java.nio.file.Path f : (Iterable<java.nio.file.Path>) walk.filter(Files::isRegularFile)::iterator) {
                files.put(dir.toPath().relativize(f).toString(), new String(Files.readAllBytes(f), "UTF-8"));
            }
        }
        return files;
    }

    @Test
    @Config(shadows = InstallerSession.class)
    public void appsWithTheirDataRoundTripInApkAndZip() throws Exception {
        storage();
        String notes = "org.example.notes";
        File apk = new File(app.getFilesDir(), "app/" + notes + "-1/base.apk");
        apk.getParentFile().mkdirs();
        try (java.io.InputStream in = getClass().getResourceAsStream("/apps/notes.apk")) {
            Files.copy(in, apk.toPath());
        }
        File data = new File(app.getFilesDir(), "user/0/" + notes);
        new File(data, "databases").mkdirs();
        Files.write(new File(data, "databases/notes.db").toPath(), "shopping list".getBytes("UTF-8"));
        new File(data, "shared_prefs").mkdirs();
        Files.write(new File(data, "shared_prefs/settings.xml").toPath(), "<map/>".getBytes("UTF-8"));
        Map<String, String> before = tree(data);
        PackageInfo info = new PackageInfo();
        info.packageName = notes;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = notes;
        info.applicationInfo.sourceDir = apk.getPath();
        info.applicationInfo.dataDir = data.getPath();
        shadowOf(app.getPackageManager()).installPackage(info);
        shadowOf(app.getPackageManager()).setApplicationIcon(notes, new android.graphics.drawable.ColorDrawable(0xff3366cc));

        // the apps as BackupAct lists them
        ArrayList<ItemContentViewData> items = BackupJobs.items(6, 0);
        for (AppInfo a : MzBackupDataManager.getAllAppInfos(app)) {
            if (a.getPackageName().equals(notes)) {
                items.get(0).getAppInfos().add(a);
            }
        }
        assertEquals(1, items.get(0).getAppInfos().size());
        jobs.backup(base, items);
        assertEquals(1, jobs.items(4).size());
        RecordItem record = BackupJobs.onlyRecord(base);
        ZipFile zip = new ZipFile(record.getRecordDir() + ".zip");
        assertNotNull(zip.getFileHeader(record.getName() + "/App/" + notes + ".apk"));
        assertNotNull(zip.getFileHeader(record.getName() + "/App/" + notes + ".zip"));
        assertNotNull(zip.getFileHeader(record.getName() + "/app.info"));

        // the new phone has neither the app nor its data; RecoverAct lists the record's apps
        shadowOf(app.getPackageManager()).removePackage(notes);
        MzBackupDataManager.deleteRecursively(data);
        items = BackupJobs.items(6, 1);
        items.get(0).addAppInfos(MzBackupDataManager.getAppsFromZip(record));
        assertEquals(1, items.get(0).getAppInfos().size());
        jobs.restore(record.getRecordDir(), items);
        assertEquals(1, jobs.items(4).size());
        ApplicationInfo installed = app.getPackageManager().getApplicationInfo(notes, 0);
        assertEquals(before, tree(new File(installed.dataDir)));
        assertEquals(0, items.get(0).getAppInfos().get(0).getFlags());

        // an apk that does not install fails the item; the app item then opens the reinstall list
        // (BaseBackupAndRecoverAct.onProgress(1)), which marks the app failed
        shadowOf(app.getPackageManager()).removePackage(notes);
        RecordItem broken = BackupJobs.withEntry(record, "App/" + notes + ".apk", "not an apk");
        items = BackupJobs.items(6, 1);
        items.get(0).addAppInfos(MzBackupDataManager.getAppsFromZip(broken));
        jobs.restore(broken.getRecordDir(), items);
        assertEquals(0, jobs.items(4).size());
        assertEquals(items.get(0), jobs.items(5).get(0));
        assertEquals(1, items.get(0).selectedIndex);
        ArrayList<AppInfo> apps = new ArrayList<>(items.get(0).getAppInfos());
        assertEquals(-1, apps.get(0).getFlags());
        // the app's process starts with its manifest providers, Picasso's among them (the list shows saved icons)
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        Intent open = new Intent(app, ReinstallAppAndDataListAct.class)
                .putExtra("key_time_stamp", BackupDataActivity.storeAppList(apps))
                .putExtra("app_data_select", new boolean[]{true});
        ReinstallAppAndDataListAct list = Robolectric.buildActivity(ReinstallAppAndDataListAct.class, open).setup().get();
        list.recyclerView.measure(0, 0);
        list.recyclerView.layout(0, 0, 1080, 1920);
        assertEquals(1, list.appAdapter.getItemCount());
        assertEquals(0, list.findFirstFailedPosition());
        View row = list.recyclerView.getLayoutManager().findViewByPosition(0);
        assertEquals(notes, ((TextView) row.findViewById(R.id.item_app_name)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.install_status).getVisibility());
        // a rotation recreates the list with the same apps
        assertEquals(1, Robolectric.buildActivity(ReinstallAppAndDataListAct.class, open).setup().recreate()
                .get().appAdapter.getItemCount());
    }
}
