/*
 * Builds update options from both devices' protocol versions, which are held in the shared view
 * model. It then starts the update manager with those options and forwards the given flow
 * collector so it can receive progress states.
 */
package com.ixnelia.obmevo.business.boxing.ui.base

import com.ixnelia.obmevo.update.UpdateManager
import com.ixnelia.obmevo.update.UpdateOption
import com.ixnelia.obmevo.update.UpdateState
import kotlinx.coroutines.flow.FlowCollector
import report.BoxingViewModel

class StartUpdateTask(private val activity: BaseLinkingActivity) {
    suspend fun run(update: UpdateManager, downloadFlow: FlowCollector<UpdateState>) {
        val context = activity.applicationContext
        val clientVersion = BoxingViewModel.deviceProtocolVersion(BoxingViewModel.deviceInfoLiveData)
        val serverVersion = BoxingViewModel.deviceProtocolVersion(BoxingViewModel.postCallLiveData)
        // The update type comes from postCallLiveData's extra when the activity is the server,
        // otherwise from eventLiveData's extra. The type is null when the chosen value is unset.
        val serverType = if (activity.isServer) {
            BoxingViewModel.postCallLiveData.value?.extra
        } else {
            BoxingViewModel.eventLiveData.value?.extra
        }
        val option =
            UpdateOption(
                context,
                minVersion = 32767,
                clientProtocolVersion = clientVersion,
                serverProtocolVersion = serverVersion,
                updateType = serverType,
                flow = downloadFlow
            )
        update.start(option)
    }
}
