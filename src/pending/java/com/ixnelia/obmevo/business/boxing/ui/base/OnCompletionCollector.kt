/*
 * When an update download flow finishes, logs the thread, the client flag and the milliseconds
 * since startTime, then closes the update manager.
 */
package com.ixnelia.obmevo.business.boxing.ui.base

import com.ixnelia.obmevo.update.UpdateManager
import com.ixnelia.obmevo.update.UpdateState
import kotlinx.coroutines.flow.FlowCollector

class OnCompletionCollector(
    private val activity: BaseLinkingActivity,
    private val isClient: Boolean,
    private val startTime: Long,
    private val update: UpdateManager
) {
    suspend fun collect(downloadFlow: FlowCollector<UpdateState>, e: Throwable?) {
        activity.logInfo(
            " ${Thread.currentThread().name}  $isClient update " +
            "onCompletion case time:${System.currentTimeMillis() - startTime}"
        )
        // Closing does not depend on e, so the manager is closed after both failed and normal
        // completions.
        activity.closeUpdateManager(update)
    }
}
