/*
 * Runs requests with at most maxConcurrent in flight. Submit stores a RequestHolder keyed by the
 * request, queues the request as waiting and calls scheduleNext. scheduleNext moves one waiting
 * request into the running queue and hands a RequestRunnable to the request dispatcher. The
 * subclass's execute reports through a RequestCallbackNotifier. Delivering a result or error on
 * the callback thread frees the running slot and schedules the next request. A repeated submit
 * attaches its callback to the existing holder. The holder map and flags are checked at each step,
 * so cancelled requests are skipped.
 */
package com.ixnelia.obmevo.common.widget.request

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean

abstract class RequestManager<REQUEST, RESULT>(
    private val maxConcurrent: Int = 5,
    private val requestDispatcher: RequestDispatcher = ThreadPoolDispatcher(maxConcurrent),
    private val callbackDispatcher: RequestDispatcher? = MainThreadDispatcher(),
    private val waitingQueue: RequestQueue<REQUEST> = LinkedRequestQueue(-1),
    private val runningQueue: RequestQueue<REQUEST> = LinkedRequestQueue(maxConcurrent)
) {
    /**
     * Keyed by the request itself, so equal requests share one holder. An entry lives from submit
     * until the request leaves the running queue or is cancelled.
     */
    private val requestHolders = ConcurrentHashMap<REQUEST, RequestHolder<REQUEST, RESULT>>()

    @Volatile
    private var destroyed = AtomicBoolean(false)

    fun isDestroyed() = destroyed.get()

    protected abstract fun execute(request: REQUEST, callback: RequestCallback<REQUEST, RESULT>)

    private fun runOnCallbackThread(block: () -> Unit) {
        // With no callback dispatcher, callbacks run inline on whichever thread triggered them.
        callbackDispatcher?.dispatch(block) ?: block()
    }

    private fun findHolder(request: REQUEST): RequestHolder<REQUEST, RESULT>? =
        requestHolders[request]

    protected fun isCancelled(request: REQUEST): Boolean {
        if (isDestroyed()) return true
        val holder = findHolder(request)
        // A missing holder counts as cancelled, which is how cancel() stops a request that was
        // already polled or is running.
        return holder == null || holder.cancelled.get()
    }

    // Frees the slot of the finished request and starts the next waiting one, if any.
    private fun scheduleNext(lastRunningRequest: REQUEST?) {
        // The holder is dropped only if this call actually freed a running slot.
        lastRunningRequest?.let {
            if (runningQueue.remove(it)) {
                requestHolders.remove(it)
            }
        }
        // At most one waiting request is started per call, so each submit or finish advances the
        // queue by one.
        waitingQueue.poll()?.let { request ->
            if (cancelIfNeeded(request)) return
            // When the running queue is full, the request goes back to the head of waiting until
            // the next finish polls again.
            if (!runningQueue.offer(request)) {
                // All remaining entries are drained so the refused request can be put back at the
                // head. For example, with A refused and B, C still waiting, the order becomes A,
                // B, C.
                val rest = generateSequence { waitingQueue.poll() }.toList()
                waitingQueue.offer(request)
                rest.forEach { waitingQueue.offer(it) }
                return
            }
            requestDispatcher.dispatch(RequestRunnable(request)::run)
        }
    }

    private fun removeRequest(request: REQUEST) {
        waitingQueue.remove(request)
        runningQueue.remove(request)
        requestHolders.remove(request)
    }

    open fun submit(request: REQUEST, callback: RequestCallback<REQUEST, RESULT>?) {
        // Nothing is stored for a destroyed manager; the error is only reported to the given
        // callback.
        if (isDestroyed()) {
            runOnCallbackThread {
                callback?.onError(request, RuntimeException("manager is destroy"))
            }
            return
        }
        val holder = findHolder(request)
        if (holder != null) {
            runOnCallbackThread {
                // Stage 0 tells a repeat submitter that the request is already known. With the
                // default dispatcher it is posted and arrives later.
                callback?.onStage(request, 0)
            }
            callback?.let { holder.addCallback(it) }
            return
        }
        // The holder must exist before scheduleNext, because cancelIfNeeded treats a missing
        // holder as cancelled.
        requestHolders[request] = RequestHolder(request, callback)
        waitingQueue.offer(request)
        scheduleNext(null)
    }

    // The holder is dropped here, so its callbacks get the cancel error from this call.
    open fun cancel(request: REQUEST) {
        val holder = findHolder(request)
        // Cancelling an unknown request still clears both queues but reports no error.
        holder?.cancelled?.set(true)
        removeRequest(request)
        holder?.let { runOnCallbackThread { it.onError(request, RuntimeException("request cancel")) } }
    }

    private fun cancelIfNeeded(request: REQUEST): Boolean {
        return if (isCancelled(request)) {
            runOnCallbackThread {
                // After cancel() the holder is already gone, so this reaches no one and the error
                // came from cancel() itself.
                findHolder(request)?.onError(request, RuntimeException("request cancel"))
            }
            true
        } else {
            false
        }
    }

    /**
     * Passed to execute. It looks up the holder on each event, so events that arrive after a
     * cancel reach no listener.
     */
    inner class RequestCallbackNotifier(private val request: REQUEST) :
        RequestCallback<REQUEST, RESULT> {

        override fun onStage(request: REQUEST, stage: Int, extra: Any?) {
            // Progress updates are only forwarded when the value changed.
            val needNotify = when (stage) {
                RequestCallback.STAGE_PROGRESS -> {
                    // The extra value must print as an integer. A non-numeric extra throws
                    // NumberFormatException here.
                    val pgs = extra.toString().toInt()
                    // With no holder, progress is not forwarded.
                    findHolder(request)?.updateProgress(pgs) ?: false
                }

                else -> true
            }
            if (needNotify) {
                runOnCallbackThread {
                    findHolder(request)?.onStage(request, stage, extra)
                }
            }
        }

        private fun isCancelled() = cancelIfNeeded(request)

        override fun onResult(request: REQUEST, result: RESULT) {
            runOnCallbackThread {
                // A result that arrives after a cancel is dropped, but the slot is still freed
                // below.
                if (!isCancelled()) {
                    findHolder(request)?.onResult(request, result)
                }
                scheduleNext(request)
            }
        }

        override fun onError(request: REQUEST, exception: Exception) {
            runOnCallbackThread {
                // Errors are forwarded without a cancel check.
                findHolder(request)?.onError(request, exception)
                scheduleNext(request)
            }
        }
    }

    inner class RequestRunnable(private val request: REQUEST) : Runnable {

        override fun run() {
            // Checked again on the worker thread, because a cancel may land between queueing and
            // running. The slot is still freed so the next request can start.
            if (cancelIfNeeded(request)) {
                scheduleNext(request)
                return
            }
            execute(request, RequestCallbackNotifier(request))
        }
    }
}
