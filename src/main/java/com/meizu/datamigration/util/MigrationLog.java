/*
 * Static logging facade: each method is gated by a static flag, writes to Logcat under a tag built
 * from a fixed prefix, the caller's tag and the calling thread's id, and copies the message to
 * XLog when file logging is on. initLogging turns file logging on only for channels containing
 * "debug", so file output begins only after it runs. The methods taking an Exception also hand the
 * message and exception to ErrorReporter. The flags are public statics that any caller can change
 * at runtime.
 */
package com.meizu.datamigration.util;

import logbackup.LogBackupStrategy;

import com.elvishew.xlog.LogConfiguration;
import com.elvishew.xlog.XLog;
import com.elvishew.xlog.printer.file.FilePrinter;
import com.elvishew.xlog.printer.file.clean.FileLastModifiedCleanStrategy;

import android.content.Context;
import android.os.Environment;
import android.os.Process;
import android.util.Log;

import java.io.File;


public final class MigrationLog {
    /**
     * Gates every method except logDebugRaw and logDebugFlagged; setting it false silences Logcat,
     * file output and error reporting together.
     */
    public static boolean logEnabled = true;
    /**
     * Defaults to false and gates only logDebugRaw and logDebugFlagged, which write to Logcat
     * only, with no thread id and no file copy.
     */
    public static boolean debugEnabled;
    /**
     * Set only in initLogging and only after XLog.init, so no XLog call is made through this class
     * before XLog has a printer.
     */
    public static boolean fileLogEnabled;
    /**
     * Integer.MIN_VALUE as the level lets every level through; thread info is added in the file
     * records because the tid shown in Logcat tags is not sent to XLog.
     */
    public static LogConfiguration logConfig = new LogConfiguration.Builder()
            .logLevel(Integer.MIN_VALUE)
            .tag("XyDataMigration-")
            .enableThreadInfo()
            .build();
    private static final String TID_PREFIX = " tid=";

    public static void initLogging(Context context) {
        String channel = DeviceUtil.getChannel(context);
        // A null channel or one without "debug" leaves file logging off and returns without
        // touching XLog.
        if (channel != null && channel.contains("debug")) {
            String savePath = EnvironmentUtil2.getPrimaryStorageDirectory(context) + File.separator + Environment.DIRECTORY_DOWNLOADS + File.separator + "datamigration-log";
            FilePrinter fileClient = new FilePrinter.Builder(savePath)
                    .fileNameGenerator(new lognaming.LogFileNameGenerator())
                    .backupStrategy(new LogBackupStrategy())
                    .cleanStrategy(new FileLastModifiedCleanStrategy(1000 * 60 * 60 * 24 * 3)) // 表示文件夹下存在文件的最长保留3天的时间
                    .flattener(new logformat.LogFlattener())
                    .build();
            // Must come before the flag is set below, so no XLog call happens before init.
            XLog.init(logConfig, fileClient);
            fileLogEnabled = true;
        }
    }

    public static void logDebug(String msg) {
        if (logEnabled) {
            long tid = getThreadId();
            // Untagged methods produce a tag like "XyDataMigration- tid=1234", while the file copy
            // uses the tag from logConfig.
            Log.d("XyDataMigration-" + TID_PREFIX + tid, msg);
            if (fileLogEnabled) {
                XLog.d(msg);
            }
        }
    }

    public static void logDebugRaw(String msg) {
        if (debugEnabled) {
            Log.d("XyDataMigration-", msg);
        }
    }

    public static void logDebugFlagged(String tag, String msg) {
        if (debugEnabled) {
            Log.d("XyDataMigration-" + tag, msg);
        }
    }

    public static void logDebugTagged(String tag, String msg) {
        if (logEnabled) {
            long tid = getThreadId();
            // With tag "ImageLoader" on thread 1234 the Logcat tag is "XyDataMigration-ImageLoader
            // tid=1234"; the file copy gets the tag without the tid.
            Log.d("XyDataMigration-" + tag + TID_PREFIX + tid, msg);
            if (fileLogEnabled) {
                XLog.tag("XyDataMigration-" + tag).d(msg);
            }
        }
    }

