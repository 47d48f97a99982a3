/*
 * Maps permission names to op codes and applies a permission's mode or state through the route its
 * op needs. Two pairs of parallel arrays hold the mappings, and indexOf on the name array picks
 * the code at the same index. setPermissionMode drops some ops by SDK level, then writes through a
 * content provider, the network management service, AppOpsManager or Settings.Secure;
 * setPermissionState writes app categories through AppOpsHelper.
 */
package com.zalrelin.permission.store;

import android.app.AppOpsManager;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.INetworkManagementServiceFlyme;
import android.provider.Settings;

import com.zalrelin.permission.PermissionReflector;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class PermissionOpMap {
    /**
     * Names whose mode is set with AppOpsManager.setMode instead of a Settings.Secure key.
     */
    public static final List<String> specialPermissions = new ArrayList<>();

    static {
        specialPermissions.add("android.permission.WRITE_SETTINGS");
        specialPermissions.add("android.permission.SYSTEM_ALERT_WINDOW");
        specialPermissions.add("android:read_clipboard");
        specialPermissions.add("android:write_clipboard");
    }

    /**
     * Parallel to opCodes: the name at index i has the code at index i, so both arrays must keep
     * the same length and order. Several names share a code, e.g. the three Bluetooth names all
     * map to 77.
     */
    public static final String[] opPermissionNames = {"flyme:read_app_list",
            "flyme:notification",
            "flyme:locked_screen",
            "flyme:local_network",
            "flyme:sensor_event",
            "com.android.launcher.permission.INSTALL_SHORTCUT",
            "android.permission.WRITE_SMS",
            "android.permission.SEND_SMS",
            "android.permission.CHANGE_WIFI_STATE",
            "android.permission.BLUETOOTH",
            "android.permission.BLUETOOTH_ADMIN",
            "android.permission.BLUETOOTH_CONNECT",
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.WRITE_SETTINGS",
            "android.permission.SYSTEM_ALERT_WINDOW",
            "android:read_clipboard",
            "android:write_clipboard"};

    public static final int[] opCodes = {56,
            11,
            57,
            112,
            78,
            59,
            15,
            67,
            68,
            77,
            77,
            77,
            211,
            211,
            23,
            24,
            29,
            30};

    /**
     * Parallel to dataOpCodes by index; flyme:read_app_list and QUERY_ALL_PACKAGES both map to
     * 107.
     */
    public static final String[] dataPermissionNames = new String[]{
            "android.permission.READ_PHONE_STATE",
            "android.permission.READ_SMS",
            "android.permission.READ_CONTACTS",
            "android.permission.READ_CALL_LOG",
            "android.permission.READ_CALENDAR",
            "android.permission.GET_ACCOUNTS",
            "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.QUERY_ALL_PACKAGES",
            "flyme:read_app_list",
            "android:read_clipboard",
    };
    public static final int[] dataOpCodes = {101, 102, 103, 105, 106, 104, 110, 107, 107, 200,};

    /**
     * Example: buildOpKey("com.example", 24) gives "com.example_op_24".
     */
    public static String buildOpKey(String packageName, int op) {
        return packageName + "_" + "op" + "_" + op;
    }

    /**
     * Returns the code at the name's index, or -1 when the name is absent. Example: SEND_SMS is at
     * index 7, giving 67.
     */
    public static int getOpCode(String permissionName) {
        int i = PermissionReflector.indexOf(opPermissionNames, permissionName);
        return i >= 0 ? opCodes[i] : i;
    }

    public static boolean isDataPermission(String permissionName) {
        return PermissionReflector.indexOf(dataPermissionNames, permissionName) >= 0;
    }

    public static boolean hasOpCode(String permission) {
        return getOpCode(permission) != -1;
    }

    /**
     * Looks up the network_management binder through the hidden ServiceManager.getService and
     * wraps it; any failure prints a trace and returns null.
     */
    public static INetworkManagementServiceFlyme getNetworkService() {
        try {
            Class<?> serviceManagerClass = Class.forName("android.os.ServiceManager");
            Object binder = serviceManagerClass.getMethod("getService", String.class).invoke(null, "network_management");
            return INetworkManagementServiceFlyme.Stub.asInterface((IBinder) binder);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void setPermissionMode(Context context, int targetSdkVersion, int uid, String packageName, String permissionName, int mode) {
        int opCode = getOpCode(permissionName);
        // From R on, ops 15 and 59 are left untouched; from T on op 211 is too, and op 56 with
        // mode 2 becomes mode 3 when the app targets an SDK below 33, e.g. targetSdkVersion 31.
        if (PermissionReflector.isAtLeastR()) {
            if (opCode == 15) {
                return;
            }
            if (opCode == 59) {
                return;
            }
        }
        if (PermissionReflector.isAtLeastT()) {
            if (opCode == 211) {
                return;
            }
            if (opCode == 56 && mode == 2) {
                if (targetSdkVersion < 33) {
                    mode = 3;
                }
            }
        }
        // Op 57 is written only through the provider's set_locked_screen call, with the mode in
        // the bundle's value entry, and nothing else is done.
        boolean isLockedScreenPermission = opCode == 57;
        if (isLockedScreenPermission) {
            Uri uri = Uri.parse("content://com.meizu.safe.permission");
            Bundle bundle = new Bundle();
            bundle.putInt("value", mode);
            context.getContentResolver().call(uri, "set_locked_screen", packageName, bundle);
            return;
        }

        // Op 112 is applied only from R on, for uid and uid plus 99900000, then recorded under the
        // op key as 4 when mode is 1 and 3 otherwise; before R the method just returns.
        boolean isLocalNetwork = opCode == 112;
        if (isLocalNetwork) {
            if (PermissionReflector.isAtLeastR()) {
                try {
                    INetworkManagementServiceFlyme networkService = getNetworkService();
                    if (networkService != null) {
                        networkService.setUidLocalPermission(new int[]{uid, 99900000 + uid}, mode);
                        Settings.Secure.putInt(context.getContentResolver(), buildOpKey(packageName, opCode), mode == 1 ? 4 : 3);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return;
        }

        // A name found in neither list arrives with opCode -1 and, not being special, is stored
        // under a key ending in _op_-1.
        boolean isSpecial = specialPermissions.contains(permissionName);
        if (isSpecial) {
            try {
                AppOpsManager appOpsManager = AppOpsHelper.getAppOpsManager(context);
                Method method = appOpsManager.getClass().getMethod("setMode", int.class, int.class, String.class, int.class);
                method.invoke(appOpsManager, opCode, uid, packageName, mode);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Settings.Secure.putInt(context.getContentResolver(), buildOpKey(packageName, opCode), mode);
        }
    }

    /**
     * Stores newState as the category for the key pkg_op_<dataOp>, built the same way as
     * buildOpKey; an unlisted name gives op -1.
     */
    public static void setPermissionState(Context context, String packageName, String permissionName, int newState) {
        int op = getDataOpCode(permissionName);
        String key = packageName + "_" + "op" + "_" + op;
        AppOpsHelper.setAppCategory(context, key, newState);
        // For op 110 a second category is set opposite to the state: newState 1 writes 0, any
        // other value writes 1.
        if (op == 110) {
            AppOpsHelper.setAppCategory(context, packageName + "_" + "fuzzylocation" + "_" + "toast", newState == 1 ? 0 : 1);
        }
    }

    /**
     * Same lookup as getOpCode over the data arrays; example: READ_SMS at index 1 gives 102.
     */
    public static int getDataOpCode(String permissionName) {
        int i = PermissionReflector.indexOf(dataPermissionNames, permissionName);
        return i >= 0 ? dataOpCodes[i] : i;
    }
}
