/*
 * Reaches hidden system services through reflection and binder lookups to exempt a package from
 * power saving, drive a platform backup engine, repair storage ownership and read SIM identifiers.
 * Most backup calls fetch the "package" binder from ServiceManager again on each call, wrap it as
 * an IPackageManager and invoke a named method through ReflectUtils. backupAppData and
 * restoreDataOwner instead pick an extension class by SysUtils.isBiggerOverT. The object keeps no
 * state between calls. Most failures are caught and logged, and value-returning methods then give
 * a fixed fallback: -1 for sizes and getSubId, -100 for stage and restore, and false or null
 * elsewhere.
 */
package com.ixnelia.obmevo.migration.utils

import android.annotation.SuppressLint
import android.app.IActivityManager
import android.content.Context
import android.content.pm.IPackageManager
import android.os.Build
import android.os.IBinder
import android.os.Process
import android.os.storage.StorageManager
import com.ixnelia.obmevo.base.common.base.Services
import com.ixnelia.obmevo.base.common.utils.ReflectUtils
import com.ixnelia.obmevo.base.common.utils.SysUtils
import logging.BaseLogger
import java.io.File
import java.lang.reflect.Method
import java.util.concurrent.atomic.AtomicBoolean

object AppDataOperator : BaseLogger("BX-MIGRATION", "MzSystemApi") {

    /**
     * Gets the binder registered as "deviceidle", turns it into a proxy with the hidden
     * IDeviceIdleController.Stub.asInterface, and calls addPowerSaveWhitelistApp on that proxy. It
     * returns true only when every reflective step succeeds, and false for any exception.
     */
    @SuppressLint("PrivateApi")
    fun addPowerSaveWhitelist(packageName: String): Boolean {
        try {
            logDebug("allPowerSaveWhiteList $packageName")
            val deviceIdleControllerStub: Class<*> =
                Class.forName("android.os.IDeviceIdleController\$Stub")
            val methodIBinder = deviceIdleControllerStub.getMethod(
                "asInterface",
                IBinder::class.java
            )
            methodIBinder.isAccessible = true
            val serviceManagerStub = Class.forName("android.os.ServiceManager")
            val getServiceName = serviceManagerStub.getMethod("getService", String::class.java)
            getServiceName.isAccessible = true
            // The receiver is ignored for a static method. A null binder fails the non-null cast,
            // which the catch turns into false.
            val idleBinder = getServiceName.invoke(serviceManagerStub, "deviceidle") as IBinder
            val objIdleController = methodIBinder.invoke(deviceIdleControllerStub, idleBinder)
            // getDeclaredMethod finds the method because the proxy class declares each interface
            // method itself. If the method is absent, NoSuchMethodException ends in false.
            val methodAdd: Method = objIdleController.javaClass.getDeclaredMethod(
                "addPowerSaveWhitelistApp",
                String::class.java
            )
            methodAdd.isAccessible = true
            methodAdd.invoke(objIdleController, packageName)
            logInfo("add pms WhiteList 成功设置到白名单")
            return true
        } catch (e: Exception) {
            e.printStackTrace()
            logInfo("add pms WhiteList 异常: $e")
            return false
        }
    }

    /**
     * The extension class name depends on SysUtils.isBiggerOverT. The backupData result is only
     * logged, at error level, and nothing is returned, so the caller gets no outcome.
     */
    fun backupAppData(context: Context, srcPath: String, destPath: String) {
        val instance = if (SysUtils.isBiggerOverT) {
            ReflectUtils.invokeStaticMethodWithReturn(
                "flyme.pm.PackageManagerExt",
                "getInstance",
                arrayOf(Context::class.java),
                context
            )
        } else {
            ReflectUtils.invokeStaticMethodWithReturn(
                "android.content.pm.FlymePackageManager",
                "getInstance",
                arrayOf(Context::class.java),
                context
            )
        }

        if (instance != null) {
            val result = ReflectUtils.invokeMethodWithReturn(
                instance, "backupData",
                arrayOf(String::class.java, String::class.java),
                srcPath, destPath
            )

            logError("backupData, result = $result")
        } else {
            logError("backupData, Can't find FlymePackageManager")
        }
    }

