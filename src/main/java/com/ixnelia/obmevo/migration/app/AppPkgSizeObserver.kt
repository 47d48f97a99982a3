/*
 * Receives the package stats callback for one AppInfo, writes total, code and estimated data sizes
 * into it, then counts down the shared latch so a thread waiting on it can read the results. The
 * latch is counted down after the try block, so a caught exception still releases the waiter.
 */
package com.ixnelia.obmevo.migration.app

import android.content.pm.IPackageStatsObserver
import android.content.pm.PackageStats
import com.ixnelia.obmevo.base.common.utils.SysUtils
import com.ixnelia.obmevo.base.logger.core.Logger3
import com.ixnelia.obmevo.migration.utils.AppUtils2 as AppUtils
import java.io.File
import java.util.concurrent.CountDownLatch

class AppPkgSizeObserver(
    private val countDownLatch: CountDownLatch,
    private val appInfo: AppInfo
) : IPackageStatsObserver.Stub() {
    override fun onGetStatsCompleted(pStats: PackageStats, succeeded: Boolean) {
        AppUtils.logInfo("onGetStatsCompleted start:${appInfo.labelName}")
        var totalSize = 0L
        // -1 stays as the estimate unless the Meizu branch runs; AppInfo.dataDataSize clamps that
        // to 0.
        var estDataSize: Long = -1
        try {
            totalSize += File(appInfo.sourceDir).length()
            if (SysUtils.isMeizu) {
                totalSize += pStats.dataSize
                totalSize += pStats.cacheSize

                estDataSize = pStats.dataSize
                estDataSize += pStats.cacheSize
                // These getters read sizes that must already be set through AppInfo's update and
                // add methods, otherwise they add 0.
                totalSize += appInfo.androidDataSize
                totalSize += appInfo.userDataSize
                Logger3.d(
                    "BX-MIGRATION",
                    "PkgSizeObserver",
                    "name : ${appInfo.labelName}, data = ${pStats.dataSize}, cache = ${pStats.cacheSize}, code = ${pStats.codeSize}"
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
            AppUtils.logError("exception, ${e.message}")
        }
        // If an exception cut the branch short, the partial totals reached so far are still
        // stored.
        appInfo.totalSize = totalSize
        appInfo.apkCodeSize = pStats.codeSize
        appInfo.estimateDataSize = estDataSize
        countDownLatch.countDown()
        AppUtils.logInfo("onGetStatsCompleted over :${appInfo.labelName},totalSize:${appInfo.totalSize},estimateDataSize:${appInfo.estimateDataSize}")
    }
}
