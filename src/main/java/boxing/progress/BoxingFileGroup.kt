/*
 * Models one group of files for the restore flow: it counts progress, exposes its files by integer
 * id, and can be turned into a TransGroup for transfer. Equality, hashing, display and restore
 * ordering all depend on rawType and the group's key.
 */
package boxing.progress

import android.util.SparseArray
import androidx.core.util.valueIterator
import com.ixnelia.obmevo.business.boxing.widget.exchange.restore.RestoreListener
import com.ixnelia.obmevo.business.boxing.widget.exchange.restore.RestorePriority
import com.ixnelia.obmevo.business.boxing.widget.exchange.restore.isSpecialGroup
import com.ixnelia.obmevo.business.boxing.widget.typeselect.isSpecialType
import com.ixnelia.obmevo.migration.base.FileBean
import app.transfer.group.TransGroup
import java.util.Vector

class BoxingFileGroup(val groupId: Int, val groupName: String) : RestoreListener {
    var rawType: Int? = null
    var processedCount: Int = 0
    var totalCount: Int = 0
    var processedSize = 0L
    var totalSize = 0L
    var isCompleted = false

    val fileType: Int?
        get() = rawType

    /**
     * Only the two raw type values 31 and 32 count as media; a null rawType never does.
     */
    val isMediaGroup: Boolean
        get() = run {
            val type = rawType
            type == 31 || type == 32
        }
    /**
     * Files stored by integer key; toGroupBean walks them in ascending key order.
     */
    val files = SparseArray<BoxingFileItem>()

    /**
     * The bean carries the stored totalSize, not a sum over the listed files.
     */
    fun toGroupBean(): TransGroup<FileBean> {
        val allLines = mutableListOf<FileBean>()
        val iterator = files.valueIterator()
        while (iterator.hasNext()) {
            allLines.add(iterator.next().file)
        }
        return TransGroup(groupId, groupName, totalSize, Vector(allLines))
    }

    /**
     * Compares keys only, so two groups of a special type with the same name are equal even with
     * different ids.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is BoxingFileGroup) {
            return false
        }
        return key == other.key
    }

    override fun hashCode(): Int {
        return key.hashCode()
    }

    override fun toString(): String {
        return "group:$key"
    }

    override val isPaused: Boolean
        get() = isSpecialGroup()
    override val priority: RestorePriority
        get() = when (rawType) {
            39,
            18,
            -> RestorePriority.LOW

            else -> RestorePriority.HIGH
        }
    /**
     * Special types are keyed by name alone, others by name plus id, which keeps same-named
     * ordinary groups apart.
     */
    override val key: String
        get() = if (isSpecialType(rawType)) groupName else "$groupName-$groupId"
}
