/*
 * Gives one BLE link for either role: a BleConnector as client or a BlePeripheralServer as server,
 * each created lazily on first use. Discovery, connect and disconnect are client-only. Publishing
 * (connectSelf) and close are server-only. A call from the wrong role throws
 * IllegalAccessException, while fetchDeviceInfo and release follow isServer. Data flows one way:
 * sendData writes through the client, and receiveData listens on the server.
 */
package com.ixnelia.obmevo.business_base.link.manager

import android.content.Context
import logging.BaseLogger
import listener.ConnectionListener
import app.ble.BleConnector
import app.ble.BleLink
import app.ble.BlePeripheralServer
import device.DeviceInfo

class TransManager(private val context: Context, private val isServer: Boolean) : BaseLogger("BX-TRANSMGR", "BLEMgr"), BleLink{


    private val client: BleLink by lazy {
        BleConnector(context)
    }

    private val server: BleLink by lazy {
        BlePeripheralServer(context)
    }

    /**
     * No role check: this always uses the client connector, so on a server instance the first call
     * builds a BleConnector.
     */
    override fun sendData(msg: ByteArray) {
        client.sendData(msg)
    }

    override fun discoverDevices(
        onDeviceFound: (List<DeviceInfo>?) -> Unit,
        onFailed: (Int, String) -> Unit
    ) {
        logDebug("discover")
        if (isServer) {
            throw IllegalAccessException("client side method")
        }
        client.discoverDevices(onDeviceFound, onFailed)
    }

    override fun connectSelf(
        connectionListener: ConnectionListener<DeviceInfo>,
        selfDeviceInfo: (DeviceInfo) -> Unit
    ) {
        logDebug("publish")
        if (!isServer) {
            throw IllegalAccessException("server side method")
        }
        server.connectSelf(connectionListener, selfDeviceInfo)
    }

    override fun release() {
        logDebug("unInit")
        if (isServer) {
            server.release()
        } else {
            client.release()
        }
    }

    override fun fetchDeviceInfo(selfDeviceInfo: (DeviceInfo) -> Unit) {
        logDebug("init")
        if (isServer) {
            server.fetchDeviceInfo(selfDeviceInfo)
        } else {
            client.fetchDeviceInfo(selfDeviceInfo)
        }
    }

    /**
     * The annotation puts the exception in the method's signature as Java callers see it, since
     * Kotlin has no checked exceptions.
     */
    @Throws(IllegalAccessException::class)
    override fun disconnect() {
        logDebug("disconnect")
        if (isServer) {
            throw IllegalAccessException("client side method")
        }
        client.disconnect()
    }

    /**
     * No role check: this always registers on the server, so on a client instance it builds a
     * BlePeripheralServer.
     */
    override fun receiveData(listener: (ByteArray) -> Unit) {
        server.receiveData(listener)
    }

    /**
     * Holds the role check and the log line for connect, which only forwards here.
     */
    private fun connectDevice(target: DeviceInfo, listener: ConnectionListener<DeviceInfo>) {
        logDebug("connect")
        if (isServer) {
            throw IllegalAccessException("client side method")
        }
        client.connect(target, listener)
    }

    override fun connect(device: DeviceInfo, listener: ConnectionListener<DeviceInfo>) {
        connectDevice(device, listener)
    }

    override fun close(onSuccess: (() -> Unit)?, onFailed: ((Int, String) -> Unit)?) {
        logDebug("close")
        if (!isServer) {
            throw IllegalAccessException("server side method")
        }
        server.close(onSuccess, onFailed)
    }
}
