/*
 * Builds a migration inventory of installed apps. collectApp clears the caches and loads an
 * AppInfo for each migratable package for user 0. When AppConfig2.autoBackup is set, it also loads
 * user 999 into cloneInfo. It then turns each cached entry into a FileBean whose AppExtra carries
 * the sizes. Settings come from app_config.yaml in assets, parsed once with SnakeYAML. They decide
 * which apps are migratable, which report data sizes, and which extra external directories are
 * counted. getAppInfo and getBatchAppInfo reuse that cache or load on demand. The interruptCheck
 * lambda returns nothing, so a caller can only stop a long scan from it by throwing.
 */
package com.ixnelia.obmevo.migration.app

import android.content.Context
import android.content.pm.IPackageStatsObserver
import android.content.pm.PackageManager
import android.os.Build
import android.os.storage.StorageManager
import app.result.AppConfig2
import com.ixnelia.obmevo.base.common.base.Services
import com.ixnelia.obmevo.base.common.tar.BxTar
import com.ixnelia.obmevo.base.common.utils.FileUtils
import com.ixnelia.obmevo.base.common.utils.PermissionUtils
import com.ixnelia.obmevo.base.common.utils.ReflectUtils
import com.ixnelia.obmevo.migration.base.AppDataSelectBean
import com.ixnelia.obmevo.migration.base.AppExtra
import com.ixnelia.obmevo.migration.base.FileBean
import com.ixnelia.obmevo.migration.utils.AppUtils2
import com.ixnelia.obmevo.migration.utils.PackageAsUserUtils
import clone.AppCloneHelper
import org.yaml.snakeyaml.Yaml
import logging.BaseLogger
import java.io.File
import java.io.IOException
import java.util.UUID
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

object AppCollector : BaseLogger("BX-MIGRATION", "AppCollector") {
    /**
     * These are the package names returned by getMigratableApps; loadAllAppInfo replaces the list
     * on each run.
     */
    private var appCache = mutableListOf<String>()
    /**
     * Entries are keyed by package name and hold owner-user info, with the clone-user info nested
     * as cloneInfo; mutableMapOf keeps insertion order, so FileBeans follow appCache order.
     */
    private val appInfoCache = mutableMapOf<String, AppInfo>()
    /**
     * The YAML is read the first time any method touches appConfig, so Services.context must be
     * usable by then.
     */
    private val appConfig by lazy {
        loadAppConfig(Services.context)
    }

    private fun collectAppFiles(context: Context, interruptCheck: () -> Unit): MutableList<FileBean> {
        val fileList = mutableListOf<FileBean>()

        for ((_, value) in appInfoCache) {
            interruptCheck()
            val fileBean = FileBean(
                value.sourceDir,
                value.apkSize,
                value.labelName.trimStart().toString(),
                30
            )
            fileBean.pkgName = value.packageName
            val extra = AppExtra().apply {
                codeSize = value.apkCodeSize
                splitApkList = value.splitPaths
                //配置数据目录黑名单
                if (!appConfig.dataWhitelist.contains(value.packageName)) {
                    // A package missing from dataWhitelist keeps the AppExtra defaults for
                    // masterDataSize and dataDataSize, so only whitelisted apps report data to
                    // migrate.
                    logInfo("ignore data blacklist, ${value.labelName}")
                } else {       //机主应用外部数据目录
                    // For example, 120 MB of package data plus 30 MB in configured external
                    // folders gives a masterDataSize of 150 MB.
                    masterDataSize = value.estimateDataSize + value.userDataSize //应用数据目录大小 + 外部存储目录大小
                    dataDataSize = value.dataDataSize
                }
                // cloneInfo exists only when the user 999 load succeeded; withClone copies whether
                // cloning is currently enabled, so a clone is marked for transfer only if
                // AppCloneHelper reports it enabled.
                value.cloneInfo?.let {  //工作应用
                    enableClone = AppCloneHelper.isCloneEnabled(context, value.packageName)
                    cloneDataSize = it.estimateDataSize + it.userDataSize
                    withClone = enableClone
                }
            }
            fileBean.app = extra
            fileList.add(fileBean)
        }
        return fileList
    }


    private fun isAppDataBlack(pkgName: String): Boolean {
        // An app counts as data-black whenever it is absent from dataWhitelist.
        return pkgName !in appConfig.dataWhitelist
    }


    private fun loadAllAppInfo(context: Context, interruptCheck: () -> Unit) {
        val startTime = System.currentTimeMillis()
        appCache =
            AppUtils2.getMigratableApps(context, appConfig).toMutableList()
        appCache.forEach { pkgName ->
            interruptCheck()
            // 用户0为机主，用户999为分身
            loadAppInfo(
                context,
                pkgName,
                0,
                interruptCheck
            )?.let {
                // Packages not installed for user 0 return null and get no cache entry, so any
                // clone loaded for them is dropped by the safe call at 304.
                appInfoCache[pkgName] = it
            }
            if (AppConfig2.autoBackup) {
                loadAppInfo(
                    context,
                    pkgName,
                    999,
                    interruptCheck
                )?.let {
                    // The clone result is stored only on an owner entry that already exists.
                    appInfoCache[pkgName]?.cloneInfo = it
                }
            }
        }
        val endTime = System.currentTimeMillis()
        logInfo("loadAppInfo, cost: ${endTime - startTime}ms")
    }

