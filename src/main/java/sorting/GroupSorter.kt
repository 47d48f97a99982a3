package sorting

import app.fileselect.GroupSendBean
import app.fileselect.SortOrder
import com.ixnelia.obmevo.base.common.utils.ResourceUtils
import com.ixnelia.obmevo.business.boxing.R
import kotlin.math.ceil

/** Sorting and labels of the file groups shown on the selection screens. */
object GroupSorter {
    fun sort(order: SortOrder, groups: List<GroupSendBean>): List<GroupSendBean> = when (order) {
        SortOrder.SORT_NAME -> groups.sortedBy { it.group.name.lowercase() }
        SortOrder.SORT_SIZE_DES -> groups.sortedByDescending { it.totalSize }
        SortOrder.SORT_SIZE_ASC -> groups.sortedBy { it.totalSize }
        SortOrder.SORT_TIME_DES -> groups.sortedByDescending { it.getLastModified() }
    }

    /** The name of a data kind by its file type id. */
    fun getTypeName(type: Int): String = ResourceUtils.getString(
        when (type) {
            1 -> R.string.contact
            2 -> R.string.call_record
            3 -> R.string.sms
            44 -> R.string.calendar
            30, 31, 32 -> R.string.app
            40 -> R.string.document
            41 -> R.string.photo
            42 -> R.string.audio
            43 -> R.string.video
            else -> R.string.setting
        }
    )

    /** A duration in milliseconds as whole seconds (rounded up when asked). */
    fun formatDuration(millis: Long, roundUp: Boolean): String {
        val seconds = if (roundUp) ceil(millis / 1000.0).toLong() else millis / 1000
        return "$seconds ${ResourceUtils.getString(R.string.second)}"
    }
}
