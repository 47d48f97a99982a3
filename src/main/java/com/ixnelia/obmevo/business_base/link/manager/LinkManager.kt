/*
 * Picks a device-link implementation from the LinkMode and role, then forwards the shared
 * connector calls to it. A client instance uses WifiApConnector or P2pConnectManager, and a server
 * instance uses WifiApHotspotChain or P2pPublishManager. Both connectors are lazy, so only the
 * side that is actually touched gets built. A call meant for the other role throws
 * IllegalAccessException, while fetchDeviceInfo and release go to whichever side matches isServer.
 */
package com.ixnelia.obmevo.business_base.link.manager

import android.content.Context
import com.ixnelia.obmevo.wifi_ap.wifi.WifiApConnector
import com.ixnelia.obmevo.wifi_ap.wifi.WifiApHotspotChain
import com.ixnelia.obmevo.wifip2p.core.P2pConnectManager
import com.ixnelia.obmevo.wifip2p.core.P2pPublishManager
import obmevo.device.LinkMode
import listener.ConnectionListener
import device.DeviceInfo
import connection.DeviceConnector
import connection.SelfDeviceConnector

class LinkManager(
    val linkMode: LinkMode,
    context: Context,
    private val isServer: Boolean
) : SelfDeviceConnector<DeviceInfo>, DeviceConnector<DeviceInfo> {

    /**
     * The when is used as an expression, so every LinkMode value needs a branch here and in
     * server. Example: LinkMode.P2P with isServer false yields P2pConnectManager on first use.
     */
    private val client: DeviceConnector<DeviceInfo> by lazy {
        when (linkMode) {
            LinkMode.AP -> {
                WifiApConnector(context)
            }

            LinkMode.P2P -> {
                P2pConnectManager(context, false)
            }
        }
    }

    private val server: SelfDeviceConnector<DeviceInfo> by lazy {
        when (linkMode) {
            LinkMode.AP -> {
                WifiApHotspotChain(context)
            }

            LinkMode.P2P -> {
                P2pPublishManager(context, false)
            }
        }
    }

    override fun discoverDevices(
        onDeviceFound: (List<DeviceInfo>?) -> Unit,
        onFailed: (Int, String) -> Unit
    ) {
        // Client-only: a server instance throws here before any connector is created.
        if (isServer) {
            throw IllegalAccessException("client side method")
        }
        client.discoverDevices(onDeviceFound, onFailed)
    }

    override fun connectSelf(
        connectionListener: ConnectionListener<DeviceInfo>,
        selfDeviceInfo: (DeviceInfo) -> Unit
    ) {
        if (!isServer) {
            throw IllegalAccessException("server side method")
        }
        server.connectSelf(connectionListener, selfDeviceInfo)
    }

    /**
     * Only the side matching isServer is released, so this call never builds the other lazy
     * connector.
     */
    override fun release() {
        if (isServer) {
            server.release()
        } else {
            client.release()
        }
    }

    override fun connect(target: DeviceInfo, listener: ConnectionListener<DeviceInfo>) {
        if (isServer) {
            throw IllegalAccessException("client side method")
        }
        client.connect(target, listener)
    }

    override fun fetchDeviceInfo(initDeviceInfo: (DeviceInfo) -> Unit) {
        if (isServer) {
            server.fetchDeviceInfo(initDeviceInfo)
        } else {
            client.fetchDeviceInfo(initDeviceInfo)
        }
    }

    override fun disconnect() {
        if (isServer) {
            throw IllegalAccessException("client side method")
        }
        client.disconnect()
    }

    /**
     * Server-only, the counterpart to disconnect on the client side.
     */
    override fun close(onSuccess: (() -> Unit)?, onFailed: ((Int, String) -> Unit)?) {
        if (!isServer) {
            throw IllegalAccessException("server side method")
        }
        server.close(onSuccess, onFailed)
    }
}
