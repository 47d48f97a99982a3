package com.meizu.datamigration.util;

import com.meizu.datamigration.backup.utils.Logger2;

/**
 * Log facade of the contacts action: messages under one tag, the same lines as
 * backup.utils.Logger2.
 */
public final class AppLog {

    private static final String TAG = "ContactAction";

    private AppLog() {
    }

    public static void v(String msg) {
        Logger2.v(TAG, msg);
    }

    public static void d(String msg) {
        Logger2.d(TAG, msg);
    }

    public static void w(String msg) {
        Logger2.w(TAG, msg);
    }

    public static void e(String msg, Throwable t) {
        Logger2.errorWithCause(TAG, msg, t);
    }
}
