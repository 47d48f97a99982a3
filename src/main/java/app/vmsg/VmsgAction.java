package app.vmsg;

import android.Manifest;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.meizu.datamigration.meizu.R;
import com.meizu.datamigration.util.MigrationLog;

import java.io.File;
import java.io.Writer;
import java.lang.ref.WeakReference;

import action.ActionBase;
import action.IoHelper;
import app.batch.BatchInfo;
import app.batch.BatchManager.TransferElement;
import app.batch.ItemInfo2;

/**
 * SMS (type 258): the sender writes every message into one VMSG file and sends it; the receiver
 * parses the file and inserts the messages it does not have yet.
 */
public class VmsgAction extends ActionBase {

    private static final String TAG = "VmsgAction";

    public String backupPath;

    public VmsgAction(Context context, WeakReference<Handler> handlerRef) {
        super(context, handlerRef);
        dataRoot = dataRoot + File.separator + "Sms";
        backupPath = dataRoot + File.separator + "sms.vmsg";
        ioHelper = new IoHelper();
        ready = false;
        retryCount = 1;
        sortOrder = R.drawable.action_contact;
        actionType = 258;
        nameResId = R.string.sms;
        name = context.getString(nameResId);
        selectedTotal = -1;
        failedCount = 519;
    }

    @Override
    public boolean runTask() {
        if (ready) {
            if (isBatchAddComplete()) {
                return true;
            }
            TransferElement te = new TransferElement(backupPath,
                    "/Download/DataMigration" + File.separator + "Sms", 66049);
            te.setNeedInsert(true);
            sendItem(te);
        } else {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_SMS) != -1) {
                backupMessages();
                setTotalSize(new File(backupPath).length());
            } else {
                setMergeEnabled(true);
            }
            onPrepareResult(actionType);
        }
        return true;
    }

    /** Writes the VMSG file again and reports the new counts (the user changed the SMS app). */
    public void refresh() {
        backupMessages();
        setTotalSize(new File(backupPath).length());
        sendUpdate();
    }

    public final boolean backupMessages() {
        SmsVMsgExporter exporter = new SmsVMsgExporter(context);
        Writer writer = null;
        try {
            int count = exporter.getCount();
            selectedTotal = count;
            selectedCount = count;
            if (count == 0) {
                new File(backupPath).delete();
                return false;
            }
            createDir(dataRoot);
            writer = ioHelper.newUtf8Writer(new File(backupPath));
            while (exporter.moveToNext() && !cancelFlag.get()) {
                try {
                    ioHelper.writeString(writer, exporter.nextVMsg());
                } catch (Exception e) {
                    MigrationLog.logErrorTagged(TAG, "skip a message: " + e);
                }
            }
            return !cancelFlag.get();
        } catch (Exception e) {
            MigrationLog.logErrorTagged(TAG, "backup failed: " + e);
            return false;
        } finally {
            ioHelper.closeQuietly(writer);
            exporter.close();
        }
    }

    @Override
    public boolean handleTask(BatchInfo batchInfo) {
        return true;
    }

    @Override
    public boolean handleEvent(ItemInfo2 item) {
        String file = getFilePath(item);
        if (TextUtils.isEmpty(file)) {
            return true;
        }
        VMsgParser parser = null;
        try {
            parser = new VMsgParser(context, file);
            totalCount = parser.getMessageCount();
            currentCount = 0;
            parser.parseAll();
            for (int i = 0; i < parser.entries.size() && !cancelFlag.get(); i++) {
                if (parser.restoreEntry(i)) {
                    currentCount++;
                }
            }
            parser.commitPendingOperations();
            return true;
        } catch (Exception e) {
            MigrationLog.logErrorTagged(TAG, "restore failed: " + e);
            return false;
        } finally {
            if (parser != null) {
                parser.close();
            }
        }
    }
}
