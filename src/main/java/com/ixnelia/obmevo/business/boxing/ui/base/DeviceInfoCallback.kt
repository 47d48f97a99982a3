/*
 * Receives device information and shows the device name as the status message, but only when the
 * activity is not the server.
 */
package com.ixnelia.obmevo.business.boxing.ui.base

import device.DeviceInfo

class DeviceInfoCallback(private val activity: BaseLinkingActivity) : (DeviceInfo) -> Unit {
    override fun invoke(device: DeviceInfo) {
        activity.logInfo("initDeviceInfo, isServer:${activity.isServer},device:$device")
        if (activity.isServer.not()) {
            activity.linkChange.setStatusMessage(device.name)
        }
    }
}
