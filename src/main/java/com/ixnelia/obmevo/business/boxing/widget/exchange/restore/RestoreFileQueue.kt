/*
 * Two-level queue of restore files, in which first() always drains HIGH items before LOW ones.
 * Items with any other priority are silently dropped by both add methods. add pushes to the front
 * of its level and addLast to the back, so add gives LIFO order and addLast gives FIFO order
 * within a level. Both first and findByKey remove the item they return.
 */
package com.ixnelia.obmevo.business.boxing.widget.exchange.restore

import logging.BaseLogger

class RestoreFileQueue : BaseLogger("BX-BOXING-EX-RESTORE") {

    private val highQueue = RestoringQueue()

    private val lowQueue = RestoringQueue()

    fun clear() {
        highQueue.clear()
        lowQueue.clear()
    }

    fun add(restoreFile: RestoreFile) {
        when (restoreFile.priority) {
            RestorePriority.HIGH -> highQueue.addFirst(restoreFile)
            RestorePriority.LOW -> lowQueue.addFirst(restoreFile)
            else -> {
                // ignore
            }
        }
    }

    fun addLast(restoreFile: RestoreFile) {
        when (restoreFile.priority) {
            RestorePriority.HIGH -> highQueue.add(restoreFile)
            RestorePriority.LOW -> lowQueue.add(restoreFile)
            else -> {
                // ignore
            }
        }
    }

    fun anyMatch(condition: (RestoreFile) -> Boolean): Boolean =
        highQueue.anyMatch(condition) || lowQueue.anyMatch(condition)

    val isEmpty get() = highQueue.isEmpty() && lowQueue.isEmpty()

    /**
     * This returns null only when both levels are empty.
     */
    fun first(): RestoreFile? = highQueue.pollFirst() ?: lowQueue.pollFirst()

    /**
     * The high level is searched first, and the matching item is removed from its queue.
     */
    fun findByKey(key: String): RestoreFile? {
        return highQueue.removeByKey(key) ?: lowQueue.removeByKey(key)
    }

    override fun toString() = "high: $highQueue\nlow: $lowQueue"
}
