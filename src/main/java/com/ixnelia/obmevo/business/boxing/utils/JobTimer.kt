package com.ixnelia.obmevo.business.boxing.utils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * A countdown that runs [action] off the main thread once [delayMillis] passes; starting it again
 * restarts the countdown.
 */
class JobTimer(
    private val delayMillis: Long = DEFAULT_DELAY,
    private val action: suspend () -> Unit,
) {
    companion object {
        const val DEFAULT_DELAY = 5 * 60 * 1000L
    }

    private var job: Job? = null

    fun hasJob(): Boolean = job?.isActive == true

    fun startJob(scope: CoroutineScope) {
        job?.cancel()
        job = scope.launch(Dispatchers.Default) {
            delay(delayMillis)
            action()
        }
    }

    fun cancelJob() {
        job?.cancel()
        job = null
    }
}
