package calllog2;

import android.Manifest;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.meizu.datamigration.meizu.R;
import com.meizu.datamigration.util.DeviceUtil;
import com.meizu.datamigration.util.MigrationLog;
import com.meizu.datamigration.util.PermissionUtil;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.lang.ref.WeakReference;

import androidx.core.content.ContextCompat;

import action.ActionBase;
import action.IoHelper;
import app.batch.BatchInfo;
import app.batch.BatchManager.TransferElement;
import app.batch.ItemInfo2;
import app.icloud.error.ICloudException;

/**
 * Backs up the call log into one UTF-8 file of CALLLOG text records, and restores from such a
 * file.
 */
public class CallLogAction extends ActionBase {
    private static final String TAG = "CallLogAction";

    private static final String CALL_LOG_DATA_DIR_NAME = "CallLog";
    private static final String CALL_LOG_DATA_FILE_NAME = "calllog.vcl";
    public String mBackupPath;
    public CallLogCursor mCallLogCursor = null;

    public ExtraValuesStore mExtraValuesStore = null;

    public CallLogAction(Context context, WeakReference<Handler> weakReferenceHandler) {
        super(context, weakReferenceHandler);
        // mBackupPath is built from the adjusted dataRoot, so this line must run first. The file
        // ends up at <root>/CallLog/calllog.vcl.
        dataRoot = dataRoot + File.separator + CALL_LOG_DATA_DIR_NAME;
        mBackupPath = dataRoot + File.separator + CALL_LOG_DATA_FILE_NAME;
        ioHelper = new IoHelper();
        ready = false;
        retryCount = 1;
        sortOrder = R.drawable.action_calllog;
        actionType = 260;
        name = context.getString(R.string.action_name_calllog);
        nameResId = R.string.action_name_calllog;
        // Stays -1 until backupCallLogs overwrites it with the cursor's row count.
        selectedTotal = -1;
        failedCount = 519;
    }

