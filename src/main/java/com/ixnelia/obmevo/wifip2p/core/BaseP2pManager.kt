/*
 * Wraps one P2pEngine behind the device-connector interfaces and turns its listener events into
 * the callbacks that callers register. fetchDeviceInfo must run first: it builds the engine,
 * releasing any earlier one, and attaches the single engineListener. That listener then forwards
 * discovered peers, the owner's own device, link changes and errors to whichever callback fields
 * are set at that moment. Subclasses set those fields before sending an engine action, so each
 * call's handlers catch the events it causes. The fields are volatile because the caller writes
 * them and the engine's thread or the main thread reads them.
 */
package com.ixnelia.obmevo.wifip2p.core

import android.content.Context
import listener.ConnectionListener
import connection.DeviceConnector
import connection.SelfDeviceConnector
import device.DeviceInfo
import logging.BaseLogger

abstract class BaseP2pManager(
    private val ctx: Context,
    private val serviceDiscoveryMode: Boolean,
) : BaseLogger("BX-P2P"), SelfDeviceConnector<DeviceInfo>, DeviceConnector<DeviceInfo> {

    @Volatile
    var initDeviceInfoCallback: ((initDeviceInfo: DeviceInfo) -> Unit)? = null

    @Volatile
    var devicesCallback: ((devices: List<DeviceInfo>?) -> Unit)? = null

    @Volatile
    var connectionListener: ConnectionListener<DeviceInfo>? = null

    @Volatile
    var errorCallback: ((Int, String) -> Unit)? = null

    @Volatile
    var selfDeviceCallback: ((selfDeviceInfo: DeviceInfo) -> Unit)? = null


    lateinit var p2pEngine: P2pEngine

    /**
     * Synchronized with release so an engine swap and a release cannot interleave. The old
     * engine's listener is removed before that engine is released, so its last events do not reach
     * the new callback. The new callback gets the new engine's onInitSelfDevice on the main
     * thread.
     */
    @Synchronized
    override fun fetchDeviceInfo(initDeviceInfo: (DeviceInfo) -> Unit) {
        logDebug("init invoked!")
        // 生成新的 Engine
        this@BaseP2pManager.initDeviceInfoCallback = initDeviceInfo
        if (this::p2pEngine.isInitialized) {
            p2pEngine.removeEngineListener(engineListener)
            p2pEngine.release()
        }
        p2pEngine = P2pEngine(ctx).also {
            it.addEngineListener(engineListener)
            it.setServiceDiscoveryMode(serviceDiscoveryMode)
        }
    }

    /**
     * Needs fetchDeviceInfo to have run first, since reading the lateinit p2pEngine before that
     * throws.
     */
    @Synchronized
    override fun release() {
        logInfo("unInit")
        p2pEngine.release()
        p2pEngine.apply {
            removeEngineListener(engineListener)
        }
    }

    /**
     * One listener instance is reused across engines, so fetchDeviceInfo and release remove
     * exactly what they added. onErrMsg reaches both connectionListener and errorCallback.
     * onConnectedPeerDevice passes null when the engine reports a client leaving, and
     * onStateChange is only logged.
     */
    @Volatile
    private var engineListener = object : P2pEngine.EngineListener() {
        override fun onConnectedPeerDevice(peerDevice: DeviceInfo?) {
            super.onConnectedPeerDevice(peerDevice)
            logDebug("onConnectedPeerDevice")
            connectionListener?.onSuccess(peerDevice)
        }

        override fun onDiscoveredPeerDevices(peerList: List<DeviceInfo>?) {
            super.onDiscoveredPeerDevices(peerList)
            logDebug("onDiscoveredPeerDevices")
            devicesCallback?.invoke(peerList)
        }

        override fun onErrMsg(code: Int, msg: String) {
            super.onErrMsg(code, msg)
            logError("onErrMsg code: $code, msg: $msg")
            connectionListener?.onFailure(code, msg)
            errorCallback?.invoke(code, msg)
        }

        override fun onSelfDevice(selfDevice: DeviceInfo) {
            super.onSelfDevice(selfDevice)
            logDebug("onSelfDevice")
            selfDeviceCallback?.invoke(selfDevice)
        }

        override fun onInitSelfDevice(selfDevice: DeviceInfo) {
            super.onInitSelfDevice(selfDevice)
            logInfo("onSelfDevice, $selfDevice")
            initDeviceInfoCallback?.invoke(selfDevice)
        }

        override fun onStateChange(state: P2pEngine.P2pState) {
            logDebug("onStateChange $state")
        }
    }
}
