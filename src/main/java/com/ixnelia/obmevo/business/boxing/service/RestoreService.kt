/*
 * Restores single files or whole groups by handing them to MigrationManager along with the
 * caller's callback.
 */
package com.ixnelia.obmevo.business.boxing.service

import com.ixnelia.obmevo.base.common.app.BaseService
import com.ixnelia.obmevo.business.boxing.app.AppFlags
import com.ixnelia.obmevo.migration.base.FileBean
import com.ixnelia.obmevo.migration.base.MigrationCallback
import com.ixnelia.obmevo.migration.base.TaskInfo
import app.result.MigrationManager
import app.transfer.group.TransGroup

class RestoreService : BaseService("BX-BOXING", "RestoreService", true) {
    /**
     * 恢复文件到本地
     *
     * @param file 本地文件信息
     */
    fun restoreFile(
        file: FileBean,
        callback: MigrationCallback
    ) {
        // Each call builds a new TaskConfig whose isFromBootUp copies AppFlags.isSyncEnabled at
        // that moment, so a later flag change affects only later restores.
        MigrationManager.restoreFile(file,
            callback, TaskInfo.TaskConfig().apply { isFromBootUp = AppFlags.isSyncEnabled() })
    }

    /**
     * 恢复文件到本地
     *
     * @param group 本地文件信息
     */
    fun restoreGroup(
        group: TransGroup<FileBean>,
        callback: MigrationCallback
    ) {
        MigrationManager.restoreGroup(group,
            callback, TaskInfo.TaskConfig().apply { isFromBootUp = AppFlags.isSyncEnabled() })
    }

    /**
     * Adds nothing beyond the base service's teardown.
     */
    override fun onDestroy() {
        super.onDestroy()
    }
}
