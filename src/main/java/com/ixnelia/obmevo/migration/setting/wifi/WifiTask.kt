/*
 * Connects the Wi-Fi backup task to WifiConfigManager. backup writes the collected EntryHandler
 * into the task's backup file. restore parses that file back and reports progress for each
 * restored network.
 */
package com.ixnelia.obmevo.migration.setting.wifi

import android.content.Context
import com.ixnelia.obmevo.migration.base.BackupRestoreTask
import com.ixnelia.obmevo.migration.base.FileBean
import com.ixnelia.obmevo.migration.base.TaskInfo
import java.io.File
import java.io.IOException
import proto.EntryHandler

class WifiTask(context: Context, taskInfo: TaskInfo) :
    BackupRestoreTask(context, taskInfo, "WifiTask") {
    val configManager = WifiConfigManager(context)

    @Throws(IOException::class)
    override fun backup() {
        val group = configManager.backupAll()
        val file = makeBackupFile()
        // With no saved networks nothing is written, but the file is still registered with a count
        // of 0.
        if (group != null) file.outputStream().use { group.writeTo(it) }
        updateCollect(file, 18, group?.itemsCount ?: 0)
    }

    @Throws(IOException::class)
    override fun restore(file: FileBean) {
        val group = File(file.url).inputStream().use { EntryHandler.parseFrom(it) }
        val total = group.itemsCount
        var success = 0
        // success counts only networks that were rebuilt and saved. The percentage uses integer
        // division, so 3 of 8 gives 37.
        configManager.restoreAll(group, interruptCheck) {
                success++
                taskCallback.onInsertProgress(success, total, success * 100 / total)
            }
        // Networks skipped for an unsupported type or a failed decrypt are counted as failures.
        restoreCompleted(total - success, total)
    }

}
