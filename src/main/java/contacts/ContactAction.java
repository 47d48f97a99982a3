/*
 * Backs up device contacts as a vCard file and restores contacts from a received vCard file as one
 * migration action. On the sending side, the first runTask exports contacts through backupContacts
 * when permissions allow and reports the file size. A later call, once ready, queues that file for
 * transfer. On the receiving side, handleEvent passes the file to restoreContacts, which builds a
 * reader, attaches an import task through dispatchVCardTask and parses until the reader stops or
 * cancelFlag is set. vCardReader and vCardVersion are shared between a restore and its version
 * retries.
 */
package contacts;

import android.Manifest;
import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import androidx.core.content.ContextCompat;

import com.meizu.datamigration.meizu.R;
import com.meizu.datamigration.util.AppLog;
import com.meizu.datamigration.util.MigrationLog;
import com.meizu.datamigration.util.PermissionUtil;

import action.ActionBase;
import app.batch.BatchInfo;
import app.batch.BatchManager;
import app.batch.ItemInfo2;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.lang.ref.WeakReference;

public class ContactAction extends ActionBase {
    /**
     * Derived from dataRoot after the constructor appends "/contact"; backupContacts writes this
     * file and runTask sends it.
     */
    public String backupFilePath;
    /**
     * Created lazily by backupContacts and terminated and cleared in its finally block, so every
     * backup starts with a fresh composer.
     */
    public Group vCardComposer = null;
    /**
     * Null makes restoreContacts create a default reader; a version retry assigns a specific
     * reader first so the recursive call uses it.
     */
    public VcardRestorer vCardReader = null;
    public Account account = null;
    // vCard type flags passed to the composer and the import task
    public int vCardVersion = -1073741823;

    public ContactAction(Context context, WeakReference<Handler> callbackWeakRef) {
        super(context, callbackWeakRef);

        // Must run before backupFilePath is built, because the path is derived from the extended
        // dataRoot.
        dataRoot += "/contact";
        backupFilePath = dataRoot + File.separator + "contact.vcf";
        // With ready false, the first runTask prepares the backup instead of sending it.
        ready = false;
        retryCount = 1;
        sortOrder = R.drawable.action_contact;
        actionType = 259;
        name = context.getString(R.string.action_name_contact);
        nameResId = R.string.action_name_contact;
        selectedCount = -1;
        failedCount = 519;
    }

