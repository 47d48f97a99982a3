/*
 * Waits for the setup flow's desktop-complete broadcast after a boot-time restore, then asks the
 * launcher to restore from the staged backup file and restores calendar data from its own backup
 * file. While a launcher restore is pending, the receiver stays registered. It unregisters itself
 * when the launcher reports the restore finished, and deletes the staged file at that point. If
 * nothing was staged, it unregisters right after the calendar step. Both paths are read from
 * BackupPaths once, when the receiver is constructed.
 */
package com.ixnelia.obmevo.migration.setting.launcher

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.text.TextUtils
import app.migration.backup.BackupPaths
import com.ixnelia.obmevo.base.common.app.BaseBroadcastReceiver
import com.ixnelia.obmevo.migration.setting.calendar.CalendarMigrator
import java.io.File

class LauncherBootupReceiver() : BaseBroadcastReceiver("BX-MIGRATION") {

    private var launcherPath = BackupPaths.launcherDirBackup
    private var calendarBackupPath = BackupPaths.calendarBackupFile


    override fun onReceive(context: Context, intent: Intent) {
        val action: String? = intent.action
        if (!TextUtils.isEmpty(action) && ACTION_DESKTOP_COMPLETE == action) {
            logDebug("action $action")
            var file = File(launcherPath)
            // This flag decides whether the receiver must stay registered for the launcher's
            // finished reply.
            val launcherPending = file.exists()
            if (launcherPending) { //1.恢复launcher
                val rsIntent = Intent("com.meizu.flyme.local.restore")
                rsIntent.putExtra("restorepath", launcherPath)
                context.sendBroadcast(rsIntent)
            }
            //2. 恢复日程
            if (File(calendarBackupPath).exists()) {
                CalendarMigrator.restoreCalendarFromFile(context, calendarBackupPath)
                // The calendar file is deleted after use, so a repeated desktop-complete broadcast
                // finds no file and skips this step.
                File(calendarBackupPath).delete()
            }
            // With no launcher restore pending, no finished reply will follow, so the receiver
            // unregisters now.
            if (!launcherPending) {
                context.unregisterReceiver(this)
            }
        } else if (ACTION_RESO_FINISHED == action) {
            logDebug("action $action launcherPath=$launcherPath")
            val f = File(launcherPath)
            if (f.exists()) {
                f.delete()
            }
            context.unregisterReceiver(this)

        }
    }

    companion object {
        const val ACTION_DESKTOP_COMPLETE = "com.meizu.setup.intent.desktop.complete"
        const val ACTION_RESO_FINISHED = "com.meizu.flyme.local.restore.finished"
        /**
         * A single registration covers both the trigger and the reply.
         */
        fun createFilter(): IntentFilter {
            return IntentFilter().apply {
                addAction(ACTION_DESKTOP_COMPLETE)
                addAction(ACTION_RESO_FINISHED)
            }
        }
    }
}
