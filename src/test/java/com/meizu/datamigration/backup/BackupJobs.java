package com.meizu.datamigration.backup;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.meizu.datamigration.backup.controll.ActionService;
import com.meizu.datamigration.backup.data.AccountInfo;
import com.meizu.datamigration.backup.data.ActionRequest;
import com.meizu.datamigration.backup.data.RecordItem;
import com.meizu.datamigration.backup.ui.ItemContentViewData;

import com.meizu.datamigration.backup.data.RecordList;
import com.meizu.datamigration.backup.utils.MzBackupDataManager;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;

import org.robolectric.Robolectric;

import java.io.ByteArrayInputStream;

import java.io.File;
import java.lang.ref.WeakReference;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Drives the local backup the way BaseBackupAndRecoverAct does: an ActionRequest for the selected
 * items, handed to the bound ActionService, whose worker posts progress messages to the screen's
 * handler. Collects those messages (what, obj).
 */
final class BackupJobs {
    final Application app;
    /** The account a backup is tied to (its archive is encrypted with the user id); none when null. */
    AccountInfo account;
    final List<Message> messages = new ArrayList<>();
    final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Message copy = Message.obtain();
            copy.copyFrom(msg);
            copy.obj = msg.obj;
            messages.add(copy);
        }
    };

    BackupJobs(Application app) {
        this.app = app;
    }

    /** Backup (mode 0) into base (".../backup/"); the record is built in ".tmp_back_<time>" as the screen does. */
    ActionRequest backup(String base, ArrayList<ItemContentViewData> items) throws InterruptedException {
        ActionRequest request = new ActionRequest(app, items, 0, base);
        if (account != null) {
            request.applyAccountInfo(account);
        }
        RecordItem record = request.getRecordItem();
        String dir = record.getRecordDir();
        String name = dir.substring(dir.lastIndexOf(File.separator) + 1);
        record.setRecordDir(dir.substring(0, dir.lastIndexOf(File.separator) + 1) + ".tmp_back_" + name);
        run(request);
        return request;
    }

    /** Restore (mode 1) of the record at recordDir (without ".zip"). */
    ActionRequest restore(String recordDir, ArrayList<ItemContentViewData> items) throws InterruptedException {
        ActionRequest request = new ActionRequest(app, items, 1, recordDir);
        request.setRecoverDir(recordDir);
        run(request);
        return request;
    }

    void run(ActionRequest request) throws InterruptedException {
        messages.clear();
        ActionService service = Robolectric.setupService(ActionService.class);
        service.setHandler(new WeakReference<>(handler));
        service.setRequest(request);
        service.startWorker();
        // the main looper runs beside the worker, as on a device (the MMS restore waits for its handler)
        long end = System.currentTimeMillis() + 60_000;
        while (service.workThread.isAlive() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            service.workThread.join(10);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    boolean got(int what) {
        for (Message m : messages) {
            if (m.what == what) {
                return true;
            }
        }
        return false;
    }

    /** The item views reported done (4) or failed (5). */
    List<ItemContentViewData> items(int what) {
        List<ItemContentViewData> out = new ArrayList<>();
        for (Message m : messages) {
            if (m.what == what && m.obj instanceof ItemContentViewData) {
                out.add((ItemContentViewData) m.obj);
            }
        }
        return out;
    }

    static ItemContentViewData settings(int... subTypes) {
        ItemContentViewData data = new ItemContentViewData(5, 0);
        for (int t : subTypes) {
            data.getSystemSettingTypes().add(t);
        }
        return data;
    }

    /** The one zip record under base, as MainBackActivity reads it. */
    static RecordItem onlyRecord(String base) throws Exception {
        File zip = new File(base).listFiles((d, n) -> n.endsWith(".zip"))[0];
        RecordItem record = MzBackupDataManager.readRecordFromZip(zip);
        RecordList.cacheAllRecord(record);
        return record;
    }

    /** The record read again after its zip's entry was made to hold content (removed where content is null). */
    static RecordItem withEntry(RecordItem record, String entry, String content) throws Exception {
        File zip = new File(record.getRecordDir() + ".zip");
        ZipFile archive = new ZipFile(zip);
        if (archive.getFileHeader(record.getName() + "/" + entry) != null) {
            archive.removeFile(record.getName() + "/" + entry);
        }
        if (content != null) {
            ZipParameters parameters = new ZipParameters();
            parameters.setFileNameInZip(record.getName() + "/" + entry);
            archive.addStream(new ByteArrayInputStream(content.getBytes("UTF-8")), parameters);
        }
        RecordItem changed = MzBackupDataManager.readRecordFromZip(zip);
        RecordList.clearAllRecord(); // the cached record holds the zip's old directory
        RecordList.cacheAllRecord(changed);
        return changed;
    }

    static ArrayList<ItemContentViewData> items(int type, int mode) {
        ArrayList<ItemContentViewData> items = new ArrayList<>();
        items.add(new ItemContentViewData(type, mode));
        return items;
    }

    static void assertExists(File f) {
        assertTrue(f + " missing", f.exists());
    }
}
