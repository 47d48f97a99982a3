/*
 * Lets a SparseArray be used in for loops. It yields values in index order and leaves out the
 * keys.
 */
package sparsearray

import android.util.SparseArray

operator fun <T> SparseArray<T>.iterator(): Iterator<T> {
    return object : Iterator<T> {
        private var index = 0

        override fun hasNext() = index < size()
        override fun next() = valueAt(index++)
    }
}
