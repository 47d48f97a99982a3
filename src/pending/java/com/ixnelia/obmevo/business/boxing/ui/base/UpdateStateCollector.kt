/*
 * Flow collector for UpdateState values. Each emission is logged with the thread name, client flag
 * and state class, then passed with isClient to callOnReceiveUpdateState.
 */
package com.ixnelia.obmevo.business.boxing.ui.base

import com.ixnelia.obmevo.update.UpdateState
import kotlinx.coroutines.flow.FlowCollector

internal class UpdateStateCollector<T>(
    val activity: BaseLinkingActivity,
    val isClient: Boolean
) : FlowCollector<UpdateState> {

    override suspend fun emit(value: UpdateState) {
        activity.callLogInfo(
            " ${Thread.currentThread().name} " + " $isClient" + " update collect ${value::class.java.name}"
        )
        activity.callOnReceiveUpdateState(isClient, value)
    }
}
