/*
 * Pairs a transfer group with a mutable list of its pending slice ids.
 */
package token

import app.transfer.group.TransEntity
import app.transfer.group.TransGroup

data class TransGroupWrapper(
    val transGroup: TransGroup<TransEntity>,
    val sliceIds: MutableList<Int>
) {

    fun isSliceIdsEmpty(): Boolean {
        return sliceIds.isEmpty()
    }

    /**
     * Removes by value rather than by index, and only the first match; it returns false if the id
     * is absent.
     */
    fun removeSliceId(sliceId: Int): Boolean {
        return sliceIds.remove(sliceId)
    }
}
