package com.ixnelia.obmevo.migration

import app.result.ErrorCode
import com.ixnelia.obmevo.migration.base.BackupRestoreTask
import com.ixnelia.obmevo.migration.base.FileBean
import com.ixnelia.obmevo.migration.base.MigrationCallback
import com.ixnelia.obmevo.migration.base.TaskInfo

/** Records what a migration task reports. */
class RecordingCallback : MigrationCallback {
    var backupInfo: TaskInfo? = null
    var restored: Pair<Int, Int>? = null
    val errors = mutableListOf<Int>()

    override fun onBackupFinished(taskInfo: TaskInfo) {
        backupInfo = taskInfo
    }

    override fun onRestoreCompleted(failedCount: Int, totalCount: Int) {
        restored = failedCount to totalCount
    }

    override fun onError(code: Int, msg: String) {
        errors.add(code)
    }

    override fun onErrorOccurred(error: ErrorCode) {
        errors.add(error.code)
    }
}

/** Runs a task on the calling thread the way AnchorTaskThread does, then reports its error. */
fun runTask(task: BackupRestoreTask, callback: RecordingCallback = RecordingCallback()): RecordingCallback {
    task.callBack = callback
    task.execute()
    task.onFinish()
    return callback
}

/** The files the backup collected, one FileBean per group entry. */
fun RecordingCallback.collectedFiles(): List<FileBean> =
    backupInfo!!.collectItems.flatMap { it.entries }
