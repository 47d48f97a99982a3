/*
 * Wraps one FileBean for the restore flow with selection and progress fields; identity, hashing
 * and display all use the file's url.
 */
package boxing.progress

import com.ixnelia.obmevo.business.boxing.widget.exchange.restore.RestoreListener
import com.ixnelia.obmevo.business.boxing.widget.exchange.restore.RestorePriority
import com.ixnelia.obmevo.business.boxing.widget.typeselect.isCommonFile
import com.ixnelia.obmevo.migration.base.FileBean

class BoxingFileItem(val file: FileBean, val id: Int, val groupId: Int, val groupName: String)
    : RestoreListener {

    /**
     * Read once at construction; key and equality keep using this value even if the bean's url
     * later changes.
     */
    val url = file.url
    var isChecked = false
    var transferredBytes = 0L
    var percent = 0
    override fun equals(other: Any?): Boolean {
        if (other !is BoxingFileItem) {
            return false
        }
        return key == other.key
    }

    override fun hashCode(): Int {
        return key.hashCode()
    }

    override fun toString(): String {
        return "file:${key}"
    }

    override val key: String
        get() = url

    /**
     * Common files report as paused to the restore flow.
     */
    override val isPaused: Boolean
        get() = file.isCommonFile()
    override val priority: RestorePriority
        get() = when (file.type) {
            18,
            39,
            -> RestorePriority.LOW

            else -> RestorePriority.HIGH
        }
}
