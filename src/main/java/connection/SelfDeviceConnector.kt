/*
 * connectSelf passes events for type S to a listener and the device's own info to a callback;
 * close takes optional success and failure callbacks.
 */
package connection

import device.DeviceInfo
import listener.ConnectionListener

interface SelfDeviceConnector<S> : DeviceLifecycle {
    fun close(onSuccess: (() -> Unit)? = null, onFailed: ((Int, String) -> Unit)? = null)

    @Throws(IllegalAccessException::class, InstantiationException::class)
    fun connectSelf(
        connectionListener: ConnectionListener<S>, selfDeviceInfo: (DeviceInfo) -> Unit
    )
}
