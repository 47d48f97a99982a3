/*
 * Turns raw TransGroups into GroupSendBean items ordered by GroupSorter for the chosen SortOrder.
 * Before wrapping, app entries lose their master data size when BoxingViewModel reports no
 * support, so descriptions and totals skip that data. The selected views are rebuilt from the
 * groups' flags on every read. Equality and hashing use only sortType, so two instances with
 * different groups compare equal.
 */
package app.fileselect

import app.transfer.group.TransGroup
import com.ixnelia.obmevo.migration.base.FileBean
import report.BoxingViewModel
import sorting.GroupSorter

/**
 * xxxCompose:排序的类
 */
class GroupSortBean(
    val sortType: SortOrder = SortOrder.SORT_NAME,
) {

    val groups = mutableListOf<GroupSendBean>()

    val selectedGroups: List<GroupSendBean>
        get() = this.groups.filter { it.isSelected }

    val selectedFileGroups: List<TransGroup<FileBean>>
        get() = this.selectedGroups.map { it.group }

    constructor(
        data: ArrayList<TransGroup<FileBean>>, sortType: SortOrder,
    ) : this(sortType) {
        groups.addAll(
            GroupSorter.sort(sortType, data.map { group ->
                //不符合资格的直接将数据置为0
                group.entries.forEach {
                    // This changes the caller's entries in place; afterwards getDescription leaves
                    // out the data part because masterDataSize is no longer above zero.
                    if (it.type == 30) {
                        if (!BoxingViewModel.isSupported()) {
                            it.app!!.masterDataSize = 0
                        }
                    }
                }
                GroupSendBean(group)
            })
        )
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GroupSortBean) return false

        return sortType == other.sortType
    }

    override fun hashCode(): Int {
        return sortType.hashCode()
    }

    override fun toString(): String {
        return "GroupSortBean(sortType=$sortType)"
    }
}
