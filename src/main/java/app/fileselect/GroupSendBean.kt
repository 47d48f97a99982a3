/*
 * Wraps a TransGroup of FileBean for the selection screen and reads most values from the group's
 * first entry: type, package name, url and app sizes. The selected and clone-selected flags are
 * Compose state, so composables reading them recompose on change. Selecting a group also sets the
 * clone flag when cloning is enabled, and setting the clone flag writes withClone onto the first
 * entry's app. Equality and hashing use only the group, so the flags never affect set or map
 * membership.
 */
package app.fileselect

import androidx.compose.runtime.mutableStateOf
import app.transfer.group.TransGroup
import app.transfer.group.firstEntry
import com.ixnelia.obmevo.base.common.utils.ResourceUtils
import com.ixnelia.obmevo.base.common.utils.toSizeUnit
import com.ixnelia.obmevo.business.boxing.R
import com.ixnelia.obmevo.common.widget.album.FileModel
import com.ixnelia.obmevo.migration.base.FileBean
import sorting.GroupSorter

/**
 * xxxCompose:选择model的类
 */
class GroupSendBean(val group: TransGroup<FileBean>) {
    /**
     * Both flags start true, so a new group counts as selected with clone data included.
     */
    private val selected = mutableStateOf(true)
    private val cloneSelected = mutableStateOf(true)

    val sizeDescription: String
        get() {
            // Only app groups get a data line, built from the first entry's cloneDataSize; other
            // types return an empty string.
            return if (isApp) {
                ResourceUtils.getString(R.string.str_data_desc) + "：" + fileBean.app!!.cloneDataSize.toSizeUnit()
            } else {
                ""
            }
        }

    val fileBean: FileBean
        get() = group.firstEntry()

    fun toAlbumItem(): FileModel {
        // Apps are keyed by package name and other files by url; an app entry without pkgName
        // throws here.
        val key = if (isApp) fileBean.pkgName!! else fileBean.url
        return FileModel(key, fileBean.type, 999)
    }

    fun toAlbumItemDefault(): FileModel {
        val key = if (isApp) fileBean.pkgName!! else fileBean.url
        return FileModel(key, fileBean.type)
    }

    fun getDescription(): String {
        val file = fileBean
        // For an app, the apk size is always shown and the data size only when masterDataSize is
        // above zero; other types show the type name with the size summed over the whole group.
        return if (file.type == 30) {
            (ResourceUtils.getString(R.string.str_apk_desc) + '：' + file.size.toSizeUnit()) +
                    (if (file.app!!.masterDataSize > 0) "    " + ResourceUtils.getString(R.string.str_data_desc) + "：" + file.app!!.masterDataSize.toSizeUnit() else "")
        } else {
            GroupSorter.getTypeName(file.type) + '：' + totalSize.toSizeUnit()
        }
    }

    val isCloneEnabled: Boolean
        get() = if (isApp) fileBean.app!!.enableClone else false

    val totalSize: Long
        get() = group.entries.sumOf {
            // isApp comes from the first entry but is applied to every entry; negative data sizes
            // are clamped, so size 100 with data size -1 adds 100, not 99.
            it.size + (if (isApp) it.app!!.getTotalDataSize().coerceAtLeast(0) else 0)
        }

    fun getLastModified(): Long = fileBean.lastModified

    // 类型30为应用
    val isApp: Boolean
        get() = fileBean.type == 30

    fun setCloneSelected(selected: Boolean, cascade: Boolean = false) {
        this.cloneSelected.value = selected
        if (isApp) {
            fileBean.app!!.withClone = selected
        }
        // The nested setSelected call reaches setCloneSelected with cascade false, so the two
        // methods cannot recurse into each other.
        if (cascade && selected) {
            setSelected(true)
        }
    }

    val isCloneSelected: Boolean
        get() = cloneSelected.value

    val isSelected: Boolean
        get() = selected.value

    fun setSelected(selected: Boolean) {
        this.selected.value = selected
        // A group whose app has cloning disabled leaves its clone flag and withClone unchanged
        // when selected or cleared.
        if (isCloneEnabled) {
            setCloneSelected(selected)
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GroupSendBean) return false

        return group == other.group
    }

    override fun hashCode(): Int {
        return group.hashCode()
    }

    override fun toString(): String {
        return "GroupSendBean(group=$group)"
    }
}
