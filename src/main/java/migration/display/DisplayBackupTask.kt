/*
 * Connects the display helper to the backup framework. Backup serializes the gathered group into a
 * newly made file, and restore parses such a file and applies its settings.
 */
package migration.display

import android.content.Context
import app.migration.backup.DisplaySettingGroup
import com.ixnelia.obmevo.migration.base.BackupRestoreTask
import com.ixnelia.obmevo.migration.base.FileBean
import com.ixnelia.obmevo.migration.base.TaskInfo
import java.io.File
import java.io.FileInputStream

class DisplayBackupTask(
    context: Context, taskInfo: TaskInfo,
) : BackupRestoreTask(context, taskInfo, "DisplayTask") {

    private val helper = DisplayBackupHelper(context)

    override fun backup() {
        val group = helper.backupDisplaySettings()
        val file = makeBackupFile()
        file.outputStream().use { group.writeTo(it) }
        // Reports the group's serialized byte count, which equals what writeTo just wrote.
        updateCollect(file, 12, group.serializedSize)
    }

    override fun restore(file: FileBean) {
        val entity = FileInputStream(File(file.url)).use { DisplaySettingGroup.parseFrom(it) }
        helper.restoreDisplaySettings(entity)
        // This is reached only if parsing and applying both succeed.
        restoreCompleted()
    }
}
