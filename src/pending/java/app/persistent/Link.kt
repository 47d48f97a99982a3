/*
 * Immutable pair of neighbour references for one set element, with the UNINITIALIZED marker
 * standing for no neighbour; updates return a new Link.
 */
package app.persistent

import marker.HeapBuffer

/**
 * Neighbours of an element in insertion order; HeapBuffer.UNINITIALIZED marks a missing neighbour.
 */
class Link(val previous: Any?, val next: Any?) {
    constructor() : this(HeapBuffer.UNINITIALIZED, HeapBuffer.UNINITIALIZED)
    constructor(previous: Any?) : this(previous, HeapBuffer.UNINITIALIZED)

    fun hasNext(): Boolean {
        return next != HeapBuffer.UNINITIALIZED
    }

    fun hasPrevious(): Boolean {
        return previous != HeapBuffer.UNINITIALIZED
    }

    /**
     * Copies rather than mutates, so older set versions sharing this Link keep their order.
     */
    fun withNext(newNext: Any?): Link {
        return Link(previous, newNext)
    }

    fun withPrevious(newPrevious: Any?): Link {
        return Link(newPrevious, next)
    }
}