    public static void logInfoTagged(String tag, String msg) {
        if (logEnabled) {
            long tid = getThreadId();
            Log.i("XyDataMigration-" + tag + TID_PREFIX + tid, msg);
            if (fileLogEnabled) {
                XLog.tag("XyDataMigration-" + tag).i(msg);
            }
        }
    }

    public static void logVerboseTagged(String tag, String msg) {
        if (logEnabled) {
            long tid = getThreadId();
            Log.v("XyDataMigration-" + tag + TID_PREFIX + tid, msg);
            if (fileLogEnabled) {
                XLog.tag("XyDataMigration-" + tag).v(msg);
            }
        }
    }

    public static void logWarnTagged(String tag, String msg) {
        if (logEnabled) {
            long tid = getThreadId();
            Log.w("XyDataMigration-" + tag + TID_PREFIX + tid, msg);
            if (fileLogEnabled) {
                XLog.tag("XyDataMigration-" + tag).w(msg);
            }
        }
    }

    public static void logErrorTagged(String tag, String msg) {
        if (logEnabled) {
            // The fixed string and " : " are prepended to the message in both the Logcat and file
            // output.
            String versionName = "11.0.36";
            long tid = getThreadId();
            Log.e("XyDataMigration-" + tag + TID_PREFIX + tid, versionName + " : " + msg);
            if (fileLogEnabled) {
                XLog.tag("XyDataMigration-" + tag).e(versionName + " : " + msg);
            }
        }
    }

    /**
     * Reporting to ErrorReporter happens whenever logEnabled is true, whether or not file logging
     * is on.
     */
    public static void logErrorTaggedWithException(String tag, String msg, Exception e) {
        if (logEnabled) {
            long tid = getThreadId();
            Log.e("XyDataMigration-" + tag + TID_PREFIX + tid, msg, e);
            if (fileLogEnabled) {
                XLog.tag("XyDataMigration-" + tag).e(msg, e);
            }
            // report error
            errorreport.ErrorReporter.reportError(msg, e);
        }
    }

    /**
     * Same as the tagged variant but with no caller tag, so the file copy uses the logConfig tag.
     */
    public static void logErrorWithException(String msg, Exception e) {
        if (logEnabled) {
            long tid = getThreadId();
            Log.e("XyDataMigration-" + TID_PREFIX + tid, msg, e);
            if (fileLogEnabled) {
                XLog.e(msg, e);
            }
            // report error
            errorreport.ErrorReporter.reportError(msg, e);
        }
    }

    /**
     * Accepts any Throwable, logs a fixed message with it, and does not report to ErrorReporter.
     */
    public static void logException(String tag, Throwable throwable) {
        if (logEnabled) {
            long tid = getThreadId();
            Log.e("XyDataMigration-" + tag + TID_PREFIX + tid, "occur some exception : ", throwable);
            if (fileLogEnabled) {
                XLog.tag("XyDataMigration-" + tag).e("occur some exception : ", throwable);
            }
        }
    }

    public static void logInfo(String logMsg) {
        if (logEnabled) {
            long tid = getThreadId();
            Log.i("XyDataMigration-" + TID_PREFIX + tid, logMsg);
            if (fileLogEnabled) {
                XLog.i(logMsg);
            }
        }
    }

    /**
     * Same output path as logDebug: Logcat at debug level, plus XLog when file logging is on.
     */
    public static void logFileDebug(String logMsg) {
        if (logEnabled) {
            long tid = getThreadId();
            Log.d("XyDataMigration-" + TID_PREFIX + tid, logMsg);
            if (fileLogEnabled) {
                XLog.d(logMsg);
            }
        }
    }

    /**
     * Process.myTid gives the Linux thread id of the caller, which is what appears after " tid="
     * in Logcat tags.
     */
    public static long getThreadId() {
        return Process.myTid();
    }
}
