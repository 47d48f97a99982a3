package com.meizu.datamigration.util;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Process;
import android.util.SparseArray;

import androidx.core.content.ContextCompat;

import com.meizu.datamigration.backup.utils.Logger2;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions and app-ops of the migration code. An int argument is an app-op code
 * (4 read contacts, 6 read call log, ...): it is granted when its Android permission (if it has
 * one) is granted and the app-op is not ignored or refused.
 */
public final class PermissionUtil {

    private static final String TAG = "PermissionUtil";

    private static final SparseArray<String> OP_PERMISSIONS = new SparseArray<>();

    static {
        OP_PERMISSIONS.put(4, android.Manifest.permission.READ_CONTACTS);
        OP_PERMISSIONS.put(5, android.Manifest.permission.WRITE_CONTACTS);
        OP_PERMISSIONS.put(6, android.Manifest.permission.READ_CALL_LOG);
        OP_PERMISSIONS.put(7, android.Manifest.permission.WRITE_CALL_LOG);
        OP_PERMISSIONS.put(14, android.Manifest.permission.READ_SMS);
        OP_PERMISSIONS.put(15, android.Manifest.permission.WRITE_SMS);
    }

    /** The dangerous permissions this app asks for, read by initPermissions. */
    private static final List<String> requested = new ArrayList<>();

    private PermissionUtil() {
    }

    public static boolean isGranted(Context context, int op) {
        String permission = OP_PERMISSIONS.get(op);
        if (permission != null
                && ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        int mode = checkOp(context, op);
        return mode != AppOpsManager.MODE_IGNORED && mode != AppOpsManager.MODE_ERRORED;
    }

    public static boolean hasPermission(Context context, int op) {
        return isGranted(context, op);
    }

    public static boolean checkPermission(Context context, int op) {
        return isGranted(context, op);
    }

    private static int checkOp(Context context, int op) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        if (appOps == null) {
            return AppOpsManager.MODE_ALLOWED;
        }
        try {
            Method check = AppOpsManager.class.getMethod("checkOpNoThrow", int.class, int.class, String.class);
            return (Integer) check.invoke(appOps, op, Process.myUid(), context.getPackageName());
        } catch (Exception e) {
            // The system has no such app-op: nothing refuses it.
            return AppOpsManager.MODE_ALLOWED;
        }
    }

    /** The permissions of [permissions] that are not granted, in order. */
    public static List<String> getDeniedPermissions(Context context, String[] permissions) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied;
    }

    public static List<String> getUngrantedPermissions(Context context, String[] permissions) {
        return getDeniedPermissions(context, permissions);
    }

    /** Reads the permissions the app asks for in its manifest. */
    public static void initPermissions(Context context) {
        synchronized (requested) {
            requested.clear();
            try {
                PackageInfo info = context.getPackageManager()
                        .getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
                if (info.requestedPermissions != null) {
                    for (String permission : info.requestedPermissions) {
                        requested.add(permission);
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                Logger2.logException(TAG, e);
            }
        }
    }

    /** Logs the asked-for permissions that are still denied; true when none is. */
    public static boolean ensurePermission(Context context) {
        if (requested.isEmpty()) {
            initPermissions(context);
        }
        List<String> denied;
        synchronized (requested) {
            denied = getDeniedPermissions(context, requested.toArray(new String[0]));
        }
        if (!denied.isEmpty()) {
            Logger2.warn(TAG, "denied permissions: " + denied);
        }
        return denied.isEmpty();
    }
}
