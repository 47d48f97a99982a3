/*
 * Ties a FileBean to its parent id and completion flag.
 */
package app.transfer.db

import com.ixnelia.obmevo.migration.base.FileBean

data class FileEntity(
    val parentId: String,

    val fileBean: FileBean,

    var isComplete: Boolean,

    ) {

    /**
     * Declared outside the constructor, so equals, hashCode and copy ignore it.
     */
    var progress: Int = 0

    override fun toString(): String {
        return "CtFileEntity(parentId=$parentId, fileBean=$fileBean, isComplete=$isComplete)"
    }
}
