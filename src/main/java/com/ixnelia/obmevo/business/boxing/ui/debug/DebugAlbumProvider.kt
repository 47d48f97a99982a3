/*
 * Album presenter for debugging that fills the album from the backup result of a migration task
 * and turns every collected file entry into an album item.
 */
package com.ixnelia.obmevo.business.boxing.ui.debug

import com.ixnelia.obmevo.common.widget.album.AlbumItem
import com.ixnelia.obmevo.common.widget.album.BaseAlbumPresenter
import com.ixnelia.obmevo.migration.base.MigrationCallback
import com.ixnelia.obmevo.migration.base.TaskInfo
import kotlinx.coroutines.suspendCancellableCoroutine
import app.result.MigrationManager
import kotlin.coroutines.resume

class DebugAlbumProvider : BaseAlbumPresenter() {

    /**
     * Suspends until the task reports that the backup finished. If that callback never arrives,
     * the caller waits until it is cancelled. A continuation can resume only once.
     */
    override suspend fun loadItems(): List<AlbumItem> = suspendCancellableCoroutine {
        MigrationManager.startTask(41, object : MigrationCallback {
            override fun onBackupFinished(taskInfo: TaskInfo) {
                super.onBackupFinished(taskInfo)
                val items = mutableListOf<AlbumItem>()
                // Flattens the entries in order, so two collect items with 3 and 2 entries give 5
                // items.
                for (collectItem in taskInfo.collectItems) {
                    for (entry in collectItem.entries) {
                        items.add(FileBeanAlbumItem(entry))
                    }
                }
                // The entries are already copied into items, so clearing the task's list does not
                // change the result.
                taskInfo.collectItems.clear()
                it.resume(items)
            }
        })
    }

    override fun setSelection(src: List<AlbumItem>, select: Boolean) {

    }

    override fun isAllSelected(): Boolean {
        return false
    }
}
