/*
 * Runs work serially on a lazily started HandlerThread and quits that thread once it stays idle
 * for timeoutMs after a task. post and runSuspend cancel any pending idle message, bump generation
 * and dispatch to ensureHandler's handler; finished work queues a delayed message tagged with the
 * generation. A negative timeoutMs disables the idle quit.
 */
package com.ixnelia.obmevo.common.widget.utils

import android.annotation.SuppressLint
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import kotlinx.coroutines.android.asCoroutineDispatcher
import kotlinx.coroutines.withContext

@SuppressLint("HandlerLeak")
class TimeoutWorkHandler(
    private val timeoutMs: Long = 5000L,
    private val threadName: String,
) {

    companion object {
        /** The worker's message queue has no bound. */
        const val QUEUE_CAPACITY = Int.MAX_VALUE
    }

    // Message id that makes the idle worker thread quit
    private val timeoutMessage = 12

    @Volatile
    private var handler: Handler? = null

    @Volatile
    private var thread: HandlerThread? = null

    // Bumped for each posted task; a timeout message only quits when it carries the current value
    private var generation = 0

    fun post(work: () -> Unit) {
        synchronized(this) {
            // Cancelling first keeps an already queued idle message from stopping the thread
            // before this task runs.
            if (timeoutMs >= 0L) removeTimeoutMessage()
            generation++

            ensureHandler().post {
                work()
                // Runs on the worker after work returns, so idling counts from completion; a
                // throwing work skips it.
                if (timeoutMs >= 0L) sendTimeoutMessage()
            }
        }
    }

    @Synchronized
    fun stop() {
        quitThread()
    }

    @Synchronized
    fun quitThread() {
        val currentHandler = handler ?: return
        val currentThread = thread ?: return

        // Cleared first so the next call builds a fresh thread via ensureHandler.
        handler = null
        thread = null

        // Discards all queued tasks and messages, so posted work not yet started never runs.
        currentHandler.removeCallbacksAndMessages(null)
        currentThread.quitSafely()
    }

    suspend fun <T> runSuspend(work: suspend () -> T): T {
        val dispatcher = synchronized(this) {
            if (timeoutMs >= 0L) removeTimeoutMessage()
            generation++
            ensureHandler().asCoroutineDispatcher()
        }
        return withContext(dispatcher) {
            val result = work()
            if (timeoutMs >= 0L) sendTimeoutMessage()
            result
        }
    }

    @Synchronized
    fun ensureHandler(): Handler {
        val existing = handler
        if (existing != null) return existing

        val workerThread = HandlerThread(threadName).also {
            it.start()
            thread = it
        }

        return object : Handler(workerThread.looper) {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                if (msg.what == timeoutMessage) {
                    synchronized(this@TimeoutWorkHandler) {
                        // A post after the message was sent bumps generation, e.g. 1 to 2, so that
                        // message no longer matches.
                        if (msg.arg1 == generation) quitThread()
                    }
                }
            }
        }.also { handler = it }
    }

    private fun removeTimeoutMessage() {
        handler?.removeMessages(timeoutMessage)
    }

    @Synchronized
    private fun sendTimeoutMessage() {
        handler?.let { it.sendMessageDelayed(it.obtainMessage(timeoutMessage, generation, 0), timeoutMs) }
    }
}
