/*
 * Logs the failure, suspends 1000 ms, then returns isClient, so non-client calls yield false.
 */
package com.ixnelia.obmevo.business.boxing.ui.base

import kotlinx.coroutines.delay

internal val updateRetryDelay: suspend (BaseLinkingActivity, Boolean, Throwable) -> Boolean = { activity, isClient, e ->
    activity.callLogInfo(" ${Thread.currentThread().name} " + " $isClient" + " update retry:$e")
    delay(1000)
    isClient
}
