/*
 * Joins another device's Wi-Fi access point as a client and reports the result to the
 * ConnectionListener set in connect. connect registers a network callback, arms a five-minute
 * TimeoutJob and picks a path by API level: system apps on Q and later use a WifiHelper
 * configuration, other apps on Q and later send a WifiNetworkSpecifier request through
 * WifiConnectManager, and older releases use WifiHelper.connectToSsid. Callback events go through
 * onConnected and onDisconnected, which use the volatile connected and linkState flags to suppress
 * duplicate or late reports. disconnect and unInit undo the registration and timers.
 */
package com.ixnelia.obmevo.wifi_ap.wifi

import android.content.Context
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.wifi.WifiNetworkSpecifier
import android.os.Build
import androidx.annotation.RequiresApi
import com.ixnelia.obmevo.base.common.base.Services
import com.ixnelia.obmevo.base.common.utils.InfoUtils
import com.ixnelia.obmevo.base.common.utils.TimeoutJob
import listener.ConnectionListener
import connector.BaseConnector
import device.DeviceInfo
import link.LinkError
import link.LinkStatus
import app.wifi.WifiHelper

/**
 * 设备Wifi连接类。
 */
class WifiApConnector(private val context: Context) : BaseConnector() {
    /**
     * Set only by onConnected and cleared on disconnect or on a reported failure. connect hands it
     * straight to the listener when already connected.
     */
    var connectedInfo: DeviceInfo? = null
    /**
     * Armed in connect. Its doWork block reports AP_CONNECT_TIMEOUT through onDisconnected, and it
     * is cancelled on connect, on a reported failure and in unInit.
     */
    private val timeoutJob = TimeoutJob(timeout = 5 * 60_000L, "apConnect")

    /**
     * True from onConnected until disconnect or a reported failure. It is volatile because connect
     * and the callback paths both read it.
     */
    @Volatile
    private var connected: Boolean = false

    /**
     * The last error passed to onDisconnected. Each connect resets it to NONE, so an earlier
     * timeout does not keep blocking onConnected.
     */
    @Volatile
    private var linkState: LinkError = LinkError.NONE

    /**
     * Reports this device with its own name in both name fields and no address, then starts a
     * Wi-Fi scan.
     */
    override fun init(initDeviceInfo: (DeviceInfo) -> Unit) {
        super.init(initDeviceInfo)
        val name = InfoUtils.getDeviceName()
        initDeviceInfo.invoke(DeviceInfo(name, name, null))
        startScan()
    }

    /**
     * Unbinds the process from the network first so that traffic falls back to the default
     * network. It then clears state and stops timers and the registration, without notifying the
     * listener.
     */
    override fun disconnect() {
        logDebug("disconnect")
        Services.connectivityManager.bindProcessToNetwork(null)
        connected = false
        connectedInfo = null
        WifiConnectManager.stopTimeoutThread()
        unregisterNetwork()
    }

    override fun connect(target: DeviceInfo, listener: ConnectionListener<DeviceInfo>) {
        logError("connect, $target")
        if (target == null) {
            return
        }
        setListener(listener)
        // When a link already exists, the cached info is reported at once and no new join is made.
        if (connected) {
            getListener()?.onSuccess(connectedInfo)
            return
        }

        // The callback is registered before any join attempt, and registerNetworkCallback drops an
        // older registration first.
        registerNetworkCallback()
        linkState = LinkError.NONE
        // An automatic join needs a non-empty SSID and password. Otherwise only the callback stays
        // registered and the timeout is not armed.
        val canConnect =
            target.ssid.isNotEmpty() && !target.password.isNullOrEmpty()
        if (canConnect) {
            timeoutJob.doWork {
                onDisconnected(LinkError.AP_CONNECT_TIMEOUT)
            }
            // The same five-minute figure is passed in milliseconds; only the Q-and-later
            // non-system path uses it.
            connectWithTimeout(
                target.ssid, target.password!!, 5 * 60_000
            )
        } else {
            logError("connect, 手动连接")
        }
    }

    /**
     * The result is not checked here, so success can only arrive through the registered network
     * callback.
     */
    private fun connectSysApp(ssid: String, pwd: String) {
        val helper = WifiHelper
        helper.connectConfiguration(
            helper.buildConfiguration(
                ssid, pwd, 3
            )
        )
    }

