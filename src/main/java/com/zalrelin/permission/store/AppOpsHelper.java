/*
 * Sets app-op modes and app categories by calling AppOpsManager methods through reflection; the
 * two setters catch and print any exception instead of throwing.
 */
package com.zalrelin.permission.store;

import android.app.AppOpsManager;
import android.content.Context;
import android.util.Log;

import java.lang.reflect.Method;

public class AppOpsHelper {
    public static boolean debug;

    /**
     * Cached from the first context passed to getAppOpsManager and reused for every later call.
     */
    public static AppOpsManager appOpsManager;

    public static AppOpsManager getAppOpsManager(Context context) {
        if (appOpsManager == null) {
            appOpsManager = context.getSystemService(AppOpsManager.class);
        }
        return appOpsManager;
    }

    public static Method cachedMethod;

    public static void setUidMode(Context context, String opStr, int uid, int mode) {
        try {
            if (debug) {
                Log.d("PermissionMigrate", "restore >>> op name=" + opStr + ",mode=0");
            }
            AppOpsManager appOpsManager = getAppOpsManager(context);
            // A null op name skips the call without any error; the method lookup is repeated on
            // each call rather than cached.
            if (opStr != null) {
                appOpsManager.getClass().getMethod("setUidMode", String.class, int.class, int.class).invoke(appOpsManager, opStr, uid, mode);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setAppCategory(Context context, String packageName, int currentOp) {
        try {
            AppOpsManager appOpsManager = getAppOpsManager(context);
            // PermissionOpMap passes a settings-style key such as pkg_op_110 here as the
            // packageName argument.
            appOpsManager.getClass().getMethod("setAppCategory", String.class, int.class).invoke(appOpsManager, packageName, currentOp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
