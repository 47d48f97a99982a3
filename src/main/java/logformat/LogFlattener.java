package logformat;

import com.elvishew.xlog.LogLevel;
import com.elvishew.xlog.flattener.Flattener2;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One line per migration log entry: time, level, tag and message.
 */
public class LogFlattener implements Flattener2 {

    @Override
    public CharSequence flatten(long timeMillis, int logLevel, String tag, String message) {
        return new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US).format(new Date(timeMillis))
                + " " + LogLevel.getShortLevelName(logLevel) + "/" + tag + ": " + message;
    }
}
