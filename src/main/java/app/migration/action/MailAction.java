/*
 * Runs a mail-settings backup as a two-pass exchange with the email package. The first runTask
 * call broadcasts a backup request, and a later call waits up to timeoutMs for the finish
 * broadcast before handing the backup file to the transfer callback. handleEvent starts a restore
 * with a restore broadcast. The inner receiver resets the shared timer when either finish arrives
 * and reports restore completion through the callback. stopAction resets the timer and unregisters
 * the receiver.
 */
package app.migration.action;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import com.meizu.datamigration.meizu.R;
import com.meizu.datamigration.util.DeviceUtil;
import com.meizu.datamigration.util.EnvironmentUtil2;
import com.meizu.datamigration.util.MigrationLog;
import com.meizu.datamigration.util.ReceiverUtil;
import com.meizu.datamigration.util.SignalFlag;

import app.batch.BatchInfo;
import app.batch.ItemInfo2;
import app.wlan.WlanProtocol;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

/*
 * Backs up and restores mail settings by broadcasting to the email app
 * and waiting for its finish broadcasts.
 */
public class MailAction extends BaseMailAction {
    public final String backupFinishAction = "com.meizu.datamigration.email_backup_finish";
    public final String restoreFinishAction = "com.meizu.datamigration.email_restore_finish";
    /**
     * Upper bound in milliseconds for each wait on timer; after it the backup pass carries on
     * whether or not the email app answered.
     */
    public final int timeoutMs = 5000;
    public final String emailPackage = "com.android.email";
    /**
     * Shared by the receiver, runTask, handleEvent and waitForTask: raised before each broadcast
     * and reset when a finish broadcast arrives or the backup pass ends.
     */
    public SignalFlag timer = new SignalFlag();
    public MailActionReceiver receiver;

    public MailAction(Context context, WeakReference<Handler> ref) {
        super(context, ref);
        // With a primary storage root P the backup file becomes
        // P/Download/DataMigration/MailSettings/email_backup.json; otherwise it sits under the
        // inherited dataRoot plus MailSettings.
        if (DeviceUtil.useDownloadDirectory()) {
            dataRoot = EnvironmentUtil2.getPrimaryStorageDirectory(context) + "/Download/DataMigration" + File.separator + "MailSettings";
        } else {
            dataRoot = dataRoot + File.separator + "MailSettings";
        }
        backupFilePath = dataRoot + File.separator + "email_backup.json";
        actionType = 67847;
        ready = false;
        skipped = false;
        sortOrder = R.drawable.action_settings;
        nameResId = R.string.action_name_mail;
        name = context.getString(nameResId);
    }

    /**
     * One instance serves both backup and restore; any broadcast other than the two finish actions
     * returns early and leaves timer untouched.
     */
    public class MailActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            MigrationLog.logDebugTagged("MailAction", "Receive action = " + action);
            if (backupFinishAction.equals(action)) {
                File mailActionFile = new File(backupFilePath);
                if (mailActionFile.exists()) {
                    // totalSize is refreshed from the finished file before the handler is
                    // notified, and only if the file exists.
                    totalSize = mailActionFile.length();
                    ((Handler) handlerRef.get()).obtainMessage(5, 2, -1).sendToTarget();
                }
            } else if (restoreFinishAction.equals(action)) {
                callback.onFinished(actionType, true);
            } else {
                return;
            }
            timer.reset();
        }
    }

    @Override
    public boolean runTask() {
        // The first call, with ready false, starts the backup and sets ready; a later call takes
        // this branch to collect the result.
        if (ready) {
            if (isBatchAddComplete()) {
                MigrationLog.logDebugTagged("MailAction", " batch is add to wlanclientsession, so pass");
                return true;
            }
            if (cancelFlag.get()) {
                return true;
            }

            // The file is checked after the wait whether the finish broadcast came or the timeout
            // ran out.
            timer.awaitWithTimeout(timeoutMs); // wait email backup finish
            File mailActionFile = new File(backupFilePath);
            if (mailActionFile.exists()) {
                totalSize = mailActionFile.length();
                // This relative destination matches the path that handleEvent builds under
                // rootPath for the restore.
                String desDir = "/Download/DataMigration" + File.separator + "MailSettings";
                sendCommand(mailActionFile.getAbsolutePath(), desDir, 67847);
            } else {
                MigrationLog.logErrorTagged("MailAction", "Not send mailbox settings because the file doesn't exist");
            }
            timer.reset();
        } else {
            timer.signal(); // means waiting
            if (receiver == null) {
                receiver = new MailActionReceiver();
            }
            IntentFilter filter = new IntentFilter(backupFinishAction);
            // The filter covers only backupFinishAction, so on this pass the receiver reacts only
            // to backup completion.
            ReceiverUtil.registerReceiver(context, receiver, filter);
            try {
                createDir(dataRoot);
            } catch (IOException e) {
                MigrationLog.logErrorTagged("MailAction", "Failed to back up mail settings!" + e);
                e.printStackTrace();
            }
            MigrationLog.logDebugTagged("MailAction", "startBackupImpl mail settings: " + dataRoot);
            Intent intent = new Intent("com.meizu.datamigration.email_backup");
            // The flag lets the broadcast reach the email package even if it is stopped, and
            // setPackage limits delivery to that package.
            intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            intent.putExtra("backuppath", dataRoot);
            intent.setPackage(emailPackage);
            context.sendBroadcast(intent);
            ready = true;
            File file = new File(backupFilePath);
            try {
                // Creates an empty placeholder at backupFilePath after the request is sent; a
                // failure here is only printed.
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    @Override
    public boolean handleTask(BatchInfo batchInfo) {
        // Batches are not handled by this action; false is returned for every batch.
        return false;
    }

    @Override
    public boolean handleEvent(ItemInfo2 item) {
        String restorePaht = rootPath + "/Download/DataMigration" + File.separator + "MailSettings";
        MigrationLog.logDebugTagged("MailAction", "startRecoverImpl mail settings: " + restorePaht);
        if (receiver == null) {
            receiver = new MailActionReceiver();
        }
        IntentFilter filter = new IntentFilter(restoreFinishAction);
        ReceiverUtil.registerReceiver(context, receiver, filter);
        // Returns without waiting; waitForTask can then wait on timer for the restore finish, for
        // at most timeoutMs.
        timer.signal();

        Intent intent = new Intent("com.meizu.datamigration.email_restore");
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.putExtra("restorepath", restorePaht);
        intent.setPackage(emailPackage);
        context.sendBroadcast(intent);
        return true;
    }

    @Override
    public void stopAction() {
        timer.reset();
        unregisterReceiver();
    }

    @Override
    public boolean isAvailable() {
        // Availability depends on whether WlanProtocol reports the email package as a supported
        // third-party app.
        return WlanProtocol.getInstance(context).isThirdPartySupported(emailPackage);
    }

    /**
     * Does nothing when no receiver is held; clearing the field makes the next backup or restore
     * register a fresh instance.
     */
    public final void unregisterReceiver() {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    public void waitForTask() {
        timer.awaitWithTimeout(timeoutMs);
    }

}
