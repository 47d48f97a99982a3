package recorder

import android.content.Context
import app.migration.backup.BackupPaths
import app.transfer.group.TransGroup
import com.ixnelia.obmevo.migration.base.BackupRestoreTask
import com.ixnelia.obmevo.migration.base.FileBean
import com.ixnelia.obmevo.migration.base.TaskInfo
import com.ixnelia.obmevo.migration.utils.MediaScanHelper
import java.io.File

/**
 * Recordings of the sound recorder (file type 20): the old phone sends the files of the
 * recorder's files folder as one group; the new phone puts the received files into the
 * recorder's transfer folder, where the recorder takes them in.
 */
class SoundRecorderTask(context: Context, taskInfo: TaskInfo) :
    BackupRestoreTask(context, taskInfo, "SoundRecorderTask") {

    override fun backup() {
        val files = File(BackupPaths.soundRecorderFilesDir).walkTopDown()
            .filter { it.isFile }
            .map { file ->
                interruptCheck()
                FileBean(file.path, file.length(), file.name, taskInfo.type).apply {
                    lastModified = file.lastModified()
                }
            }.toList()
        logInfo("backup, recordings: ${files.size}")
        if (files.isNotEmpty()) {
            updateCollect(taskInfo.name, files, files.size)
        }
    }

    override fun restore(group: TransGroup<FileBean>) {
        val targetDir = File(BackupPaths.soundRecorderTransferDir)
        targetDir.mkdirs()
        var failed = 0
        val restored = mutableListOf<String>()
        for (entry in group.entries) {
            interruptCheck()
            val source = File(entry.url)
            val target = File(targetDir, entry.name ?: source.name)
            try {
                source.copyTo(target, overwrite = true)
                restored.add(target.path)
            } catch (e: Exception) {
                logError("restore, copy failed: ${entry.url}, $e")
                failed++
            }
        }
        if (restored.isNotEmpty()) {
            MediaScanHelper.scanPaths(context, restored.toTypedArray())
        }
        taskCallback.onRestoreCompleted(failed, group.entries.size)
    }
}
