/*
 * Backs up the device's contacts into a vCard file and restores them from one, as one action of
 * the backup framework. Backup uses the Group built by countItems (or made on demand), writes each
 * composed entry to Contact/contact.vcf under the record directory, then records the count and a
 * backup.xml. Restore opens the same file, either as a plain file or as an entry of the record's
 * zip archive. It registers an import task whose handler inserts each parsed entry, then parses
 * until the stream ends or the action stops. A version mismatch during parsing swaps in a 2.1 or
 * 4.0 parser and restarts the read.
 */
package app.contact;

import android.accounts.Account;
import android.content.Context;

import com.meizu.datamigration.backup.controll.ActionBase;
import com.meizu.datamigration.backup.data.ItemInfo;
import com.meizu.datamigration.backup.data.RecordItem;
import com.meizu.datamigration.backup.ui.ItemContentViewData;
import com.meizu.datamigration.backup.utils.Logger2;
import com.meizu.datamigration.backup.utils.UsageStatsUtils;
import com.meizu.datamigration.meizu.R;

import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.exception.ZipException;
import com.meizu.datamigration.backup.exception.BackupException;
import com.meizu.datamigration.backup.exception.VCardException;
import net.lingala.zip4j.ZipFile;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

import contacts.Group;
import contacts.VcardEntry;
import contacts.VcardEntryHandler;
import contacts.VcardImportTask;
import contacts.VcardRestorer;
import contacts.VcardRestorer21;
import contacts.VcardRestorer40;
import contacts.VcardRestorerDefault;
import contacts.VcardVersionException;

public class ContactAction extends ActionBase{

    // vCard type flag handed to the import request; switched when the file is 2.1 or 4.0
    public int vCardVersion;
    /**
     * Exporter for the backup: created by countItems or lazily by backupContacts, read through
     * isFinished and composeNext, and terminated when the backup ends.
     */
    public Group contactCursor;
    /**
     * Parser for restore; set by countFiles or readVCard, replaced on a version retry, and
     * cancelled by stop so a running parse can end early.
     */
    public VcardRestorer vCardParser;
    /**
     * Zip entry header for the vCard, looked up once and reused by later calls to openVcfStream.
     */
    public FileHeader zipEntry;

    public ContactAction(Context context, RecordItem item, ItemInfo itemInfo,
            ItemContentViewData contentViewData) {
        super(context, item, itemInfo, contentViewData);
        contactCursor = null;
        vCardParser = null;
        zipEntry = null;
        vCardVersion = -1073741823;
        // actionType holds a string resource id, not a literal label.
        actionType = R.string.contact;
    }

    /**
     * Lets the anonymous entry handler log this action's stopped flag.
     */
    public static boolean isStopped(ContactAction action) {
        return action.stopped;
    }

    @Override
    public int countItems() throws BackupException {
        // Replaces any earlier Group; a failed init is reported as a BackupException naming this
        // action.
        contactCursor = new Group(ContactAction.this.context, -1073741823, true);
        if (!contactCursor.init()) {
            throw new BackupException(this);
        }
        return contactCursor.getCount();
    }

