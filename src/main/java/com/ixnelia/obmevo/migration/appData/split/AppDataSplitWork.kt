/*
 * Implements AppDataCollector2 by passing work to AppDataSplitCollector. start runs collectAll on
 * the calling thread with the list given at construction. Each collected group is forwarded to
 * taskCallback.onSliceReady. onGroupStart, stop and collectOneApp forward to the same collector.
 */
package com.ixnelia.obmevo.migration.appData.split

import android.content.Context
import app.transfer.group.TransGroup
import com.ixnelia.obmevo.migration.app.AppInfo
import com.ixnelia.obmevo.migration.appData.AppDataCollector2
import com.ixnelia.obmevo.migration.appData.AppDataProgressCallback
import com.ixnelia.obmevo.migration.base.FileBean
import com.ixnelia.obmevo.migration.base.MigrationCallback
import logging.BaseLogger
import java.io.IOException

class AppDataSplitWork(
    private val context: Context,
    var taskCallback: MigrationCallback? = null,
    /**
     * 全量 APP 迁移需要的参数：
     * 需要传入需要迁移的 APP 列表
     */
    private var appList: List<AppInfo> = arrayListOf(),
    private val interruptCheck: () -> Unit,
) : BaseLogger("BX-APP-SLICE", "AppDataSplitWork"),
    AppDataCollector2 {

    /**
     * APP迁移任务model
     */
    private var collector: AppDataSplitCollector = AppDataSplitCollector(context, interruptCheck)

    private var worker: Thread? = null

    /**
     * 收集传入的全部 APP 数据
     */
    @Throws(IOException::class, InterruptedException::class)
    fun collectAll(appList: List<AppInfo>) {
        // 调用收集的方法，并且传递回调
        collector.backupAll(appList, object : AppDataProgressCallback {
            // taskCallback is read for each group, so it can be set after construction; while it
            // is null, groups are dropped.
            override fun onGroupCollected(group: TransGroup<FileBean>) {
                // 传递方法至 taskCallback 当中，并发送
                taskCallback?.onSliceReady(group)
            }
        })
        // This line is reached only after backupAll returns, which includes the early return on
        // low storage.
        logInfo("collect, complete")
    }

    /**
     * 使用构造时传入的 APP 列表启动收集
     */
    @Throws(IOException::class, InterruptedException::class)
    override fun start() {
        collectAll(appList)
    }

    override fun stop() {
        // Stopping the collector stops its shared slice manager before the worker is interrupted.
        collector.stop()
        worker?.interrupt()
    }

    override fun onGroupStart(groupName: String, groupId: Int) {
        collector.setCurrentGroup(groupName, groupId)
    }

    override fun collectOneApp(appInfo: AppInfo, callback: AppDataProgressCallback?): List<FileBean> {
        // The callback argument is not passed on; the slices come back only as the returned list.
        return collector.backupOne(appInfo)
    }
}
