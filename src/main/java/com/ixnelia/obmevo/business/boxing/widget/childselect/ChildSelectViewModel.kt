/*
 * Holds the group list for one file type and the state for sorting, selecting and letter scrolling
 * it. reloadGroups asks the lateinit sourceViewModel for the groups and fills the Compose state
 * list. It then calls sortGroups, which replaces the list with a sorted copy and then calls
 * buildLetterIndexes. A delayed check of the list layout decides whether letter scrolling is
 * offered. The selection counts and summaries read the same list, while select-all changes go back
 * through sourceViewModel.
 */
package com.ixnelia.obmevo.business.boxing.widget.childselect

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ixnelia.obmevo.base.common.utils.ResourceUtils
import com.ixnelia.obmevo.base.common.utils.toSizeUnit
import com.ixnelia.obmevo.business.boxing.R
import com.ixnelia.obmevo.business.boxing.widget.typeselect.TypeSelectViewModel
import app.fileselect.GroupSendBean
import app.fileselect.SortOrder
import com.ixnelia.obmevo.common.widget.base.letterscroll.LetterScrollHelper
import com.ixnelia.obmevo.common.widget.utils.ExclusiveJobRunner
import sorting.GroupSorter
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 分组选择界面的 ViewModel，负责管理分组选择数据、排序逻辑和列表滚动交互。
 */
class ChildSelectViewModel : ViewModel() {
    /**
     * Stays -1 until set, so the app-type checks are false.
     */
    private val fileType = mutableIntStateOf(-1)
    private val groups = mutableStateListOf<GroupSendBean>()
    private var lazyListState: LazyListState? = null
    /**
     * Maps an uppercase first letter to the position of the first group starting with it, and is
     * filled by buildLetterIndexes.
     */
    private val letterIndexes = linkedMapOf<String, Int>()
    private val sortTypes = listOf(
        SortOrder.SORT_NAME,
        SortOrder.SORT_SIZE_DES,
        SortOrder.SORT_SIZE_ASC,
    )
    /**
     * Index into sortTypes: 0 is name order, 1 is size descending and 2 is size ascending. Any
     * other value makes getSortType and onSortSelected throw.
     */
    private val sortIndex = mutableIntStateOf(0)
    private val taskRunner = ExclusiveJobRunner()
    /**
     * Set by reloadGroups: true when the last visible item ends at or above the viewport end, so
     * the whole list fits.
     */
    private val allItemsVisible = mutableStateOf(false)
    lateinit var sourceViewModel: TypeSelectViewModel

    fun getGroups(): SnapshotStateList<GroupSendBean> {
        return groups
    }

    fun getFileType(): Int {
        return fileType.intValue
    }

    fun setFileType(type: Int) {
        this.fileType.intValue = type
    }

    fun getLazyListState(): LazyListState? {
        return lazyListState
    }

    fun setLazyListState(lazyListState: LazyListState?) {
        this.lazyListState = lazyListState
    }

    fun getSortIndex(): Int {
        return sortIndex.intValue
    }

    fun setSortIndex(index: Int) {
        sortIndex.intValue = index
    }

    fun getSortNames(): List<String> {
        return sortTypes.map { it.getDisplayName() }
    }

    fun getSortType(): SortOrder {
        return sortTypes[getSortIndex()]
    }

    fun isNameSortEnabled(): Boolean {
        // Letter scrolling by name needs three things: the list overflows the viewport, the
        // file type equals APP_FILE_TYPE, and name order is active.
        return !allItemsVisible.value && getFileType() == APP_FILE_TYPE && getSortType() == SortOrder.SORT_NAME
    }

    fun isSelectionFull(): Boolean {
        return getFileType() == APP_FILE_TYPE
    }

    fun getCurrentSortIndex(): Int {
        return getSortIndex()
    }

    /**
     * The index is stored before launching, so getSortType shows the new choice at once while the
     * sort completes asynchronously.
     */
    fun onSortSelected(index: Int) {
        setSortIndex(index)
        val sortType = sortTypes[index]
        viewModelScope.launch {
            sortGroups(sortType)
        }
    }

