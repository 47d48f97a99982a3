package com.ixnelia.obmevo.business.boxing.ui.base

import obmevo.device.LinkMode
import linkmode.LinkModeManager

class WiFiEnvCallback(private val activity: BaseLinkingActivity, private val env: WiFiEnv) :
    (LinkMode) -> Unit {
    override fun invoke(mode: LinkMode) {
        activity.logInfo("prepareWiFiEnv, complete, mode: $mode, curMode: ${LinkModeManager.mode}")
        // A stale completion for a mode that is no longer current must not link.
        if (mode != LinkModeManager.mode) {
            return
        }
        activity.linkWithEnv(env.delay, env.remoteDevice)
    }
}
