/*
 * Backs up and restores contacts through ContactMigrator, wrapped in the ImportRequest helpers
 * imported as LargeDataBackup. Restore passes a ContactsRestoreCallback, which deletes the
 * extracted folder and reports completion once ContactMigrator calls it.
 */
package com.ixnelia.obmevo.migration.message.contact

import android.content.Context
import app.result.StoragePaths
import com.ixnelia.obmevo.migration.base.BackupRestoreTask
import com.ixnelia.obmevo.migration.base.FileBean
import com.ixnelia.obmevo.migration.base.TaskInfo
import com.ixnelia.obmevo.migration.utils.ImportRequest as LargeDataBackup
import java.io.File
import java.io.IOException

class ContactsTask(context: Context, taskInfo: TaskInfo) :
    BackupRestoreTask(context, taskInfo, "ContactsTask") {
    override fun backup() {
        // The backup directory is the shared backup root plus the task name, used both by the
        // helper and inside the lambda.
        val dirPath = StoragePaths.backupPath + File.separator + taskInfo.name
        LargeDataBackup.backupLargeData(
            taskInfo,
            dirPath,
            1,
            interruptCheck
        ) {
            ContactMigrator.backupContacts(context, dirPath, 2000, interruptCheck)
        }
    }

    @Throws(IOException::class)
    override fun restore(file: FileBean) {
        // The helper supplies the extracted folder and item count. Both go to ContactMigrator and
        // to the callback that cleans up and reports afterwards.
        LargeDataBackup.extractZipBackup(taskInfo) { restoreFolder, totalCount ->
            ContactMigrator.restoreDirectory(
                context,
                restoreFolder,
                totalCount,
                interruptCheck,
                taskCallback,
                ContactsRestoreCallback(restoreFolder, this, totalCount)
            )
        }
    }
}
