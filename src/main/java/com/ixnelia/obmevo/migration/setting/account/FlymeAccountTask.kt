package com.ixnelia.obmevo.migration.setting.account

import android.content.Context
import app.migration.backup.InstalledVersionChecker
import app.result.StoragePaths
import com.ixnelia.obmevo.migration.base.BackupRestoreTask
import com.ixnelia.obmevo.migration.base.FileBean
import com.ixnelia.obmevo.migration.base.TaskInfo

private const val TAG = "FlymeAccountTask"

class FlymeAccountTask(context: Context, taskInfo: TaskInfo) :
    BackupRestoreTask(context, taskInfo, TAG) {
    private val accountBackup = FlymeAccountBackup(context)

    override fun backup() {
        accountBackup.backupAccount(StoragePaths.backupPath){
            val file = makeBackupFile()
            // Runs after backupAccount returns, including after a timeout. The account data counts
            // as one item.
            updateCollect(file, 15, 1)
        }
    }

    override fun isSupport(): Boolean {
        // Backup and restore are offered only when this app is installed in a supported version.
        return InstalledVersionChecker.isAppVersionSupported(context, "com.meizu.account")
    }

    override fun restore(file: FileBean) {
        // Success and timeout go to separate callbacks, so exactly one of restoreCompleted or
        // notifyError runs per restore.
        accountBackup.restoreAccount(file.url, {
            restoreCompleted()
        }) { code ->
            notifyError(code)
        }
    }

}
