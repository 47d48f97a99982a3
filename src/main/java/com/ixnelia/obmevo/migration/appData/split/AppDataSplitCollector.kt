/*
 * Collects app data in slices, but only after a free-storage check. backupAll streams every app
 * through one long-lived SliceWorkManager2. Calls must go in order: start with the callback, add
 * each app, add the poison marker, then block in waitFinish. backupOne instead splits a single app
 * with its own short-lived SliceWorkManager and returns the list directly. setCurrentGroup and
 * stop act on the shared taskModel, so they affect whichever backupAll run is in progress.
 */
package com.ixnelia.obmevo.migration.appData.split

import android.content.Context
import app.result.StorageConfig
import com.ixnelia.obmevo.base.common.utils.toSizeUnit
import com.ixnelia.obmevo.migration.app.AppInfo
import com.ixnelia.obmevo.migration.appData.AppDataProgressCallback
import com.ixnelia.obmevo.migration.appData.split.model.SliceWorkManager
import com.ixnelia.obmevo.migration.appData.split.model.SliceWorkManager2
import com.ixnelia.obmevo.migration.base.FileBean
import com.ixnelia.obmevo.migration.utils.AppUtils2
import logging.BaseLogger
import java.io.IOException

/**
 * 行为：采集应用分片数据
 * 目标：采集APP数据，并按格式分组
 */
class AppDataSplitCollector(
    private val context: Context,
    private val interruptCheck: () -> Unit,
) : BaseLogger("BX-APP-SLICE", "AppDataSplitCollector") {

    /**
     * 存储空间大小，单位字节
     */
    private var storageFree: Long = 0L

    /**
     * This single instance is used by backupAll, setCurrentGroup and stop; backupOne does not use
     * it.
     */
    private var taskModel = SliceWorkManager2(context, interruptCheck)

    /**
     * 执行全量 APP 采集并发送
     * 这是一个阻塞任务，直到发送完全部的 APP 信息.
     */
    @Throws(IOException::class, InterruptedException::class)
    fun backupAll(appList: List<AppInfo>, callback: AppDataProgressCallback) {
        // On low storage the method returns without starting taskModel, so the callback never
        // receives a group.
        if (!isStorageAvailable()) {
            logError("backupAll, no enough storage")
            return
        }
        // 重置/清理之前的日志
        PmsSliceUtils.resetLogFile()

        // taskModel must be started before apps are added; the final addPoison tells it no more
        // apps will come.
        taskModel.start(callback)

        appList.forEach {
            // interruptCheck runs before each app is queued, so it can end the loop by throwing.
            interruptCheck.invoke()
            taskModel.addApp(it)
        }
        // 发送结束标志
        taskModel.addPoison()

        // 等待终止标志被外部线程消费完
        taskModel.waitFinish()
        // 完成后清理迁移信息日志
        PmsSliceUtils.clearPmsLog()
        logInfo("backupAll, completed")
    }

    /**
     * 备份单个 APP
     */
    fun backupOne(app: AppInfo): List<FileBean> {
        val allAppList = ArrayList<FileBean>()
        if (!isStorageAvailable()) {
            logError("backupOne, no enough storage")
            return allAppList
        }

        // A separate manager is created and stopped for each call, so single-app backups do not
        // share state with backupAll.
        val tasker = SliceWorkManager(context, interruptCheck)
        val appSliceList = tasker.splitApp(app)
        tasker.logInfo("backupOne, $appSliceList")
        tasker.stop()
        return appSliceList
    }

    /**
     * 检查存储空间是否充足，保证可以创建出一个最小的分块
     */
    private fun isStorageAvailable(): Boolean {
        // storageFree is read again on each check. The check is strict: free space must be greater
        // than one chunk plus MEDIUM_FILE_LIMIT_500M.
        storageFree = AppUtils2.getFreeStorage(context)
        logInfo("isStorageAvailable, free=$storageFree(${storageFree.toSizeUnit()})")
        // 保证是 中型文件容量的大小即可，也就是一个应用中至少包含一个中型的文件大小
        return storageFree > (StorageConfig.run { computeChunkBytesWithType() + MEDIUM_FILE_LIMIT_500M })
    }

    fun setCurrentGroup(name: String, id: Int) {
        // The group name and id are forwarded to removeSlice on the shared taskModel.
        taskModel.removeSlice(name, id)
    }

    fun stop() {
        taskModel.stop()
    }
}
