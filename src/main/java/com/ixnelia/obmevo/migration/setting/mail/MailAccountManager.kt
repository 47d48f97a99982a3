/*
 * Backs up and restores mail accounts by exchanging broadcasts with the com.android.email package
 * through one JSON file in StoragePaths.downloadsPath. Each operation registers one
 * EmailMsgReceiver, sends an explicit request and blocks on a BlockingLock for up to 10000 ms. On
 * a reply, the receiver runs its callback, unregisters itself and then unlocks. On a timeout, the
 * waiting thread unlocks and unregisters instead. Backup copies the cache file out to the target
 * folder after the reply, while restore copies the source file into the cache before the request.
 */
package com.ixnelia.obmevo.migration.setting.mail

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

class MailAccountManager(private val context: Context) : BaseLogger("BX-MIGRATION") {

    /**
     * Tracks the one registered receiver so that unregisterEmailReceiver can be called from the
     * receiver, from the timeout path or from the next call without unregistering twice.
     */
    private var receiver: EmailMsgReceiver? = null
    private val lock = BlockingLock()
    /**
     * Both request intents name downloadsPath as their directory, so this fixed file name is where
     * the two sides meet.
     */
    private val cachePath = "${StoragePaths.downloadsPath}email_backup.json"

    /**
     * Each new manager deletes any cache left by an earlier run before any operation starts.
     */
    init {
        deleteCacheFile()
        logInfo("delete cache file: $cachePath")
    }

