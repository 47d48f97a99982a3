/*
 * Reads and updates the integer stored in the global setting mz_data_service_running. Bit 0 serves
 * as the running marker, and the two checks compare the whole stored value.
 */
package com.meizu.datamigration.backup.utils;

import android.content.Context;
import android.provider.Settings;

public class DataServiceState {

    public DataServiceState() {
    }

    public static boolean isFlagFourSet(Context context) {
        int flag = Settings.Global.getInt(context.getContentResolver(), "mz_data_service_running", 0);
        // XOR gives zero only when the stored value is exactly 4, so a value of 5 (4 plus the
        // running bit) gives false.
        return (flag ^ 4) == 0;
    }

    public static boolean isFlagTwoSet(Context context) {
        int flag = Settings.Global.getInt(context.getContentResolver(), "mz_data_service_running", 0);
        return (flag ^ 2) == 0;
    }

    public static void setServiceFlag(Context context, boolean isRunning) {
        int key = Settings.Global.getInt(context.getContentResolver(), "mz_data_service_running", 0);
        // Only bit 0 changes and the other bits are kept; for example, 4 with isRunning true
        // becomes 5, and 5 with false becomes 4.
        int value = isRunning ? key | 1 : key & ~1;
        Settings.Global.putInt(context.getContentResolver(), "mz_data_service_running", value);
        Logger2.info("updateSyncLocked value=" + Settings.Global.getInt(context.getContentResolver(), "mz_data_service_running", 0));
    }
}
