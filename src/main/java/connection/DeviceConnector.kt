/*
 * Connector over device type C: discovery delivers a list or an error code and message, and
 * connect reports to a listener.
 */
package connection

import listener.ConnectionListener

interface DeviceConnector<C> : DeviceLifecycle {

    /**
     * 发现设备，并返回给调用者
     */
    fun discoverDevices(
        onDeviceFound: (List<C>?) -> Unit, onFailed: (errorCode: Int, errorMsg: String) -> Unit
    )

    fun connect(target: C, listener: ConnectionListener<C>)

    @Throws(IllegalAccessException::class)
    fun disconnect()
}
