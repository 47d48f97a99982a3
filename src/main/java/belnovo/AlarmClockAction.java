/*
 * Backs up the device's alarms from the com.android.alarmclock content provider into an XML file,
 * and restores them by SAX-parsing that file. prepare drives the backup: backup calls
 * writeAlarmFile, which stores the alarm package's version code in versionCode and then writes
 * either AlarmClock.xml with one Alarm block per row or NoneAlarm.xml holding a marker record.
 * execute drives the restore: parseAlarmFiles opens files through openAlarmStream, which reads
 * from a plain record folder or from the record's zip, and feeds AlarmClock.xml to
 * AlarmClockHandler. All text and stream I/O goes through the inherited helper.
 */
package belnovo;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.database.Cursor;

import net.lingala.zip4j.model.FileHeader;

import com.meizu.datamigration.backup.controll.ActionBase;
import com.meizu.datamigration.backup.data.ItemInfo;
import com.meizu.datamigration.backup.data.RecordItem;
import com.meizu.datamigration.backup.ui.ItemContentViewData;
import com.meizu.datamigration.backup.utils.Logger2;
import com.meizu.datamigration.backup.utils.UsageStatsUtils;

import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.ZipFile;
import com.meizu.datamigration.backup.exception.BackupException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class AlarmClockAction extends ActionBase {

    /**
     * Version code of the com.android.alarmclock package, set at the start of writeAlarmFile and
     * stamped into every Alarm block by writeAlarm; it becomes 0 when that package is not
     * installed.
     */
    public int versionCode;

    public AlarmClockAction(Context context, RecordItem record, ItemInfo info,
                            ItemContentViewData view) {
        super(context, record, info, view);
        actionType = 3;
    }

    /**
     * Every line of the backup XML passes through here to the helper, with a fixed 0 as the last
     * argument.
     */
    public final void writeLine(FileOutputStream outStream, String line, boolean app) throws IOException {
        helper.writeText(outStream, line, app, 0);
    }

    /**
     * The whole alarm table counts as one item, and countFiles counts it as one file, whatever the
     * number of rows.
     */
    @Override
    public int countItems() throws BackupException {
        return 1;
    }

    @Override
    public int countFiles() throws BackupException {
        return 1;
    }

    /**
     * Only records a usage-statistics event here: true logs the backup-alarm event on the backup
     * page, and false logs the recover-alarm event on the recover page.
     */
    @Override
    public void setPaused(boolean paused) {
        if (paused) {
            UsageStatsUtils.onEvent(UsageStatsUtils.ACTION_BACKUP_ALARM_CLOCK,
                                    UsageStatsUtils.PAGE_BACKUP);
        } else {
            UsageStatsUtils.onEvent(UsageStatsUtils.ACTION_RECOVER_ALARM_CLOCK,
                                    UsageStatsUtils.PAGE_RECOVER);
        }
    }

    /**
     * Backup entry point; passing "AlarmClock" is what makes backup actually write the file.
     */
    @Override
    public void prepare() throws BackupException {
        backup(context, "AlarmClock");
    }

    /**
     * Restore entry point, which reads back what prepare wrote under the record's AlarmClock
     * folder.
     */
    @Override
    public void execute() throws BackupException {
        restoreAlarmClock(context);
    }

    public final void writeAlarmFile(Context context, String backpath) throws BackupException {
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = cr.query(AlarmClockProvider.alarmsUri, // content_uri
                                 AlarmClockProvider.alarmColumns, // projection
                                 null, // selection,
                                 null, // selectionArgs,
                                 null); // sortOrder,
        // With no cursor the method returns quietly: no file is written and no exception is
        // raised.
        if (cursor == null)
            return;
        // The version must be read before any row is written, because writeAlarm takes it from the
        // field rather than from a parameter.
        versionCode = readVersionCode(context);
        Logger2.debug("versionCode" + versionCode);
        int count = cursor.getCount();
        // This return comes before the try, so the finally block never runs for it and the cursor
        // has to be closed here by hand.
        if (helper == null) {
            Logger2.i("---IOHelper is null");
            cursor.close();
            return;
        }
        Logger2.debug("---alarm clock count = " + count);
        FileOutputStream outStream = null;
        try {
            // The row count picks the file: 0 rows gives NoneAlarm.xml with an AlarmTable root and
            // a NoAlarmRecord marker, while 5 rows give AlarmClock.xml with five Alarm blocks
            // inside AlarmClockTable.
            if (count > 0) {
                outStream = helper.openOutputStream(new File(backpath + "/AlarmClock.xml"));
                writeHeader(outStream, "<AlarmClockTable>");
                for (int i = 0; i < count; i++) {
                    // Rows are visited by absolute position, so each pass reads row i whatever
                    // state an earlier read left the cursor in.
                    cursor.moveToPosition(i);
                    writeAlarm(outStream, cursor);
                }
                writeTail(outStream, "</AlarmClockTable>");
            } else {
                outStream = helper.openOutputStream(new File(backpath + "/NoneAlarm.xml"));
                writeHeader(outStream, "<AlarmTable>");
                writeNoAlarmRecord(outStream);
                writeTail(outStream, "</AlarmTable>");
            }
        } catch (Exception e) {
            Logger2.debug("backupAlarmClock -> " + e);
            throw new BackupException(this);
        } finally {
            cursor.close();
            helper.closeStream(outStream);
        }
    }

    /**
     * The folder is the record directory plus /AlarmClock, which is the same folder
     * openAlarmStream reads from; the item count is set to 3 even when featureName does not match
     * and nothing is written.
     */
    public void backup(Context context, String featureName) throws BackupException {
        String backDir = recordItem.getRecordDir() + File.separator + "AlarmClock";
        Logger2.debug(">>>>>>>>>>alarm clock bakcup folder = " + backDir);
        if (featureName.equals("AlarmClock")) {
            notifyIncrease();
            backupTo(context, backDir);
        }
        itemInfo.setCount(3);
    }

    public void backupTo(Context context, String back) throws BackupException {
        writeAlarmFile(context, back);
    }

    /**
     * Scans every installed package for com.android.alarmclock; when the package is found it sets
     * the field and returns the code, otherwise it returns 0 without touching the field.
     */
    public int readVersionCode(Context context) {
        List<PackageInfo> packages = context.getPackageManager()
                                             .getInstalledPackages(0);
        for (PackageInfo packageInfo : packages) {
            if (packageInfo.packageName.equals("com.android.alarmclock")) {
                versionCode = packageInfo.versionCode;
                return versionCode;
            }
        }
        return 0;
    }

    /**
     * Looks for /AlarmClock/<fileName> inside the record. For a zipped record it reuses the zip
     * cached on recordItem, or opens <recordDir>.zip, sets its password from the account name and
     * caches it, then looks up the entry named record name plus that path. It returns null when
     * the entry or file is absent or opening fails, and the caller must close any stream it gets.
     */
    public final InputStream openAlarmStream(String fileName) {
        String alarmDir = File.separator + "AlarmClock" + File.separator
                          + fileName;
        InputStream inStream = null;
        if (recordItem.isZipped()) {
            ZipFile zip = null;
            try {
                zip = recordItem.getZipFile();
                if (zip == null) {
                    zip = new ZipFile(recordItem.getRecordDir()
                                         + ".zip");
                    if (recordItem.hasAccountInfo()) {
                        zip.setPassword(
                              recordItem.getAccountNameOrEmpty().toCharArray());
                    }
                    recordItem.setZipFile(zip);
                }
                FileHeader entry = zip.getFileHeader(recordItem.getName()
                                                              + alarmDir);
                if (entry != null) {
                    inStream = zip.getInputStream(entry);
                }
            } catch (IOException e) {
                Logger2.d("AlarmClockAction", e);
            }
        } else {
            File alarmBase = new File(recordItem.getRecordDir() + alarmDir);
            if (alarmBase.exists()) {
                try {
                    inStream = new FileInputStream(alarmBase);
                } catch (FileNotFoundException e) {
                    Logger2.d("AlarmClockAction", e);
                }
            }
        }
        return inStream;
    }

    public void importAlarmClock(Context context) throws BackupException {
        try {
            // Progress is reported before parsing starts; any exception from the parse is logged
            // and surfaces as a BackupException.
            notifyIncrease();
            parseAlarmFiles(context);
        } catch (Exception e) {
            Logger2.d("importAlarmClock -> ", e);
            throw new BackupException(this);
        }
    }

    public final void parseAlarmFiles(Context context) throws Exception {
        // If NoneAlarm.xml is present, the backup held zero alarms, so the probe stream is closed
        // and nothing is restored.
        InputStream alarmStream = openAlarmStream("NoneAlarm.xml");
        if (alarmStream != null) {
            try {
                alarmStream.close();
            } catch (Exception e) {
                Logger2.e("AlarmClockAction",
                          "exception when close inputStream.");
            }
            return;
        }

        SAXParserFactory spf = SAXParserFactory.newInstance();
        InputStreamReader in = null;
        try {
            SAXParser parser = spf.newSAXParser();
            XMLReader reader = parser.getXMLReader();
            // backup files never need external entities
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            // AlarmClockHandler is given the context and receives every SAX event from
            // AlarmClock.xml.
            reader.setContentHandler(new AlarmClockHandler(context));

            in = new InputStreamReader(
                                       openAlarmStream("AlarmClock.xml"));
            reader.parse(new InputSource(in));

        } catch (ParserConfigurationException | SAXException | IOException e) {
            Logger2.debug("parseAlarmClock 1 -> " + e);
            // The exception is rethrown so that importAlarmClock can wrap it in a BackupException.
            throw e;
        } finally {
            if (in != null) {
                try {
                    // Closing the reader also closes the stream that openAlarmStream returned.
                    in.close();
                } catch (IOException e) {
                    Logger2.debug("parseAlarmClock 2 -> " + e);
                }
            }
        }
    }

    public void restoreAlarmClock(Context context) throws BackupException {
        importAlarmClock(context);
    }

    /**
     * Writes the XML declaration and the root's opening tag, then the Product and SoftwareVersion
     * lines, which therefore sit inside the root element.
     */
    public final void writeHeader(FileOutputStream outStream, String tableTag) throws IOException {
        writeLine(outStream, "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\" ?>", false);
        writeLine(outStream, tableTag, false);
        writeLine(outStream, "<Product>M9</Product>", false);
        writeLine(outStream, "<SoftwareVersion>1.0.0</SoftwareVersion>", false);
    }

    /**
     * Reads the current row by position, in the order of AlarmClockProvider.alarmColumns: index 4
     * is enabled, 5 is vibrate, 10 is snooze and 11 is festival.
     */
    public final void writeAlarm(FileOutputStream outStream, Cursor cursor) throws IOException {
        writeLine(outStream, "<Alarm>", false);
        writeElement(outStream, "<ALARM_VERSION_CODE>", String.valueOf(versionCode),
          "</ALARM_VERSION_CODE>");
        writeElement(outStream, "<ALARM_ID_INDEX>", cursor.getString(0), "</ALARM_ID_INDEX>");
        writeElement(outStream, "<ALARM_HOUR_INDEX>", cursor.getString(1), "</ALARM_HOUR_INDEX>");
        writeElement(outStream, "<ALARM_MINUTES_INDEX>", cursor.getString(2),
          "</ALARM_MINUTES_INDEX>");
        writeElement(outStream, "<ALARM_DAYS_OF_WEEK_INDEX>", cursor.getString(3),
          "</ALARM_DAYS_OF_WEEK_INDEX>");
        // The time is always written as 0, and the two alert elements below are always written
        // empty, whatever the row holds.
        writeElement(outStream, "<ALARM_TIME_INDEX>", "0", "</ALARM_TIME_INDEX>");
        // Vibrate is read as an int and enabled as a long and put into the line directly, not
        // through writeElement.
        writeLine(outStream, "<ALARM_VIBRATE_INDEX>" + cursor.getInt(5)
                     + "</ALARM_VIBRATE_INDEX>", false);
        writeLine(outStream, "<ALARM_ENABLED_INDEX>" + cursor.getLong(4)
                     + "</ALARM_ENABLED_INDEX>", false);
        writeElement(outStream, "<ALARM_MESSAGE_INDEX>", cursor.getString(6),
          "</ALARM_MESSAGE_INDEX>");
        writeElement(outStream, "<ALARM_ALERT_INDEX>", "", "</ALARM_ALERT_INDEX>");
        writeElement(outStream, "<ALARM_ALERT_FILENAME_INDEX>", "",
          "</ALARM_ALERT_FILENAME_INDEX>");
        writeElement(outStream, "<ALARM_FESTIVAL_SWITCH_INDEX>", cursor.getString(11),
          "</ALARM_FESTIVAL_SWITCH_INDEX>");
        // The snooze flag is derived from the snooze column: "-1" writes SNOOZE 0, and any other
        // value, such as "10", writes SNOOZE 1. ADD_INT always carries the raw value, so the two
        // cases give -1 and 10.
        if (cursor.getString(10).equals("-1")) {
            writeElement(outStream, "<ALARM_SNOOZE_INDEX>", "0", "</ALARM_SNOOZE_INDEX>");
            writeElement(outStream, "<ALARM_ADD_INT_INDEX>", cursor.getString(10),
              "</ALARM_ADD_INT_INDEX>");
        } else {
            writeElement(outStream, "<ALARM_SNOOZE_INDEX>", "1", "</ALARM_SNOOZE_INDEX>");
            writeElement(outStream, "<ALARM_ADD_INT_INDEX>", cursor.getString(10),
              "</ALARM_ADD_INT_INDEX>");
        }
        writeElement(outStream, "<ALARM_RINGTONE_INDEX>", cursor.getString(7),
          "</ALARM_RINGTONE_INDEX>");
        writeElement(outStream, "<ALARM_DELETE_AFTER_USE_INDEX>", cursor.getString(8),
          "</ALARM_DELETE_AFTER_USE_INDEX>");

        writeElement(outStream, "<ALARM_VOLUME_INDEX>", cursor.getString(9),
          "</ALARM_VOLUME_INDEX>");
        writeLine(outStream, "</Alarm>", false);
    }

    /**
     * The closing tag must match the root that writeHeader opened.
     */
    public final void writeTail(FileOutputStream outStream, String tableTag) throws IOException {
        writeLine(outStream, tableTag, false);
    }

    public final void writeNoAlarmRecord(FileOutputStream outStream) throws IOException {
        writeLine(outStream, "<NoAlarmRecord>", false);
        writeLine(outStream, "1", false);
        writeLine(outStream, "</NoAlarmRecord>", false);
    }

    public final void writeElement(FileOutputStream outStream, String openTag, String value,
                                   String closeTag) throws IOException {
        // Writes the opening tag, the value and the closing tag through the helper.
        helper.writeTag(outStream, openTag, value, closeTag);
    }
}
