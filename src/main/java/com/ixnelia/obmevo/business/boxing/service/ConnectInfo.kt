/*
 * Pairs the local device's info with the target device's info.
 */
package com.ixnelia.obmevo.business.boxing.service

import device.DeviceInfo

data class ConnectInfo(
    val selfDeviceInfo: obmevo.device.DeviceInfo,
    val target: DeviceInfo
)
