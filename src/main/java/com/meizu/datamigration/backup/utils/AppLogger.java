package com.meizu.datamigration.backup.utils;

/**
 * Log facade of the local backup service: the same lines as Logger2.
 */
public final class AppLogger {

    private AppLogger() {
    }

    public static void debug(String msg) {
        Logger2.debug(msg);
    }

    public static void log(String tag, String msg) {
        Logger2.log(tag, msg);
    }

    public static void error(String msg) {
        Logger2.error(msg);
    }

    public static void error(String tag, String msg) {
        Logger2.error(tag, msg);
    }
}
