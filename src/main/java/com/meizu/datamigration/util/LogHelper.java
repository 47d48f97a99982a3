package com.meizu.datamigration.util;

/**
 * Short logging calls of the device helpers, written through MigrationLog.
 */
public final class LogHelper {

    private LogHelper() {
    }

    public static void debug(String tag, String msg) {
        MigrationLog.logDebugTagged(tag, msg);
    }

    public static void info(String tag, String msg) {
        MigrationLog.logInfoTagged(tag, msg);
    }

    public static void notice(String tag, String msg) {
        MigrationLog.logWarnTagged(tag, msg);
    }

    public static void error(String tag, Exception e) {
        MigrationLog.logErrorTaggedWithException(tag, String.valueOf(e), e);
    }

    public static void print(String msg) {
        MigrationLog.logDebug(msg);
    }
}
