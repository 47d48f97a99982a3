/*
 * A SAX handler that rebuilds alarms from the backup XML and writes each one back through the
 * clock provider. Each ALARM_* start tag raises a matching in* flag, characters appends text to
 * the field of the first raised flag, and the end tag lowers it. A new Alarm start tag first
 * flushes the previous alarm through recoverAlarm and then clears the fields. endDocument flushes
 * the last one. recoverAlarm picks the bundle's key names by whether the record carried
 * ALARM_VERSION_CODE text.
 */
package alarm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.meizu.datamigration.util.MigrationLog;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class AlarmXmlHandler extends DefaultHandler {
    public Context context = null;

    /**
     * One flag per element. Elements with no flag, such as the root, Product and SoftwareVersion,
     * leave every flag down, so their text is ignored.
     */
    public boolean inId = false;
    public boolean inHour = false;
    public boolean inMinutes = false;
    public boolean inDaysOfWeek = false;
    public boolean inAlarmTime = false;
    public boolean inEnabled = false;
    public boolean inVibrate = false;
    public boolean inSnooze = false;
    public boolean inMessage = false;
    public boolean inAlert = false;
    public boolean inAlertFilename = false;
    public boolean inFestivalSwitch = false;
    public boolean inAddInt = false;
    public boolean inRingtone = false;
    public boolean inDeleteAfterUse = false;
    public boolean inVolume = false;
    public boolean inVersionCode = false;

    /**
     * Text accumulated for the current alarm. Empty means the element was absent or had no text.
     */
    public String id = "";
    public String hour = "";
    public String minutes = "";
    public String daysOfWeek = "";
    public String alarmTime = "";
    public String enabled = "";
    public String vibrate = "";
    public String snooze = "";
    public String message = "";
    public String alert = "";
    public String alertName = "";
    public String festivalSwitch = "";
    public String addInt = "";
    /**
     * Raised on both the start and end of ALARM_ALERT_FILENAME_INDEX and cleared with the other
     * fields.
     */
    public boolean alertFilenameFlag = false;
    public String ringtone = "";
    public String deleteAfterUse = "";
    public String volume = "";
    public String versionCode = "";

    public AlarmXmlHandler(Context context) {
        this.context = context;
    }

    /**
     * Sends one alarm to the provider's recoveryAlarm method. A null result bundle is only logged,
     * so a rejected alarm does not stop the parse.
     */
    public final void recoverAlarm() {
        Bundle alarmValues = new Bundle();

        // enabled must hold integer text. An empty or non-numeric value makes parseInt throw
        // NumberFormatException, which ends the parse and makes the whole restore report failure.
        // A nonzero value, such as "1", also broadcasts ALARM_CHANGED.
        if (Integer.parseInt(enabled) != 0) {
            Intent alarmChangedIntent = new Intent(
                    "android.intent.action.ALARM_CHANGED");
            alarmChangedIntent.putExtra("alarmSet", true);
            context.sendBroadcast(alarmChangedIntent);
        }

        // Records without ALARM_VERSION_CODE text use the ALARM_PROJECTION_V2 key names, with
        // message, alert, alertname, alarmtime and add_int.
        if (TextUtils.equals(versionCode, "")) {
            alarmValues.clear();
            alarmValues.putString("_id", id);
            alarmValues.putString("hour", hour);
            alarmValues.putString("minutes", minutes);
            alarmValues.putString("daysofweek", daysOfWeek);
            alarmValues.putString("enabled", enabled);
            alarmValues.putString("vibrate", vibrate);
            alarmValues.putString("message", message);
            alarmValues.putString("snooze", snooze);
            alarmValues.putString("festival_switch", festivalSwitch);
            alarmValues.putString("alertname", alertName);
            alarmValues.putString("alert", alert);
            alarmValues.putString("alarmtime", alarmTime);
            alarmValues.putString("add_int", addInt);

            MigrationLog.logDebug("alarmValues = " + alarmValues.toString());
            Bundle bundleResult = context.getContentResolver().call(
                    AlarmContract.ALARMS_URI, "recoveryAlarm", null,
                    alarmValues);
            if(bundleResult!=null){
                boolean recovery_result = bundleResult.getBoolean("recovery_result");
                long id = bundleResult!=null ? bundleResult.getLong("id") : -1;
                MigrationLog.logDebug("recovery_result = " +recovery_result + " id = "+id);
            }else{
                MigrationLog.logDebug("bundleResult = bundle is null");
            }
            
        } else {
            alarmValues.clear();
            alarmValues.putString("_id", id);
            alarmValues.putString("hour", hour);
            alarmValues.putString("minutes", minutes);
            alarmValues.putString("daysofweek", daysOfWeek);
            alarmValues.putString("enabled", enabled);
            alarmValues.putString("vibrate", vibrate);
            // Records with a version code use the ALARM_PROJECTION_V1 names. The ADD_INT text goes
            // under snooze, which mirrors the writer putting snooze column 10 into
            // ALARM_ADD_INT_INDEX. The version code is passed along too.
            alarmValues.putString("label", message);
            alarmValues.putString("delete_after_use", deleteAfterUse);
            alarmValues.putString("snooze", addInt);
            alarmValues.putString("festival", festivalSwitch);
            alarmValues.putString("ringtone", ringtone);
            alarmValues.putString("volume", volume);
            alarmValues.putString("versionCode", versionCode);

            MigrationLog.logDebug("alarmValues = " + alarmValues.toString());
            Bundle bundleResult = context.getContentResolver().call(AlarmContract.ALARMS_URI,
                "recoveryAlarm", null, alarmValues);
            if(bundleResult!=null){
                // The result is only logged. recovery_result false does not change the parse or
                // the restore outcome.
                boolean recovery_result = bundleResult.getBoolean("recovery_result");
                long id = bundleResult!=null ? bundleResult.getLong("id") : -1;
                MigrationLog.logDebug("recovery_result = " +recovery_result + " id = "+id);
            }else{
                MigrationLog.logDebug("bundleResult = bundle is null");
            }
            
        }
    }
    /**
     * SAX may split one text node across several calls. Every field appends each chunk. Only
     * the first active flag in this chain receives text.
     */
    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        if (inId) {
            id += new String(ch, start, length);
        } else if (inHour) {
            hour += new String(ch, start, length);
        } else if (inMinutes) {
            minutes += new String(ch, start, length);
        } else if (inDaysOfWeek) {
            daysOfWeek += new String(ch, start, length);
        } else if (inAlarmTime) {
            alarmTime += new String(ch, start, length);
        } else if (inVibrate) {
            vibrate += new String(ch, start, length);
        } else if (inEnabled) {
            enabled += new String(ch, start, length);
        } else if (inSnooze) {
            snooze += new String(ch, start, length);
        } else if (inMessage) {
            message += new String(ch, start, length);
        } else if (inAlert) {
            alert += new String(ch, start, length);
        } else if (inAlertFilename) {
            alertName += new String(ch, start, length);
        } else if (inFestivalSwitch) {
            festivalSwitch = festivalSwitch + new String(ch, start, length);
        } else if (inAddInt) {
            addInt = addInt + new String(ch, start, length);
        } else if (inRingtone) {
            ringtone = ringtone + new String(ch, start, length);
        } else if (inDeleteAfterUse) {
            deleteAfterUse = deleteAfterUse + new String(ch, start, length);
        } else if (inVolume) {
            volume = volume + new String(ch, start, length);
        } else if (inVersionCode) {
            versionCode = versionCode + new String(ch, start, length);
        }
    }

    @Override
    public void endDocument() throws SAXException {
        if (!TextUtils.isEmpty(id) || !TextUtils.isEmpty(hour)
                || !TextUtils.isEmpty(minutes)
                || !TextUtils.isEmpty(daysOfWeek)
                || !TextUtils.isEmpty(alarmTime)
                || !TextUtils.isEmpty(enabled) || !TextUtils.isEmpty(vibrate)
                || !TextUtils.isEmpty(snooze) || !TextUtils.isEmpty(message)
                || !TextUtils.isEmpty(alert) || !TextUtils.isEmpty(alertName)
                || !TextUtils.isEmpty(festivalSwitch)
                || !TextUtils.isEmpty(addInt) || !TextUtils.isEmpty(ringtone)
                || !TextUtils.isEmpty(deleteAfterUse)
                || !TextUtils.isEmpty(volume))
            recoverAlarm();
    }

    @Override
    public void endElement(String uri, String localName, String name)
            throws SAXException {
        if (localName.equals("ALARM_ID_INDEX")) {
            inId = false;
        } else if (localName.equals("ALARM_HOUR_INDEX")) {
            inHour = false;
        } else if (localName.equals("ALARM_MINUTES_INDEX")) {
            inMinutes = false;
        } else if (localName.equals("ALARM_DAYS_OF_WEEK_INDEX")) {
            inDaysOfWeek = false;
        } else if (localName.equals("ALARM_TIME_INDEX")) {
            inAlarmTime = false;
        } else if (localName.equals("ALARM_VIBRATE_INDEX")) {
            inVibrate = false;
        } else if (localName.equals("ALARM_ENABLED_INDEX")) {
            inEnabled = false;
        } else if (localName.equals("ALARM_SNOOZE_INDEX")) {
            inSnooze = false;
        } else if (localName.equals("ALARM_MESSAGE_INDEX")) {
            inMessage = false;
        } else if (localName.equals("ALARM_ALERT_INDEX")) {
            inAlert = false;
        } else if (localName.equals("ALARM_ALERT_FILENAME_INDEX")) {
            alertFilenameFlag = true;
            inAlertFilename = false;
        } else if (localName.equals("ALARM_FESTIVAL_SWITCH_INDEX")) {
            inFestivalSwitch = false;
        } else if (localName.equals("ALARM_ADD_INT_INDEX")) {
            inAddInt = false;
        } else if (localName.equals("ALARM_RINGTONE_INDEX")) {
            inRingtone = false;
        } else if (localName.equals("ALARM_DELETE_AFTER_USE_INDEX")) {
            inDeleteAfterUse = false;
        } else if (localName.equals("ALARM_VOLUME_INDEX")) {
            inVolume = false;
        } else if (localName.equals("ALARM_VERSION_CODE")) {
            inVersionCode = false;
        }
    }

    @Override
    public void startDocument() throws SAXException {
        id = "";
        hour = "";
        minutes = "";
        daysOfWeek = "";
        alarmTime = "";
        enabled = "";
        vibrate = "";
        snooze = "";
        message = "";
        alert = "";
        alertName = "";
        alertFilenameFlag = false;
        festivalSwitch = "";
        addInt = "";
        ringtone = "";
        deleteAfterUse = "";
        volume = "";
        versionCode = "";
    }

    @Override
    public void startElement(String uri, String localName, String name,
            Attributes attributes) throws SAXException {
        if (localName.equals("Alarm")) {
            if (!TextUtils.isEmpty(id) || !TextUtils.isEmpty(hour)
                    || !TextUtils.isEmpty(minutes)
                    || !TextUtils.isEmpty(daysOfWeek)
                    || !TextUtils.isEmpty(alarmTime)
                    || !TextUtils.isEmpty(enabled)
                    || !TextUtils.isEmpty(vibrate)
                    || !TextUtils.isEmpty(snooze)
                    || !TextUtils.isEmpty(message)
                    || !TextUtils.isEmpty(alert)
                    || !TextUtils.isEmpty(alertName)
                    || !TextUtils.isEmpty(festivalSwitch)
                    || !TextUtils.isEmpty(addInt)
                    || !TextUtils.isEmpty(ringtone)
                    || !TextUtils.isEmpty(deleteAfterUse)
                    || !TextUtils.isEmpty(volume))
                recoverAlarm();
            // Reset after the flush, so text from one alarm never carries into the next. This
            // matters because characters appends rather than assigns.
            id = "";
            hour = "";
            minutes = "";
            daysOfWeek = "";
            alarmTime = "";
            enabled = "";
            vibrate = "";
            snooze = "";
            message = "";
            alert = "";
            alertName = "";
            festivalSwitch = "";
            addInt = "";
            alertFilenameFlag = false;
            ringtone = "";
            deleteAfterUse = "";
            volume = "";
            versionCode = "";
        } else if (localName.equals("ALARM_ID_INDEX")) {
            inId = true;
        } else if (localName.equals("ALARM_HOUR_INDEX")) {
            inHour = true;
        } else if (localName.equals("ALARM_MINUTES_INDEX")) {
            inMinutes = true;
        } else if (localName.equals("ALARM_DAYS_OF_WEEK_INDEX")) {
            inDaysOfWeek = true;
        } else if (localName.equals("ALARM_TIME_INDEX")) {
            inAlarmTime = true;
        } else if (localName.equals("ALARM_VIBRATE_INDEX")) {
            inVibrate = true;
        } else if (localName.equals("ALARM_ENABLED_INDEX")) {
            inEnabled = true;
        } else if (localName.equals("ALARM_SNOOZE_INDEX")) {
            inSnooze = true;
        } else if (localName.equals("ALARM_MESSAGE_INDEX")) {
            inMessage = true;
        } else if (localName.equals("ALARM_ALERT_INDEX")) {
            inAlert = true;
        } else if (localName.equals("ALARM_ALERT_FILENAME_INDEX")) {
            alertFilenameFlag = true;
            inAlertFilename = true;
        } else if (localName.equals("ALARM_FESTIVAL_SWITCH_INDEX")) {
            inFestivalSwitch = true;
        } else if (localName.equals("ALARM_ADD_INT_INDEX")) {
            inAddInt = true;
        } else if (localName.equals("ALARM_RINGTONE_INDEX")) {
            inRingtone = true;
        } else if (localName.equals("ALARM_DELETE_AFTER_USE_INDEX")) {
            inDeleteAfterUse = true;
        } else if (localName.equals("ALARM_VOLUME_INDEX")) {
            inVolume = true;
        } else if (localName.equals("ALARM_VERSION_CODE")) {
            inVersionCode = true;
        }
    }
}
