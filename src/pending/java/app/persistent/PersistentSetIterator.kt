/*
 * Iterates a linked set by starting at a given element and repeatedly looking up its Link to find
 * the next one.
 */
package app.persistent

import java.util.ConcurrentModificationException

/**
 * Walks the elements in insertion order by following the links stored in [map].
 */
internal open class PersistentSetIterator<E>(private var nextElement: Any?, private val map: Map<E, Link>) : Iterator<E> {
    private var index = 0

    private fun ensureHasNext() {
        if (!hasNext()) {
            throw NoSuchElementException()
        }
    }

    override fun hasNext(): Boolean {
        // Stops after map.size elements have been returned, not on reaching the marker.
        return index < map.size
    }

    /**
     * A missing Link for the current element aborts with ConcurrentModificationException.
     */
    override fun next(): E {
        ensureHasNext()
        val element = nextElement as E
        index++
        val link = map[element] ?: throw ConcurrentModificationException(
            "Hash code of an element ($element) has changed after it was added " +
                    "to the persistent set."
        )
        nextElement = link.next
        return element
    }
}
