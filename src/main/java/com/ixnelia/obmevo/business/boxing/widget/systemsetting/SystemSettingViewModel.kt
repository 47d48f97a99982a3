/*
 * Backs the system-settings screen. It keeps a fixed list of settings types and fills each one
 * with file groups from the shared TypeSelectViewModel, dropping types that have none. Every
 * selection change goes to that shared model first and is then mirrored in each bean's observable
 * flag. Counts, total size and summary text are recomputed from the beans on each call.
 * sourceViewModel must be set before loadFileGroups, selectAll or selectBean run, since all three
 * read it.
 */
package com.ixnelia.obmevo.business.boxing.widget.systemsetting

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ixnelia.obmevo.base.common.utils.ResourceUtils
import com.ixnelia.obmevo.base.common.utils.toSizeUnit
import com.ixnelia.obmevo.business.boxing.R
import com.ixnelia.obmevo.business.boxing.widget.typeselect.TypeSelectViewModel
import app.fileselect.GroupSendBean
import kotlinx.coroutines.launch

class SystemSettingViewModel : ViewModel() {
    /**
     * Assigned by the hosting activity; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var sourceViewModel: TypeSelectViewModel

    /**
     * Starts with eleven types in insertion order. loadFileGroups removes the empty ones, so once
     * loading finishes, beans.size is the number of types that have data.
     */
    private val beans: SnapshotStateList<SystemSettingBean> = mutableStateListOf()

    init {
        beans.add(SystemSettingBean(10, R.drawable.ic_alarm, R.string.alarm))
        beans.add(SystemSettingBean(11, R.drawable.ic_vpn, R.string.vpn))
        beans.add(
            SystemSettingBean(
                12, R.drawable.ic_display, R.string.display
            )
        )
        beans.add(
            SystemSettingBean(
                13,
                R.drawable.ic_browser,
                R.string.browser
            )
        )
        beans.add(
            SystemSettingBean(
                14, R.drawable.ic_wallpaper, R.string.wall_paper
            )
        )
        beans.add(
            SystemSettingBean(
                15,
                R.drawable.ic_account,
                R.string.account
            )
        )
        beans.add(
            SystemSettingBean(
                16,
                R.drawable.ic_mail,
                R.string.mail
            )
        )
        beans.add(
            SystemSettingBean(
                39,
                R.drawable.ic_desktop,
                R.string.desktop
            )
        )
        beans.add(SystemSettingBean(18, R.drawable.ic_wifi, R.string.wifi))
        beans.add(
            SystemSettingBean(
                19,
                R.drawable.ic_note, R.string.note
            )
        )
        beans.add(
            SystemSettingBean(
                20,
                R.drawable.ic_voice,
                R.string.sound_recorder
            )
        )
    }

    fun selectAll() {
        // Toggles the selection. If every bean with files is already selected, all are cleared;
        // otherwise all are selected. For example, 3 of 4 loaded beans selected gives select =
        // true.
        val select = !allBeansSelected()
        viewModelScope.launch {
            // Sends every type code still in beans, and the shared model is updated before any
            // flag here changes.
            sourceViewModel.setTypesSelected(
                fileTypes = collectFileTypes(), select = select
            )
            beans.forEach { bean ->
                if (bean.hasFiles()) {
                    bean.isSelected.value = select
                }
            }
        }
    }

    fun selectBean(bean: SystemSettingBean, select: Boolean) {
        viewModelScope.launch {
            // The bean's flag changes only after the shared model's call returns.
            sourceViewModel.setItemsSelected(bean.files, select)
            bean.isSelected.value = select
        }
    }

    fun loadFileGroups() {
        viewModelScope.launch {
            // Walks a copy, because beans.remove below would otherwise modify the list being
            // iterated.
            val list = ArrayList<SystemSettingBean>().apply {
                addAll(beans)
            }
            list.forEach { bean ->
                bean.files.clear()
                val detail = sourceViewModel.loadTypeDetail(bean.fileType)
                // Types without any data are dropped from the list
                if (detail == null || detail.groups.isEmpty()) {
                    bean.isSelected.value = false
                    bean.files.clear()
                    beans.remove(bean)
                } else {
                    // The bean starts selected only when every loaded group is already selected in
                    // the shared model.
                    bean.isSelected.value = allSelected(detail.groups)
                    bean.files.addAll(detail.groups)
                }
            }
        }
    }

    private fun collectFileTypes(): List<Int> {
        val list = ArrayList<Int>(beans.size)
        beans.forEach { item ->
            list.add(item.fileType)
        }
        return list
    }

    fun countSelected(): Int {
        var count = 0
        beans.forEach { item ->
            count += if (item.isSelected.value) 1 else 0
        }
        return count
    }

    /**
     * Sums group sizes for selected beans only; for example, a selected bean with groups of 100
     * and 50 plus an unselected one of 25 gives 150.
     */
    fun totalSize(): Long {
        var count = 0L
        beans.forEach { item ->
            if (item.isSelected.value) {
                item.files.forEach { group ->
                    count += group.totalSize
                }
            }
        }
        return count
    }

    fun getBeanList(): List<SystemSettingBean> {
        return beans
    }

    /**
     * Skips beans without files, so this returns true when no bean has files, such as before
     * loading completes; selectAll would then clear rather than select.
     */
    fun allBeansSelected(): Boolean {
        beans.forEach { bean ->
            if (bean.hasFiles() && !bean.isSelected.value) {
                return false
            }
        }
        return true
    }

    /**
     * Returns true for an empty list, but loadFileGroups only calls it with at least one group.
     */
    private fun allSelected(groups: List<GroupSendBean>): Boolean {
        groups.forEach { group ->
            if (!group.isSelected) {
                return false
            }
        }
        return true
    }

    fun getSelectionText(): String {
        // Shows the selected count over the number of remaining beans, such as 2/5, between the
        // has_choose and unit_x strings.
        return "${ResourceUtils.getString(R.string.has_choose)} ${countSelected()}/${beans.size} ${ResourceUtils.getString(R.string.unit_x)}"
    }

    fun getTotalSizeText(): String {
        return totalSize().toSizeUnit().toString()
    }
}
