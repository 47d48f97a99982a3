/*
 * Connects the calendar migration to the generic backup and restore task. Backup serializes the
 * group from CalendarMigrator into the task's backup file and reports it with the item count.
 * Restore either copies the file aside and registers a boot-up receiver, or restores straight
 * away. restoreCompleted is then called on either path.
 */
package com.ixnelia.obmevo.migration.setting.calendar

import android.content.Context
import android.content.pm.PackageManager
import com.ixnelia.obmevo.base.common.utils.FileUtils
import com.ixnelia.obmevo.base.common.utils.registerReceiverExport
import com.ixnelia.obmevo.migration.base.BackupRestoreTask
import com.ixnelia.obmevo.migration.base.FileBean
import com.ixnelia.obmevo.migration.base.TaskInfo
import com.ixnelia.obmevo.migration.setting.launcher.LauncherBootupReceiver
import app.migration.backup.BackupPaths

class CalendarTask(context: Context, taskInfo: TaskInfo) :
    BackupRestoreTask(context, taskInfo, "CalendarTask") {

    private val providerEnabled: Boolean by lazy {
        val state = context.packageManager.getApplicationEnabledSetting("com.android.providers.calendar")
        state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED
    }

    override fun backup() {
        val file = makeBackupFile()
        logInfo("enter CalendarTask backup")
        val group = CalendarMigrator.buildBackupGroup(context)
        // The total counts calendar events plus person events. When it is zero, the method returns
        // without writing the file or calling updateCollect.
        val size = group.eventsCount + group.personEventsCount
        if (size == 0) {
            logInfo("CalendarProvider backup data size 0, no need migration")
            return
        }
        logInfo("CalendarProvider group:$size")
        file.outputStream().use { group.writeTo(it) }
        updateCollect(file, 44, size)
    }

    /**
     * Copy failures are logged and swallowed, so restore still reaches restoreCompleted.
     */
    fun copyCalendarFile(fromPath: String, toPath: String) {
        try {
            logInfo("[Calendar:copy] start")
            FileUtils.copyFile(fromPath, toPath)
        } catch (e: Exception) {
            logError("[Calendar:copy] failed, ${e.message}")
        }
    }

    override fun restore(file: FileBean) {
        logInfo("[Calendar:restore] enter CalendarTask restore")
        // In boot-up mode nothing is inserted here. The file is only copied to
        // BackupPaths.calendarBackupFile, and a LauncherBootupReceiver is registered on the
        // context.
        if (taskInfo.config.isFromBootUp) {
            logInfo("[Calendar:restore] from boot up")
            // 只复制文件，并注册启动广播接收器
            copyCalendarFile(file.url, BackupPaths.calendarBackupFile)
            context.registerReceiverExport(LauncherBootupReceiver(), LauncherBootupReceiver.createFilter())
        } else {
            logInfo("[Calendar:restore] from desktop")
            // 非引导状态
            CalendarMigrator.restoreCalendarFromFile(context, file.url)
        }
        // Reached on both paths, unless restoreCalendarFromFile throws first.
        restoreCompleted()
    }
}