    @Override
    public int countFiles() throws BackupException {
        // Counts entries with the default parser; the stream comes from openVcfStream, may be null
        // when no vCard is found, and is closed here when present.
        vCardParser = new VcardRestorerDefault(itemInfo.getBaseFileDir() + File.separator + "contact.vcf");
        InputStream is = openVcfStream();
        try {
            return vCardParser.getTotalCount(is);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    Logger2.logWithTag("ContactAction", "countFiles -> " + e);
                }
            }
        }
    }

    @Override
    public void setPaused(boolean pause) {
        // Both branches report cachedResult as the count; pausing logs a backup event, resuming
        // logs a recover event.
        Map<String, String> properties = new HashMap<String, String>();
        properties.put("count", String.valueOf(cachedResult));
        if (pause) {
            UsageStatsUtils.onEventWithProperties(UsageStatsUtils.ACTION_BACKUP_CONTACT,
                    UsageStatsUtils.PAGE_BACKUP, properties);
        } else {
            UsageStatsUtils.onEventWithProperties(UsageStatsUtils.ACTION_RECOVER_CONTACT,
                    UsageStatsUtils.PAGE_RECOVER, properties);
        }
    }

    @Override
    public void prepare() throws BackupException {
        backupContacts(this.context, recordItem.getRecordDir());
    }

    @Override
    public void execute() throws BackupException {
        restoreContacts(this.context, itemInfo.getBaseFileDir());
    }

    @Override
    public void stop() {
        // The base stop runs first, then the parser is cancelled so a restore inside readVCard
        // ends mid-parse.
        super.stop();
        if (vCardParser != null) {
            vCardParser.cancel();
        }
    }
    
    public final void backupContacts(Context l_context,String recorderPath) throws BackupException{
    	
    	 String timeStamp = recorderPath;
         Logger2.log(">>>>>>>backup Contact  path:" + timeStamp);
         // Output goes to recorderPath/Contact/contact.vcf, with backup.xml written beside it.
         final String loc_contactExportPathPrefix = timeStamp + File.separator + "Contact";
         final String contactExportPath = loc_contactExportPathPrefix
             + File.separator + "contact.vcf";

         Writer writer = null;
         int count = 0;
         try {
             if (this.contactCursor == null) {
                 this.contactCursor = new Group(this.context, -1073741823, true);
             }
             int total = this.contactCursor.getCount();
             // This return still runs the finally block, which, unless stopped, records a count of
             // 0 and calls prepareStorage.
             if (total == 0) {
                 Logger2.logWarning(">>>>>>>>>total is 0 !!!");
                 return;
             }
             Logger2.log(">>>>>backup contact total is " + total);
             ensureDirectory(loc_contactExportPathPrefix);
             FileOutputStream outputStream = null;
             try {
                 outputStream = new FileOutputStream(contactExportPath);
             } catch (FileNotFoundException e1) {
            	 Logger2.log("backup 1 -> " + e1);
            	 throw new BackupException(this);
             }
             writer = new BufferedWriter(new OutputStreamWriter(outputStream));
             // Each pass writes one composed entry; a failing entry is logged and counted in
             // progressCount, and the loop moves on to the next one.
             while (!this.contactCursor.isFinished()) {
            	 try
            	 {
                 writer.write(this.contactCursor.composeNext());
                 count++;

                 // The entry just written is counted before the stop check, so a stop keeps it in
                 // the file without a progress notification.
                 if (!stopped) {
                     notifyIncrease();
                 } else {
                     break;
                 }
                 } catch (Exception e) {
               	  Logger2.log("backup 2 -> " + e);
               	  progressCount++;
               	  Logger2.logException("throw: ", e); 
                 }
             }
             Logger2.log("Successfully finished exporting vCard " + timeStamp);
         } finally {
             if (writer != null) {
                 try {
                     writer.close();
                 } catch (IOException e) {
                     Logger2.logInfo("IOException is thrown during close(). Ignored. " + e);
                 }
             }
             // A stopped backup keeps the partial file but skips the count and backup.xml.
             if (stopped) {
                 if (this.contactCursor != null) {
                     this.contactCursor.terminate();
                 }
                 return;
             }
             // Reached only when not stopped: the written count goes to itemInfo and, after the
             // Group is released, into backup.xml through prepareStorage.
             itemInfo.setCount(count);
             if (this.contactCursor != null) {
                 this.contactCursor.terminate();
             }
             prepareStorage(loc_contactExportPathPrefix + "/backup.xml", count, "Contact");
         }
    }

    /**
     * Returns a new stream on the vCard, or null when it cannot be found or opened; the caller
     * must close it.
     */
    public final InputStream openVcfStream() {
        InputStream is = null;
        String zipPathName = File.separator + "Contact" + File.separator + "contact.vcf";
        // Zipped records read the entry recordName/Contact/contact.vcf from recordDir.zip.
        if (recordItem != null && recordItem.isZipped()) {
            try {
                String entryName = recordItem.getName() + zipPathName;
                ZipFile archive = recordItem.getZipFile();
                // The archive is opened once and stored on recordItem for reuse; when the record
                // has account info, the account name is used as its password.
                if (archive == null) {
                    archive = new ZipFile(recordItem.getRecordDir() + ".zip");
                    if (recordItem.hasAccountInfo()) {
                        archive.setPassword(recordItem.getAccountNameOrEmpty().toCharArray());
                    }
                    recordItem.setZipFile(archive);
                }
                if (zipEntry == null) {
                    zipEntry = archive.getFileHeader(entryName);
                }
                if (zipEntry != null) {
                    is = archive.getInputStream(zipEntry);
                }
            } catch (IOException e) {
                Logger2.logException("ContactAction", e);
            }
        } else {
            File file = null;
            // Without a record, the file sits directly in the item's base directory instead of a
            // Contact subfolder.
            if (recordItem == null) {
                file = new File(itemInfo.getBaseFileDir() + File.separator + "contact.vcf");
            } else {
                file = new File(recordItem.getRecordDir() + zipPathName);
            }
            if (file != null && file.exists()) {
                try {
                    is = new FileInputStream(file);
                } catch (FileNotFoundException e2) {
                    Logger2.logException("ContactAction", e2);
                }
            }
        }
        return is;
    }

    /**
     * Registers an import task, before parsing starts, that writes each entry through the content
     * resolver into a DeviceOnly account; nothing is registered once stopped.
     */
    public final void startVCardImport(VcardRestorer aparser, int vcardVersion) {
        if (stopped) {
            return;
        }
        VcardImportTask request = new VcardImportTask(vcardVersion, new Account("DeviceOnly",
                "DeviceOnly"));
        VcardEntryHandler handler = new VcardEntryHandler(context.getContentResolver()) {
            @Override
            public void handleEntry(VcardEntry contactStruct) {
                Logger2.log(">>>>>>>vcardEntry = " + contactStruct
                        + ",isStop: " + isStopped(ContactAction.this));
                // The inherited handling stores the entry first, and progress is reported only
                // after that.
                super.handleEntry(contactStruct);
                notifyIncrease();
            }
        };
        request.setEntryHandler(handler);
        aparser.addHandler(request);
    }

    /**
     * Parses the vCard from openVcfStream and returns quietly when no stream is available.
     */
    public final void readVCard(Context context, String contactPath) throws BackupException {
        InputStream is = openVcfStream();
        if (is == null) {
            return;
        }

        if (vCardParser == null) {
            vCardParser = new VcardRestorerDefault(contactPath);
        }
        Logger2.log("devreadVCard");
        // The import task must be added before parseNext so that parsed entries reach the handler.
        startVCardImport(vCardParser, vCardVersion);
        int ntotal = vCardParser.getTotalCount(is);
        // A stop during counting cancels the parser and closes the stream before any entry is
        // parsed.
        if (stopped) {
            if (vCardParser != null) {
                vCardParser.cancel();
            }
            try {
                is.close();
            } catch (IOException e) {
                Logger2.logWithTag("ContactAction", "readVCard -> " + e);
            }
            Logger2.logWithTag("ContactAction", "stop return");
            return;
        }
        Logger2.log("restore total : " + ntotal);
        try {
            long start = System.currentTimeMillis();
            Logger2.log("loop to parse contact");
            while (vCardParser.parseNext(is)) {
                Logger2.log("start parse one contact");
                long end = System.currentTimeMillis() - start;
                if (end > 100) {
                    Logger2.logWithTag("ContactAction", "mParser.parse use:" + end);
                }
                start = System.currentTimeMillis();
                // failureCount goes up once for each entry for which parseNext returns true.
                failureCount++;
                if (!stopped) {
                    Logger2.log("parsing item count " + failureCount + " success!");
                } else {
                    Logger2.logWithTag("ContactAction", "is stop cancle parse");
                    vCardParser.cancel();
                    Logger2.logWithTag("ContactAction", "stop break");
                    break;
                }
            }
            // If getTotalCount reports 100 and the loop ran 40 times, progressCount becomes 60.
            progressCount = vCardParser.getTotalCount(is) - failureCount;
        } catch (IOException e) {
            Logger2.logException("ContactAction", e);
        } catch (VcardVersionException e) {
            // The parser reports the file's real version; retry with a matching parser
            if (e.toString().contains("version")) {
                // The version is taken from the third colon-separated part of the message,
                // dropping its first character and the character just before its first '!'.
                String[] veslist = e.toString().split(":");
                String vesstr = veslist[2];
                int begin = vesstr.indexOf("!");
                String ves = vesstr.substring(1, begin - 1);
                // The total counted by the old parser is carried over to the replacement parser.
                int total = vCardParser.totalCount;
                if (ves.equals("2.1")) {
                    vCardParser = new VcardRestorer21(contactPath);
                    vCardParser.totalCount = total;
                    vCardVersion = -1073741824;
                    // The recursive call opens a fresh stream and registers a new import task, and
                    // this frame's finally then closes the old stream; versions other than 2.1 or
                    // 4.0 end the restore without an exception.
                    readVCard(context, contactPath);
                } else if (ves.equals("4.0")) {
                    vCardParser = new VcardRestorer40(contactPath);
                    vCardParser.totalCount = total;
                    vCardVersion = -1073741822;
                    readVCard(context, contactPath);
                }
            } else {
                // A version error without "version" in its text ends the restore as a
                // BackupException.
                Logger2.logError("ContactAction", "throw : ", e);
                throw new BackupException(this);
            }
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                Logger2.logWithTag("ContactAction", "readVCard -> " + e);
            }
        }
    }

    public final void restoreContacts(Context context, String contactPath) throws BackupException {

        Logger2.log("restore path: " + contactPath);
        if (contactPath == null) {
            return;
        }
        // Only a plain-file record needs its directory created, since zipped records are read from
        // the archive.
        if (recordItem == null || !recordItem.isZipped()) {
            ensureDirectory(contactPath);
        }
        String vcardPath = contactPath + File.separator + "contact.vcf";
        Logger2.log("start importing one vCard (" + vcardPath + ")");
        long start = System.currentTimeMillis();
        // vcardPath is used only to build a parser when none exists; the stream itself comes from
        // openVcfStream.
        readVCard(context, vcardPath);
        long end = System.currentTimeMillis();
        Logger2.log("restore Contact totalTime = " + (end - start) + " ms");
    }
}
