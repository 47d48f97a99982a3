/*
 * Backs up and restores account data by exchanging broadcasts with the com.meizu.account package
 * through a shared XML file in the downloads folder. Each entry point registers a receiver for the
 * matching finish action, sends the request naming the downloads folder, then blocks the calling
 * thread on a BlockingLock for up to 10 seconds. On a finish broadcast the receiver runs its
 * callback (for backup, a retried copy of the file into the caller's folder), unregisters itself
 * and unlocks the waiting thread. On a timeout the waiting method does that cleanup itself, and
 * each entry point first removes any earlier receiver, so at most one is registered.
 */
package com.ixnelia.obmevo.migration.setting.account

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import app.result.ErrorCode
import app.result.StoragePaths
import com.ixnelia.obmevo.base.common.utils.BlockingLock
import com.ixnelia.obmevo.base.common.utils.FileUtils
import com.ixnelia.obmevo.base.common.utils.registerReceiverExport
import logging.BaseLogger
import java.io.File

class FlymeAccountBackup(private val context: Context) : BaseLogger("BX-MIGRATION") {
    /**
     * The receiver now registered, or null; replaced on every backup or restore and cleared by
     * unregisterAccountReceiver.
     */
    private var receiver: AccountReceiver? = null

    private val blockingLock = BlockingLock()

    /**
     * Downloads-folder path where the account app reads and writes the file; backup copies from it
     * and restore copies into it.
     */
    private val backupPath = "${StoragePaths.downloadsPath}$FILENAME"

    /**
     * Runs callback after the wait ends whether the finish broadcast arrived or the 10 s timeout
     * passed, so the callback alone does not show that the copy happened.
     */
    fun backupAccount(fileFolderPath: String, callback: () -> Unit) {
        // Removes any file left from an earlier run before a new empty one is created below.
        deleteBackupFile()
        unregisterAccountReceiver()
        // On backup finish, copies the downloads file into fileFolderPath under the same file
        // name, with retries.
        receiver = AccountReceiver {
            copyWithRetry(backupPath, fileFolderPath + File.separator + FILENAME)
        }
        val intentFilter = IntentFilter(ACTION_BACKUP_FINISH)
        // Registered before the request is sent so a quick finish broadcast is not missed.
        context.registerReceiverExport(receiver, intentFilter)
        FileUtils.makefile(backupPath)
        val intent = Intent(ACTION_BACKUP).apply {
            putExtra(BACKUP_PATH_KEY, StoragePaths.downloadsPath)
            setPackage(PACKAGE)
            // FLAG_INCLUDE_STOPPED_PACKAGES lets the broadcast reach the account package even if
            // it is in the stopped state.
            addFlags(BROADCAST_INCLUDE_BACKGROUND)
        }
        context.sendBroadcast(intent)
        blockingLock.lock()
        // False means no finish broadcast unlocked the lock within 10 000 ms; the receiver never
        // ran its cleanup, so it is done here.
        val isReceived = blockingLock.waitForResult(BLOCKING_LOCK_WAIT_TIMEOUT)
        if (!isReceived) {
            logError("execute backup flyme account failed. receiver timeout.")
            blockingLock.unLock()
            unregisterAccountReceiver()
        }
        callback.invoke()
    }

    /**
     * Tries the copy up to 5 times and stops at the first success; null or empty paths return at
     * once, and after five failures it returns without reporting.
     */
    private fun copyWithRetry(srcPath: String?, destPath: String?) {
        if (srcPath.isNullOrEmpty() || destPath.isNullOrEmpty()) {
            return
        }
        for (i in 0 until COPY_RETRY_MAX_COUNT) {
            if (copyFileSafely(srcPath, destPath)) {
                return
            }
        }
    }

    private fun deleteBackupFile() {
        FileUtils.deleteFile(backupPath)
    }

