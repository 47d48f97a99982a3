/*
 * Listener for migration progress, slices, completion and errors; every method has an empty
 * default, so implementers override only the events they need.
 */
package com.ixnelia.obmevo.migration.base

import app.anchor.task.AnchorTaskListener
import app.result.ErrorCode
import app.transfer.group.TransGroup

interface MigrationCallback : AnchorTaskListener {

    fun onGroupComplete(group: TransGroup<FileBean>) {}
    //插入进度，已插入数，总数，占比
    fun onInsertProgress(inserted: Int, totalSize: Int, percent: Int) {}

    fun onSliceReady(slice: TransGroup<FileBean>) {}

    fun onBackupFinished(taskInfo: TaskInfo) {}

    fun onRestoreCompleted(failedCount: Int, totalCount: Int) {}

    fun onGroupProgress(group: TransGroup<FileBean>, progress: Int) {}

    /**
     * CompositeTaskCallback forwards this to onError on each of its listeners.
     */
    fun onErrorOccurred(error: ErrorCode) {}
}
