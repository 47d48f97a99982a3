package com.ixnelia.obmevo.migration.message.sms

import android.content.Context
import app.result.StoragePaths
import com.ixnelia.obmevo.base.common.utils.FileUtils
import com.ixnelia.obmevo.migration.base.BackupRestoreTask
import com.ixnelia.obmevo.migration.base.FileBean
import com.ixnelia.obmevo.migration.base.TaskInfo
import com.ixnelia.obmevo.migration.utils.ImportRequest as LargeDataBackup
import java.io.File

class SmsTask(context: Context, taskInfo: TaskInfo) :
    BackupRestoreTask(context, taskInfo, "SmsTask") {

    override fun backup() {
        // Slices are written under the backup root, in a folder named after the task.
        val backupTempPath = StoragePaths.backupPath + File.separator + taskInfo.name
        LargeDataBackup.backupLargeData(
            taskInfo, backupTempPath, 3, interruptCheck
        ) {
            // Each slice file holds at most 2000 messages.
            SmsBackupRestorer.backupSms(
                context, taskInfo.config.simCardId,
                backupTempPath, 2000, interruptCheck
            )
        }
    }

    override fun restore(file: FileBean) {

        // The folder is deleted and restoreCompleted is called only from the success handler. That
        // handler runs only when the folder exists and count is non-zero.
        LargeDataBackup.extractZipBackup(
            taskInfo
        ) { restoreFolder, count ->
            SmsBackupRestorer.restoreSmsFolder(
                context,
                restoreFolder,
                count,
                50,
                interruptCheck,
                taskCallback
            ) { failure, _ ->
                FileUtils.deleteFolder(restoreFolder)
                restoreCompleted(failure, count)
            }
        }
    }

    companion object {

    }
}
