package com.ixnelia.obmevo.migration.appData

import com.ixnelia.obmevo.migration.app.AppInfo
import com.ixnelia.obmevo.migration.base.FileBean
import java.io.IOException

/**
 * 动作：收集应用数据
 */
interface AppDataCollector2 {
    /**
     * 启动方法
     */
    @Throws(IOException::class, InterruptedException::class)
    fun start()

    /**
     * 停止收集
     */
    fun stop()

    /**
     * 新分组开始执行节点
     * @param groupName 新分组名称
     * @param groupId 新分组ID
     */
    fun onGroupStart(groupName: String, groupId: Int) {}

    /**
     * 收集一个详细的应用
     */
    fun collectOneApp(
        appInfo: AppInfo,
        callback: AppDataProgressCallback? = null
    ): List<FileBean>
}
