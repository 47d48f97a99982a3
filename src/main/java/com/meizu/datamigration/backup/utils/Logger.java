package com.meizu.datamigration.backup.utils;

/**
 * Log facade of the calendar parser: the same lines as Logger2.
 */
public final class Logger {

    private Logger() {
    }

    public static void logError(String msg) {
        Logger2.logError(msg);
    }
}
