/*
 * Keeps the per-app state for slicing. At construction it builds a map from each data path to a
 * user id, covering the app and, when present, its clone. It also holds counters that the work
 * manager bumps as slices are queued, and a running cost total used only in log lines.
 */
package com.ixnelia.obmevo.migration.appData.split.model

import com.ixnelia.obmevo.base.common.perf.BxPerf
import com.ixnelia.obmevo.migration.app.AppInfo
import logging.BaseLogger
import java.util.concurrent.atomic.AtomicInteger

/**
 * @描述 切片源
 */
class SliceSource(val groupId: Int, private val appInfo: AppInfo) : BaseLogger(
    "BX-APP-SLICE", "SliceSource"
) {

    /* variable -------------------------------------------------------------------------------- */

    /**
     * 包名
     */
    var packageName: String = ""

    /**
     * 总路径
     */
    val pathUserIds: MutableMap<String, Int> = mutableMapOf()

    /**
     * Bumped once per queued slice and never reset, so it counts slices across all paths of the
     * app. Its value is copied into each slice through setCount.
     */
    val processedCount: AtomicInteger = AtomicInteger(0)

    /**
     * Reset to 0 at the start of each path, so it numbers slices within one path. logResult prints
     * the value before addSlice bumps it.
     */
    val sliceSerial: AtomicInteger = AtomicInteger(0)

    var hasClone = false

    var totalCost: Long = 0
    /* init ------------------------------------------------------------------------------------ */

    init {
        packageName = appInfo.packageName
        // mutableMapOf keeps insertion order, so the main app's paths (user 0) are iterated before
        // any clone paths.
        addPaths(appInfo, 0)
        appInfo.cloneInfo?.let {
            hasClone = true
            addPaths(it, 999)   //  分身数据使用用户 999
        }
    }

    /**
     * A path already in the map keeps its entry and has its user id overwritten. The data
     * directory is skipped when its size is zero.
     */
    fun addPaths(appInfo: AppInfo, userId: Int) {
        if (appInfo.dataDataSize != 0L) {
            pathUserIds[appInfo.dataDataDir] = userId
        }
        appInfo.extraInfoList
            .filter { it.size >= 0 }
            .forEach { pathUserIds[it.path] = userId }
    }
    /* func -------------------------------------------------------------------------------- */

    fun isLastPath(currentIndex: Int) : Boolean {
        // True for the final entry. For example, with 3 paths, index 2 gives 3 == 3.
        return pathUserIds.size == currentIndex + 1
    }

    fun logPath(path : String) {
        val logLine = "# 切片应用：" + packageName + "\t文件路径：$path"
        BxPerf.recordLog(logLine)
    }

    fun logResult(ret : Int, cost: Long) {
        // Never reset, so the logged total adds up the cost of every path of this app.
        totalCost += cost
        val logLine = "切片序号：" + sliceSerial.get() + "\t" +
                "切片结果：$ret" + "\t" +
                "单次耗时：$cost" + "ms" + "\t" +
                "总耗时：$totalCost" + "ms"
        BxPerf.recordLog(logLine)
    }

    fun incrementProcessed() {
        processedCount.incrementAndGet()
    }

    fun nextSerial() {
        sliceSerial.incrementAndGet()
    }
}
