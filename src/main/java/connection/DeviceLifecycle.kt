/*
 * Shared by both connector interfaces: fetching device info through a callback, and release.
 */
package connection

import device.DeviceInfo

interface DeviceLifecycle {
    fun fetchDeviceInfo(initDeviceInfo: (DeviceInfo) -> Unit)

    fun release()
}
