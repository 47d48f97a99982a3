/*
 * Starts a coroutine in GlobalScope that runs a block, passes any CancellationException to
 * catchFun, and calls finallyFun however the block ends.
 */
package com.ixnelia.obmevo.base.common.utils

import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

object TryCatchGlobalScopeUtils {

    fun launch(
        context: CoroutineContext = EmptyCoroutineContext,
        start: CoroutineStart = CoroutineStart.DEFAULT,
        catchFun: (CancellationException) -> Unit,
        finallyFun: () -> Unit = {},
        block: suspend CoroutineScope.() -> Unit
    ): Job {
        // The coroutine is not tied to a caller's scope; it lives until the block ends or the
        // returned Job is cancelled, and non-cancellation exceptions pass straight through the
        // catch.
        return GlobalScope.launch(context, start) {
            try {
                block()
            } catch (e: CancellationException) {
                catchFun(e)
            } finally {
                finallyFun()
            }
        }
    }
}
