/*
 * Tracks which album items are selected and keeps a running selected count and total byte size as
 * Compose state, so any UI reading them recomposes on change. Changes come in through
 * handleItemEvent or toggleSelectAll, which update each item's selectedState and the counters and
 * then forward the change to the AlbumPresenter listener. reloadSelection pulls a fresh list from
 * the listener and rebuilds the counters from each item's isSelected flag. Because single-item
 * changes adjust the counters by a delta, they stay in step with the items only when each select
 * or deselect is reported once.
 */
package com.ixnelia.obmevo.common.widget.album

import android.content.Context
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ixnelia.obmevo.base.common.utils.SysUtils
import com.ixnelia.obmevo.base.common.utils.toSizeUnit
import com.ixnelia.obmevo.common.widget.R
import kotlinx.coroutines.launch

class AlbumSelectionViewModel : ViewModel() {

    var listener: AlbumPresenter? = null

    val items = mutableStateListOf<AlbumItem>()
    private val selectedCount = mutableIntStateOf(0)
    private val selectedSize = mutableLongStateOf(0L)

    /**
     * Applies a delta with no check of the item's previous state, so callers should pass only real
     * transitions: selecting a 2048-byte item twice would add 4096 to the size.
     */
    fun setItemSelected(src: AlbumItem, isSelected: Boolean) {
        src.selectedState.value = isSelected
        if (isSelected) {
            selectedCount.intValue += 1
            selectedSize.longValue += src.size()
        } else {
            selectedCount.intValue -= 1
            selectedSize.longValue -= src.size()
        }
        listener?.setSelection(listOf(src), isSelected)
    }

    fun handleItemEvent(position: Int, msg: Any?) {
        // items[position] throws when position is out of range; only CheckResult messages have an
        // effect, and any other message is ignored.
        val item = items[position]
        when (msg) {
            is CheckResult -> {
                setItemSelected(item, msg.isChecked)
            }
        }
    }

    fun toggleSelectAll() {
        // For example, with 3 of 5 selected this selects all 5 and sets the size to their sum;
        // with 5 of 5 it clears everything.
        val newState = !isAllSelected()
        if (newState) {
            selectedCount.intValue = items.size
            selectedSize.longValue = items.sumOf { it.size() }
        } else {
            selectedCount.intValue = 0
            selectedSize.longValue = 0
        }
        items.forEach { item ->
            item.selectedState.value = newState
        }
        listener?.setSelection(items, newState)
    }

    /**
     * The counters are always reset and recounted, but items are replaced only for a non-empty
     * result. A null or empty result therefore leaves the old items with a count of 0, such as
     * 0/4.
     */
    fun reloadSelection() {
        viewModelScope.launch {
            val src = listener?.loadItems()

            selectedCount.intValue = 0
            selectedSize.longValue = 0
            src?.forEach {
                if (it.isSelected) {
                    selectedCount.intValue += 1
                    selectedSize.longValue += it.size()
                }
            }
            if (src?.isNotEmpty() == true) {
                items.clear()
                items.addAll(src)
            }
        }
    }

    fun getPrivacyTip(): String? {
        val listener = this.listener

        // Checks the listener's own isAllSelected, not this class's, read once through the local
        // copy taken above.
        return if (SysUtils.flymeVersionMajor >= 10 || listener?.isAllSelected() == true) {
            "为保护隐私，暂不支持隐藏相册内容迁移"
        } else {
            null
        }
    }

    fun isAllSelected(): Boolean {
        // An empty list never counts as all selected, so toggleSelectAll on an empty list takes
        // the select branch with 0 items and a size of 0.
        return selectedCount.intValue == items.size && items.isNotEmpty()
    }

    fun getSelectedSummary(context: Context): String {
        // Produces, for example, has_choose + " 3/10 " + unit_x.
        return context.getString(R.string.has_choose) + " " + selectedCount.intValue + "/" + items.size + " " + context.getString(R.string.unit_x)
    }

    fun getSelectedSizeText(context: Context): String {
        return selectedSize.longValue.toSizeUnit().toString()
    }
}