    /**
     * 执行邮件账号备份
     * @param fileFolderPath 备份的目标文件夹路径
     * @param callback 备份完成后，执行回调
     * */
    fun backupAccount(
        fileFolderPath: String,
        interruptCheck: () -> Unit,
        callback: () -> Unit
    ) {
        // interruptCheck and callback both run after the wait, whether the reply came or the 10000
        // ms ran out. So callback cannot assume the copy happened.
        logInfo("back up mail account. fileFolderPath:$fileFolderPath")
        // Drops a receiver left by an earlier call so that at most one is registered.
        unregisterEmailReceiver()
        // 注册邮件的广播接收器
        val mReceiver = EmailMsgReceiver {
            // 广播返回成功后，将cache目录下的文件拷贝到指定的文件夹中
            val destPath = "$fileFolderPath${File.separator}email_backup.json"
            // A failed copy is only logged inside copyFile; the reply is still handled as a
            // finished backup.
            copyFile(sourcePath = cachePath, destPath = destPath).also {
                logInfo("backup success, copy file:${cachePath} to path:$destPath")
            }

        }
        receiver = mReceiver
        // 注册接收器
        context.registerReceiverExport(mReceiver, IntentFilter("com.meizu.datamigration.email_backup_finish"))
        // 确保备份文件已经创建
        FileUtils.makefile(cachePath)
        // 发出备份的广播
        val intent = Intent("com.meizu.datamigration.email_backup").also {
            it.putExtra("backuppath", StoragePaths.downloadsPath)
            it.setPackage("com.android.email")
            // setPackage limits delivery to the email app. FLAG_INCLUDE_STOPPED_PACKAGES lets the
            // broadcast reach it even while it is in the stopped state.
            it.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES)
        }
        context.sendBroadcast(intent)
        lock.lock()
        // If waitForResult reports false, this thread releases the lock itself. A reply that
        // arrives later finds no registered receiver.
        if (!lock.waitForResult(10000L)) {
            logError("execute backup email account failed. receiver timeout or interrupted.")
            lock.unLock()
            // 超时、中断，注销广播
            unregisterEmailReceiver()
        }
        // 检查是否被中断
        interruptCheck()
        // 执行回调
        callback()
    }

    /**
     * 拷贝文件。将源文件的内容拷贝到目标文件中
     * @param sourcePath 原始文件路径
     * @param destPath 目标文件路径
     * */
    private fun copyFile(sourcePath: String, destPath: String) {
        logInfo("copy sourcePath:$sourcePath to destPath:$destPath")
        val sourceFile = File(sourcePath)
        val destFile = File(destPath)
        // A missing source ends the copy with only a log line; nothing is thrown to the caller.
        if (!sourceFile.exists()) {
            logError("exception happens when copy. source file not exists")
            return
        }
        if (!destFile.exists()) {
            // 目标文件不存在时主动创建
            FileUtils.makefile(destPath)
            logInfo("make file:$destPath")
        }
        // Any exception from cloneFile is caught by runCatching and only logged.
        runCatching {
            FileUtils.cloneFile(
                sourceFile,
                destFile
            )
        }.onSuccess {
            logInfo("copy file success!")
        }.onFailure {
            logError("exception happens when copy with $it. msg:${it.message}")
        }
    }

    private fun deleteCacheFile() {
        FileUtils.deleteFile(cachePath)
    }

    /**
     * 执行邮件账号还原
     * @param innerFilePath 待还原的数据文件路径
     * @param interruptCheck 中断检测
     * @param successCallback 邮件账号还原成功回调
     * @param errorCallback 邮件账号还原错误回调
     * */
    fun restoreAccount(
        innerFilePath: String,
        interruptCheck: () -> Unit,
        successCallback: () -> Unit,
        errorCallback: (errorCode: ErrorCode) -> Unit
    ) {
        // Unlike backup, interruptCheck and errorCallback run only on timeout. On a reply, only
        // successCallback runs, from inside the receiver.
        logInfo("restore mail account. innerFilePath:$innerFilePath")
        unregisterEmailReceiver()
        // 注册消息广播
        val mReceiver = EmailMsgReceiver(successCallback)
        receiver = mReceiver
        context.registerReceiverExport(mReceiver, IntentFilter("com.meizu.datamigration.email_restore_finish"))
        // 将待还原的文件拷贝到cache目录下
        copyFile(sourcePath = innerFilePath, destPath = cachePath).also {
            logInfo("copy file:$innerFilePath to path:$cachePath")
        }
        // 发送广播
        val intent = Intent("com.meizu.datamigration.email_restore").also {
            // As in backup, only the directory is passed; the staged file's name is fixed by
            // cachePath.
            it.putExtra("restorepath", StoragePaths.downloadsPath)
            it.setPackage("com.android.email")
            it.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES)
        }
        context.sendBroadcast(intent)
        lock.lock()
        if (!lock.waitForResult(10000L)) {
            logError("execute restore email account failed. receiver timeout or interrupted.")
            lock.unLock()
            // 超时、中断，注销广播
            unregisterEmailReceiver()
            // 检查是否被中断
            interruptCheck()
            // Reached only on timeout and only after interruptCheck, so if interruptCheck throws,
            // errorCallback is skipped.
            errorCallback(ErrorCode.TIMEOUT)
        }
    }
    /**
     * Android throws IllegalArgumentException when a receiver that is not registered is
     * unregistered. Clearing the field makes repeat calls a no-op.
     */
    private fun unregisterEmailReceiver() {
        receiver?.let {
            context.unregisterReceiver(it)
        }
        receiver = null
    }

    /**
     * Each instance is registered for a single action. Accepting either finished action,
     * case-insensitively, lets one class serve both backup and restore.
     */
    inner class EmailMsgReceiver(
        private val callback: (() -> Unit)?,
    ) : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            logInfo("[EmailAccount:EmailMsgReceiver] onReceive:$intent")
            if ("com.meizu.datamigration.email_backup_finish".equals(intent.action, true) ||
                "com.meizu.datamigration.email_restore_finish".equals(intent.action, true)) {
                logInfo("EmailMsgReceiver on receive ${intent.action} finished: $intent")
                callback?.invoke()
                unregisterEmailReceiver()
                // 回调（拷贝）完成后才唤醒等待的线程
                lock.unLock()
            }
        }
    }
}
