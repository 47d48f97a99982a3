/*
 * Runs dispatched blocks on a fixed pool of threadCount threads named DefaultRequestDispatcher.
 * Blocks beyond that wait in an unbounded LinkedBlockingQueue.
 */
package com.ixnelia.obmevo.common.widget.request

import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

class ThreadPoolDispatcher(private val threadCount: Int) : RequestDispatcher {
    private val executor = ThreadPoolExecutor(
        threadCount, threadCount,
        5000, TimeUnit.MILLISECONDS,
        LinkedBlockingQueue(), ::newThread
    ).apply {
        // Core threads never time out, and core equals max, so the 5000 ms keep-alive has no
        // effect.
        this.allowCoreThreadTimeOut(false)
    }

    private fun newThread(runnable: Runnable): Thread {
        return Thread(runnable, "DefaultRequestDispatcher")
    }

    override fun dispatch(block: () -> Unit) {
        executor.execute(block)
    }
}
