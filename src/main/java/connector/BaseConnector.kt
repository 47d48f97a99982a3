package connector

import connection.DeviceConnector
import connection.SelfDeviceConnector
import device.DeviceInfo
import listener.ConnectionListener
import logging.BaseLogger

/**
 * Base of the Wi-Fi hotspot connectors: the server side publishes (startAp), the client side
 * connects to a peer. The connection calls map onto init/unInit/startAp, and the listener of the
 * current request is kept for the subclass. A side answers only its own calls.
 */
abstract class BaseConnector : BaseLogger("BX-AP"), SelfDeviceConnector<DeviceInfo>,
    DeviceConnector<DeviceInfo> {

    @Volatile
    private var listener: ConnectionListener<DeviceInfo>? = null

    fun setListener(listener: ConnectionListener<DeviceInfo>?) {
        this.listener = listener
    }

    fun getListener(): ConnectionListener<DeviceInfo>? = listener

    open fun init(initDeviceInfo: (DeviceInfo) -> Unit) {
        logDebug("init")
    }

    open fun unInit() {
        logDebug("unInit")
        listener = null
    }

    open fun startAp(
        connectionListener: ConnectionListener<DeviceInfo>,
        selfDeviceInfo: (DeviceInfo) -> Unit
    ) {
        throw IllegalAccessException("server side method")
    }

    override fun fetchDeviceInfo(initDeviceInfo: (DeviceInfo) -> Unit) = init(initDeviceInfo)

    override fun release() = unInit()

    override fun connectSelf(
        connectionListener: ConnectionListener<DeviceInfo>,
        selfDeviceInfo: (DeviceInfo) -> Unit
    ) = startAp(connectionListener, selfDeviceInfo)

    override fun close(onSuccess: (() -> Unit)?, onFailed: ((Int, String) -> Unit)?) {
        throw IllegalAccessException("server side method")
    }

    override fun discoverDevices(
        onDeviceFound: (List<DeviceInfo>?) -> Unit,
        onFailed: (errorCode: Int, errorMsg: String) -> Unit
    ) {
        throw IllegalAccessException("client side method")
    }

    override fun connect(target: DeviceInfo, listener: ConnectionListener<DeviceInfo>) {
        throw IllegalAccessException("client side method")
    }

    override fun disconnect() {
        throw IllegalAccessException("client side method")
    }
}