    /**
     * Unlike backup, the callbacks are exclusive: successCallback runs from the receiver when the
     * restore finish arrives, and errorCallback gets ErrorCode.TIMEOUT only when the 10 s wait
     * ends without it.
     */
    fun restoreAccount(
        innerFilePath: String,
        successCallback: () -> Unit,
        errorCallback: (code: ErrorCode) -> Unit
    ) {
        unregisterAccountReceiver()
        receiver = AccountReceiver(successCallback)
        val intentFilter = IntentFilter(ACTION_RESTORE_FINISH)
        context.registerReceiverExport(receiver, intentFilter)
        // 复制到MZ账户备份存放的路径
        FileUtils.copyFile(innerFilePath, backupPath)
        val intent = Intent(ACTION_RESTORE).apply {
            putExtra(RESTORE_PATH_KEY, StoragePaths.downloadsPath)
            setPackage(PACKAGE)
            addFlags(BROADCAST_INCLUDE_BACKGROUND)
        }
        context.sendBroadcast(intent)
        blockingLock.lock()
        val isReceived = blockingLock.waitForResult(BLOCKING_LOCK_WAIT_TIMEOUT)
        if (!isReceived) {
            blockingLock.unLock()
            unregisterAccountReceiver()
            logError("execute restore flyme account failed. receiver timeout.")
            errorCallback.invoke(ErrorCode.TIMEOUT)
        }
    }

    /**
     * Returns true for null or empty paths so they are not retried; on any exception it deletes
     * the possibly partial destination and returns false.
     */
    private fun copyFileSafely(srcPath: String?, destPath: String?): Boolean {
        if (srcPath.isNullOrEmpty() || destPath.isNullOrEmpty()) {
            return true
        }
        var copySuccess = false
        try {
            FileUtils.copyFile(srcPath, destPath)
            copySuccess = true
        } catch (e: Exception) {
            logInfo("copy $srcPath to $destPath failed, delete $destPath now")
            File(destPath).delete()
        }
        return copySuccess
    }

    /**
     * Unregisters only when a receiver is held, then clears the field so a second call does not
     * unregister the same receiver again.
     */
    private fun unregisterAccountReceiver() {
        receiver?.let {
            context.unregisterReceiver(it)
        }
        receiver = null
    }

    companion object {
        private const val PACKAGE = "com.meizu.account"
        private const val BACKUP_PATH_KEY = "backuppath"
        private const val RESTORE_PATH_KEY = "restorepath"
        private const val FILENAME = "mz_backup_account.xml"
        /**
         * 10 000 ms wait for each finish broadcast.
         */
        private const val BLOCKING_LOCK_WAIT_TIMEOUT = 10 * 1000L
        /**
         * Number of copy attempts made by copyWithRetry.
         */
        private const val COPY_RETRY_MAX_COUNT = 5

        // 备份动作
        private const val ACTION_BACKUP = "com.meizu.account.local.backup"

        // 备份结束动作
        private const val ACTION_BACKUP_FINISH = "com.meizu.account.local.backup_finish"

        // 恢复动作
        private const val ACTION_RESTORE = "com.meizu.account.local.restore"

        // 恢复结束动作
        private const val ACTION_RESTORE_FINISH = "com.meizu.account.local.restore_finish"

        private const val BROADCAST_INCLUDE_BACKGROUND = Intent.FLAG_INCLUDE_STOPPED_PACKAGES

    }

    /**
     * Treats both finish actions alike, matching them case-insensitively, and ignores any other
     * action without unlocking.
     */
    private inner class AccountReceiver(private val callback: (() -> Unit)?) : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            logInfo("[FlymeAccount:AccountReceiver] onReceive:$intent")
            if (ACTION_BACKUP_FINISH.equals(intent.action, ignoreCase = true)
                || ACTION_RESTORE_FINISH.equals(intent.action, ignoreCase = true)
            ) {
                logInfo("AccountReceiver on receive ${intent.action} finished: $intent")
                callback?.invoke()
                unregisterAccountReceiver()
                // Wakes the thread blocked in waitForResult once the callback (the copy) and the
                // unregister have run.
                blockingLock.unLock()
            }
        }
    }

}
