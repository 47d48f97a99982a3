/*
 * Process-level helpers: force-stopping a package by reflection, ending this app, and checking
 * whether a package has a task.
 */
package com.ixnelia.obmevo.base.common.utils

import android.os.Process
import logging.BaseLogger as Logger
import com.ixnelia.obmevo.base.common.base.Services
import com.ixnelia.obmevo.base.common.crash.BXActivityManager

object PackageUtils : Logger("BX-COMMON", "PackageUtils") {

    fun forceStopProgress(pkgName: String?) {
        logInfo("forceStopProgress, packageName=$pkgName")
        try {
            val am = Services.activityMgr
            // forceStopPackage is looked up only among methods declared on the manager's runtime
            // class; any failure is logged, not thrown.
            val method =
                am.javaClass.getDeclaredMethod("forceStopPackage",
                    String::class.java)
            method.isAccessible = true
            method.invoke(am, pkgName)
        } catch (e: Exception) {
            logError("forceStopProgress, failed with exception=$e")
        }
    }

    fun exitApp() {
        logInfo("exitApp")
        // Activities are removed before the kill, since nothing after killProcess on the own pid
        // runs.
        BXActivityManager.getInstance().removeAllActivities();
        Process.killProcess(Process.myPid())
    }

    fun isAppRunning(packageName: String): Boolean {
        val am = Services.activityMgr
        val list = am.getRunningTasks(Int.MAX_VALUE)
        // A null or empty task list, or no task whose base activity belongs to the package, yields
        // false.
        if (list?.isNotEmpty() == true) {
            for (taskInfo in list) {
                if (taskInfo.baseActivity != null) {
                    val baseActivity = taskInfo.baseActivity!!
                    if (packageName == baseActivity.packageName) {
                        return true
                    }
                }
            }
        }
        return false
    }
}
