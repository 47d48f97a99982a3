/*
 * Contract for the waiting and running queues: offer may refuse a request, and poll may return
 * null.
 */
package com.ixnelia.obmevo.common.widget.request

interface RequestQueue<REQUEST> {
    fun offer(request: REQUEST): Boolean

    fun remove(request: REQUEST): Boolean

    fun poll(): REQUEST?
}
