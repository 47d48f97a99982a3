package com.meizu.datamigration.util;

import com.meizu.datamigration.backup.utils.Logger2;

/**
 * Log facade of the code-link screens: tag and message, the same lines as backup.utils.Logger2.
 */
public final class AppLogger {

    private AppLogger() {
    }

    public static void v(String tag, String msg) {
        Logger2.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        Logger2.d(tag, msg);
    }

    public static void log(String tag, String msg) {
        Logger2.log(tag, msg);
    }

    public static void i(String tag, String msg) {
        Logger2.info(tag, msg);
    }

    public static void info(String tag, String msg) {
        Logger2.info(tag, msg);
    }

    public static void e(String tag, String msg) {
        Logger2.e(tag, msg);
    }

    public static void error(String tag, String msg) {
        Logger2.error(tag, msg);
    }
}
