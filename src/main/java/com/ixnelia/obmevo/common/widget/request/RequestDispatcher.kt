/*
 * Decides where a block runs, such as a thread pool or the main thread.
 */
package com.ixnelia.obmevo.common.widget.request

interface RequestDispatcher {
    fun dispatch(block: () -> Unit)
}
