/*
 * Starts the app-data migration task for the chosen apps and relays its progress and readiness to
 * the caller. As a TransferObserver, it also applies incoming groups that belong to those apps.
 * readyAppCount rises when a group completes loading and falls when a matching group becomes
 * available. Availability events are posted to the main looper and handled there. release
 * unregisters the task callbacks and drops queued posts, so it belongs at the end of the sender's
 * life.
 */
package com.ixnelia.obmevo.business.boxing.widget.exchange.sender

import android.os.Handler
import android.os.Looper
import app.result.MigrationManager
import app.transfer.group.TransEntity
import app.transfer.group.TransGroup
import boxing.progress.ExListener
import com.ixnelia.obmevo.business.boxing.widget.exchange.transfer.base.adapter.TransferObserver
import com.ixnelia.obmevo.migration.base.AppDataSelectBean
import com.ixnelia.obmevo.migration.base.FileBean
import com.ixnelia.obmevo.migration.base.MigrationCallback
import com.ixnelia.obmevo.migration.base.TaskInfo
import com.ixnelia.obmevo.migration.base.containsName
import logging.BaseLogger
import java.util.concurrent.atomic.AtomicInteger

class ExSenderDataLoader : BaseLogger("BX-BOXING-EX"), ExListener, TransferObserver {
    private var appList: List<AppDataSelectBean> = emptyList()
    /**
     * Completed minus applied: two completed groups and one matching availability leave 1.
     */
    private val readyAppCount: AtomicInteger = AtomicInteger(0)
    private val taskCallbacks = mutableListOf<MigrationCallback>()
    private val mainHandler = Handler(Looper.getMainLooper())

    fun loadAppData(
        list: List<AppDataSelectBean>?,
        onTaskReady: ((TransGroup<FileBean>, Boolean) -> Unit)?,
        onTaskLoading: ((Int) -> Unit)?
    ) {
        logInfo(" loadAppData, list: $list")
        // Null or empty input returns early, so no task starts and appList keeps its previous
        // value.
        if (list == null || list.isEmpty()) {
            return
        }
        appList = list

        val callback = object : MigrationCallback {
            override fun onGroupProgress(group: TransGroup<FileBean>, progress: Int) {
                logDebug(" onTaskLoading, name: ${group.name}, progress: $progress")
                onTaskLoading?.invoke(progress)
            }

            override fun onGroupComplete(group: TransGroup<FileBean>) {
                readyAppCount.incrementAndGet()
                logDebug(" onTaskReady, name: ${group.name}, readyAppNum: ${readyAppCount.get()}")
                onTaskReady?.invoke(group, false)
            }

            override fun onSliceReady(slice: TransGroup<FileBean>) {
                logDebug(" onSplitReady, name: ${slice.name}, count: ${slice.associationGroupCount}")
                // The flag passed on is true only when the slice reports associationGroupCount ==
                // -1.
                onTaskReady?.invoke(slice, slice.associationGroupCount == -1)
            }
        }
        // Kept so release can unregister it from MigrationManager.
        taskCallbacks.add(callback)

        val taskInfo = TaskInfo.TaskConfig().apply {
            simCardId = "1"
            appList = list
        }
        // 创建任务
        MigrationManager.startTask(31, callback, taskInfo)
    }

    fun release() {
        taskCallbacks.forEach { callback ->
            MigrationManager.removeCallback(callback)
        }
        taskCallbacks.clear()
        // A null token removes every pending post, so queued handle calls do not run after
        // release.
        mainHandler.removeCallbacksAndMessages(null)
    }

    override fun onTransferEnd() {

    }

    override fun onPartGroupAvailable(item: TransGroup<TransEntity>) {
        mainHandler.post {
            handlePartGroupAvailable(item, this@ExSenderDataLoader)
        }
    }

    override fun onGroupAvailable(item: TransGroup<TransEntity>) {
        // Runs TransferObserver's own implementation before posting the handling.
        super<TransferObserver>.onGroupAvailable(item)
        mainHandler.post {
            handleGroupAvailable(item, this@ExSenderDataLoader)
        }
    }

    companion object {
        /**
         * These static helpers take the loader explicitly as that. A group counts as app data when
         * its first entry has type 31 or 32. An empty group gives a null type and is not treated
         * as app data.
         */
        private fun handleGroupAvailable(item: TransGroup<TransEntity>, that: ExSenderDataLoader) {
            val type = item.entries.firstOrNull()?.type
            val isApp = type == 31 || type == 32
            that.logDebug("joinGroupAvailable: group = ${item.name}, isAppData = $isApp, firstEntity = ${item.entries.firstOrNull()}")
            // Only app-data groups named in appList are counted down and applied.
            if (isApp && containsName(that.appList, item.name)) {
                that.readyAppCount.decrementAndGet()
                that.logDebug("joinGroupAvailable, name: ${item.name}, readyAppNum: ${that.readyAppCount.get()}")
                MigrationManager.applyGroup(item.name, item.id)
            }
            // This single package name is applied regardless of type, even when it is not in
            // appList.
            if ("com.meizu.notepaper" == item.name) {
                MigrationManager.applyGroup(item.name, item.id)
            }
        }

        /**
         * Same steps as handleGroupAvailable, applied to partial groups.
         */
        private fun handlePartGroupAvailable(item: TransGroup<TransEntity>, that: ExSenderDataLoader) {
            val type = item.entries.firstOrNull()?.type
            val isApp = type == 31 || type == 32
            that.logDebug("joinPartGroupAvailable: group = ${item.name}, isAppData = $isApp, firstEntity = ${item.entries.firstOrNull()}")
            if (isApp && containsName(that.appList, item.name)) {
                that.readyAppCount.decrementAndGet()
                that.logDebug("joinPartGroupAvailable, name: ${item.name}, readyAppNum: ${that.readyAppCount.get()}")
                MigrationManager.applyGroup(item.name, item.id)
            }
            if ("com.meizu.notepaper" == item.name) {
                MigrationManager.applyGroup(item.name, item.id)
            }
        }
    }
}
