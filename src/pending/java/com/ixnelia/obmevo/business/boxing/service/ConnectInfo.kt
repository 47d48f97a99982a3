package com.ixnelia.obmevo.business.boxing.service

import device.DeviceInfo
import remote.RemoteDeviceInfo

/**
 * Pairs the local device with the remote target, the same two arguments connectToDevice takes.
 */
data class ConnectInfo(
    val selfDeviceInfo: DeviceInfo,
    val target: RemoteDeviceInfo
)
