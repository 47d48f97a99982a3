/*
 * Backs up and restores call logs by passing the work to CallLogBackup, wrapped in the
 * ImportRequest helpers imported as LargeDataBackup. Restore hands a CallLogRestoreCallback to
 * CallLogBackup so that folder cleanup and the completion report come last.
 */
package com.ixnelia.obmevo.migration.message.calllog

import android.content.Context
import app.result.StoragePaths
import com.ixnelia.obmevo.migration.base.BackupRestoreTask
import com.ixnelia.obmevo.migration.base.FileBean
import com.ixnelia.obmevo.migration.base.TaskInfo
import com.ixnelia.obmevo.migration.utils.ImportRequest as LargeDataBackup
import java.io.File
import java.io.IOException

class CallLogTask(context: Context, taskInfo: TaskInfo) :
    BackupRestoreTask(context, taskInfo, "CallLogTask") {

    override fun backup() {
        // The backup directory is the shared backup root plus the task name, and the same path
        // goes to both the helper and the lambda.
        val dirPath = StoragePaths.backupPath + File.separator + taskInfo.name
        LargeDataBackup.backupLargeData(
            taskInfo,
            dirPath,
            2,
            interruptCheck
        ) {
            CallLogBackup.backup(context, dirPath, 2000, interruptCheck)
        }
    }

    @Throws(IOException::class)
    override fun restore(file: FileBean) {
        // The helper supplies the extracted folder and item count. The callback keeps both so it
        // can delete that folder and report that count when the restore ends.
        LargeDataBackup.extractZipBackup(taskInfo) { restoreFolder, totalCount ->
            CallLogBackup.restore(
                context,
                restoreFolder,
                totalCount,
                200,
                interruptCheck,
                taskCallback,
                CallLogRestoreCallback(restoreFolder, this, totalCount)
            )
        }
    }
}
