/*
 * Serves as the emitting body of an update flow. It logs the emit, queues registration of the
 * update manager as a lifecycle observer on the main dispatcher, and then runs doEmit with the
 * same manager and collector.
 */
package com.ixnelia.obmevo.business.boxing.ui.base

import androidx.lifecycle.lifecycleScope
import com.ixnelia.obmevo.update.UpdateManager
import com.ixnelia.obmevo.update.UpdateState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

class UpdateFlowCollector(
    private val activity: BaseLinkingActivity,
    private val isClient: Boolean,
    private val doEmit: suspend (UpdateManager, FlowCollector<UpdateState>) -> Unit,
    private val update: UpdateManager
) {
    suspend fun collect(downloadFlow: FlowCollector<UpdateState>) {
        activity.logInfo(" ${Thread.currentThread().name} " + "$isClient update " + " emit")
        activity
            .lifecycleScope
            .launch(Dispatchers.Main) {
                // launch returns at once, so doEmit may start before the observer is added.
                AddObserverTask(activity, update).run()
            }
        doEmit(update, downloadFlow)
    }
}
