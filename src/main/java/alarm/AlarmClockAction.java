/*
 * Backs up the device's alarms into an XML file and later restores them from one. On the sending
 * side, runTask first builds the backup: queryAlarms reads the alarm provider, and writeBackup
 * serializes each row through writeAlarmRecord and the IoHelper-backed writers. Later runTask
 * calls hand that folder to sendCommand. On the receiving side, handleTask runs clearAndRestore,
 * which validates the backup, deletes existing alarms and replays the XML through AlarmXmlHandler.
 * It then reports the outcome to the callback. versionCode and lastRestoreOk are shared between
 * these steps as fields.
 */
package alarm;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.meizu.datamigration.meizu.R;
import com.meizu.datamigration.util.FileUtils2;
import com.meizu.datamigration.util.MigrationLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;
import java.lang.ref.WeakReference;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import app.batch.BatchInfo;

import app.batch.ItemInfo2;

import action.ActionBase;

import action.IoHelper;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import app.migration.action.BaseMailAction;

public class AlarmClockAction extends BaseMailAction {

    /**
     * Set by getAlarmAppVersion during writeBackup and written into every alarm record as
     * ALARM_VERSION_CODE. It holds 0 when no package named com.android.alarmclock is installed.
     */
    public int versionCode;
    /**
     * Carries the outcome of clearAndRestore, which returns nothing, to restoreFromBackup. It is
     * reset to false at the start of every restore.
     */
    private boolean lastRestoreOk;
    public AlarmClockAction(Context context, WeakReference<Handler> mEventHandler) {
        super(context, mEventHandler);
        
        // The backup is written under this subfolder, and runTask later measures its size for
        // totalSize.
        dataRoot += File.separator + "AlarmClock";
        actionType = 67843;
        ioHelper = new IoHelper();
        ready = false;
        skipped = false;
        sortOrder = R.drawable.action_settings;
        nameResId = R.string.action_name_alarm_clock;
        name = context.getString(nameResId);
    }

    @Override
    public int getSelectedCount() {
        return 1;
    }

    @Override
    public int getCurrentCount() {
        return 1;
    }

    /**
     * Writes to dataRoot whatever path is passed. It returns true regardless of the outcome,
     * because writeBackup prints and swallows its own exceptions.
     */
    public boolean startBackup(Context context, String path) {
        MigrationLog.logDebug(">>>>>>>>>>alarm clock bakcup folder = " + dataRoot);
        backupToFolder(context, dataRoot);
        return true;
    }

    @Override
    public boolean runTask() {
    	if(ready) {
            if(isBatchAddComplete()) {
                MigrationLog.logDebugTagged("AlarmClockAction", " batch is add to wlanclientsession, so pass");
                return true;
            }
            
    		sendCommand(dataRoot, "/Download/DataMigration" + File.separator + "AlarmClock", 67843);
    	} else {
    		startBackup(context, dataRoot);
            totalSize = FileUtils2.getPathSize(dataRoot);
    		ready = true;
    	}
        
        return true;
    }

    @Override
    public boolean handleTask(BatchInfo batch) {
        MigrationLog.logDebug("startRecoverImpl alarm and clock");
        boolean restored = restoreFromBackup(context, batch);
        callback.onFinished(actionType, restored);
        return true;
    }

    @Override
    public boolean handleEvent(ItemInfo2 item) {
        // No per-item events are handled, so every item gets false.
        return false;
    }

