package belnovo;

import android.content.ContentValues;
import android.content.Context;

import com.meizu.datamigration.backup.utils.Logger2;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the AlarmClock.xml that AlarmClockAction writes and inserts each &lt;Alarm&gt; into the
 * clock's alarms table, mapping every element back to the column it was read from.
 */
public class AlarmClockHandler extends DefaultHandler {
    public final Context context;
    public ContentValues values;
    public final StringBuilder text = new StringBuilder();

    public AlarmClockHandler(Context context) {
        this.context = context;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        text.setLength(0);
        if ("Alarm".equals(qName)) {
            values = new ContentValues();
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        text.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        if (values == null) {
            return;
        }
        String value = text.toString().trim();
        switch (qName) {
            case "ALARM_HOUR_INDEX":
                values.put("hour", value);
                break;
            case "ALARM_MINUTES_INDEX":
                values.put("minutes", value);
                break;
            case "ALARM_DAYS_OF_WEEK_INDEX":
                values.put("daysofweek", value);
                break;
            case "ALARM_ENABLED_INDEX":
                values.put("enabled", value);
                break;
            case "ALARM_VIBRATE_INDEX":
                values.put("vibrate", value);
                break;
            case "ALARM_MESSAGE_INDEX":
                values.put("label", value);
                break;
            case "ALARM_RINGTONE_INDEX":
                values.put("ringtone", value);
                break;
            case "ALARM_DELETE_AFTER_USE_INDEX":
                values.put("delete_after_use", value);
                break;
            case "ALARM_VOLUME_INDEX":
                values.put("volume", value);
                break;
            case "ALARM_ADD_INT_INDEX":
                values.put("snooze", value);
                break;
            case "ALARM_FESTIVAL_SWITCH_INDEX":
                values.put("festival", value);
                break;
            case "Alarm":
                context.getContentResolver().insert(AlarmClockProvider.alarmsUri, values);
                Logger2.debug("AlarmClockHandler", "restored alarm " + values);
                values = null;
                break;
            default:
                break;
        }
    }
}
