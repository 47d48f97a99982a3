/*
 * Holds the row model for one file type in a type-selection list: Compose state for load status,
 * total and selected item counts and sizes, plus a permission holder. The three text getters read
 * those states to build the row's status line, so UI that reads them recomposes when the states
 * change. Construction sets the load state at once, and reset and applySelection rewrite the
 * counters together so the selected values stay tied to the totals.
 */
package com.ixnelia.obmevo.business.boxing.widget.typeselect

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import logging.BaseLogger as Logger
import com.ixnelia.obmevo.base.common.utils.ResourceUtils
import com.ixnelia.obmevo.base.common.utils.toSizeUnit
import com.ixnelia.obmevo.business.boxing.R
import com.ixnelia.obmevo.business.boxing.widget.typeselect.sender.PermissionBean

data class TypeSelectBean(
    val displayType: FileType,
    val imgId: Int,
    val nameId: Int,
    val hasSubPage: Boolean,
    val state: MutableState<LoadState> = mutableStateOf(LoadState.INIT),
    val selectCount: MutableState<Int> = mutableIntStateOf(0),
    val count: MutableState<Int> = mutableIntStateOf(0),
    val selectSize: MutableState<Long> = mutableLongStateOf(0L),
    val size: MutableState<Long> = mutableLongStateOf(0L),
    val permission: PermissionBean = PermissionBean()
) : Logger("BX-BOXING") {
    /**
     * For call, contact, SMS and calendar types only the total is shown, e.g. count 12 gives "12"
     * plus the unit label; other types show selected over total, e.g. "3/12" plus the unit label.
     */
    val countText: String
        get() = when (displayType) {
            FileType.CALL, FileType.CONTACT, FileType.SMS, FileType.CALENDAR ->
                "${count.value}${displayType.getUnitLabel()}"
            else -> "${selectCount.value}/${count.value}${displayType.getUnitLabel()}"
        }

    /**
     * Formats the selected size, not the total size.
     */
    val sizeText: String
        get() = selectSize.value.toSizeUnit().toString()

    /**
     * CACHED, SUCCESS and EMPTY show size then count; NEED_PERMISSION shows the permission text;
     * INIT, LOADING and any other state show the loading string.
     */
    val statusText: String
        get() = when (state.value) {
            LoadState.CACHED, LoadState.SUCCESS, LoadState.EMPTY -> "$sizeText $countText"
            LoadState.NEED_PERMISSION -> permission.getPermissionDesc()
            else -> ResourceUtils.getString(R.string.data_loading)
        }

    /**
     * Plain field rather than Compose state, so changing it does not by itself cause
     * recomposition.
     */
    private var selected: Boolean = false

    fun hasSelectedItems(): Boolean {
        return selectCount.value > 0 && count.value > 0
    }

    /**
     * True whenever the type has any items, whatever the selected count.
     */
    fun hasSelection(): Boolean {
        return count.value > 0
    }

    /**
     * CACHED does not count as loaded here, although statusText treats it like a finished state.
     */
    fun isLoaded(): Boolean {
        return state.value == LoadState.SUCCESS || state.value == LoadState.EMPTY
    }

    /**
     * Leaves the selected flag and the permission untouched.
     */
    fun reset() {
        state.value = LoadState.INIT
        selectCount.value = 0
        count.value = 0
        selectSize.value = 0
        size.value = 0
    }

    /**
     * Selecting copies the totals into the selected values, e.g. count 12 and size 4096 become
     * selectCount 12 and selectSize 4096; deselecting sets both to zero.
     */
    fun applySelection(select: Boolean) {
        if (select) {
            selectCount.value = count.value
            selectSize.value = size.value
        } else {
            selectSize.value = 0
            selectCount.value = 0
        }
    }

    fun setSelected(selected: Boolean) {
        this.selected = selected
    }

    fun isSelected(): Boolean {
        return this.selected
    }

    /**
     * Runs after the constructor properties are set, so it overrides any state passed in: every
     * new bean starts as LOADING, or as NEED_PERMISSION when permission.canSkipCheck() is false.
     */
    init {
        state.value = LoadState.LOADING
        if (!permission.canSkipCheck()) {
            logInfo("permissionSync, permission not granted: ${permission.type}")
            state.value = LoadState.NEED_PERMISSION
        }
    }
}