    /**
     * timeoutMs reaches only connectAboveQ; the system-app path and the path for older releases
     * ignore it.
     */
    fun connectWithTimeout(ssid: String, pwd: String, timeoutMs: Int) {
        logInfo("connect, ssid = [$ssid],pwd = [***]")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (Services.isSysApp()) {
                connectSysApp(ssid, pwd)
            } else {
                connectAboveQ(ssid, pwd, timeoutMs)
            }
        } else {
            connectBelowQ(ssid, pwd)
        }
    }

    /**
     * The request removes INTERNET and several NOT_* capabilities, so a local hotspot without
     * internet can still match. It still requires TRUSTED and NOT_RESTRICTED.
     */
    @RequiresApi(29)
    private fun connectAboveQ(ssid: String, pwd: String, timeoutMs: Int) {
        logInfo("connectAboveQ, timeout in $timeoutMs ms")
        // For this one SSID no passphrase is set, so the specifier matches it as an open network.
        val wifiSpecifier = if (ssid == "bx_huanji_wifi") {
            WifiNetworkSpecifier.Builder().setSsid(ssid).build()
        } else {
            WifiNetworkSpecifier.Builder().setSsid(ssid).setWpa2Passphrase(pwd)
                .build()
        }

        val request = NetworkRequest.Builder().addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .addCapability(NetworkCapabilities.NET_CAPABILITY_TRUSTED)
            .addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED)
            .removeCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED)
            .removeCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN)
            .removeCapability(NetworkCapabilities.NET_CAPABILITY_FOREGROUND)
            .removeCapability(NetworkCapabilities.NET_CAPABILITY_NOT_CONGESTED)
            .removeCapability(NetworkCapabilities.NET_CAPABILITY_NOT_SUSPENDED)
            .removeCapability(NetworkCapabilities.NET_CAPABILITY_NOT_ROAMING)
            .setNetworkSpecifier(wifiSpecifier).build()

        WifiConnectManager.connect(request, timeoutMs, networkCallback)
    }

    /**
     * The result is only logged; success is left to the network callback.
     */
    private fun connectBelowQ(ssid: String, pwd: String) {
        val helper = WifiHelper
        val result =
            helper.connectToSsid(ssid, pwd)
        logInfo("connectQ, result = $result")
    }

    /**
     * These errors end an attempt even before a link exists. AP_CONNECTION_LOST is not one of
     * them, so it is reported only when already connected.
     */
    private fun isTerminalError(error: LinkError): Boolean {
        return error == LinkError.AP_CONNECT_UNAVAILABLE || error == LinkError.AP_CONNECT_TIMEOUT
    }

    /**
     * The timeout is cancelled even when the event is then ignored. A success that arrives after a
     * reported timeout, or while a link already exists, does not reach the listener.
     */
    private fun onConnected(ssid: String, hostIp: String?) {
        logInfo("onConnected, isConnectedAP: $connected, error: $linkState")
        timeoutJob.cancel()
        if (connected || linkState == LinkError.AP_CONNECT_TIMEOUT || connectedInfo != null) {
            return
        }
        connectedInfo =
            DeviceInfo(ssid = ssid, name = ssid, address = hostIp, status = LinkStatus.LINKED)
        connected = true
        WifiConnectManager.stopTimeoutThread()
        getListener()?.onSuccess(
            connectedInfo!!
        )
    }

    /**
     * Records the error first so that a later onConnected can see a timeout. For example,
     * AP_CONNECTION_LOST before connecting is stored but not reported, while
     * AP_CONNECT_UNAVAILABLE is always reported.
     */
    @Synchronized
    private fun onDisconnected(error: LinkError) {
        logInfo("onDisConnected, isConnectedAP: $connected, $error")
        linkState = error
        if (!connected && !isTerminalError(error)) {
            return
        }

        connected = false
        connectedInfo = null
        getListener()?.onFailure(error.code, error.message)
        WifiConnectManager.stopTimeoutThread()
        timeoutJob.cancel()
    }

    /**
     * Unregisters first so that repeated connect calls do not stack registrations through this
     * class.
     */
    private fun registerNetworkCallback() {
        unregisterNetwork()
        WifiConnectManager.register(callback = networkCallback)
        logInfo("register global NetworkCallback success")
    }

    private fun startScan() {
        logInfo("startScan")
        WifiHelper.startWifiScan()
    }

    fun unregisterNetwork() {
        logDebug("unRegisterNetwork")
        WifiConnectManager.unregister()
    }

    /**
     * Unlike disconnect, this does not unbind the process network or clear connected and
     * connectedInfo.
     */
    override fun unInit() {
        super.unInit()
        logDebug("unInit")
        unregisterNetwork()
        timeoutJob.cancel()
    }

    /**
     * A property initializer, so it exists from construction on, before connect can use it.
     * this@WifiApConnector is needed because the override has the same name as the outer
     * onConnected.
     */
    private val networkCallback = object : WifiConnectManager.ConnectCallback() {
        override fun onConnected(ssid: String, hostIP: String) {
            logInfo("connectedToAPWithNetworkCallback")
            this@WifiApConnector.onConnected(ssid, hostIP)
        }

        override fun onNetworkUnavailable() {
            onDisconnected(LinkError.AP_CONNECT_UNAVAILABLE)
        }

        override fun onNetworkLost() {
            onDisconnected(LinkError.AP_CONNECTION_LOST)
        }

    }
}
