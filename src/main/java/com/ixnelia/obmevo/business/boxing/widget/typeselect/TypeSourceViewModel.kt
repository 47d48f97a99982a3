/*
 * Keeps one GroupSortBean per file type in a process-wide cache and answers count, size and
 * selection queries over it. Every read and write of the cache and of the pending buffer is handed
 * to taskQueue: fire-and-forget methods post work, and suspend methods wait on runSuspend for a
 * result. Calling resetPending starts buffering, so later putFileBean calls go into the pending
 * map and stay invisible to queries. Calling flushPending then merges the buffered beans into the
 * cache and notifies listeners once.
 */
package com.ixnelia.obmevo.business.boxing.widget.typeselect

import com.ixnelia.obmevo.common.widget.utils.TimeoutWorkHandler
import com.ixnelia.obmevo.migration.base.FileBean
import app.transfer.group.TransGroup
import logging.BaseLogger
import app.fileselect.GroupSendBean
import app.fileselect.GroupSortBean
import java.util.concurrent.ConcurrentHashMap

object TypeSourceViewModel: BaseLogger("BX-BOXING") {
    private val selectionHelper = FileTypeNotifier()
    private val taskQueue = TimeoutWorkHandler(10000, "TypeSourceViewModel")
    /**
     * Keyed by file type; entries are written only inside taskQueue blocks, by putFileBean,
     * flushPending and clear.
     */
    private val cache = ConcurrentHashMap<Int, GroupSortBean>()
    // While non-null, incoming beans are buffered here until flushPending() moves them into the cache
    private var pending: HashMap<Int, GroupSortBean>? = null

    fun clear() {
        logInfo("clear cache")
        taskQueue.post {
            cache.clear()
        }
    }

    fun addCallback(callback: TypeSelectListener) {
        selectionHelper.addCallback(callback)
    }

    /**
     * While buffering, a second bean for the same type replaces the first and no listener is told
     * until flushPending.
     */
    fun putFileBean(fileType: Int, bean: GroupSortBean) {
        taskQueue.post {
            if (pending != null) {
                pending!![fileType] = bean
            } else {
                cache[fileType] = bean
                notifyTypesChanged(listOf(fileType))
            }
        }
    }

    /**
     * A selected file whose fileBean resolves to 3 files and whose clone is enabled counts 4
     * items. If its clone is not selected, selectCount gains 3, but selectSize still gains the
     * full totalSize.
     */
    suspend fun summarize(fileTypes: List<Int>): CacheSummary {
        return taskQueue.runSuspend {
            val summary = CacheSummary()
            fileTypes.forEach { ft ->
                cache[ft]?.groups?.forEach { file ->
                    val size = computeFileSize(file)
                    val ic = computeItemCount(file)
                    summary.size += size
                    summary.count += ic
                    if (file.isSelected) {
                        var select = ic
                        // an enabled but unselected clone is not part of the selection
                        if (file.isCloneEnabled && !file.isCloneSelected) {
                            select--
                        }
                        summary.selectCount += select
                        summary.selectSize += size
                    }
                }
            }
            summary
        }
    }

    suspend fun getSortBean(fileType: Int): GroupSortBean? = taskQueue.runSuspend {
        cache[fileType]
    }

    suspend fun <T> mapFiles(fileType: Int, forEach: (GroupSendBean) -> T): List<T> {
        return taskQueue.runSuspend {
            cache[fileType]?.groups?.map(forEach) ?: emptyList()
        }
    }

    suspend fun collectFiles(fileTypes: List<Int>, forEach: (fileType: Int, bean: GroupSortBean) -> Unit): ArrayList<TransGroup<FileBean>> = taskQueue.runSuspend {
        val list = arrayListOf<TransGroup<FileBean>>()
        fileTypes.forEach { ft ->
            val bean = cache[ft]
            if (bean != null) {
                forEach(ft, bean)
                list.addAll(bean.selectedFileGroups)
            }
        }
        list
    }

    /**
     * Selection here is per type, not per file: one selected group makes the type's whole count
     * and size count as selected.
     */
    suspend fun summarizeSettings(settingFileTypes: List<Int>): CacheSummary = taskQueue.runSuspend {
        val summary = CacheSummary()
        settingFileTypes.forEach {  ft->
            val bean = cache[ft]
            if (bean != null && bean.groups.isNotEmpty()) {
                val ic = bean.groups.sumOf { computeItemCount(it) }
                val sz = bean.groups.sumOf { computeFileSize(it) }
                summary.count += ic
                summary.size += sz

                val selectGroup = bean.groups.filter { it.isSelected }
                if (selectGroup.isNotEmpty()) {
                    summary.selectCount += ic
                    summary.selectSize += sz
                }
            }
        }
        summary
    }

    /**
     * An enabled clone adds one item on top of the resolved file number.
     */
    private fun computeItemCount(file: GroupSendBean) = file.fileBean.resolveFileNumber() + if (file.isCloneEnabled) 1 else 0

    private fun computeFileSize(file: GroupSendBean) = file.totalSize

    fun flushPending() {
        taskQueue.post {
            // Clearing the field before merging means putFileBean calls posted after this block
            // write straight to the cache. An empty or absent buffer returns early, before the
            // merge and the notification.
            val _pending = pending
            pending = null
            if (_pending == null || _pending.isEmpty()) return@post
            cache.putAll(_pending)
            // All flushed types go to listeners in one dispatch rather than one call per type.
            notifyTypesChanged(_pending.keys.toList())
            _pending.clear()
        }
    }

    /**
     * Replaces any existing buffer, so beans buffered but not yet flushed are discarded.
     */
    fun resetPending() {
        taskQueue.post {
            pending = hashMapOf<Int, GroupSortBean>()
        }
    }

    /**
     * Dispatches on the caller's thread; only the call from putFileBean runs inside a taskQueue
     * block.
     */
    fun notifyTypesChanged(fileTypes: List<Int>) {
        selectionHelper.dispatchFileTypes(fileTypes)
    }

    fun removeCallback(callback: TypeSelectListener) {
        selectionHelper.removeCallback(callback)
    }

    /**
     * Changes selection on the cached beans in place and sends no notification.
     */
    suspend fun setTypesSelected(fileTypes: List<Int>, select: Boolean) {
        taskQueue.runSuspend {
            fileTypes.forEach { cache[it]?.groups?.forEach { it.setSelected(select) } }
        }
    }

    suspend fun setFilesSelected(sendBean: List<GroupSendBean>, select: Boolean) {
        taskQueue.runSuspend {
            sendBean.forEach { it.setSelected(select) }
        }
    }

    /**
     * Lets callers post work to the same handler that guards the cache.
     */
    fun runSerialized(work: () -> Unit) {
        taskQueue.post(work)
    }
}
