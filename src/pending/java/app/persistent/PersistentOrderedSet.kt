/*
 * Keeps an insertion-ordered persistent set as an immutable map from each element to its neighbour
 * Link, plus the first and last elements. Each add or remove returns a new instance over an
 * updated map, leaving older versions valid, while a duplicate add or absent remove returns this;
 * iteration walks next links from first.
 */
package app.persistent

import immutable.map.ImmutableMap
import collection.PersistentSet
import marker.HeapBuffer

/**
 * Persistent set that keeps insertion order by storing a [Link] to the neighbours of every element.
 */
class PersistentOrderedSet<E>(
    private val first: Any?,
    private val last: Any?,
    private val map: ImmutableMap<E, Link>
) : AbstractSet<E>(), PersistentSet<E> {
    override val size: Int
        get() = map.size

    override fun add(element: E): PersistentSet<E> {
        if (map.containsKey(element)) {
            return this
        }
        // On empty, first and last are the UNINITIALIZED marker, so both become the new element,
        // whose Link has no neighbours.
        if (isEmpty()) {
            val newMap = map.put(element, Link())
            return PersistentOrderedSet(element, element, newMap)
        }

        val lastElement = last as E
        val lastLink = map[lastElement]!!

        // Example: with A then B, adding C sets B's next to C and gives C a Link whose previous is
        // B; last becomes C.
        val newMap = map.put(lastElement, lastLink.withNext(element)).put(element, Link(lastElement))
        return PersistentOrderedSet(first, element, newMap)
    }

    override fun contains(element: E): Boolean {
        return map.containsKey(element)
    }

    override fun iterator(): Iterator<E> {
        return PersistentSetIterator(first, map)
    }

    override fun remove(element: E): PersistentSet<E> {
        val link = map[element] ?: return this
        var newMap = map.remove(element)

        // Example: removing B from A,B,C points A's next at C and C's previous at A, leaving first
        // and last unchanged; removing the only element resets both to the marker.
        if (link.hasPrevious()) {
            val previous = link.previous as E

            val previousLink = newMap[previous]!!
            newMap = newMap.put(previous, previousLink.withNext(link.next))
        }

        if (link.hasNext()) {
            val next = link.next as E

            val nextLink = newMap[next]!!
            newMap = newMap.put(next, nextLink.withPrevious(link.previous))
        }

        val newFirst = if (!link.hasPrevious()) {
            link.next
        } else {
            first
        }

        val newLast = if (!link.hasNext()) {
            link.previous
        } else {
            last
        }

        return PersistentOrderedSet(newFirst, newLast, newMap)
    }

    companion object {
        private val EMPTY = PersistentOrderedSet<Any?>(
            HeapBuffer.UNINITIALIZED,
            HeapBuffer.UNINITIALIZED,
            ImmutableMap.empty<Any?, Link>()
        )

        @Suppress("UNCHECKED_CAST")
        fun<E> empty(): PersistentSet<E> {
            return EMPTY as PersistentSet<E>
        }
    }
}
