/*
 * Fans each MigrationCallback event out to every registered listener in the order they were added.
 * The copy-on-write list lets listeners be added while an event is delivered, but iteration uses a
 * snapshot, so a listener added mid-delivery misses that event. A listener that throws stops
 * delivery to the ones after it.
 */
package com.ixnelia.obmevo.migration.base

import app.result.ErrorCode
import app.transfer.group.TransGroup
import java.util.concurrent.CopyOnWriteArrayList

class CompositeTaskCallback : MigrationCallback {
    val callbacks: CopyOnWriteArrayList<MigrationCallback> = CopyOnWriteArrayList()

    fun addCallback(callback: MigrationCallback) {
        callbacks.add(callback)
    }

    override fun onGroupComplete(group: TransGroup<FileBean>) {
        for (callback in callbacks) {
            callback.onGroupComplete(group)
        }
    }

    override fun onInsertProgress(inserted: Int, totalSize: Int, percent: Int) {
        for (callback in callbacks) {
            callback.onInsertProgress(inserted, totalSize, percent)
        }
    }

    override fun onSliceReady(slice: TransGroup<FileBean>) {
        for (callback in callbacks) {
            callback.onSliceReady(slice)
        }
    }

    override fun onBackupFinished(taskInfo: TaskInfo) {
        for (callback in callbacks) {
            callback.onBackupFinished(taskInfo)
        }
    }

    override fun onRestoreCompleted(failedCount: Int, totalCount: Int) {
        for (callback in callbacks) {
            callback.onRestoreCompleted(failedCount, totalCount)
        }
    }

    override fun onError(code: Int, msg: String) {
        for (callback in callbacks) {
            callback.onError(code, msg)
        }
    }

    override fun onGroupProgress(group: TransGroup<FileBean>, progress: Int) {
        for (callback in callbacks) {
            callback.onGroupProgress(group, progress)
        }
    }

    /**
     * Turns the ErrorCode into onError with its code and message for each listener, so listeners
     * receive these errors through onError, not onErrorOccurred.
     */
    override fun onErrorOccurred(error: ErrorCode) {
        for (callback in callbacks) {
            callback.onError(error.code, error.msg)
        }
    }
}