    /**
     * Throwable is caught, so a null binder, a missing method or a result that is not a Long all
     * give -1.
     */
    @SuppressLint("PrivateApi")
    fun getBackupRecoveredSize(): Long {
        try {
            val serviceCls = Class.forName("android.os.ServiceManager")
            val getService = serviceCls.getMethod("getService", String::class.java)
            val binder = getService.invoke(null, "package")
            val mIPackageManager = IPackageManager.Stub.asInterface(binder as IBinder)

            val size = ReflectUtils.invokeMethodWithReturn(mIPackageManager, "backupDataGetRecoveredSize", arrayOf()) as Long

            logInfo("backupDataGetRecoveredSize, result = $size")

            return size
        } catch (e: Throwable) {
            logError("backupDataGetRecoveredSize, error:" + e.message)
        }

        return -1
    }

    /**
     * The total is computed by the package service for srcPath. Any throw, including the Long
     * cast, returns -1.
     */
    @SuppressLint("PrivateApi")
    fun getBackupTotalSize(srcPath: String): Long {
        try {
            val serviceCls = Class.forName("android.os.ServiceManager")
            val getService = serviceCls.getMethod("getService", String::class.java)
            val binder = getService.invoke(null, "package")
            val mIPackageManager = IPackageManager.Stub.asInterface(binder as IBinder)

            val size = ReflectUtils.invokeMethodWithReturn(mIPackageManager, "backupDataGetTotalSize", arrayOf(String::class.java), srcPath) as Long

            logInfo("backupDataGetTotalSize, result = $size")

            return size
        } catch (e: Throwable) {
            logError("backupDataGetTotalSize, error:" + e.message)
        }

        return -1
    }

    /**
     * Errors are only logged, so the caller gets no signal whether the interrupt reached the
     * service.
     */
    @SuppressLint("PrivateApi")
    fun interruptBackup() {
        try {
            val serviceCls = Class.forName("android.os.ServiceManager")
            val getService = serviceCls.getMethod("getService", String::class.java)
            val binder = getService.invoke(null, "package")
            val mIPackageManager = IPackageManager.Stub.asInterface(binder as IBinder)

            ReflectUtils.invokeMethodWithReturn(mIPackageManager, "backupDataInterrupt", arrayOf())

            logInfo("backupDataInterrupt")
        } catch (e: Throwable) {
            logError("backupDataInterrupt, error:" + e.message)
        }
    }

    /**
     * Like interruptBackup, this returns nothing and only logs failures.
     */
    @SuppressLint("PrivateApi")
    fun resetBackup() {
        try {
            val serviceCls = Class.forName("android.os.ServiceManager")
            val getService = serviceCls.getMethod("getService", String::class.java)
            val binder = getService.invoke(null, "package")
            val mIPackageManager = IPackageManager.Stub.asInterface(binder as IBinder)

            ReflectUtils.invokeMethodWithReturn(mIPackageManager, "backupDataReset", arrayOf())

            logInfo("backupDataReset")
        } catch (e: Throwable) {
            logError("backupDataReset, error:" + e.message)
        }
    }

    /**
     * The service's Int code is returned unchanged. -100 is returned when the lookup, the call or
     * the Int cast throws.
     */
    @SuppressLint("PrivateApi")
    fun restoreBackup(srcPath: String, destPath: String): Int {
        try {
            val serviceCls = Class.forName("android.os.ServiceManager")
            val getService = serviceCls.getMethod("getService", String::class.java)
            val binder = getService.invoke(null, "package")
            val mIPackageManager = IPackageManager.Stub.asInterface(binder as IBinder)

            val result = ReflectUtils.invokeMethodWithReturn(mIPackageManager, "backupDataRestore", arrayOf(String::class.java, String::class.java), srcPath, destPath) as Int

            logInfo("backupDataRestore, result = $result")

            return result
        } catch (e: Throwable) {
            logError("backupDataRestore, error:" + e.message)
        }

        return -100
    }

    @SuppressLint("PrivateApi")
    fun stageBackup(srcPath: String, destPath: String, weight: Int): Int {
        try {
            val serviceCls = Class.forName("android.os.ServiceManager")
            val getService = serviceCls.getMethod("getService", String::class.java)
            val binder = getService.invoke(null, "package")
            val mIPackageManager = IPackageManager.Stub.asInterface(binder as IBinder)

            // Int::class.javaPrimitiveType makes the lookup match an int parameter rather than
            // java.lang.Integer. weight is boxed for invoke and unboxed by reflection.
            val result = ReflectUtils.invokeMethodWithReturn(mIPackageManager, "backupDataStaged", arrayOf(String::class.java, String::class.java, Int::class.javaPrimitiveType!!), srcPath, destPath, weight) as Int

            logInfo("backupDataStaged, result = $result")

            return result
        } catch (e: Throwable) {
            logError("backupDataStaged, error:" + e.message)
        }

        return -100
    }

