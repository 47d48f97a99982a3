package com.meizu.datamigration.util;

import com.meizu.datamigration.backup.utils.Logger2;

/**
 * Log facade of the older views: tag and message, the same lines as backup.utils.Logger2.
 */
public final class Logger {

    private Logger() {
    }

    public static void log(String tag, String msg) {
        Logger2.log(tag, msg);
    }
}
