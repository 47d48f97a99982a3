/*
 * Builds per-user storage paths for a package and runs per-user package queries and actions by
 * calling the AsUser methods of the context's PackageManager through ReflectUtils. Each reflective
 * call except getUserHandle catches any Throwable, logs it and returns a fallback: nothing, false,
 * null or an empty list. Info lookups for user 0 retry through AppUtils2 when the per-user call
 * yields null, and isPackageInstalled builds on that ApplicationInfo lookup.
 */
package com.ixnelia.obmevo.migration.utils

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.IPackageDeleteObserver
import android.content.pm.PackageInfo
import android.graphics.drawable.Drawable
import android.os.UserHandle
import com.ixnelia.obmevo.base.common.utils.ReflectUtils
import logging.BaseLogger

object PackageAsUserUtils : BaseLogger("BX-MIGRATION", "PackageAsUserUtils") {

    /**
     * Example: package "a.b" and user 10 give /storage/emulated/10/Android/data/a.b, with no
     * trailing slash.
     */
    fun getExternalDataPath(packageName: String, userId: Int): String {
        return "/storage/emulated/${userId}/Android/data/${packageName}"
    }

    /**
     * Per-user internal data directory; user 0 gives /data/user/0/<package>.
     */
    fun getUserDataPath(packageName: String, userId: Int): String {
        return "/data/user/${userId}/${packageName}"
    }

    fun deletePackage(context: Context, packageName: String, userId: Int,
                      deleteObserver: IPackageDeleteObserver?) {
        logDebug("deletePackage, pkg=$packageName, userId=$userId")
        // The flags argument is fixed at 0 and nothing is returned, so a result reaches the caller
        // only through deleteObserver; a reflective failure is only logged, and this code then
        // never calls the observer.
        try {
            ReflectUtils.invokeMethod(
                context.packageManager, "deletePackageAsUser",
                arrayOf(String::class.java, IPackageDeleteObserver::class.java, Int::class.java,
                    Int::class.java),
                packageName, deleteObserver, 0, userId
            )
        } catch (e: Throwable) {
            logError("deletePackage, error = ${e.message}")
        }
    }

    fun enablePackage(context: Context, packageName: String, userId: Int): Boolean {
        // Only a return code of 1 counts as success, and any thrown error is mapped to -110, so
        // the method then returns false.
        val retCode = try {
            ReflectUtils.invokeMethodWithReturn(
                context.packageManager, "installExistingPackageAsUser",
                arrayOf(String::class.java, Int::class.java), packageName, userId) as Int
        } catch (e: Throwable) {
            logError("enablePackage, error = ${e.message}")
            -110
        }
        logDebug("enablePackage, pkg=$packageName, retCode=${retCode}")
        return retCode == 1
    }

    fun getApplicationInfo(context: Context, pkgName: String, userId: Int): ApplicationInfo? {
        val pkgInfo: ApplicationInfo? = try {
            ReflectUtils.invokeMethodWithReturn(
                context.packageManager, "getApplicationInfoAsUser",
                arrayOf(String::class.java, Int::class.java, Int::class.java), pkgName, 0, userId
            ) as ApplicationInfo?
        } catch (e: Throwable) {
            logError("getApplicationInfoAsUser, error = ${e.message}")
            null
        }
        // The AppUtils2 fallback runs only for user 0; for any other user a null from reflection
        // stays null.
        return if (pkgInfo == null && userId == 0) {
            AppUtils2.getApplicationInfo(context, pkgName)
        } else {
            pkgInfo
        }
    }

    fun getAppIcon(context: Context, appInfo: ApplicationInfo?): Drawable? {
        if (appInfo == null) return null
        // The badge is chosen for the user that owns appInfo.uid; a null unbadged icon ends the
        // call with null.
        val userHandle = UserHandle.getUserHandleForUid(appInfo.uid)
        val baseIcon = appInfo.loadUnbadgedIcon(context.packageManager) ?: return null
        return context.packageManager.getUserBadgedIcon(baseIcon, userHandle)
    }

    @Suppress("UNCHECKED_CAST")
    fun getInstalledPackages(context: Context, userId: Int): List<PackageInfo> {
        // Flags are 0. An empty list can mean either no packages or a failed call, and the two
        // cases are not told apart.
        return try {
            ReflectUtils.invokeMethodWithReturn(
                context.packageManager, "getInstalledPackagesAsUser",
                arrayOf(Int::class.java, Int::class.java), 0, userId
            ) as List<PackageInfo>
        } catch (e: Throwable) {
            logError("getInstalledPackagesAsUser, error = ${e.message}")
            emptyList()
        }
    }

    fun getPackageInfo(context: Context, packageName: String, userId: Int): PackageInfo? {
        val pkgInfo: PackageInfo? = try {
            ReflectUtils.invokeMethodWithReturn(
                context.packageManager, "getPackageInfoAsUser",
                arrayOf(String::class.java, Int::class.java, Int::class.java), packageName, 0, userId
            ) as PackageInfo?
        } catch (e: Throwable) {
            logError("getApkPackageInfo, error = ${e.message}")
            null
        }
        return if (pkgInfo == null && userId == 0) {
            AppUtils2.getPackageInfo(context, packageName)
        } else {
            pkgInfo
        }
    }

    fun getUserHandle(userId: Int): UserHandle {
        // Not wrapped in try: a reflection failure or a result that is not a UserHandle throws to
        // the caller.
        return ReflectUtils.invokeStaticMethodWithReturn(
            "android.os.UserHandle", "of",
            arrayOf(Int::class.java), userId
        ) as UserHandle
    }

    fun isPackageInstalled(context: Context, pkgName: String, userId: Int): Boolean {
        // Counts as installed whenever an ApplicationInfo is found for that user, including
        // through the user-0 AppUtils2 fallback.
        return getApplicationInfo(context, pkgName, userId) != null
    }

    /**
     * 把/storage/emulated转换为/data/media
     * /storage/emulated/<userId>/XXX/XXX
     * --->
     * /data/media/<userId>/XXX/XXX
     */
    fun toDataMediaPath(path: String): String {
        // Matches the marker anywhere in the path and keeps only what follows its first
        // occurrence, so /mnt/storage/emulated/0/a becomes /data/media/0/a; paths without the
        // marker come back unchanged.
        return if (path.contains("/storage/emulated/")) {
            "/data/media/${path.substringAfter("/storage/emulated/")}"
        } else {
            path
        }
    }

    fun getUserStoragePath(userId: Int): String {
        // Unlike getExternalDataPath, this path ends with a slash.
        return "/storage/emulated/$userId/"
    }
}
