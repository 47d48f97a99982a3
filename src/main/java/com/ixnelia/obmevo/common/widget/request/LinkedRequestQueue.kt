/*
 * A synchronized insertion-ordered set of requests with an optional size cap, which RequestManager
 * uses for both its waiting and running queues.
 */
package com.ixnelia.obmevo.common.widget.request

import java.util.LinkedHashSet

// A negative maxSize means the queue is unbounded.
class LinkedRequestQueue<REQUEST>(private val maxSize: Int) : RequestQueue<REQUEST> {
    /**
     * The LinkedHashSet gives poll its FIFO order and ignores duplicates. Offering a request that
     * is already present still returns true and keeps its old position.
     */
    private val queue = LinkedHashSet<REQUEST>()

    @Synchronized
    override fun offer(request: REQUEST): Boolean {
        // With maxSize 0, every offer is refused.
        if (maxSize >= 0 && queue.size >= maxSize) {
            return false
        }
        queue.add(request)
        return true
    }

    @Synchronized
    override fun remove(request: REQUEST): Boolean {
        return queue.remove(request)
    }

    @Synchronized
    override fun poll(): REQUEST? {
        val request = queue.firstOrNull()
        request?.let { queue.remove(it) }
        return request
    }
}