    @Override
    public boolean runTask() {
        if (ready) {
            // Skips sending when the batch was already added, still reporting success.
            if (isBatchAddComplete()) {
                MigrationLog.logInfoTagged("ContactAction", " batch is add to wlanclientsession, so pass");
                return true;
            }
            // Queues the exported file for transfer into the Download/DataMigration/contacts
            // folder.
            BatchManager.TransferElement info = new BatchManager.TransferElement(backupFilePath,
                    "/Download/DataMigration/contacts", 66305);
            info.setNeedInsert(true);
            sendItem(info);
        } else {
            boolean hasPermission = PermissionUtil.hasPermission(context, 4);
            // The backup runs only if both checks pass; -1 is PackageManager.PERMISSION_DENIED.
            // Otherwise merge mode is enabled, no file is written, and onPrepareResult is still
            // reported.
            if (hasPermission
                    && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) != -1) {
                AppLog.d("[DM-PerfDebug]: start backing up " + name);
                backupContacts();
                AppLog.d("[DM-PerfDebug]: end backing up " + name);
                File backupFile = new File(backupFilePath);
                // Replaces the per-contact estimate from backupContacts with the real file length.
                setTotalSize(backupFile.length());
            } else {
                setMergeEnabled(true);
            }
            onPrepareResult(actionType);
        }
        return true;
    }

    @Override
    public void onInit() {
        // If WRITE_CONTACTS is denied, merge mode is enabled before any restore runs.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_CONTACTS) == -1) {
            setMergeEnabled(true);
        }
    }

    @Override
    public int getHandledCount(){
        // Reports 0 until handledCount becomes non-zero, then the whole selected total at once.
        if(0 == handledCount){
            return 0;
        }
        return getSelectedTotal();
    }

    @Override
    public boolean handleTask(BatchInfo task) {
        return true;
    }

    @Override
    public boolean handleEvent(ItemInfo2 item) {
        // Stays false if restoreContacts throws; the error is logged and not rethrown.
        boolean result = false;
        String filePath = getFilePath(item);
        AppLog.d("startRecoverImpl contacts: " + filePath);
        AppLog.d("[DM-PerfDebug]: start recovering " + name);
        try {
            restoreContacts(context, filePath);
            result = true;
            AppLog.d("[DM-PerfDebug]: end recovering " + name);
        } catch (Exception e) {
            MigrationLog.logErrorTagged("ContactAction", "Failed to restore contact: " + e);
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Writes every composed vCard to backupFilePath and returns true only when the export loop
     * ends without an outer exception and without cancellation.
     */
    public final boolean backupContacts() {
        AppLog.d(">>>>>>>backup Contact: " + backupFilePath);
        BufferedWriter writer = null;
        boolean successful = false;
        try {
            if (vCardComposer == null) {
                vCardComposer = new Group(context, -1073741823, true);
                if (!vCardComposer.init()) {
                    AppLog.d("Failed to init VCardComposer");
                    return false;
                }
            }
            final int contactCount = vCardComposer.getCount();
            // Counts come from the composer; size is estimated at 1500 bytes per contact, so 200
            // contacts give 300000.
            selectedCount = contactCount;
            selectedTotal = selectedCount;
            totalSize = selectedCount * 1500;
            // Zero contacts returns false before any file is created; the finally block still
            // terminates the composer.
            if (0 == contactCount) {
                MigrationLog.logErrorTagged("ContactAction", ">>>>>>>>>total is 0 !!!");
                return false;
            } else {
                AppLog.d(">>>>>backup contact total is " + contactCount);
            }

            FileOutputStream stream;
            try {
                createDir(dataRoot);
                File backupFile = new File(backupFilePath);
                // FileOutputStream truncates any earlier content, so each backup rewrites the file
                // from scratch.
                backupFile.createNewFile();
                stream = new FileOutputStream(backupFilePath);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                stream = null;
            }
            writer = new BufferedWriter(new OutputStreamWriter(stream));

            // Stops when the composer is finished or the action is cancelled; an exception from
            // one composeNext is logged and the loop continues with the next call.
            while (!vCardComposer.isFinished() && !cancelFlag.get()) {
                try {
                    writer.write(vCardComposer.composeNext());
                } catch (Exception e) {
                    e.printStackTrace();
                    AppLog.e("throw: ", e);
                }
            }

            AppLog.d("Successfully finished exporting vCard ");
            successful = true;
        } catch (Exception e) {
            AppLog.d("Failed to backup contacts: " + e);
        } finally {
            // Closing flushes the buffered writer; without it, the tail of the vCard data could be
            // lost.
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    AppLog.w("IOException is thrown during close(). Ignored. " + e);
                }
            }

            if (vCardComposer != null) {
                vCardComposer.terminate();
                vCardComposer = null;
            }

            // A cancelled backup never reports success
            if (cancelFlag.get()) {
                return false;
            }
        }
        return successful;
    }

    /**
     * The reader is built per call. A version error retries recursively with a 2.1 or 4.0
     * reader; the reader and vCardVersion are reset when the call ends.
     */
    public final void restoreContacts(Context context, String filePath) throws Exception {
        InputStream is = null;
        Uri uri = Uri.parse("file://" + filePath);
        AppLog.d(">>>>>>uri = " + uri);
        if (uri != null) {
            try {
                ContentResolver resolver = context.getContentResolver();
                is = resolver.openInputStream(uri);
                if (vCardReader == null) {
                    vCardReader = new VcardRestorerDefault(filePath);
                }
                // The import task must be attached to the parser before parsing, or entries would
                // not be handled or counted.
                dispatchVCardTask(vCardReader, vCardVersion);

                int total = vCardReader.getTotalCount();
                AppLog.d("restore total : " + total);
                // The entry handler increments currentCount, so it is reset before parsing.
                currentCount = 0;
                totalCount = total;
                // Cancellation is checked after each parseNext call, so one more step runs after
                // cancel is set.
                while (vCardReader.parseNext(is)) {
                    if (cancelFlag.get()) {
                        break;
                    }
                }

            } catch (FileNotFoundException fex) {
                fex.printStackTrace();
                MigrationLog.logErrorTagged("ContactAction", ">>>file not found!!!");
                throw fex;
            } catch (IOException e) {
                e.printStackTrace();
                MigrationLog.logErrorTagged("ContactAction", ">>>>has IO exception!!!");
                throw e;
            } catch (Exception e) {
                String es = e.toString();
                // Only exception text containing "version" triggers a retry; any other exception
                // is logged and rethrown.
                if (es.contains("version")) {
                    // Retry with a reader matching the version named in the exception
                    String[] vStr = e.toString().split(":");
                    // Takes the third colon-separated part from its second character to two before
                    // its first "!". For example, " 2.1 !" has "!" at index 5, so substring(1, 4)
                    // gives "2.1".
                    String v = vStr[2].substring(1, vStr[2].indexOf("!") - 1);
                    if (v.equals("2.1")) {
                        // The reader and version are set before recursing; the recursive call
                        // opens its own stream and resets both fields in its own finally block.
                        vCardReader = new VcardRestorer21(filePath);
                        vCardVersion = -1073741824;
                        restoreContacts(context, filePath);
                    } else if (v.equals("4.0")) {
                        vCardReader = new VcardRestorer40(filePath);
                        vCardVersion = -1073741822;
                        restoreContacts(context, filePath);
                    }
                } else {
                    AppLog.e("throw : ", e);
                    throw e;
                }
            } finally { 
                if (is != null){
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Reset so the next restore starts with the default reader and version flags.
                vCardReader = null;
                vCardVersion = -1073741823;
            }
        }
    }

    /**
     * Connects the reader's parser to an import task whose entry handler stores entries through
     * the content resolver and counts them.
     */
    public final void dispatchVCardTask(VcardRestorer vCardReader, int vCardType) {
        VcardImportTask vCardDispatchTask = new VcardImportTask(vCardType,
            new Account("DeviceOnly", "DeviceOnly"));

        vCardDispatchTask.setEntryHandler(new VcardEntryHandler(context.getContentResolver()) {
            @Override
            public void handleEntry(VcardEntry entry) {
                AppLog.v(">>>>>>>vcardEntry = " + entry);
                // Entries arriving after cancellation are dropped, so currentCount counts only
                // entries given to the base handler.
                if (cancelFlag.get()) {
                    return;
                }
                super.handleEntry(entry);
                currentCount++;
            }
        });
        vCardReader.getParser().addHandler(vCardDispatchTask);
    }
}
