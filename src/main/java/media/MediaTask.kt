package media

import android.content.Context
import app.transfer.group.TransGroup
import com.ixnelia.obmevo.migration.base.BackupRestoreTask
import com.ixnelia.obmevo.migration.base.FileBean
import com.ixnelia.obmevo.migration.base.TaskInfo
import com.ixnelia.obmevo.migration.utils.MediaScanHelper

/**
 * Files of one media kind (the task's file type): the old phone lists them from the media store
 * and sends each file as it is, one group per file; the new phone scans every received file into
 * its media library. The received files stay where the transfer saved them.
 */
open class MediaTask(
    context: Context,
    taskInfo: TaskInfo,
    clzName: String,
    private val extensions: Array<String> = arrayOf()
) : BackupRestoreTask(context, taskInfo, clzName) {

    override fun backup() {
        val files = MediaScanHelper.queryFiles(context, taskInfo.type, extensions, interruptCheck)
        logInfo("backup, type: ${taskInfo.type}, files: ${files.size}")
        updateCollect(files)
    }

    override fun restore(file: FileBean) {
        MediaScanHelper.scanPaths(context, arrayOf(file.url))
        taskCallback.onRestoreCompleted(0, 1)
    }

    override fun restore(group: TransGroup<FileBean>) {
        val paths = group.entries.map { it.url }
        if (paths.isNotEmpty()) {
            MediaScanHelper.scanPaths(context, paths.toTypedArray())
        }
        taskCallback.onRestoreCompleted(0, paths.size)
    }
}
