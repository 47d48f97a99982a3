/*
 * Backs the type-selection screen, and most calls pass straight through to the TypeSourceViewModel
 * singleton, which holds the loaded file groups and the selection listeners. startBackup is the
 * one flow with its own logic. It starts one MigrationManager task per requested type and records
 * each outcome as a deferred action. Once every type has reported, it runs the success actions,
 * which store the collected groups, and then the error actions, which re-notify the failed types.
 * Each callback given to MigrationManager is kept in pendingTasks so that onCleared can unregister
 * it before clearing the shared repository.
 */
package com.ixnelia.obmevo.business.boxing.widget.typeselect

import androidx.compose.runtime.mutableStateListOf
import androidx.lifecycle.viewModelScope
import com.ixnelia.obmevo.base.common.app.BaseViewModel
import com.ixnelia.obmevo.base.common.base.Services
import com.ixnelia.obmevo.base.common.utils.InfoUtils
import com.ixnelia.obmevo.migration.base.FileBean
import com.ixnelia.obmevo.migration.base.MigrationCallback
import com.ixnelia.obmevo.migration.base.TaskInfo
import app.fileselect.GroupSendBean
import app.fileselect.GroupSortBean
import app.fileselect.SortOrder
import kotlinx.coroutines.launch
import report.BoxingViewModel
import app.result.ErrorCode
import app.result.MigrationManager
import app.transfer.group.TransGroup

class TypeSelectViewModel : BaseViewModel("BX-BOXING") {
    private val repo = TypeSourceViewModel
    private val repoDelegate = repo

    // callbacks registered with MigrationManager, unregistered in onCleared
    private val pendingTasks = mutableStateListOf<MigrationCallback>()

    /**
     * Unregisters every task callback before clearing the repository, because the repository is a
     * singleton that outlives this ViewModel.
     */
    override fun onCleared() {
        super.onCleared()
        pendingTasks.forEach {
            MigrationManager.removeCallback(it)
        }

        clear()
    }

    fun selectFileTypes(fileTypes: List<Int>) {
        repo.notifyTypesChanged(fileTypes)
    }

    fun clear() = repoDelegate.clear()

    fun addCallback(callback: TypeSelectListener) = repo.addCallback(callback)

    fun removeCallback(callback: TypeSelectListener) = repo.removeCallback(callback)

    fun flushPending() = repoDelegate.flushPending()

    fun resetPending() = repoDelegate.resetPending()

    suspend fun loadCacheSummary(fileTypes: List<Int>): CacheSummary {
        return repoDelegate.summarize(fileTypes)
    }

    suspend fun loadTypeDetail(fileType: Int): GroupSortBean? {
        return repoDelegate.getSortBean(fileType)
    }

    suspend fun <T> loadMappedItems(fileType: Int, forEach: (GroupSendBean) -> T): List<T> {
        return repoDelegate.mapFiles(fileType, forEach)
    }

    suspend fun loadFilesForTypes(
        fileTypes: List<Int>,
        forEach: (Int, GroupSortBean) -> Unit
    ): ArrayList<TransGroup<FileBean>> {
        return repoDelegate.collectFiles(fileTypes, forEach)
    }

    fun runWhenReady(work: () -> Unit) {
        repoDelegate.runSerialized(work)
    }

    suspend fun loadSettingSummary(settingFileTypes: List<Int>): CacheSummary {
        return repoDelegate.summarizeSettings(settingFileTypes)
    }

    suspend fun setTypesSelected(fileTypes: List<Int>, select: Boolean) =
        repoDelegate.setTypesSelected(fileTypes, select)

    suspend fun setItemsSelected(sendBean: List<GroupSendBean>, select: Boolean) =
        repoDelegate.setFilesSelected(sendBean, select)

