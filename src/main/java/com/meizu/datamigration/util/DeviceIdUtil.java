/*
 * Returns a device identifier, the MD5 of the Android ID from Settings.Secure, and whether
 * StoragePaths reports several SIM slots, caching each in a static field after the first
 * successful lookup so later calls skip the system query.
 */
package com.meizu.datamigration.util;

import android.content.Context;
import android.provider.Settings;

import com.ixnelia.obmevo.base.common.utils.Md5Util;

public class DeviceIdUtil {
    public static String cachedDeviceId;
    /**
     * Tri-state cache: -1 means not yet checked, 1 means several slots, 0 means not.
     */
    public static int cachedFlag = -1;

    public static String getDeviceId(Context context) {
        if (cachedDeviceId != null) {
            return cachedDeviceId;
        }

        if (context != null) {
            String androidId = Settings.Secure.getString(
                    context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            cachedDeviceId = Md5Util.INSTANCE.encode(androidId);
        }

        return cachedDeviceId;
    }

    public static boolean hasMultipleSimSlots(Context context) {
        if (cachedFlag == -1) {
            boolean enabled = StoragePaths.hasMultipleSimSlots(context);
            cachedFlag = enabled ? 1 : 0;
        }
        return cachedFlag == 1;
    }
}