    /**
     * The backup is parsed once before deletion, so a missing or malformed backup leaves the old
     * alarms in place. The exception is only printed.
     */
    public void clearAndRestore(Context context) {
        // Reset first, so that an exception from any of the three steps leaves the flag false.
        lastRestoreOk = false;
        try {
            checkBackup();
            // Clearing happens only after checkBackup has parsed the file. A failure inside
            // restoreFromXml still leaves the old alarms deleted. When NoneAlarm.xml exists, both
            // checkBackup and restoreFromXml return at once, so the device ends with no alarms,
            // matching a source that had none.
            clearAlarms(context);
            restoreFromXml(context);
            lastRestoreOk = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses AlarmClock.xml without a content handler, only so that a missing file
     * (FileNotFoundException) or malformed XML (SAXException) is thrown before anything is
     * deleted. The check is skipped when the NoneAlarm.xml marker exists.
     */
    private void checkBackup() throws Exception {
        String dir = ActionBase.rootPath + File.separator + "/Download/DataMigration" + File.separator + "AlarmClock" + File.separator;
        if (new File(dir + "NoneAlarm.xml").exists()) {
            return;
        }
        FileReader fr = new FileReader(dir + "AlarmClock.xml");
        try {
            XMLReader xr = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
            // Every external entity resolves to empty content, so a DOCTYPE reference in the
            // backup reads as nothing.
            xr.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
            xr.parse(new InputSource(fr));
        } finally {
            // Closed in finally so the reader is released whether the parse succeeds or throws.
            fr.close();
        }
    }

    /**
     * The batch is not read. The result comes from the field that clearAndRestore sets.
     */
    public boolean restoreFromBackup(Context context, BatchInfo batch) {
        clearAndRestore(context);
        return lastRestoreOk;
    }
    public final void clearAlarms(Context context) {

        // Clear all existing alarms and instances, but not timers
        context.getContentResolver().delete(AlarmContract.ALARMS_URI, null, null);
        context.getContentResolver().delete(AlarmContract.INSTANCES_URI, null, null);

    }

    public final void restoreFromXml(Context context) throws Exception {
        // Same folder that checkBackup validated, so a file that passed that check is the one
        // replayed here.
        String alarmRestoreXMLPath = ActionBase.rootPath + File.separator + "/Download/DataMigration" + File.separator + "AlarmClock" + File.separator + "AlarmClock.xml";
        File noneAlarmXMLPath = new File(ActionBase.rootPath + File.separator + "/Download/DataMigration" + File.separator + "AlarmClock" + File.separator + "NoneAlarm.xml");
        if (noneAlarmXMLPath.exists()) {
            return;
        }
        FileReader fr = null;
        MigrationLog.logErrorTagged("AlarmClockAction", "Restore alarm clock!");
        try {
            SAXParserFactory sf = SAXParserFactory.newInstance();
            XMLReader xr = sf.newSAXParser().getXMLReader();
            // never resolve external entities from the backup file
            xr.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
            // The handler restores alarms itself, calling the provider once per alarm as parsing
            // proceeds. An error partway through the file therefore leaves the earlier alarms
            // restored.
            AlarmXmlHandler alarmHandler = new AlarmXmlHandler(context);
            xr.setContentHandler(alarmHandler);
            fr = new FileReader(alarmRestoreXMLPath);
            xr.parse(new InputSource(fr));
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
            throw e;
        } catch (SAXException e) {
            e.printStackTrace();
            throw e;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            throw e;
        } catch(IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            // fr is still null when the FileReader constructor threw. A failed close is only
            // printed, so it cannot mask the parse result.
            if (fr!=null)
                try {
                    fr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
    }

    /**
     * Tries up to three queries in order and returns the first cursor that is not null. First the
     * plural alarms URI with the V1 projection, then the singular alarm URI with V1, then the
     * singular URI with V2. Each failure is logged. The result is null when all three fail, and
     * the caller owns and must close any cursor returned.
     */
    public final Cursor queryAlarms(Context context) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    AlarmContract.ALARMS_URI,
                    AlarmContract.ALARM_PROJECTION_V1, null, null, null);
        } catch (Exception e) {
            MigrationLog.logErrorTagged("AlarmClockAction","Failed to query alarm v1: " + e);
            cursor = null;
        }
        if (cursor != null) {
            return cursor;
        }

        try {
            cursor = context.getContentResolver().query(
                    Uri.parse("content://com.android.alarmclock/alarm"),
                    AlarmContract.ALARM_PROJECTION_V1, null, null, null);
        } catch (Exception e) {
            MigrationLog.logErrorTagged("AlarmClockAction","Failed to query alarm v2: " + e);
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        if (cursor != null) {
            return cursor;
        }

        try {
            cursor = context.getContentResolver().query(Uri.parse("content://com.android.alarmclock/alarm"),AlarmContract.ALARM_PROJECTION_V2, null, null,null);
        } catch (Exception e) {
            MigrationLog.logErrorTagged("AlarmClockAction","Failed to query alarm v3: " + e);
            if (cursor != null) {
                cursor.close();
            }
            cursor = null;
        }
        return cursor;
    }

    public void backupToFolder(Context context, String folder) {
        writeBackup(context, folder);
    }
    /**
     * The cursor must already be positioned on a row. Values are read by position in
     * ALARM_PROJECTION_V1 order, for example hour at 1 and label at 6. ALARM_TIME is always
     * written as 0, and alert and alert filename are written empty.
     */
    public final void writeAlarmRecord(FileOutputStream aos, Cursor cursor) {
        writeLine(aos, "<Alarm>", false);
        writeElement(aos, "<ALARM_VERSION_CODE>", String.valueOf(versionCode),
                "</ALARM_VERSION_CODE>");
        writeElement(aos, "<ALARM_ID_INDEX>", cursor.getString(0),
                "</ALARM_ID_INDEX>");
        writeElement(aos, "<ALARM_HOUR_INDEX>", cursor.getString(1),
                "</ALARM_HOUR_INDEX>");
        writeElement(aos, "<ALARM_MINUTES_INDEX>", cursor.getString(2),
                "</ALARM_MINUTES_INDEX>");
        writeElement(aos, "<ALARM_DAYS_OF_WEEK_INDEX>", cursor.getString(3),
                "</ALARM_DAYS_OF_WEEK_INDEX>");
        writeElement(aos, "<ALARM_TIME_INDEX>", "0", "</ALARM_TIME_INDEX>");
        // Enabled is read as a number, which keeps its text an integer. The restore handler parses
        // it with Integer.parseInt.
        writeLine(aos, "<ALARM_VIBRATE_INDEX>" + cursor.getInt(5) + "</ALARM_VIBRATE_INDEX>", false);
        writeLine(aos, "<ALARM_ENABLED_INDEX>" + cursor.getLong(4) + "</ALARM_ENABLED_INDEX>", false);
        writeElement(aos, "<ALARM_MESSAGE_INDEX>", cursor.getString(6),
                "</ALARM_MESSAGE_INDEX>");
        writeElement(aos, "<ALARM_ALERT_INDEX>", "", "</ALARM_ALERT_INDEX>");
        writeElement(aos, "<ALARM_ALERT_FILENAME_INDEX>", "",
                "</ALARM_ALERT_FILENAME_INDEX>");
        writeElement(aos, "<ALARM_FESTIVAL_SWITCH_INDEX>", cursor.getString(11),
                "</ALARM_FESTIVAL_SWITCH_INDEX>");
        // Column 10 is the snooze column. "-1" writes SNOOZE 0 and ADD_INT -1, while "5" writes
        // SNOOZE 1 and ADD_INT 5. On restore with a version code, ADD_INT goes back into the
        // snooze key.
        if (cursor.getString(10).equals("-1")) {
            writeElement(aos, "<ALARM_SNOOZE_INDEX>", "0", "</ALARM_SNOOZE_INDEX>");
            writeElement(aos, "<ALARM_ADD_INT_INDEX>", cursor.getString(10), "</ALARM_ADD_INT_INDEX>");
        } else {
            writeElement(aos, "<ALARM_SNOOZE_INDEX>", "1", "</ALARM_SNOOZE_INDEX>");
            writeElement(aos, "<ALARM_ADD_INT_INDEX>", cursor.getString(10), "</ALARM_ADD_INT_INDEX>");
        }
        writeElement(aos, "<ALARM_RINGTONE_INDEX>", cursor.getString(7), "</ALARM_RINGTONE_INDEX>");
        writeElement(aos, "<ALARM_DELETE_AFTER_USE_INDEX>", cursor.getString( + 8), "</ALARM_DELETE_AFTER_USE_INDEX>");
        writeElement(aos, "<ALARM_VOLUME_INDEX>", cursor.getString(9), "</ALARM_VOLUME_INDEX>");
        writeLine(aos, "</Alarm>", false);
    }
    /**
     * Scans all installed packages linearly. The field is updated only on a match; otherwise 0 is
     * returned and the field is left unchanged here.
     */
    public int getAlarmAppVersion(Context context) {
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
        for (PackageInfo packageInfo : packages) {
            if (packageInfo.packageName.equals("com.android.alarmclock")) {
                versionCode = packageInfo.versionCode;
                return versionCode;
            }
        }
        return 0;
    }

    // Writes the alarms of the device into an xml file in the backup folder
    public final void writeBackup(Context context, String backupFolder) {
        // The query runs before the version lookup and file creation, so a failed query still
        // produces a file.
        Cursor cursor = queryAlarms(context);
        versionCode = getAlarmAppVersion(context);
        MigrationLog.logDebug("versionCode" + versionCode);
        FileOutputStream aos = null;
        // A null cursor counts as zero alarms, so a failed query writes the NoneAlarm.xml marker
        // instead of AlarmClock.xml.
        int count = cursor == null ? 0 : cursor.getCount();
        // The element writers below dereference ioHelper, so it must exist before any write.
        if (ioHelper == null) {
            ioHelper = new IoHelper();
        }
        MigrationLog.logDebug("---alarm clock count = " + count);
        try {
            if (count > 0) {
                createDir(backupFolder);
                String alarmClockPath = backupFolder + "/AlarmClock.xml";
                aos = ioHelper.openFileOutput(new File(alarmClockPath));
                writeHeader(aos, "<AlarmClockTable>");
                // Each row is visited by absolute position from 0 to count - 1, and one Alarm
                // element is written per row.
                for (int i = 0; i < count; i++) {
                    cursor.moveToPosition(i);
                    writeAlarmRecord(aos, cursor);
                }
                writeClosingTag(aos, "</AlarmClockTable>");
            } else {
                // Only the existence of this file matters on restore. It tells the receiving side
                // to clear its alarms and restore none.
                String noneAlarmPath = backupFolder + "/NoneAlarm.xml";
                aos = ioHelper.openFileOutput(new File(noneAlarmPath));
                writeHeader(aos, "<AlarmTable>");
                writeNoAlarmRecord(aos);
                writeClosingTag(aos, "</AlarmTable>");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor and stream are released even after an exception, which can leave a partly
            // written file behind.
            if (cursor != null) {
                cursor.close();
            }
            ioHelper.closeQuietly(aos);
        }
    }

    // writes the xml prolog, the root tag and the product info
    public final void writeHeader(FileOutputStream aos, String tag) {
        writeLine(aos, "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\" ?>",false);
        writeLine(aos, tag,false);
        writeLine(aos, "<Product>M9</Product>",false);
        writeLine(aos, "<SoftwareVersion>1.0.0</SoftwareVersion>",false);
    }

    // writes the closing root tag
    public final void writeClosingTag(FileOutputStream aos, String tag) {
        // Writes the root's end tag as one line, matching the tag passed to writeHeader.
        writeLine(aos, tag,false);
    }

    /**
     * The body is a fixed marker. The restore code checks only whether this file exists and never
     * parses it.
     */
    public final void writeNoAlarmRecord(FileOutputStream aos) {
        writeLine(aos, "<NoAlarmRecord>",false);
        writeLine(aos, "1",false);
        writeLine(aos, "</NoAlarmRecord>",false);
    }

    public final void writeElement(FileOutputStream aos, String startTag, String text, String endTag) {
        // Writes the start tag, text and end tag through ioHelper, which writeBackup guarantees is
        // non-null.
        ioHelper.writeLabeledLine(aos, startTag, text, endTag);
    }

    public final void writeLine(FileOutputStream aos, String text, boolean intend) {
        // Writes one line through ioHelper with a fixed final argument of 0.
        ioHelper.writeLine(aos, text, intend, 0);
    }
}
