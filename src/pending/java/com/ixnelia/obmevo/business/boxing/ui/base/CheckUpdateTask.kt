/*
 * Reacts to a link status change during an update. Only FAILED does anything: it closes any open
 * update manager and then branches on the activity's current link state.
 */
package com.ixnelia.obmevo.business.boxing.ui.base

import com.ixnelia.obmevo.update.utils.LogHelper
import link.LinkStatus
import state.LinkState

class CheckUpdateTask(private val toState: LinkStatus, private val activity: BaseLinkingActivity) {
    fun run() {
        LogHelper.logInfo("checkUpdate:$toState,${activity.linkState}")
        when (toState) {
            LinkStatus.FAILED -> {
                // With a null manager, run is skipped and nothing is closed.
                activity.updateManager?.run {  activity.closeUpdateManager(this)}
                when (activity.linkState.value) {
                    LinkState.TRANSFER -> activity.showUpdateBreakDialog(activity.isUpdateToInstall())
                    // Schedules the channel switch and raises the view model's dialog flag.
                    LinkState.READY -> {
                        activity.sendSwitchChannelDelayed()
                        activity.viewModel.dialogState.value = true
                    }
                    else -> {
                        activity.logInfo("checkUpdateOnLinkFail do nothing")
                    }
                }
            }
            else->{}
        }
    }
}