    fun startBackup(fileTypes: List<Int>) {
        // Holds the types still waiting for an outcome. Removing a type on its first report makes
        // later reports for that type no-ops, so each type adds at most one action. Example:
        // fileTypes [20, 41] gives [20, 41], and a success for 41 shrinks it to [20].
        val completedTypes = mutableListOf<Int>().apply { addAll(fileTypes) }
        // Actions are queued rather than run, so no result is applied until the whole batch has
        // reported.
        val successCallbacks = mutableListOf<() -> Unit>()
        val errorCallbacks = mutableListOf<() -> Unit>()
        fileTypes.forEach { type ->
            logInfo("backupOp: start, type = $type")

            // This check is synchronous, so if every type is unsupported, all error actions run
            // before startBackup returns.
            if (!type.isTypeSupported()) {
                logInfo("backupOp: not support error, type = $type")
                if (completedTypes.remove(type)) {
                    errorCallbacks.add {
                        viewModelScope.launch { selectFileTypes(listOf(type)) }
                    }
                    runCallbacksIfComplete(successCallbacks, errorCallbacks, fileTypes)
                }
                return@forEach
            }

            MigrationManager.startTask(type, object : MigrationCallback {
                override fun onBackupFinished(taskInfo: TaskInfo) {
                    logInfo("backupOp: success, type = $type, items = ${taskInfo.collectItems.size}")

                    if (!taskInfo.isTaskValid()) {
                        onErrorOccurred(ErrorCode.NULL_COLLECT_DATA)
                        taskInfo.clear()
                        return
                    }

                    if (completedTypes.remove(type)) {
                        // The items are copied into a new list before taskInfo.clear(), so
                        // emptying taskInfo's own collection leaves this copy intact.
                        val groupBeans: ArrayList<TransGroup<FileBean>> =
                            ArrayList<TransGroup<FileBean>>().apply {
                                addAll(taskInfo.collectItems)
                            }
                        taskInfo.clear()
                        // Storing the group in TypeSourceViewModel waits for
                        // runCallbacksIfComplete, and the sort order comes from sortOrderFor.
                        successCallbacks.add {
                            TypeSourceViewModel.putFileBean(
                                type, GroupSortBean(groupBeans, type.sortOrderFor())
                            )
                        }
                        runCallbacksIfComplete(successCallbacks, errorCallbacks, fileTypes)
                    }
                }

                override fun onError(code: Int, msg: String) {
                    logInfo("backupOp: error, type = $type, msg = $msg")

                    if (completedTypes.remove(type)) {
                        logError("load type fai, fileType = $type, error = $msg")
                        // Sends the failed type back through selectFileTypes so listeners hear of
                        // it once the batch completes; because it is launched in viewModelScope,
                        // it does not run after the ViewModel is cleared.
                        errorCallbacks.add {
                            viewModelScope.launch { selectFileTypes(listOf(type)) }
                        }
                        runCallbacksIfComplete(successCallbacks, errorCallbacks, fileTypes)
                    }
                }
            }.also {
                pendingTasks.add(it)
            })
        }
    }

    // runs all queued callbacks once every requested type has reported back
    private fun runCallbacksIfComplete(
        successCallbacks: MutableList<() -> Unit>,
        errorCallbacks: MutableList<() -> Unit>,
        fileTypes: List<Int>
    ) {
        // Fires only when the number of queued actions equals the number of requested types.
        // Example: for [20, 41, 44] with 20 unsupported, 41 succeeding and 44 failing, the count
        // goes 1, 2, 3, and the third report runs all three actions. An empty fileTypes never
        // reaches this, so nothing runs.
        val totalSize = successCallbacks.size + errorCallbacks.size
        if (totalSize != fileTypes.size) {
            return
        }
        // Successes run before errors, so the stored groups are in place before failed types are
        // re-notified.
        successCallbacks.forEach {
            it.invoke()
        }
        errorCallbacks.forEach {
            it.invoke()
        }
    }

    private fun TaskInfo.isTaskValid(): Boolean {
        return true
    }

    // types 41 and 43 are listed newest first, all others by name
    private fun Int.sortOrderFor(): SortOrder {
        return when (this) {
            41, 43 -> SortOrder.SORT_TIME_DES
            else -> SortOrder.SORT_NAME
        }
    }

    private fun Int.isTypeSupported(): Boolean {
        // This app's version code and the peer's appVerCode from BoxingViewModel.postCallLiveData
        // must both reach the type's limit. A missing peer value counts as 0, so types with a
        // non-zero limit are refused while it is missing, and all other types pass because 0 >= 0.
        val currentVersionCode = InfoUtils.getVersionCode(Services.context)
        val vcState = BoxingViewModel.postCallLiveData.value
        val mirrorVersionCode: Int = vcState?.appVerCode ?: 0
        logInfo("versionCode = $currentVersionCode, remoteCode = $mirrorVersionCode")
        // minimum app version required on both sides for these types
        val limitVersionCode = when (this) {
            20 -> 10000167
            44 -> 10000196
            else -> 0
        }
        return currentVersionCode >= limitVersionCode && mirrorVersionCode >= limitVersionCode
    }
}
