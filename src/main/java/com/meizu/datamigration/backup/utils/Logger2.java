package com.meizu.datamigration.backup.utils;

import android.util.Log;

import com.ixnelia.obmevo.base.logger.core.Logger3;

/**
 * Static log facade of the backup and migration code. Every method hands one line to Logger3
 * (Logcat and the log file) under the given tag, or "DataMigration" when none is given; a throwable
 * is appended with its stack trace.
 */
public final class Logger2 {

    static final String TAG = "DataMigration";

    private static final int VERBOSE = 0;
    private static final int DEBUG = 1;
    private static final int INFO = 2;
    private static final int WARN = 3;
    private static final int ERROR = 4;

    private Logger2() {
    }

    static void print(int level, String tag, String msg, Throwable t) {
        String logTag = tag == null ? TAG : tag;
        String text = String.valueOf(msg);
        if (t != null) {
            text = text + "\n" + Log.getStackTraceString(t);
        }
        switch (level) {
            case VERBOSE:
                Logger3.v(TAG, logTag, text);
                break;
            case DEBUG:
                Logger3.d(TAG, logTag, text);
                break;
            case INFO:
                Logger3.i(TAG, logTag, text);
                break;
            case WARN:
                Logger3.w(TAG, logTag, text);
                break;
            default:
                Logger3.e(TAG, logTag, text);
                break;
        }
    }

    public static void debug(String msg) {
        print(DEBUG, null, msg, null);
    }

    public static void debug(String tag, String msg) {
        print(DEBUG, tag, msg, null);
    }

    public static void d(String tag, String msg) {
        print(DEBUG, tag, msg, null);
    }

    public static void d(String tag, Throwable t) {
        print(DEBUG, tag, "", t);
    }

    public static void log(String msg) {
        print(DEBUG, null, msg, null);
    }

    public static void log(String tag, String msg) {
        print(DEBUG, tag, msg, null);
    }

    public static void logTagged(String tag, String msg) {
        print(DEBUG, tag, msg, null);
    }

    public static void logWithTag(String tag, String msg) {
        print(DEBUG, tag, msg, null);
    }

    public static void logMessage(String msg) {
        print(DEBUG, null, msg, null);
    }

    public static void info(String msg) {
        print(INFO, null, msg, null);
    }

    public static void info(String tag, String msg) {
        print(INFO, tag, msg, null);
    }

    public static void i(String msg) {
        print(INFO, null, msg, null);
    }

    public static void logInfo(String msg) {
        print(INFO, null, msg, null);
    }

    public static void logInfo(String tag, String msg) {
        print(INFO, tag, msg, null);
    }

    public static void warn(String msg) {
        print(WARN, null, msg, null);
    }

    public static void warn(String tag, String msg) {
        print(WARN, tag, msg, null);
    }

    public static void warn(String tag, String msg, Throwable t) {
        print(WARN, tag, msg, t);
    }

    public static void w(String tag, String msg) {
        print(WARN, tag, msg, null);
    }

    public static void logWarning(String msg) {
        print(WARN, null, msg, null);
    }

    public static void warnWithCause(String msg, Throwable t) {
        print(WARN, null, msg, t);
    }

    public static void error(String msg) {
        print(ERROR, null, msg, null);
    }

    public static void error(String tag, String msg) {
        print(ERROR, tag, msg, null);
    }

    public static void error(String msg, Throwable t) {
        print(ERROR, null, msg, t);
    }

    public static void e(String tag, String msg) {
        print(ERROR, tag, msg, null);
    }

    public static void logError(String msg) {
        print(ERROR, null, msg, null);
    }

    public static void logError(String tag, String msg) {
        print(ERROR, tag, msg, null);
    }

    public static void logError(String msg, Throwable t) {
        print(ERROR, null, msg, t);
    }

    public static void logError(String tag, String msg, Throwable t) {
        print(ERROR, tag, msg, t);
    }

    public static void logTaggedError(String tag, String msg) {
        print(ERROR, tag, msg, null);
    }

    public static void errorWithCause(String tag, String msg, Throwable t) {
        print(ERROR, tag, msg, t);
    }

    public static void errorWithThrowable(String tag, String msg, Throwable t) {
        print(ERROR, tag, msg, t);
    }

    public static void exception(String tag, String msg, Throwable t) {
        print(ERROR, tag, msg, t);
    }

    public static void logException(Throwable t) {
        print(ERROR, null, "", t);
    }

    public static void logException(String tag, Throwable t) {
        print(ERROR, tag, "", t);
    }

    public static void logExceptionWithMessage(String tag, String msg, Throwable t) {
        print(ERROR, tag, msg, t);
    }

    public static void logThrowable(String msg, Throwable t) {
        print(ERROR, null, msg, t);
    }

    public static void printException(String msg, Throwable t) {
        print(ERROR, null, msg, t);
    }

    public static void v(String tag, String msg) {
        print(VERBOSE, tag, msg, null);
    }
}