    internal fun loadAppConfig(context: Context): AppConfig {
        logDebug("loadAppConfig, path: app_config.yaml")
        return loadAppConfigFromYaml(context)
    }

    private fun loadAppConfigFromYaml(context: Context): AppConfig {
        // If the asset is missing or parsing throws, a default AppConfig is returned, so the lazy
        // appConfig still holds a value.
        var config = AppConfig()
        try {
            context.assets.open("app_config.yaml").use { inputStream ->
                config = Yaml().loadAs(
                    inputStream,
                    AppConfig::class.java
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
            logError("loadAppConfigFromYaml error, ${e.message}")
        }
        logDebug("loadAppConfigFromYaml, config: $config")
        return config
    }

    private fun loadAppInfo(
        context: Context,
        packageName: String,
        userId: Int,
        interruptCheck: () -> Unit
    ): AppInfo? {
        logInfo("loadAppInfo start, pkg=$packageName, userId=$userId")
        // A package that is not installed for this user returns null, so callers skip it.
        if (!PackageAsUserUtils.isPackageInstalled(context, packageName, userId)) {
            logError("loadAppInfo, $packageName not installed")
            return null
        }
        val appInfo = AppInfo(packageName)
        updateAppInfo(context, appInfo, userId, interruptCheck)
        interruptCheck()

        // Size fields are filled only when PermissionUtils.isSysApp is true for this context;
        // otherwise they keep their AppInfo defaults. Android O and later use StorageStatsManager,
        // and earlier versions use the reflected getPackageSizeInfoAsUser.
        if (PermissionUtils.isSysApp(context)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                updateAppSizeAboveO(appInfo, userId)
            } else {
                updateAppSize(context, appInfo, userId)
            }
        }
        logInfo("loadAppInfo end, $appInfo")
        return appInfo
    }

    private fun updateAppInfo(context: Context, appInfo: AppInfo, userId: Int, interruptCheck: () -> Unit) {
        val applicationInfo = PackageAsUserUtils.getApplicationInfo(context, appInfo.packageName, userId)
        val packageInfo = PackageAsUserUtils.getPackageInfo(context, appInfo.packageName, userId)
        interruptCheck()
        packageInfo?.let {
            appInfo.versionCode = it.versionCode
            // A null versionName is stored as an empty string.
            appInfo.versionName = it.versionName ?: ""
        }
        applicationInfo?.let {
            appInfo.labelName = AppUtils2.getAppLabel(context, it)
            appInfo.sourceDir = it.sourceDir
            appInfo.dataDataDir = it.dataDir
            appInfo.splitPaths = it.splitSourceDirs
        }
        // apkSize is the base APK plus every split: a base of 40 MB with splits of 5 MB and 3 MB
        // gives 48 MB.
        appInfo.apkSize = FileUtils.getFileSize(File(appInfo.sourceDir))
        appInfo.splitPaths?.forEach {
            appInfo.apkSize += FileUtils.getFileSize(File(it))
        }
        // The per-user external data path is measured through updateAndroidDataInfo, which may
        // yield the userDataSize that updateAppSizeAboveO later adds to totalSize.
        val dataDir = PackageAsUserUtils.getExternalDataPath(appInfo.packageName, userId)
        appInfo.logInfo("updateAppInfo, app=${appInfo.labelName}, path=${dataDir}, exist=${File(dataDir).exists()}")
        appInfo.updateAndroidDataInfo(
            dataDir,
            32
        )
        // Each configured path for this package is appended to the user's storage root, and empty
        // folders are skipped.
        val config = appConfig.appExtraData?.find { it.app == appInfo.packageName }
        //外部目录约定
        config?.data?.forEach {
            interruptCheck()
            val userDirPath = PackageAsUserUtils.getUserStoragePath(userId) + it
            appInfo.logInfo("updateAppInfo, find config path: $userDirPath")
            if (FileUtils.isFolderEmpty(File(userDirPath))) return@forEach
            appInfo.addUserDataInfo(
                userDirPath,
                32
            )
        }
        appInfo.isBlackData = isAppDataBlack(appInfo.packageName)
    }


    /**
     * The observer is given the latch and appInfo; await returns when the latch reaches zero or
     * after timeOut (1000 ms by default), and its result is not checked, so the method returns
     * either way.
     */
    private fun updateAppSize(context: Context, appInfo: AppInfo, userId: Int, timeOut: Long = 1000L) {
        logInfo("updateAppSize, app:${appInfo.labelName}, userId:$userId, start")
        val params = arrayOfNulls<Any>(3)
        val latch = CountDownLatch(1)
        val pm: PackageManager = context.packageManager
        val obs = AppPkgSizeObserver(latch, appInfo)
        val paramTypes = arrayOf(
            String::class.java,
            Int::class.javaPrimitiveType!!,
            IPackageStatsObserver::class.java
        )

        params[0] = appInfo.packageName
        params[1] = userId
        params[2] = obs

        // The params order must match paramTypes: package name, then user id as a primitive int,
        // then the observer.
        ReflectUtils.invokeMethod(pm, "getPackageSizeInfoAsUser", paramTypes, params)
        latch.await(timeOut, TimeUnit.MILLISECONDS)
        logInfo("updateAppSize, app:${appInfo.labelName}, dataSize:${appInfo.estimateDataSize}, over")
    }

    private fun updateAppSizeAboveO(appInfo: AppInfo, userId: Int) {
        val storageManager = Services.storageManager
        val primaryStorageVolume = storageManager.primaryStorageVolume
        val userHandle = PackageAsUserUtils.getUserHandle(userId)
        val uuid =
            if (null == primaryStorageVolume.uuid) StorageManager.UUID_DEFAULT.toString() else primaryStorageVolume.uuid
        logInfo("updateAppSizeAboveO, primaryStorageVolume $primaryStorageVolume, uuid ${UUID.fromString(uuid)}, userId $userId($userHandle), package:${appInfo.packageName}")
        try {
            val packageStats = Services.storageStatsManager.queryStatsForPackage(
                UUID.fromString(uuid),
                appInfo.packageName,
                userHandle
            )
            // For example, 50 MB of app bytes, 200 MB of data bytes and 30 MB of user data give a
            // totalSize of 280 MB; userDataSize must already be set by updateAppInfo.
            appInfo.totalSize = packageStats.appBytes + packageStats.dataBytes + appInfo.userDataSize
            appInfo.apkCodeSize = packageStats.appBytes
            appInfo.estimateDataSize = packageStats.dataBytes
        } catch (e: PackageManager.NameNotFoundException) {
            // On any caught failure the stack trace is printed, and totalSize, apkCodeSize and
            // estimateDataSize keep their previous values.
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: SecurityException) {
            e.printStackTrace()
        }
    }

    /**
     * This locks on the AppCollector object so that two collections cannot clear and refill the
     * caches at the same time; getAppInfo and getBatchAppInfo do not take this lock.
     */
    @Synchronized
    fun collectApp(context: Context, interruptCheck: () -> Unit): List<FileBean> {
        logInfo("collectApp")
        appCache.clear()
        appInfoCache.clear()
        loadAllAppInfo(context, interruptCheck)
        return collectAppFiles(context, interruptCheck)
    }

    fun getAppInfo(context: Context, pkgName: String, withClone: Boolean = false, interruptCheck: () -> Unit): AppInfo? {
        // On a cache hit with withClone true, the cached entry is returned as is. On a miss, the
        // owner is loaded, and the clone is added only when both autoBackup and withClone are set.
        // Freshly loaded results are never written back to the cache.
        var appInfo = appInfoCache[pkgName]
        if (appInfo == null) {
            appInfo = loadAppInfo(context, pkgName, 0, interruptCheck)
            if (AppConfig2.autoBackup && withClone) {
                val cloneAppInfo =
                    loadAppInfo(context, pkgName, 999, interruptCheck)
                cloneAppInfo?.let {
                    appInfo?.cloneInfo = it
                }
            }
        } else {
            // A request without clone gets a freshly loaded owner entry, so the cached clone data
            // stays available for later calls.
            if (!withClone && appInfo.cloneInfo != null) {
                appInfo = loadAppInfo(context, pkgName, 0, interruptCheck)
            }
        }
        return appInfo
    }

    fun getBatchAppInfo(context: Context, apps: List<AppDataSelectBean>, interruptCheck: () -> Unit): List<AppInfo> {
        logInfo("getBatchAppInfo, apps: $apps, size: ${apps.size}")
        val appInfoList = mutableListOf<AppInfo>()
        for (app in apps) {
            interruptCheck()
            val appInfo = getAppInfo(context, app.pkgName, app.withClone, interruptCheck)
            if (appInfo != null) {
                appInfoList.add(appInfo)
            }
        }
        // Apps are sorted by dataDataSize, largest first; in debug mode extraDataSize is added to
        // the sort key.
        var sortedAppList = appInfoList.sortedByDescending {
            if (AppConfig2.debugMode) it.dataDataSize + it.extraDataSize else it.dataDataSize
        }.toMutableList()
        val weChatApp = sortedAppList.find {
            AppUtils2.isWeChatApp(it.packageName)
        }
        val finalAppList = mutableListOf<AppInfo>()
        // Empty or black apps come first, then the rest, and each group keeps size order; WeChat
        // is then moved to the front. For example, B 100 MB, WeChat 50 MB, C 10 MB black and A
        // empty end up as WeChat, C, A, B.
        finalAppList += sortedAppList.filter {
            it.isEmptyData() || it.isBlackData
        }
        finalAppList += sortedAppList.filter {
            !it.isEmptyData() && !it.isBlackData
        }

        if (weChatApp != null) {
            finalAppList.remove(weChatApp)
            finalAppList.add(0, weChatApp)
        }
        return finalAppList
    }

    fun unpackTar(tarPath: String) {
        // The path is passed straight to BxTar without any check in this method.
        BxTar.decompressFromFile(tarPath, null, true)
    }
}
