/*
 * Immutable value holding a link mode, delay, restart flag and optional remote device.
 */
package com.ixnelia.obmevo.business.boxing.ui.base

import obmevo.device.LinkMode
import device.DeviceInfo

data class WiFiEnv(
    val mode: LinkMode,
    val delay: Long,
    val needRestart: Boolean,
    val remoteDevice: DeviceInfo?
)
