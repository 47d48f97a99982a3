package com.meizu.datamigration.backup.utils;

/**
 * Log facade of the vCalendar builder: the same lines as Logger2.
 */
public final class LogUtils {

    private LogUtils() {
    }

    public static void log(String msg) {
        Logger2.log(msg);
    }

    public static void logException(String msg, Throwable t) {
        Logger2.logThrowable(msg, t);
    }
}
