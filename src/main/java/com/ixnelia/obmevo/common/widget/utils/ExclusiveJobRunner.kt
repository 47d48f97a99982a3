/*
 * Lets only the newest caller's block go on. Each runExclusive call records its scope's Job,
 * cancels the previously recorded one, then takes the mutex so blocks never overlap.
 */
package com.ixnelia.obmevo.common.widget.utils

import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.Mutex

class ExclusiveJobRunner {
    private val currentJob = AtomicReference<Job?>(null)
    private val mutex = Mutex()

    suspend fun <R> runExclusive(block: suspend () -> R): R = coroutineScope {
        val job = coroutineContext[Job]!!
        replaceJob(job)
        mutex.lock()

        try {
            block()
        } finally {
            // The slot is cleared only if no newer call has replaced this job.
            currentJob.compareAndSet(job, null)
            mutex.unlock()
        }
    }

    private fun replaceJob(newJob: Job) {
        while (true) {
            val oldJob = currentJob.get()

            if (newJob == oldJob) {
                break
            }

            if (currentJob.compareAndSet(oldJob, newJob)) {
                oldJob?.cancel()
                break
            }
        }
    }
}
