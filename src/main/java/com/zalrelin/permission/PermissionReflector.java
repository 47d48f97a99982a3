/*
 * Wraps PackageManager calls reached through reflection, plus SDK-level checks and a null-safe
 * array search. Each permission operation looks up its Method on first use and keeps it in a
 * static field, so later calls skip the lookup. The reflective permission calls catch and print
 * any exception, so a failed write has no effect and a failed flag read returns 0.
 */
package com.zalrelin.permission;

import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Build;
import android.os.UserHandle;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Objects;

public class PermissionReflector {
    /**
     * Lazily filled caches shared by all callers; a null field means the lookup has not succeeded
     * yet.
     */
    public static Method getPermissionFlagsMethod;
    public static Method grantRuntimePermissionMethod;
    public static Method revokeRuntimePermissionMethod;
    public static Method updatePermissionFlagsMethod;

    public static String getBackgroundPermission(PermissionInfo permissionInfo) {
        String backgroundPermission = null;
        try {
            // The field is read reflectively; if it is absent or inaccessible the stack trace is
            // printed and null is returned, which PermissionNode then stores as its background
            // permission.
            Field field = PermissionInfo.class.getField("backgroundPermission");
            backgroundPermission = (String) field.get(permissionInfo);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
        return backgroundPermission;
    }

    public static boolean isAtLeastQ() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    public static boolean isAtLeastR() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }

    public static boolean isAtLeastT() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
    }

    /**
     * Returns the first index whose element equals s by Objects.equals, so a null s matches a null
     * element; a null array or no match gives -1. Example: indexOf({"a","b"}, "b") is 1.
     */
    public static <T> int indexOf(T[] array, T s) {
        if (array == null) {
            return -1;
        }
        for (int i = 0; i < array.length; i++) {
            if (Objects.equals(array[i], s)) {
                return i;
            }
        }
        return -1;
    }


    public static void grantRuntimePermission(PackageManager packageManager, String packageName, String permissionName, UserHandle user) {
        try {
            if (grantRuntimePermissionMethod == null) {
                grantRuntimePermissionMethod = PackageManager.class.getMethod("grantRuntimePermission", String.class, String.class, UserHandle.class);
            }
            grantRuntimePermissionMethod.invoke(packageManager, packageName, permissionName, user);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void revokeRuntimePermission(PackageManager packageManager, String packageName, String permissionName, UserHandle user) {
        try {
            if (revokeRuntimePermissionMethod == null) {
                revokeRuntimePermissionMethod = PackageManager.class.getMethod("revokeRuntimePermission", String.class, String.class, UserHandle.class, String.class);
            }
            // The four-argument overload also carries a reason string; if looking it up or
            // invoking it throws, the catch below retries with the three-argument form.
            revokeRuntimePermissionMethod.invoke(packageManager, packageName, permissionName, user, "permission migrate");
        } catch (Exception e) {
            // Fall back to the overload without a reason argument
            try {
                // The field is still null only when the four-argument lookup itself failed, and
                // only then is the three-argument method loaded here.
                if (revokeRuntimePermissionMethod == null) {
                    revokeRuntimePermissionMethod = PackageManager.class.getMethod("revokeRuntimePermission", String.class, String.class, UserHandle.class);
                }
                revokeRuntimePermissionMethod.invoke(packageManager, packageName, permissionName, user);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    public static int getPermissionFlags(PackageManager packageManager, String packageName, UserHandle user, String permissionName) {
        try {
            if (getPermissionFlagsMethod == null) {
                getPermissionFlagsMethod = PackageManager.class.getMethod("getPermissionFlags", String.class, String.class, UserHandle.class);
            }
            // The reflected method takes the permission name before the package name, so the
            // arguments go in the reverse order of this method's parameters.
            Object result = getPermissionFlagsMethod.invoke(packageManager, permissionName, packageName, user);
            // A null result and any failure both yield 0, so 0 cannot tell a permission with no
            // flags from a failed call.
            return result != null ? (Integer) result : 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }


    public static void updatePermissionFlags(PackageManager packageManager, String permissionName, String packageName, int mask, int value, UserHandle user) {
        try {
            if (updatePermissionFlagsMethod == null) {
                updatePermissionFlagsMethod = PackageManager.class.getMethod("updatePermissionFlags", String.class, String.class, int.class, int.class, UserHandle.class);
            }
            // Only the bits set in mask are changed, each taking its bit from value; e.g. mask 0x3
            // with value 0x1 sets the low bit and clears the next one.
            updatePermissionFlagsMethod.invoke(packageManager, permissionName, packageName, mask, value, user);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
