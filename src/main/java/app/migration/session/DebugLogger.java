/*
 * Holds a shared lock and a timestamp formatter; both logging methods have empty bodies, so calls
 * record nothing.
 */
package app.migration.session;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class DebugLogger  {
	public static Object lock = new Object();
	public static SimpleDateFormat dateFormat = new SimpleDateFormat(
            "yy-MM-dd_HH-mm-ss_SSS", Locale.CHINA);
	
	public static void log(String msg) {
	}
	
	public static void logError(String msg, Exception e) {
	}
}
