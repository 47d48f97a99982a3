/*
 * Backs up the device's VPN profiles into one serialized VpnGroup file and restores them from such
 * a file, leaving the service work to VpnMigrator. Backup exports, writes and reports the item
 * count. Restore parses the file, imports item by item with progress callbacks, then reports as
 * failed the items the service did not store.
 */
package com.ixnelia.obmevo.migration.setting.vpn

import android.content.Context
import app.migration.backup.VpnGroup
import com.ixnelia.obmevo.migration.base.BackupRestoreTask
import com.ixnelia.obmevo.migration.base.FileBean
import com.ixnelia.obmevo.migration.base.TaskInfo
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

class VpnBackupTask(context: Context, taskInfo: TaskInfo) :
    BackupRestoreTask(context, taskInfo, "VpnTask") {

    private val migrator: VpnMigrator = VpnMigrator()

    override fun isSupport(): Boolean {
        return migrator.isSupport()
    }


    override fun backup() {
        val vpnGroup = migrator.exportAll()
        val file = makeBackupFile()
        // When the export gives null the file is still made but left empty, and the count reported
        // below is 0.
        vpnGroup?.let { group -> FileOutputStream(file).use { group.writeTo(it) } }
        updateCollect(file, 11, vpnGroup?.itemsCount ?: 0)
    }

    override fun restore(file: FileBean) {
        val vpnGroup = FileInputStream(File(file.url)).use { VpnGroup.parseFrom(it) }
        val maxProgress = vpnGroup.itemsCount
        var currentStep = 0
        var storedCount = 0
        migrator.importAll(vpnGroup) { _, stored ->
            if (stored) storedCount++
            taskCallback.onInsertProgress(
                ++currentStep, maxProgress, currentStep * 100 / maxProgress
            )
        }
        // The items the service did not store are reported as failed.
        restoreCompleted(maxProgress - storedCount, maxProgress)
    }
}
