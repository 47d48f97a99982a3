/*
 * Runs the most recently given callback on a private HandlerThread once a delay passes with no
 * newer doWork or cancel. doWork stores the callback, removes any pending timeout message and
 * schedules a new one from the handler thread. cancel clears the queue and quits the thread, so
 * the next doWork starts a new one.
 */
package com.ixnelia.obmevo.base.common.utils

import android.os.Handler
import android.os.HandlerThread
import android.os.Message

/**
 * 超时任务封装类. 启动任务后，超时不finished就走超时回调
 */
class TimeoutJob(private val timeout: Long = 5000, private val name: String) {

    @Volatile
    private var handlerRef: Handler? = null

    @Volatile
    private var threadRef: HandlerThread? = null

    private val mTimeoutMsg = 12

    @Volatile
    private var workRef: (() -> Unit)? = null

    /**
     * Creates the thread and handler lazily and reuses them until cancel; it is synchronized so
     * concurrent callers share one thread.
     */
    @Synchronized
    private fun workHandler(work: () -> Unit): Handler {
        workRef = work
        var worker = handlerRef
        val thread: HandlerThread
        if (worker == null) {
            thread = HandlerThread(name).also {
                it.start()
                threadRef = it
            }
            worker = object : Handler(thread.looper) {
                override fun handleMessage(msg: Message) {
                    super.handleMessage(msg)
                    if (msg.what == mTimeoutMsg) workRef?.invoke()
                }
            }
            handlerRef = worker
        }
        return worker
    }

    @Synchronized
    fun cancel() {
        val handler = handlerRef ?: return
        val thread = threadRef ?: return
        handlerRef = null
        threadRef = null
        handler.removeCallbacksAndMessages(null)
        thread.quitSafely()
    }

    /**
     * 注意不要同时发送多个任务
     */
    fun doWork(work: () -> Unit) {
        // For example, with timeout 5000, doWork(a) at 0 ms then doWork(b) at 2000 ms removes a's
        // message, and b runs near 7000 ms. A negative timeout schedules nothing, so the work
        // never runs.
        if (timeout >= 0) handlerRef?.removeMessages(mTimeoutMsg)
        workHandler(work).post {
            if (timeout >= 0) handlerRef?.sendEmptyMessageDelayed(mTimeoutMsg, timeout)
        }
    }

    /**
     * 注意不要同时发送多个任务
     */
    fun doWork(delay: Long, work: () -> Unit) {
        if (delay >= 0) handlerRef?.removeMessages(mTimeoutMsg)
        workHandler(work).post {
            if (delay >= 0) handlerRef?.sendEmptyMessageDelayed(mTimeoutMsg, delay)
        }
    }
}
