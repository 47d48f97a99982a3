/*
 * When Wi-Fi preparation completes for a mode, schedules a delayed channel switch to the
 * environment's remote device.
 */
package com.ixnelia.obmevo.business.boxing.ui.base

import obmevo.device.LinkMode
import obmevo.device.LinkState

class WiFiEnvCallback(private val activity: BaseLinkingActivity, private val env: WiFiEnv) :
    (LinkMode) -> Unit {
    override fun invoke(mode: LinkMode) {
        activity.logInfo("prepareWiFiEnv, complete, mode: $mode, curMode: ${LinkState.mode}")
        // A completion for a mode that is no longer current is ignored.
        if (mode != LinkState.mode) {
            return
        }
        activity.sendSwitchChannelDelayed(env.delay, env.remoteDevice)
    }
}
