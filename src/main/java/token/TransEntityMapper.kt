/*
 * Links a transfer entity to its group and to a mutable list of pending segment ids.
 */
package token

import app.transfer.group.TransEntity

data class TransEntityMapper(
    val id: Int,
    val transEntity: TransEntity,

    val segIds: MutableList<Int>,
    val groupId: Int,
    var lastSegIndex: Int
) {

    fun isSegIdsEmpty(): Boolean {
        return segIds.isEmpty()
    }

    /**
     * Removes by value rather than by index, and only the first match; it returns false if the id
     * is absent.
     */
    fun removeSegId(segId: Int): Boolean {
        return segIds.remove(segId)
    }
}
