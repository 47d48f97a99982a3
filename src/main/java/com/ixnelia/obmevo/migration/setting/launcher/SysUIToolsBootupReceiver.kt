/*
 * Handles the boot-time restore of system UI tools settings. On its setup-complete action, it
 * broadcasts a restore request pointing at the stored file path. On the finished reply, it deletes
 * that file and unregisters itself. Unlike LauncherBootupReceiver, it never unregisters after the
 * first action, only on the finished reply. Its actions are distinct from the launcher receiver's.
 */
package com.ixnelia.obmevo.migration.setting.launcher

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.text.TextUtils
import android.util.Log
import app.migration.backup.BackupPaths
import com.ixnelia.obmevo.base.common.app.BaseBroadcastReceiver
import java.io.File

internal class SysUIToolsBootupReceiver() : BaseBroadcastReceiver("BX-MIGRATION") {

    /**
     * Stays null when the no-argument constructor is used, until the first complete action fills
     * in the default path.
     */
    private var filePath: String? = null

    constructor(path: String) :this(){
        this.filePath = path
    }


    override fun onReceive(context: Context, intent: Intent) {
        val action: String? = intent.action
        Log.i("xxx", "action $action mFilePath $filePath" )
        if (!TextUtils.isEmpty(action) && ACTION_DESKTOP_COMPLETE == action) {
            logDebug("action $action mFilePath $filePath")
            // Falls back to the default system UI backup path when no path was given at
            // construction.
            if (TextUtils.isEmpty(filePath)) {
                filePath = BackupPaths.launcherDirSystemUiBackup
                logDebug("set default file path to $filePath")
            }
            // After the fallback, this check fails only if the default path itself is empty.
            if (!TextUtils.isEmpty(filePath)) { //1.恢复sysui
                val rsIntent = Intent("com.meizu.flyme.systemuitools.restore")
                rsIntent.putExtra("restorepath", this.filePath)
                context.sendBroadcast(rsIntent)
                Log.i("xxx", "send com.meizu.flyme.systemuitools.restore mFilePath $filePath" )
            }
        } else if (ACTION_RESO_FINISHED == action) {
            logDebug(" action $action mFilePath $filePath")
            // Needs filePath to have been set, either by the constructor or by an earlier complete
            // action.
            val f = File(filePath!!)
            if (f.exists()) {
                f.delete()
            }
            context.unregisterReceiver(this)
        }
    }

    companion object {
        const val ACTION_DESKTOP_COMPLETE = "com.meizu.setup.intent.systemuitools.complete"
        const val ACTION_RESO_FINISHED = "com.meizu.flyme.systemuitools.restore.finished"

        /**
         * A single registration covers both the trigger and the finished reply.
         */
        fun createFilter(): IntentFilter {
            return IntentFilter().apply {
                addAction(ACTION_DESKTOP_COMPLETE)
                addAction(ACTION_RESO_FINISHED)
            }
        }
    }
}
