/*
 * Keeps one request's cancel flag and last reported progress, and forwards every stage, result and
 * error event to all registered callbacks. The callbacks are held in a synchronized Vector so that
 * callbacks can be added while events are being delivered.
 */
package com.ixnelia.obmevo.common.widget.request

import java.util.Vector
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

class RequestHolder<REQUEST, RESULT>(
    private val request: REQUEST,
    callback: RequestCallback<REQUEST, RESULT>?
) : RequestCallback<REQUEST, RESULT> {
    val cancelled = AtomicBoolean(false)
    val progress = AtomicInteger()
    /**
     * Holds the constructor's callback from the start when it is not null.
     */
    private val callbacks = Vector<RequestCallback<REQUEST, RESULT>>().also {
        callback?.let(it::add)
    }

    override fun onStage(request: REQUEST, stage: Int, extra: Any?) {
        callbacks.forEach {
            it.onStage(request, stage, extra)
        }
    }

    fun addCallback(callback: RequestCallback<REQUEST, RESULT>) {
        // Removing first stops a callback registered twice from being notified twice, and moves it
        // to the end of the notification order.
        callbacks.remove(callback)
        callbacks.add(callback)
    }

    /**
     * Returns true only when the value changes. For example, reporting 40 and then 40 again
     * returns true and then false.
     */
    fun updateProgress(pgs: Int) = if (progress.get() == pgs) {
        false
    } else {
        progress.set(pgs)
        true
    }

    override fun onResult(request: REQUEST, result: RESULT) {
        callbacks.forEach {
            it.onResult(request, result)
        }
    }

    override fun onError(request: REQUEST, exception: Exception) {
        callbacks.forEach {
            it.onError(request, exception)
        }
    }
}
