/*
 * Treats the device as dual-SIM when SimCardUtils reports a multi-card device, and as having
 * dual-SIM info only when slots 0 and 1 both give a non-empty card name.
 */
package com.meizu.datamigration.backup.utils;

import android.content.Context;
import android.text.TextUtils;

public class DualSimUtils {
    public static boolean isDualSim(Context context) {
        return SimCardUtils.isMultiCardDevice(context);
    }

    public static boolean hasDualSimInfo(Context context) {
        return !TextUtils.isEmpty(SimCardUtils.getCardName(context, 0)) && !TextUtils.isEmpty(SimCardUtils.getCardName(context, 1));
    }
}
