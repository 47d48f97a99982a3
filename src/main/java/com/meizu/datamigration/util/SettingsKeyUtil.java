package com.meizu.datamigration.util;

/**
 * Names of system settings the app reads.
 */
public class SettingsKeyUtil {

    /** The secure setting that holds the lock screen's password type. */
    public static String getPasswordTypeKey() {
        return "lockscreen.password_type";
    }
}
