/*
 * Holds BoxingFileGroup objects in a SparseArray under integer keys.
 */
package boxing.progress

import android.util.SparseArray

class GroupRegistry {
    val groups = SparseArray<BoxingFileGroup>()
}
