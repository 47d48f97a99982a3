package com.meizu.datamigration.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.provider.CallLog;
import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;

import com.meizu.datamigration.backup.data.ActionRequest;
import com.meizu.datamigration.backup.data.RecordItem;
import com.meizu.datamigration.backup.data.RecordList;
import com.meizu.datamigration.backup.ui.ItemContentViewData;
import com.meizu.datamigration.backup.utils.MzBackupDataManager;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import e9.BackupConfigStore;
import providers.CallLogProvider;

/** Local backup and restore through ActionService and its BackupThread. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocalBackupTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    Application app;
    ContentResolver cr;
    BackupJobs jobs;
    String base;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        cr = app.getContentResolver();
        BackupConfigStore.setContext(app);
        RecordList.clearAllRecord(); // records of earlier tests may share a timestamp name
        jobs = new BackupJobs(app);
        base = new File(tmp.getRoot(), "Download/backup").getPath() + File.separator;
        new File(base).mkdirs();
    }

    ArrayList<ItemContentViewData> displaySettings() {
        ArrayList<ItemContentViewData> items = new ArrayList<>();
        items.add(BackupJobs.settings(9));
        return items;
    }

    /** Display settings go into a zip record that describes itself; the restore lists and restores it. */
    @Test
    public void displaySettingsBackupAndRestore() throws Exception {
        Settings.System.putInt(cr, "screen_off_timeout", 123000);
        Settings.System.putInt(cr, "screen_brightness_mode", 1);

        jobs.backup(base, displaySettings());
        assertTrue(jobs.got(3));
        assertEquals(1, jobs.items(4).size());

        File[] zips = new File(base).listFiles((d, n) -> n.endsWith(".zip"));
        assertEquals(1, zips.length);
        String name = zips[0].getName().replace(".zip", "");
        // the working directory is removed in the background; the zip comment carries the record's description
        for (int i = 0; i < 100 && new File(base).list().length > 1; i++) {
            Thread.sleep(50);
        }
        assertEquals(1, new File(base).list().length);
        assertNotNull(new ZipFile(zips[0]).getFileHeader(name + "/DisplaySettings/mz_backup_display.xml"));
        MzBackupDataManager.clearRecordCache();
        MzBackupDataManager.queryBackupPath(base);
        assertEquals(1, MzBackupDataManager.records.size());
        RecordItem record = MzBackupDataManager.records.get(0);
        assertEquals(base + name, record.getRecordDir());
        assertTrue(record.isZipped());

        // the restore reads the settings file from the record directory, taken out of the zip
        // for it and removed after
        Settings.System.putInt(cr, "screen_off_timeout", 15000);
        RecordList.cacheAllRecord(record);
        jobs.restore(record.getRecordDir(), displaySettings());
        assertEquals(1, jobs.items(4).size());
        assertEquals(123000, Settings.System.getInt(cr, "screen_off_timeout", 0));
        assertEquals(1, new File(base).list().length);
    }

    /** Display settings whose file cannot be written fail the item. */
    @Test
    public void displaySettingsWriteFailureFailsTheItem() throws Exception {
        ActionRequest request = new ActionRequest(app, displaySettings(), 0, base);
        new File(request.getRecordItem().getRecordDir(), "DisplaySettings/mz_backup_display.xml").mkdirs();
        jobs.run(request);
        assertEquals(1, jobs.items(5).size());
    }

    /** Scanning the records drops the retired kinds' folders (display settings, bookmarks, ...). */
    @Test
    public void recordScanDropsRetiredFolders() throws Exception {
        File dir = new File(base, "2026-0102-030405");
        new File(dir, "DisplaySettings").mkdirs();
        new File(dir, "AlarmClock").mkdirs();
        new File(dir, "AlarmClock/AlarmClock.xml").createNewFile();
        MzBackupDataManager.clearRecordCache();
        MzBackupDataManager.queryBackupPath(base);
        assertEquals(1, MzBackupDataManager.records.size());
        assertTrue(new File(dir, "AlarmClock").exists());
        assertTrue(!new File(dir, "DisplaySettings").exists());
    }

    void addCall(String number, long date) {
        ContentValues call = new ContentValues();
        call.put(CallLog.Calls.NUMBER, number);
        call.put(CallLog.Calls.DATE, date);
        call.put(CallLog.Calls.DURATION, 60);
        call.put(CallLog.Calls.TYPE, CallLog.Calls.INCOMING_TYPE);
        cr.insert(CallLog.Calls.CONTENT_URI, call);
    }

    int callCount() {
        try (Cursor c = cr.query(CallLog.Calls.CONTENT_URI, null, null, null, null)) {
            return c.getCount();
        }
    }

    /** The call log goes into a .vcl in the zip record and back into an emptied log; a broken or missing .vcl fails the item. */
    @Test
    public void callLogRoundTripAndBrokenRecordFiles() throws Exception {
        Robolectric.setupContentProvider(CallLogProvider.class, CallLogProvider.AUTHORITY);
        addCall("10086", 1700000000000L);
        addCall("+8613800000000", 1700000100000L);
        ArrayList<ItemContentViewData> items = new ArrayList<>();
        items.add(new ItemContentViewData(3, 0));
        jobs.backup(base, items);
        assertEquals(1, jobs.items(4).size());
        File zip = new File(base).listFiles((d, n) -> n.endsWith(".zip"))[0];
        RecordItem record = MzBackupDataManager.readRecordFromZip(zip);
        String vcl = record.getName() + "/CallLog/calllog.vcl";
        assertNotNull(new ZipFile(zip).getFileHeader(vcl));

        cr.delete(CallLog.Calls.CONTENT_URI, null, null);
        RecordList.cacheAllRecord(record);
        ArrayList<ItemContentViewData> restore = new ArrayList<>();
        restore.add(new ItemContentViewData(3, 1));
        jobs.restore(record.getRecordDir(), restore);
        assertEquals(1, jobs.items(4).size());
        assertEquals(2, callCount());
        // restoring again adds nothing: the calls are already in the log
        jobs.restore(record.getRecordDir(), restore);
        assertEquals(2, callCount());

        // a record whose .vcl was cut off inside an entry, and one whose .vcl is missing
        RecordItem broken = BackupJobs.withEntry(record, "CallLog/calllog.vcl",
                "BEGIN:CALLLOG\r\nVERSION:1.0\r\nBEGIN:LOGBODY\r\nX-NUMBER:10010\r\n");
        jobs.restore(broken.getRecordDir(), restore);
        assertEquals(1, jobs.items(5).size());
        RecordItem missing = BackupJobs.withEntry(record, "CallLog/calllog.vcl", null);
        jobs.restore(missing.getRecordDir(), restore);
        assertEquals(1, jobs.items(5).size());
        assertEquals(2, callCount());
    }
}
