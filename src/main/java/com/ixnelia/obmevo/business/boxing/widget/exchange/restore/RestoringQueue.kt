/*
 * Keeps the entries currently being restored as an ordered list. Entries can be found by predicate
 * and removed by identity or by key. It has no synchronization of its own.
 */
package com.ixnelia.obmevo.business.boxing.widget.exchange.restore

import java.util.LinkedList
import logging.BaseLogger

class RestoringQueue : BaseLogger("BX-BOXING-EX-RESTORE") {

    private val queue = LinkedList<RestoreFile>()

    fun clear() {
        queue.clear()
    }

    fun addFirst(restoreFile: RestoreFile) {
        queue.add(0, restoreFile)
    }

    fun add(restoreFile: RestoreFile) {
        queue.add(restoreFile)
    }

    fun anyMatch(condition: (RestoreFile) -> Boolean): Boolean {
        return queue.firstOrNull(condition) != null
    }

    fun isEmpty(): Boolean {
        return size() == 0
    }

    fun pollFirst(): RestoreFile? {
        return queue.pollFirst()
    }

    /**
     * Removes only the first entry with a matching key and returns it, or null when none matches.
     */
    fun removeByKey(key: String): RestoreFile? {
        val iterator = queue.iterator()
        while (iterator.hasNext()) {
            val next = iterator.next()
            if (next.key == key) {
                iterator.remove()
                return next
            }
        }
        return null
    }

    /**
     * Matching uses RestoreFile equality. The false result for a missing entry is what
     * RestoreController uses to detect entries that are already gone.
     */
    fun remove(restoreFile: RestoreFile): Boolean {
        return queue.remove(restoreFile)
    }

    fun size(): Int {
        return queue.size
    }

    override fun toString(): String {
        return queue.toString()
    }

}
