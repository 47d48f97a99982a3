/*
 * Collects the package helpers that migration uses: checks on installed packages, per-package
 * paths under the StoragePaths roots, and operations that copy, clear, re-own, repair or delete
 * app data. Package lookups log and return null when the package is missing, and the boolean
 * checks turn that null into false. Data work is handed to AppDataOperator (named SystemBackupApi
 * here) and PackageAsUserUtils. deletePackage reports its outcome through the
 * IPackageDeleteObserver that PackageDeleteHelper waits on.
 */
package com.ixnelia.obmevo.migration.utils

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.ApplicationInfo
import android.content.pm.IPackageDeleteObserver
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.IBinder
import android.os.RemoteException
import com.meizu.installer.aidl.IFlymeInstaller
import com.ixnelia.obmevo.base.common.base.Services
import com.ixnelia.obmevo.base.common.utils.EnvironmentUtil
import com.ixnelia.obmevo.base.common.utils.FileUtils
import com.ixnelia.obmevo.base.common.utils.StorageUtils
import com.ixnelia.obmevo.base.common.utils.SysUtils
import com.ixnelia.obmevo.base.common.utils.toSizeUnit
import com.ixnelia.obmevo.migration.app.AppConfig
import com.ixnelia.obmevo.migration.appData.split.PmsSliceUtils
import app.result.StoragePaths
import com.ixnelia.obmevo.migration.utils.AppDataOperator as SystemBackupApi
import logging.BaseLogger
import java.io.File
import java.util.regex.Pattern
import kotlin.math.min

object AppUtils2 : BaseLogger("BX-MIGRATION", "AppUtils") {
    private const val TAG = "BX-MIGRATION"
    /**
     * Matches a whole path of the form
     * /storage/<volume>/[<digits>/]Android/{data|media|obb|sandbox}/<package>[/rest], ignoring
     * case. Example: /storage/emulated/0/Android/data/com.a/files matches with group 2 = 0 and
     * group 3 = com.a. A path that ends at Android/data/ fails, because the package part needs at
     * least one character.
     */
    private val SD_CARD_PATH_PATTERN: Pattern = Pattern.compile("(?i)(^/storage/[^/]+/(?:([0-9]+)/)?Android/(?:data|media|obb|sandbox)/)([^/]+)(/.*)?")
    private val SPECIAL_APP_PACKAGES: Array<String> = arrayOf(
        "com.tencent.mm",
        "com.tencent.mobileqq"
    )
    /**
     * lazy reads SysUtils.isHarmonyOS once, on the first use of isHarmonyOs, and reuses that value
     * afterwards.
     */
    private val IS_HARMONY_OS: Lazy<Boolean> = lazy { SysUtils.isHarmonyOS }

    fun isGmsApp(context: Context, packageName: String): Boolean {
        // A missing package gives null here, so the result is false rather than an exception.
        return "com.google.uid.shared" == getPackageInfo(context, packageName)?.sharedUserId
    }

    fun isWeChatApp(packageName: String): Boolean = packageName == "com.tencent.mm"

    val isHarmonyOs: Boolean get() = IS_HARMONY_OS.value

    fun isSystemApp(flags: Int): Boolean {
        // Kotlin's infix and binds tighter than !=, so this is (flags and FLAG_SYSTEM) != 0.
        return flags and ApplicationInfo.FLAG_SYSTEM != 0
    }

    fun isSelfApp(context: Context, packageName: String?): Boolean {
        val selfPackageName: String = context.packageName
        return packageName == selfPackageName
    }

    fun isPackageInstalled(context: Context, packageName: String): Boolean {
        // getApplicationInfo turns every exception into null, so any lookup failure counts as not
        // installed.
        return getApplicationInfo(context, packageName) != null
    }

    fun isSpecialAppInstalled(): Boolean {
        // Stops at the first listed package found through Services.context; the result is false
        // only when none of them is installed.
        for (packageName in SPECIAL_APP_PACKAGES) {
            if (isPackageInstalled(Services.context, packageName)) {
                return true
            }
        }
        return false
    }

    fun getAppInnerPath(packageName: String): String {
        // For com.a this gives <appTarPath>com.a<sep>com.a_inner, a subfolder of the path from
        // getAppExternalPath.
        return "${getAppExternalPath(packageName)}${File.separator}${packageName}_inner"
    }

    fun getAppExtraPath(packageName: String, path: String): String {
        val separator = File.separator
        val index = path.lastIndexOf(separator)
        // Keeps the last segment together with its leading separator, so a/b gives /b. A path with
        // no separator, or with its only separator at index 0, is used whole.
        val relative = if (index > 0) path.substring(index) else path
        return "${getAppExternalPath(packageName)}${separator}${relative}_extra"
    }

    /**
     * These three builders append the package name straight to the StoragePaths root, with no
     * separator added.
     */
    fun getAppExternalPath(packageName: String): String =
        "${StoragePaths.appTarPath}${packageName}"

