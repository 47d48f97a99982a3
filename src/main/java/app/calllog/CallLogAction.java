/*
 * Backs up the device call log into a calllog.vcl file under a CallLog folder of a record
 * directory. It also restores entries from such a file, whether the file sits plain on disk or
 * inside a zip archive. prepare runs the backup through CallLogReader, and execute runs the
 * restore through CallLogRestorer. countItems and countFiles create those helpers early, and the
 * later pass reuses them. Every read of the stored file goes through openCallLogStream, which
 * caches the opened archive on the record item and the entry header on this action.
 */
package app.calllog;

import android.content.Context;

import net.lingala.zip4j.model.FileHeader;

import com.meizu.datamigration.backup.controll.ActionBase;
import com.meizu.datamigration.backup.data.ItemInfo;
import com.meizu.datamigration.backup.data.RecordItem;
import com.meizu.datamigration.backup.ui.ItemContentViewData;
import com.meizu.datamigration.backup.utils.Logger2;
import com.meizu.datamigration.backup.utils.UsageStatsUtils;
import com.meizu.datamigration.meizu.R;

import net.lingala.zip4j.exception.ZipException;
import com.meizu.datamigration.backup.exception.BackupException;
import com.meizu.datamigration.backup.exception.CallLogException;
import net.lingala.zip4j.ZipFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

public class CallLogAction extends ActionBase {
    /**
     * Backup writes to <recordDir>/CallLog/calllog.vcl. A zipped restore reads <record
     * name>/CallLog/calllog.vcl inside <recordDir>.zip.
     */
    private static final String CALL_LOG_FILE_DIR = "CallLog";
    private static final String CALL_LOG_VCL_FILE = "calllog.vcl";

    /**
     * Created by countItems, or by backupCallLog if still null. backupCallLog closes it when it
     * finishes.
     */
    public CallLogReader reader = null;
    /**
     * Created by countFiles, or by restoreCallLog if still null. stop cancels it when present.
     */
    public CallLogRestorer parser = null;
    /**
     * Header of calllog.vcl inside the zip. It is looked up on the first zipped read and reused
     * for every later stream opened from the cached archive.
     */
    public FileHeader archiveEntry;
    
    public CallLogAction(Context context, RecordItem item,
            ItemInfo itemInfo, ItemContentViewData content) {
        super(context, item, itemInfo, content);
        actionType = R.string.calllog;
    }
    
    @Override
    public int countItems() throws BackupException {
        this.reader = new CallLogReader(context);
        // Building the reader runs the call log query. The count reflects the provider at this
        // moment, and backupCallLog later walks the same cursor.
        return reader.getCount();
    }

    @Override
    public int countFiles() throws BackupException {
        try {
            // Each call gets its own stream from openCallLogStream. The restorer built here stays
            // in parser, so restoreCallLog does not build another.
            parser = new CallLogRestorer(context,
                    itemInfo.getBaseFileDir() +
                    File.separator + CALL_LOG_VCL_FILE,
                    openCallLogStream());
            return parser.getCount(openCallLogStream());
        } catch(IOException e) {
            Logger2.info("getRecoverCount -> " + e);
            throw new BackupException(this);
        }
    }

    @Override
    public void setPaused(boolean paused) {
        // cachedResult comes from the base class and is sent as the count property. paused true
        // records a backup-page event and false a recover-page event.
        Map<String, String> params = new HashMap<String, String>();
        params.put(UsageStatsUtils.PROPERTY_COUNT, String.valueOf(cachedResult));
        if (paused) {
            UsageStatsUtils.onEventWithProperties(UsageStatsUtils.ACTION_BACKUP_CALL_LOG, UsageStatsUtils.PAGE_BACKUP, params);
        } else {
            UsageStatsUtils.onEventWithProperties(UsageStatsUtils.ACTION_RECOVER_CALL_LOG, UsageStatsUtils.PAGE_RECOVER, params);
        }
    }

    @Override
    public void prepare() throws BackupException {
        // Backup runs from prepare, with the record directory as the destination root.
        backupCallLog(context, recordItem.getRecordDir());
    }

    @Override
    public void execute() throws BackupException {
        // Restore runs from execute. The base file dir holds calllog.vcl directly, without the
        // CallLog subfolder.
        restoreFromPath(context, itemInfo.getBaseFileDir());
    }

    @Override
    public void stop() {
        super.stop();
        // With no restore started, parser is null and only the base stop handling runs.
        if(parser != null) {
            parser.cancel();
        }
    }
    
