/*
 * Plugs mail account migration into BackupRestoreTask by delegating to a MailAccountManager;
 * building that manager also clears its cache file.
 */
package com.ixnelia.obmevo.migration.setting.mail

import android.content.Context
import app.migration.backup.InstalledVersionChecker
import app.result.StoragePaths
import com.ixnelia.obmevo.migration.base.BackupRestoreTask
import com.ixnelia.obmevo.migration.base.FileBean
import com.ixnelia.obmevo.migration.base.TaskInfo

class MailAccountTask(context: Context, taskInfo: TaskInfo) : BackupRestoreTask(context, taskInfo, "MailAccountTask") {

    private val accountManager = MailAccountManager(context)

    override fun backup() {
        // makeBackupFile runs first so its category is ready for the callback. updateCollect runs
        // even after a timeout, because backupAccount always calls the callback.
        val category = makeBackupFile()
        accountManager.backupAccount(StoragePaths.backupPath, interruptCheck) {
            // 更新备份文件的收集信息
            updateCollect(category, 16, 1)
        }
    }

    override fun isSupport(): Boolean {
        // Support depends only on the installed version of com.android.email.
        return InstalledVersionChecker.isAppVersionSupported(context, "com.android.email")
    }

    /**
     * A reply leads to restoreCompleted. A timeout reaches notifyError with ErrorCode.TIMEOUT.
     */
    override fun restore(file: FileBean) {
        accountManager.restoreAccount(
            innerFilePath = file.url,
            interruptCheck = interruptCheck,
            successCallback = {
                restoreCompleted()
            },
            errorCallback = { code ->
                // 通过notifyError分发错误
                notifyError(code)
            }
        )
    }

}