    /**
     * Empties the cache folder of an app's migrated data; the folder itself stays.
     */
    fun clearAppCache(context: Context, path: String) {
        logDebug("clearAppCache, $path")
        // listFiles gives null for a missing path or a non-directory, which the safe call makes a
        // no-op. deleteRecursively results are ignored, so partial deletions go unreported.
        File(path).listFiles()?.forEach { it.deleteRecursively() }
    }

    /**
     * Delegates to Services.activityMgr, and any throw is logged and swallowed.
     */
    fun clearAppUserData() {
        logDebug("clearApplicationUserData")
        try {
            Services.activityMgr.clearApplicationUserData()
        } catch (e: Throwable) {
            e.printStackTrace()
            logError("clearApplicationUserData, error=$e")
        }
    }

    /**
     * 清除本APP的CACHE目录
     *
     * @param context Context
     */
    @SuppressLint("PrivateApi")
    fun deleteAppCacheFiles(context: Context) {
        val pm = context.packageManager
        // Starting at false means the final log shows false when the reflective call throws.
        // Passing a null observer means no completion callback arrives.
        var result: Any? = false

        try {
            result = ReflectUtils.invokeMethodWithReturn(
                pm,
                "deleteApplicationCacheFiles",
                arrayOf(
                    String::class.java,
                    Class.forName("android.content.pm.IPackageDataObserver")
                ),
                context.packageName,
                null
            )
        } catch (e: Exception) {
            e.printStackTrace()
            logDebug("deleteApplicationCacheFiles, error=$e")
        }

        logDebug("deleteApplicationCacheFiles, result=$result")
    }

    /**
     * Walks dir depth first and calls the storage manager's fixupAppDir on each directory only
     * after its subdirectories. For a/b/c the order is c, b, a. Plain files are never passed.
     * isStop is checked on entry and before each child. The return inside the inline forEach
     * leaves the whole method, so a stop seen among the children also skips fixupAppDir for the
     * current dir.
     */
    fun fixupAppDirs(
        storageManager: StorageManager,
        dir: File,
        isStop: AtomicBoolean = AtomicBoolean(false)
    ) {
        if (isStop.get()) {
            logDebug("fixupAppDir stop")
            return
        }
        if (!dir.exists() || !dir.isDirectory) {
            return
        }
        val files = dir.listFiles()
        if (!files.isNullOrEmpty()) {
            files.forEach {
                if (isStop.get()) {
                    logDebug("fixupAppDir dir sub stop")
                    return
                }
                if (it.isDirectory) {
                    fixupAppDirs(storageManager, it, isStop)
                }
            }
        }
        // Runs for empty and non-empty directories alike, once no stop has been seen.
        ReflectUtils.invokeMethodWithReturn(storageManager, "fixupAppDir", arrayOf(File::class.java), dir)
        logDebug("fixupAppDir dir = ${dir.absolutePath}")
    }

    /**
     * Returns the first id from the hidden static SubscriptionManager.getSubId(int) array. It
     * returns 0 when that array is empty and -1 on any exception, so the two failures stay
     * distinguishable.
     */
    fun getSubId(slotId: Int): Int {
        var subId = 0
        try {
            val clz = Class.forName("android.telephony.SubscriptionManager")
            val ret = clz.getMethod(
                "getSubId",
                Int::class.javaPrimitiveType
            ).invoke(clz, slotId) as IntArray
            if (ret.isNotEmpty()) {
                subId = ret[0]
            }
        } catch (e: Exception) {
            e.printStackTrace()
            logError("getSubIdV5_1 with exception: $e")
            return -1
        }
        return subId
    }

    /**
     * 获取imsi号码
     *
     * @param ctx 上下文
     * @param slotId slotId
     * @return kotlin.String?
     */
    @SuppressLint("ObsoleteSdkInt")
    fun getSubscriberId(ctx: Context, slotId: Int): String? {
        return try {
            val telephonyManagerClass = Class.forName("android.telephony.TelephonyManager")
            val telephonyManager = telephonyManagerClass.getMethod(
                "from",
                Context::class.java
            ).invoke(telephonyManagerClass, ctx)
            // A -1 from getSubId is passed on as the subscription id. The String cast rejects
            // null, so a null IMSI throws and the catch also returns null.
            val imsi = telephonyManagerClass
                .getMethod("getSubscriberId", Int::class.javaPrimitiveType)
                .invoke(telephonyManager, getSubId(slotId)) as String
            return imsi
        } catch (e: Exception) {
            e.printStackTrace()
            logError("getSubscriberId with exception:$e")
            null
        }
    }

