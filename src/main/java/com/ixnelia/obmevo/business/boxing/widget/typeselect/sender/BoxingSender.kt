/*
 * Collects the files chosen under each selected type, drops empty groups and copies the result
 * into the shared transferState. It then passes that state through the interceptors one at a time
 * via proceedNext, and startTransfer receives it once all interceptors have run. Each interceptor
 * receives this sender and must call proceedNext to continue the chain. An interceptor that does
 * not call it leaves the transfer paused until something calls proceedNext later.
 */
package com.ixnelia.obmevo.business.boxing.widget.typeselect.sender

import com.ixnelia.obmevo.business.boxing.widget.typeselect.TypeSelectBean
import com.ixnelia.obmevo.business.boxing.widget.typeselect.TypeSelectViewModel
import com.ixnelia.obmevo.business.boxing.widget.typeselect.toFileTypeIds
import com.ixnelia.obmevo.migration.base.AppDataSelectBean
import com.ixnelia.obmevo.migration.base.FileBean
import report.BoxingViewModel
import app.fileselect.GroupSendBean
import logging.BaseLogger
import app.transfer.group.TransGroup
import app.transfer.group.flattenEntries
import java.util.concurrent.atomic.AtomicInteger

class BoxingSender(
    private val typeList: List<TypeSelectBean>,
    private val interceptors: List<SendAction>,
    private val startTransfer: (SendModel) -> Unit,
    private val sourceViewModel: TypeSelectViewModel,
) : BaseLogger("BX-BOXING") {
    /**
     * Starts at -1 so the first proceedNext runs interceptors[0]. Each runTransfer resets it, so
     * every run on this instance starts again from the first interceptor.
     */
    private val currentIndex = AtomicInteger(-1)

    /**
     * Shared by all interceptors, which may edit it before startTransfer receives it; runTransfer
     * refills it on every run.
     */
    val transferState = SendModel()

    /**
     * Gives one AppDataSelectBean for each file that has a package name, in flattened group order,
     * and keeps duplicates. A file with a package name must also carry a non-null app.
     */
    private fun collectPackages(fileGroups: List<TransGroup<FileBean>>): List<AppDataSelectBean> {
        val appDataList = mutableListOf<AppDataSelectBean>()
        val allFiles = fileGroups.flattenEntries()
        allFiles.forEach { file ->
            file.pkgName?.let { pkg ->
                appDataList.add(AppDataSelectBean(pkg, file.app!!.withClone))
            }
        }
        return appDataList
    }

    /**
     * With two interceptors, the first call runs index 0, the second runs index 1 and the third
     * calls startTransfer.
     */
    suspend fun proceedNext() {
        val next = currentIndex.incrementAndGet()
        if (next < interceptors.size) {
            interceptors[next].execute(this)
        } else {
            startTransfer(transferState)
        }
    }

    suspend fun runTransfer() {
        var apps = emptyList<GroupSendBean>()
        var appList = emptyList<AppDataSelectBean>()
        val sortFiles = ArrayList<TransGroup<FileBean>>()
        // flushPending runs before any files are loaded, and resetPending runs only after every
        // selected type has been loaded.
        sourceViewModel.flushPending()
        typeList.forEach { model ->
            if (model.hasSelectedItems()) {
                val typeIds = model.displayType.toFileTypeIds()
                val list =
                    sourceViewModel.loadFilesForTypes(
                        typeIds,
                        forEach = { type, groupSortBean ->
                            // 类型 30 时记录所选应用
                            if (type == 30) {
                                // apps and appList hold only the values from the last type-30
                                // callback; appList stays empty when boxing is not supported.
                                apps = groupSortBean.selectedGroups
                                if (BoxingViewModel.isSupported()) {
                                    appList =
                                        collectPackages(groupSortBean.selectedFileGroups)
                                }
                            }
                        },
                    )
                // Groups are appended in typeList order, so the final group order follows the
                // order of the types.
                sortFiles.addAll(list)
            }
        }
        sourceViewModel.resetPending()
        // Removes groups with no entries, so interceptors and startTransfer see only non-empty
        // groups; hasSelected is true if any group remains.
        val iterator = sortFiles.iterator()
        var hasSelected = false
        while (iterator.hasNext()) {
            val group = iterator.next()
            if (group.entries.isEmpty()) {
                iterator.remove()
            } else {
                hasSelected = true
            }
        }

        // With nothing selected, the method returns before transferState or any interceptor is
        // touched.
        if (!hasSelected) {
            logInfo("nothing select, send failure")
            return
        }
        // Each list is cleared before it is filled, so a reused sender does not carry the previous
        // run's contents. typeList is copied whole, including types with nothing selected.
        transferState.typeList.clear()
        transferState.typeList.addAll(typeList)
        transferState.appList.clear()
        transferState.appList.addAll(appList)
        transferState.groups.clear()
        transferState.groups.addAll(sortFiles)
        transferState.apps.clear()
        transferState.apps.addAll(apps)
        currentIndex.set(-1)
        proceedNext()
    }
}
