/*
 * Stores alarms as a serialized AlarmGroup file and restores them from one. Backup writes the
 * group to a new backup file and registers it with its alarm count. Restore parses the file,
 * replays it through AlarmDataManager and reports progress after each alarm.
 */
package com.ixnelia.obmevo.migration.setting.alarm

import android.content.Context
import com.ixnelia.obmevo.migration.base.BackupRestoreTask
import com.ixnelia.obmevo.migration.base.FileBean
import com.ixnelia.obmevo.migration.base.TaskInfo
import proto.AlarmGroup
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

private const val TAG = "AlarmTask"

class AlarmTask(context: Context, taskInfo: TaskInfo) : BackupRestoreTask(context, taskInfo, TAG) {
    private val alarmData = AlarmDataManager(context)
    override fun backup() {
        val alarmInfo = alarmData.backupAlarms()
        if (alarmInfo != null) {
            val file = makeBackupFile()
            FileOutputStream(file).use { alarmInfo.writeTo(it) }
            updateCollect(file, 10, alarmInfo.alarmsCount)
        }
    }

    override fun restore(file: FileBean) {
        val alarmFile = File(file.url)
        // The stream is closed by use after parseFrom reads the whole file.
        val model = FileInputStream(alarmFile).use { AlarmGroup.parseFrom(it) }
        val count = model.alarmsCount
        var finishedCount = 0
        alarmData.restoreAlarms(model, interruptCheck) {
            val progress = ++finishedCount
            // Integer percentage: after 3 of 7 alarms, 300 / 7 gives 42. With 0 alarms this
            // callback never runs, so count is never a divisor of zero.
            taskCallback.onInsertProgress(progress, count, progress * 100 / count)
        }
        // Reached only after every alarm went through eachFinished, because an interrupt can stop
        // restoreAlarms only by throwing.
        restoreCompleted(count - finishedCount, count)
    }

}
