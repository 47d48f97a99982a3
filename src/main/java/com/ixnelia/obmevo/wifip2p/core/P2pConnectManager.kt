/*
 * Client side of the link: it asks the engine to list the groups in reach and to join one. Before
 * each request it points the inherited callback fields at the caller's handlers, so the engine's
 * replies land there.
 */
package com.ixnelia.obmevo.wifip2p.core

import android.content.Context
import listener.ConnectionListener
import com.ixnelia.obmevo.wifip2p.core.P2pEngine.P2pAction
import device.DeviceInfo

class P2pConnectManager(
    private val context: Context,
    serviceDiscoveryMode: Boolean,
) : BaseP2pManager(context, serviceDiscoveryMode) {

    override fun discoverDevices(
        onDeviceFound: (List<DeviceInfo>?) -> Unit,
        onFailed: (errorCode: Int, errMsg: String) -> Unit,
    ) {
        logDebug("discover invoked")
        this.devicesCallback = onDeviceFound
        this.errorCallback = onFailed
        p2pEngine.sendAction(P2pAction.DISCOVER)
    }

    override fun connectSelf(
        connectionListener: ConnectionListener<DeviceInfo>,
        selfDeviceInfo: (DeviceInfo) -> Unit,
    ) {
        TODO("Not yet implemented")
    }

    override fun close(
        onSuccess: (() -> Unit)?,
        onFailed: ((errorCode: Int, errMsg: String) -> Unit)?,
    ) {
        TODO("Not yet implemented")
    }

    /**
     * SHUTDOWN is queued with no delay before super.release calls quitSafely, so it is already due
     * and still runs.
     */
    override fun release() {
        logInfo("unInit()")
        p2pEngine.sendAction(P2pAction.SHUTDOWN)
        super.release()
    }


    override fun disconnect() {
        p2pEngine.sendAction(P2pAction.DISCONNECT)
    }

    override fun connect(target: DeviceInfo, connectionListener: ConnectionListener<DeviceInfo>) {
        connectTo(target, connectionListener)
    }

    /**
     * Clears errorCallback so a join failure reaches only connectionListener.onFailure, not the
     * handler from an earlier discovery. A null target is queued too, and the engine drops a
     * CONNECT whose target is not a DeviceInfo.
     */
    fun connectTo(
        target: DeviceInfo?,
        connectionListener: ConnectionListener<DeviceInfo>?,
    ) {
        logDebug("connect invoked, target: $target")
        this.connectionListener = connectionListener
        errorCallback = null
        p2pEngine.sendActionToTarget(P2pAction.CONNECT, target)
    }


}