    public final void backupCallLog(Context context, String backup_path)
            throws BackupException {
        Logger2.info(">>>>>>calllog backup path : " + backup_path);
        // Example: backup_path /x/rec gives /x/rec/CallLog and the target file
        // /x/rec/CallLog/calllog.vcl.
        String backupPath = backup_path + File.separator + CALL_LOG_FILE_DIR;
        String backupDstFile = backupPath + File.separator + CALL_LOG_VCL_FILE;
        Writer writer = null;

        int total = 0;
        int count = 0;
        try {
            // Reuses the reader from countItems, so the provider is queried only once.
            if(null == reader) {
                reader = new CallLogReader(context);
            }
            total = reader.getCount();

            // Returning here still runs the finally block. The item count is set to 0 and storage
            // is prepared with 0, while no vcl file is opened.
            if (total == 0) {
                Logger2.info("total is 0!!!");
                return;
            }

            writer = helper.openWriter(new File(backupDstFile));
            while (reader.moveToNextEntry()) {
                // A failure on one entry is logged and added to progressCount without leaving the
                // loop, so the remaining rows are still written.
                try {
                    String vcard = reader.getVCard();
                    helper.write(writer, vcard);
                    notifyIncrease();
                } catch (Exception e) {
                    Logger2.error("throw :" , e);
                    progressCount++;
                }
                // count also grows for failed entries. The stop check comes after the increment,
                // so the entry handled when stop arrives is included.
                count++;
                if (stopped) break;
            }
        } catch (IOException e) {
            Logger2.error("throw :", e);
            throw new BackupException(this);
        } catch (Exception e) {
            Logger2.error("backup -> ", e);
            throw new BackupException(this);
        } finally {
            // Runs on every exit: a finished loop, a break on stop, the early return or a thrown
            // exception. It closes the writer and reader and records count.
            helper.close(writer);
            reader.close();
            itemInfo.setCount(count);
            prepareStorage(backupPath + "/backup.xml", count, CALL_LOG_FILE_DIR);
            Logger2.info("----backup call log failed count = " + progressCount + 
                    ",  success count = " + failureCount + " , total count = " + total);
            // Throws when at least one entry failed and progressCount plus failureCount equals
            // total. With total 4, progressCount 1 and failureCount 3 it throws; with
            // progressCount 0 it does not. An exception thrown here replaces one already leaving a
            // catch block.
            if (progressCount > 0 && (progressCount + failureCount == total)) {
                throw new BackupException(this);
            }
        }
    }

    /**
     * Returns null when the file or zip entry is missing or cannot be opened. Callers hand the
     * result straight to CallLogRestorer.
     */
    public final InputStream openCallLogStream() {
        InputStream is = null;
        String recordPath = File.separator + CALL_LOG_FILE_DIR + File.separator + CALL_LOG_VCL_FILE;
        // The archive is opened from <recordDir>.zip only when the record item holds none yet, and
        // then it is stored there. When the record carries account info, the account name is its
        // password.
        if (recordItem != null && recordItem.isZipped()) {
            try {
                String name = recordItem.getName() + recordPath;
                ZipFile archive = recordItem.getZipFile();
                if (archive == null) {
                    archive = new ZipFile(recordItem.getRecordDir() + ".zip");
                    if (recordItem.hasAccountInfo()) {
                        archive.setPassword(recordItem.getAccountNameOrEmpty().toCharArray());
                    }
                    recordItem.setZipFile(archive);
                }
                // The header is looked up once, and later calls open new streams from it.
                if (archiveEntry == null) {
                    archiveEntry = archive.getFileHeader(name);
                }
                if (archiveEntry != null) {
                    is = archive.getInputStream(archiveEntry);
                }
            } catch (IOException e) {
                Logger2.error("CallLogAction", e);
            }
        } else {
            // Without a record item the file sits directly in the base file dir. With an unzipped
            // record it sits under the record dir's CallLog folder.
            File file;
            if (recordItem == null) {
                file = new File(itemInfo.getBaseFileDir() + File.separator + CALL_LOG_VCL_FILE);
            } else {
                file = new File(recordItem.getRecordDir() + recordPath);
            }
            // A missing file leaves is null, with nothing logged.
            if (file.exists()) {
                try {
                    is = new FileInputStream(file);
                } catch (FileNotFoundException e) {
                    Logger2.error("CallLogAction", e);
                }
            }
        }
        return is;
    }
    
    public final int restoreCallLog(Context context, String vclFilePath) throws BackupException {
        try {
            // Reuses the restorer from countFiles when present. vclFilePath only matters when a
            // new one is built, and the data always comes from openCallLogStream.
            if(null == parser) {
                parser = new CallLogRestorer(context, vclFilePath, openCallLogStream());
            }
            int count = parser.getCount(openCallLogStream());
            parser.loadExistingCalls();
            Logger2.info("restore total : " + count);
            // failureCount rises once per entry for which parse returns true. The stop check comes
            // before notifyIncrease, so the entry handled when stop arrives is counted but not
            // announced.
            while(parser.parse()) {
                failureCount++;
                if(stopped) {
                    break;
                }
                notifyIncrease();
                Logger2.info("parsing item count " + failureCount + " success!");
            }
            // Recounts from a fresh stream and keeps the entries the loop did not reach. With 10
            // entries and a stop after the 4th, progressCount becomes 6.
            progressCount = parser.getCount(openCallLogStream()) - failureCount;
        } catch (IOException e) {
            Logger2.error("throw : ", e);
            throw new BackupException(this);
        } catch (CallLogException e) {
            Logger2.error("throw : ", e);
            throw new BackupException(this);
        } finally {
            // flush runs on every exit path, including after a parse exception.
            if (parser != null) {
                parser.flush();
            }
        }
        // The result is -1 on every return, and restoreFromPath only logs it.
        return -1;
    }
    
    public void restoreFromPath(Context context, String path) throws BackupException {
        Logger2.info("restore path : " + path);
        // A null path ends the restore without an exception, and nothing is read.
        if (null == path) {
            return;
        }

        // calllog
        path = path + File.separator + CALL_LOG_VCL_FILE;
        Logger2.info("start importing Call log (" + path + ")");
        long startTime = System.currentTimeMillis();
        int result = restoreCallLog(context, path);
        long totalTime = System.currentTimeMillis() - startTime;
        Logger2.info("restore CallLog result : " + result + " totalTime: " + totalTime + "ms");
    }
}
