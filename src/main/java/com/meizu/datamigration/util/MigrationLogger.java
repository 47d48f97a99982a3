package com.meizu.datamigration.util;

import com.meizu.datamigration.backup.utils.Logger2;

/**
 * Log facade of the migration result screens, the same lines as backup.utils.Logger2.
 */
public final class MigrationLogger {

    private MigrationLogger() {
    }

    public static void log(String tag, String msg) {
        Logger2.log(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Logger2.debug(tag, msg);
    }

    public static void error(String msg) {
        Logger2.error(msg);
    }
}
