/*
 * Logs the current thread name and the client flag when an update flow starts, and emits nothing
 * itself.
 */
package com.ixnelia.obmevo.business.boxing.ui.base

import com.ixnelia.obmevo.update.UpdateState
import kotlinx.coroutines.flow.FlowCollector

class OnStartCollector(private val activity: BaseLinkingActivity, private val isClient: Boolean) {
    suspend fun collect(downloadFlow: FlowCollector<UpdateState>) {
        activity.logInfo(" ${Thread.currentThread().name}  $isClient update onStart")
    }
}