    fun getAppCachePath(packageName: String): String =
        "${StoragePaths.backupAppDataPath}${packageName}"

    fun getAppDataPath(packageName: String): String =
        "${StoragePaths.appDataPath}${packageName}"

    fun getAppLabel(context: Context, applicationInfo: ApplicationInfo): String {
        return context.packageManager.getApplicationLabel(applicationInfo).toString()
    }

    fun getPackageInfo(context: Context, packageName: String): PackageInfo? {
        try {
            // Flags 0 returns basic info, which includes the sharedUserId that isGmsApp reads; a
            // missing package is logged and yields null.
            return context.packageManager.getPackageInfo(packageName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            logError("does not found [$packageName] info, please check packageName!")
        }
        return null
    }

    fun getApkInfo(context: Context, apkFile: File): PackageInfo? {
        try {
            // Parses an APK file that need not be installed, and GET_ACTIVITIES also fills in its
            // activities. An archive that can't be parsed gives null.
            return context.packageManager.getPackageArchiveInfo(
                apkFile.absolutePath,
                PackageManager.GET_ACTIVITIES
            )
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            logError("does not found [$apkFile] info, please check packageName!")
        }

        return null
    }

    fun getAppThumbnail(context: Context, pkgName: String, userId: Int): Drawable? {
        logInfo("getAppThumbnail, pkgName=$pkgName, userId=$userId")
        val pm: PackageManager = context.packageManager
        val appInfo = PackageAsUserUtils.getApplicationInfo(context, pkgName, userId)
        if (appInfo == null) {
            return null
        }
        logDebug("getAppThumbnail, appInfo=${appInfo}")
        // Only user 0 (loadIcon) and user 999 (PackageAsUserUtils.getAppIcon) get an icon; any
        // other userId gives null even when appInfo was found.
        return when (userId) {
            0 -> appInfo.loadIcon(pm)
            999 -> PackageAsUserUtils.getAppIcon(context, appInfo)
            else -> null
        }
    }

    fun getApplicationInfo(context: Context, packageName: String): ApplicationInfo? {
        try {
            return context.packageManager.getApplicationInfo(packageName, 0)
        } catch (e: Exception) {
            logError("getApplicationInfo, $packageName, error: ${e.message}")
        }
        return null
    }

    fun getAppDataSize(path: String): Long {
        // The result of getSrcSize is multiplied by 1024. When that is 0 or below, the plain file
        // length is used instead, and a result that is still negative becomes 0. Example:
        // getSrcSize 3 gives 3072.
        var size = PmsSliceUtils.getSrcSize(path) * 1024L
        if (size <= 0) {
            size = FileUtils.getFileLength(path)
        }
        return if (size >= 0) size else 0
    }

    fun getFreeStorage(context: Context): Long {
        val available = EnvironmentUtil.getAllAvailableSize(context)
        val free = StorageUtils.getFreeStorage()
        logDebug("getFreeStorage, available=${available}(${available.toSizeUnit()}), free=${free}(${free.toSizeUnit()})")
        // Reports the smaller of the two measures, so available 500 and free 400 give 400.
        return min(available, free)
    }

    fun getMigratableApps(context: Context, appConfig: AppConfig): List<String> {
        val mainIntent = Intent(Intent.ACTION_MAIN, null)
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER)
        val pm: PackageManager = context.packageManager
        val packageInfos = pm.getInstalledPackages(0)
        val pkgNames: MutableList<String> = ArrayList()
        for (packageInfo in packageInfos) {
            val flags = packageInfo.applicationInfo!!.flags
            val packageName = packageInfo.packageName
            // The first matching case wins, so each skipped package is logged once, under the
            // earliest reason. isGmsApp makes one more PackageManager lookup per package, and the
            // HarmonyOS blacklist is consulted only on HarmonyOS.
            when {
                isSystemApp(flags) ->
                    logWarn("scan skip for system app $packageName")
                isSelfApp(context, packageName) ->
                    logWarn("scan skip for self app $packageName")
                isGmsApp(context, packageName) ->
                    logWarn("scan skip for GMS app $packageName")
                appConfig.appBlacklist.contains(packageName) ->
                    logWarn("scan skip for black app $packageName")
                isHarmonyOs && appConfig.harmonyOSAppBlacklist.contains(packageName) ->
                    logWarn("scan skip for harmonyOS black app $packageName")
                else -> pkgNames.add(packageName)
            }
        }
        return pkgNames
    }

