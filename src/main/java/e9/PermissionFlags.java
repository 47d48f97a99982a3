/*
 * Caches two static flags: whether SimCardUtils.isAllowed granted permission, and whether init has
 * run. init sets the permission flag before it marks ready.
 */
package e9;

import com.meizu.datamigration.backup.utils.SimCardUtils;

public class PermissionFlags {
    public static boolean permissionGranted = false;
    public static boolean ready = false;

    public static void init() {
        checkPermission();
        markReady();
    }

    public static void markReady() {
        ready = true;
    }

    public static void checkPermission() {
        permissionGranted = SimCardUtils.isAllowed();
    }
}