    fun isMeizuAboveT() = SysUtils.isMeizu && SysUtils.isBiggerOverT

    /**
     * Unlike isMeizuAboveT, this compares Build.VERSION.SDK_INT directly with API 34.
     */
    fun isMeizuApi34Plus() = SysUtils.isMeizu && Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE

    /**
     * 恢复 android 目录的空间所有者
     *
     * @param context Context
     */
    fun restoreDataOwner(
        context: Context,
        dir: String,
        packageName: String? = null
    ) {
        // An empty dir makes the whole call a no-op. A missing dir, or no extension instance,
        // returns after logging.
        if (dir.isNotEmpty()) {
            if (!File(dir).exists()) {
                logDebug("restoreAndroidDataOwner dir $dir is not exists")
                return
            }
            val pm = if (SysUtils.isBiggerOverT) {
                ReflectUtils.invokeStaticMethodWithReturn(
                    "flyme.pm.PackageManagerExt",
                    "getInstance",
                    arrayOf(Context::class.java),
                    context
                )
            } else {
                ReflectUtils.invokeStaticMethodWithReturn(
                    "android.content.pm.FlymePackageManager",
                    "getInstance",
                    arrayOf(Context::class.java),
                    context
                )
            }

            if (pm == null) {
                logDebug("Can't find FlymePackageManager")
                return
            }
            // Uses the caller's own package when no packageName is given.
            val useToPkg = packageName ?: context.packageName
            logDebug("restoreAndroidDataOwner, packageName = $useToPkg, dir = $dir")
            // The reflective call runs inside the log template, so its result is only logged and
            // never returned.
            logDebug("restoreAndroidDataOwner, ret = ${ReflectUtils.invokeMethodWithReturn(pm, "restoreAndroidDataOwner", arrayOf(String::class.java, String::class.java), dir, useToPkg)}")
        }
    }

    /**
     * Paired with stopCaptureLog. Both go through the package service and only log failures.
     */
    @SuppressLint("PrivateApi")
    fun startCaptureLog(logPath: String) {
        try {
            val serviceCls = Class.forName("android.os.ServiceManager")
            val getService = serviceCls.getMethod("getService", String::class.java)
            val binder = getService.invoke(null, "package")
            val mIPackageManager = IPackageManager.Stub.asInterface(binder as IBinder)

            ReflectUtils.invokeMethodWithReturn(mIPackageManager, "startCaptureLog", arrayOf(String::class.java), logPath)

            logInfo("startCaptureLog, path=$logPath")
        } catch (e: Throwable) {
            logError("startCaptureLog, error:" + e.message)
        }
    }

    @SuppressLint("PrivateApi")
    fun stopCaptureLog() {
        try {
            val serviceCls = Class.forName("android.os.ServiceManager")
            val getService = serviceCls.getMethod("getService", String::class.java)
            val binder = getService.invoke(null, "package")
            val mIPackageManager = IPackageManager.Stub.asInterface(binder as IBinder)

            ReflectUtils.invokeMethodWithReturn(mIPackageManager, "stopCaptureLog", arrayOf())

            logInfo("stopCaptureLog")
        } catch (e: Throwable) {
            logError("stopCaptureLog, error:" + e.message)
        }
    }

    /**
     * Registers the calling process's own pid with the activity service's watchDeathforProcess,
     * together with clear and packageName. It returns the service's Boolean, or false when any
     * step throws or the cast fails.
     */
    @SuppressLint("PrivateApi")
    fun watchProcessDeath(clear: Boolean, packageName: String): Boolean {
        try {
            val pid = Process.myPid()
            logInfo("watchDeathForProcess, pid=${pid}, clear=$clear, packageName=${packageName}")

            val serviceCls = Class.forName("android.os.ServiceManager")
            val getService = serviceCls.getMethod(
                "getService", String::class.java
            )
            val binder = getService.invoke(null, "activity")
            val mActivityManager =
                IActivityManager.Stub.asInterface(binder as IBinder)

            val ret = ReflectUtils.invokeMethodWithReturn(mActivityManager, "watchDeathforProcess", arrayOf(Int::class.javaPrimitiveType!!, Boolean::class.javaPrimitiveType!!, String::class.java), pid, clear, packageName) as Boolean
            logInfo("watchDeathForProcess, ret = $ret")
            return ret
        } catch (e: Throwable) {
            logError("watchDeathForProcess, error:" + e.message)
        }
        return false
    }
}