    suspend fun sortGroups(sortType: SortOrder) {
        // Sorting runs on the IO dispatcher; the list is then replaced on the caller's context,
        // which for viewModelScope is the main thread.
        val sorted = withContext(Dispatchers.IO) {
            GroupSorter.sort(sortType, groups)
        }
        groups.clear()
        groups.addAll(sorted)
        // Letter positions depend on the new order, so they are rebuilt only after the list has
        // been replaced.
        buildLetterIndexes()
    }

    fun reloadGroups() {
        viewModelScope.launch {
            val typeDetail = sourceViewModel.loadTypeDetail(getFileType())
            // A null type detail leaves the list empty.
            val loadedGroups = typeDetail?.groups ?: emptyList()
            groups.clear()
            groups.addAll(loadedGroups)
            sortGroups(sortTypes[getSortIndex()])
            launch {
                // Layout is read 100 ms after sorting. Without a LazyListState, both values fall
                // back to 0 and the list counts as fully visible. For example, a last item at
                // offset 900 with size 120 ends at 1020, which is past a viewport end of 1000 and
                // gives false.
                delay(100)
                val layoutInfo = getLazyListState()?.layoutInfo
                val viewportBottom = layoutInfo?.viewportEndOffset ?: 0
                val lastItemBottom = layoutInfo?.visibleItemsInfo?.lastOrNull()?.let { it.offset + it.size } ?: 0
                allItemsVisible.value = lastItemBottom <= viewportBottom
            }
        }
    }

    /**
     * 为分组列表创建首字母索引，用于侧边快速滚动。
     */
    suspend fun buildLetterIndexes() {
        val firstLetters = withContext(Dispatchers.IO) {
            groups.map { group ->
                LetterScrollHelper.firstLetterOf(group.fileBean.name)
                    .toString()
                    .uppercase(Locale.ROOT)
            }
        }
        // Going from the last index to the first lets the lowest index win for each letter:
        // letters [B, A, B] store B=2, A=1, then B=0.
        firstLetters.indices.reversed().forEach { index ->
            letterIndexes[firstLetters[index]] = index
        }
    }

    fun countSelectedItems(): Int {
        // Each selected group counts 1, plus 1 if its clone is enabled and selected. Two selected
        // groups, one with such a clone, give 3.
        return groups.sumOf { group ->
            if (!group.isSelected) {
                0
            } else {
                1 + if (group.isCloneEnabled && group.isCloneSelected) 1 else 0
            }
        }
    }

    fun countTotalSelection(): Int {
        // Each group counts 1, or 2 if its clone is enabled, which matches the most that
        // countSelectedItems can reach.
        return groups.sumOf { group -> 1 + if (group.isCloneEnabled) 1 else 0 }
    }

    fun isAllSelected(): Boolean {
        // An empty list counts as all selected, so toggling it then targets false.
        return groups.all { it.isSelected }
    }

    fun buildSelectionSummary(): String {
        return "${ResourceUtils.getString(R.string.has_choose)} ${countSelectedItems()}/${countTotalSelection()} ${ResourceUtils.getString(R.string.unit_x)}"
    }

    fun getSelectedTotalSize(): String {
        val selectedGroups = groups.filter { it.isSelected }
        return selectedGroups.sumOf { it.totalSize }.toSizeUnit().toString()
    }

    fun isSelectionLimitReached(): Boolean {
        return getFileType() == APP_FILE_TYPE
    }

    fun toggleAllSelected() {
        // The target is worked out before launching, from the selection at the time of the call.
        val targetSelected = !isAllSelected()
        viewModelScope.launch {
            sourceViewModel.setTypesSelected(listOf(getFileType()), targetSelected)
        }
    }

    /**
     * 滚动到指定首字母对应的分组项。
     */
    fun scrollToLetter(letter: String) {
        viewModelScope.launch {
            taskRunner.runExclusive {
                // A letter with no entry ends the task without scrolling.
                val targetIndex = letterIndexes[letter] ?: return@runExclusive
                // scrollToItem uses offset 0, so the group's top lines up with the start of the
                // viewport.
                withContext(AndroidUiDispatcher.Main) {
                    getLazyListState()?.scrollToItem(targetIndex, 0)
                }
            }
        }
    }

    companion object {
        /**
         * The fileType value that turns on letter scrolling and makes isSelectionFull and
         * isSelectionLimitReached true.
         */
        private const val APP_FILE_TYPE = 30
    }
}