    fun deleteAppDataCache(packageName: String, isOldPhone: Boolean = false) {
        try {
            // Only an old phone for which SysUtils.isBiggerThanQ is false uses the
            // backupAppDataPath root; every other case uses appDataPath.
            val cachePrefix =
                if (isOldPhone && !SysUtils.isBiggerThanQ) getAppCachePath(packageName)
                else getAppDataPath(packageName)
            logDebug("deleteAppDataCache, package: $cachePrefix")
            // The cache is cleared through AppDataOperator before the directory is deleted; any
            // exception is logged and not rethrown.
            SystemBackupApi.clearAppCache(Services.context, cachePrefix)
            FileUtils.delDirectory(cachePrefix, true)
        } catch (e: Exception) {
            e.printStackTrace()
            logError("deleteAppDataCache, error ${e.message}")
        }
    }

    fun cloneAppData(context: Context, srcPath: String, destPath: String) {
        logError("cloneDataData, srcPath = $srcPath, destPath = $destPath")
        val startTime = System.currentTimeMillis()
        // backupAppData does the work; the logs before and after it record the paths and the
        // elapsed milliseconds.
        SystemBackupApi.backupAppData(context, srcPath, destPath)
        logError(
            "cloneDataData, finished. destPath = $destPath," +
                " cost time = ${System.currentTimeMillis() - startTime}ms"
        )
    }

    /**
     * Hands the package's restored Android/data dir back to the package.
     */
    fun restoreAppData(packageName: String) {
        SystemBackupApi.restoreDataOwner(
            Services.context, PackageAsUserUtils.getExternalDataPath(packageName, 0), packageName
        )
    }

    fun deleteAllAppDataCache(context: Context) {
        logDebug("deleteAllAppDataCache")
        SystemBackupApi.deleteAppCacheFiles(context)
    }

    fun clearAllAppData() {
        SystemBackupApi.clearAppUserData()
    }

    fun changeOwner(path: String, packageName: String) {
        val startTime = System.currentTimeMillis()
        SystemBackupApi.restoreDataOwner(Services.context, path, packageName)
        logInfo("changeOwner, cost=${System.currentTimeMillis() - startTime}ms")
    }

    fun fixSdCardData(paths: List<String>) {
        val startTime = System.currentTimeMillis()
        for (path in paths) {
            val matcher = SD_CARD_PATH_PATTERN.matcher(path)
            // Only full matches reach fixupAppDirs with the shared StorageManager; other paths are
            // logged and skipped, and the loop goes on.
            if (matcher.matches()) {
                logInfo("fixSdCardData, path: $path")
                SystemBackupApi.fixupAppDirs(Services.storageManager, File(path))
            } else {
                logError("fixSdCardData, invalid path=$path")
            }
        }
        logInfo("fixSdCardData, cost=${System.currentTimeMillis() - startTime}ms")
    }

    fun deletePackage(
        context: Context,
        packageName: String?,
        deleteObserver: IPackageDeleteObserver?,
    ) {
        // Below O, deletePackage(String, IPackageDeleteObserver, int) is found on PackageManager
        // by reflection and called with flags 0. If that throws, the error is only logged and the
        // observer is never called, so PackageDeleteHelper relies on its waitForResult(5000L) on
        // these versions.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            logDebug("deletePackage use package manager interface")
            try {
                val pm: PackageManager = context.packageManager
                val method = pm.javaClass.getMethod(
                    "deletePackage",
                    String::class.java,
                    IPackageDeleteObserver::class.java,
                    Int::class.java
                )
                method.invoke(pm, packageName, deleteObserver, 0)
            } catch (e: Throwable) {
                logError("deletePackage, error=${e.message}")
            }
        } else {
            logDebug("deletePackage use bind service")
            // From O onward the delete goes through the named installer service, bound with
            // BIND_AUTO_CREATE; the request is sent in onServiceConnected.
            val intent = Intent().apply {
                component = ComponentName(
                    "com.android.packageinstaller",
                    "com.meizu.FlymeInstallerService"
                )
            }
            // Where the installer service takes no request, the observer hears of the failure (-1,
            // PackageManager.DELETE_FAILED_INTERNAL_ERROR) at once, so a caller waiting for it goes on.
            if (!context.bindService(intent, object : ServiceConnection {
                override fun onServiceConnected(name: ComponentName, service: IBinder) {
                    logDebug("onServiceConnected")
                    val iBinder = IFlymeInstaller.Stub.asInterface(service)
                    try {
                        // A RemoteException is reported to the observer as -1. In either case the
                        // connection is unbound afterwards, so each binding serves exactly one
                        // request.
                        iBinder.deletePackageAsUser(
                            packageName,
                            deleteObserver,
                            2,
                            0
                        )
                    } catch (e: RemoteException) {
                        logError("deletePackage, error=${e.message}")
                        deleteObserver?.packageDeleted(packageName, -1)
                    }
                    context.unbindService(this)
                }

                override fun onServiceDisconnected(name: ComponentName) {
                    logDebug("onServiceDisconnected")
                }
            }, Context.BIND_AUTO_CREATE)) {
                deleteObserver?.packageDeleted(packageName, -1)
            }
        }
    }
}