    /**
     * Works in two phases. Before ready, it writes the backup file (only when both permission
     * checks pass) and always reports the prepare result. Once ready, it queues the file for
     * transfer, unless the batch was already handed over. It returns true in every case.
     */
    @Override
    public boolean runTask() {
        if (ready) {
            // Stops the same file from being queued twice.
            if (isBatchAddComplete()) {
                MigrationLog.logDebugTagged(TAG, " batch is add to wlanclientsession, so pass");
                return true;
            }

            TransferElement te = new TransferElement(
                    getBackupPath(),
                    "/Download/DataMigration" + File.separator
                            + CALL_LOG_DATA_DIR_NAME,
                    66561);
            te.setNeedInsert(true);
            sendItem(te);
        } else {
            if (PermissionUtil.checkPermission(context, 6)
                    && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALL_LOG) != -1) {
                MigrationLog.logDebug("[DM-PerfDebug]: start backing up " + name);
                backupCallLogs();
                MigrationLog.logDebug("[DM-PerfDebug]: end backing up " + name);
                // File.length() gives 0 when no file exists. That happens for an empty log,
                // because backupCallLogs returns before opening the writer.
                setTotalSize(new File(mBackupPath).length());
            } else {
                setMergeEnabled(true);
            }
            // Runs whether the backup succeeded, failed or was skipped.
            onPrepareResult(actionType);
        }
        return true;
    }

    @Override
    public void onInit() {
        // Uses the same -1 (PERMISSION_DENIED) test as runTask, but for write access.
        boolean permissionGranted = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_CALL_LOG) != -1;
        if (!permissionGranted) {
            setMergeEnabled(true);
        }
    }

    @Override
    public int getHandledCount() {
        // Gives 0 while nothing has been handled. Otherwise it reports the selected total rather
        // than handledCount itself.
        if (0 == handledCount) {
            return handledCount;
        }
        return getSelectedTotal();
    }

    @Override
    public boolean handleTask(BatchInfo batchInfo) {
        return true;
    }

    /**
     * An empty path is skipped and still counts as success. Any exception from restoreEntries
     * makes this return false. The numeric result is only logged.
     */
    @Override
    public boolean handleEvent(ItemInfo2 item) {
        String callLogFile = getFilePath(item);
        MigrationLog.logDebug("startRecoverImpl call log : " + callLogFile);
        MigrationLog.logDebug("[DM-PerfDebug]: start recovering " + name);

        boolean success = true;
        try {
            if (!TextUtils.isEmpty(callLogFile)) {
                long startTime= System.currentTimeMillis();
                int result = restoreEntries(context,
                        callLogFile);
                MigrationLog.logDebug("restore CallLog result : " + result
                        + " totalTime: " + (System.currentTimeMillis() - startTime) + "ms");
            }
        } catch (Exception e) {
            success = false;

            MigrationLog.logDebug("Failed to restore call log: " + e);
            e.printStackTrace();
        }
        MigrationLog.logDebug("[DM-PerfDebug]: end recovering " + name);
        return success;
    }

    /**
     * Writes one record per call-log row. It returns false for an empty log, on cancellation, or
     * on an exception outside the per-row loop. A row that fails to format is logged and skipped,
     * so the file may hold fewer records than selectedTotal.
     */
    public final boolean backupCallLogs() {
        MigrationLog.logDebug(">>>>>>calllog backup path : " + mBackupPath);
        if (null == ioHelper) {
            ioHelper = new IoHelper();
        }
        Writer writer = null;
        try {
            if (mCallLogCursor == null) {
                mCallLogCursor = new CallLogCursor(context);
            }
            // Both totals are set before the empty check, so an empty log reports 0 rather than
            // -1.
            final int count = mCallLogCursor.getCount();
            selectedTotal = count;
            selectedCount = selectedTotal;

            if (count == 0) {
                MigrationLog.logDebug("total is 0!!!");
                return false;
            }
            writer = ioHelper.newUtf8Writer(new File(mBackupPath));
            while (mCallLogCursor.advance()) {
                try {
                    ioHelper.writeString(writer, mCallLogCursor.nextVcard());
                } catch (Exception e) {
                    MigrationLog.logErrorWithException("throw :", e);
                    // skip this entry and continue with the next one
                }
                // Checked after every row, so a cancel stops within one record. The partly written
                // file stays on disk.
                if (cancelFlag.get()) {
                    return false;
                }
            }
            return !cancelFlag.get();
        } catch (IOException e) {
            MigrationLog.logErrorWithException("throw :", e);
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // Runs on every exit path, including the early returns above.
            if (mCallLogCursor != null)
                mCallLogCursor.closeCursor();
            ioHelper.closeQuietly(writer);

            // A return inside finally replaces the try block's result and discards any exception
            // still propagating. Here it forces false whenever cancel was raised.
            if (cancelFlag.get()) {
                return false;
            }
        }
    }

    public String getBackupPath() {
        return mBackupPath;
    }

    /**
     * Counts entries into totalCount and currentCount. The store is released in finally, even
     * when preparing throws. The field is cleared after release, so each call opens a new store
     * for its own filePath.
     */
    public final int restoreEntries(Context context, String filePath) throws ICloudException, IOException{
        try {
            if (null == ioHelper) {
                ioHelper = new IoHelper();
            }
            if (null == mExtraValuesStore) {
                mExtraValuesStore = new ExtraValuesStore(context, filePath, ioHelper);
            }
            int total = mExtraValuesStore.getCount();

            // The same device check that picks the backup columns picks the prepare variant here.
            if (DeviceUtil.isNewApiSupported()) {
                mExtraValuesStore.prepareExtended();
            } else {
                mExtraValuesStore.prepareBasic();
            }
            MigrationLog.logDebug("restore total : " + total);
            totalCount = total;
            currentCount = 0;
            // advance() runs before the cancel test, so one more entry is stepped after
            // cancellation without being counted.
            while (mExtraValuesStore.advance() && !cancelFlag.get()) {
                currentCount++;
            }
        } finally {
            if (null != mExtraValuesStore) {
                mExtraValuesStore.release();
                mExtraValuesStore = null;
            }
        }
        int result = -1;

        return result;
    }
}
