/*
 * Owner side of the link: connectSelf stores the caller's handlers, then asks the engine to create
 * and publish a group. The new group's details arrive through selfDeviceInfo. Each client joining
 * or leaving arrives through connectionListener.onSuccess, with null for a departure. close queues
 * SHUTDOWN, which withdraws the group and removes it.
 */
package com.ixnelia.obmevo.wifip2p.core

import android.content.Context
import listener.ConnectionListener
import com.ixnelia.obmevo.wifip2p.core.P2pEngine.P2pAction
import device.DeviceInfo

class P2pPublishManager(
    ctx: Context,
    serviceDiscoveryMode: Boolean,
) : BaseP2pManager(ctx, serviceDiscoveryMode) {

    override fun discoverDevices(
        onDeviceFound: (List<DeviceInfo>?) -> Unit,
        onFailed: (errorCode: Int, errMsg: String) -> Unit,
    ) {
        TODO("Not yet implemented")
    }

    override fun connectSelf(
        connectionListener: ConnectionListener<DeviceInfo>,
        selfDeviceInfo: (DeviceInfo) -> Unit,
    ) {
        logDebug("publish invoked")
        this.connectionListener = connectionListener
        this.selfDeviceCallback = selfDeviceInfo

        // Nothing is reported until the group exists, and a failed creation reaches
        // connectionListener.onFailure.
        p2pEngine.sendAction(P2pAction.PUBLISH)
    }

    override fun disconnect() {
        TODO("Not yet implemented")
    }

    override fun connect(target: DeviceInfo, connectionListener: ConnectionListener<DeviceInfo>) {
        connectTo(target, connectionListener)
    }

    override fun close(
        onSuccess: (() -> Unit)?,
        onFailed: ((errorCode: Int, errMsg: String) -> Unit)?,
    ) {
        logDebug("close invoked")
        p2pEngine.sendAction(P2pAction.SHUTDOWN)
    }

    fun connectTo(
        target: DeviceInfo?,
        connectionListener: ConnectionListener<DeviceInfo>?,
    ) {
        TODO("Not yet implemented")
    }

}
