/*
 * Tracks whether the device has joined a hotspot network and tells the registered ConnectCallback
 * listeners. The first register() call starts the Wi-Fi state receiver and the network callback,
 * and can also start a polling thread; later calls only add listeners. Three paths report a
 * connection, and all of them end in the synchronized onConnected(): a link-property change with a
 * 192.168 gateway, the broadcast receiver, and the poll's detection listener. The connected flag
 * lets the first accepted report win until unregister() resets it. onAvailable arms the poll's
 * first 2-second tick, a successful connection cancels the pending tick, and unregister() tears
 * everything down and drops all listeners.
 */
package com.ixnelia.obmevo.wifi_ap.wifi

import android.net.ConnectivityManager
import android.net.LinkProperties
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import java.util.concurrent.CopyOnWriteArrayList
import app.wifi.WifiHelper
import app.wifi.WifiUtilsNew
import com.ixnelia.obmevo.base.common.base.Services
import logging.BaseLogger

object WifiConnectManager : BaseLogger("BX-AP", "WifiConnectManager") {

    /**
     * Holds the network whose link properties showed a hotspot gateway. onLost acts only for this
     * network, and only unregister() clears it.
     */
    private var lastNetwork: Network? = null
    private var timeoutHandler: Handler? = null
    private var timeoutThread: HandlerThread? = null
    /**
     * Counts poll ticks. Only the poll handler increments it and unregister() does not reset it,
     * so polling stops for good once it reaches Int.MAX_VALUE.
     */
    private var timeoutCount: Int = 0
    /**
     * Written under the object's lock in register() and unregister(). The volatile marking lets
     * log lines outside the lock read the current value.
     */
    @Volatile
    private var registered = false
    /**
     * Set by the synchronized onConnected() and cleared by unregister(). The poll thread reads it
     * without the lock, which is why it is volatile.
     */
    @Volatile
    private var connected: Boolean = false
    /**
     * Copy-on-write, so listeners can be added or removed while another thread is iterating them
     * in a callback. addIfAbsent keeps duplicates out.
     */
    private val callbacks = CopyOnWriteArrayList<ConnectCallback>()

    fun addCallback(callback: ConnectCallback) {
        callbacks.addIfAbsent(callback)
    }

    fun removeCallback(callback: ConnectCallback) {
        callbacks.remove(callback)
    }

    /**
     * 监听网络状态
     */
    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onBlockedStatusChanged(network: Network, blocked: Boolean) {
            super.onBlockedStatusChanged(network, blocked)
            logInfo("onBlockedStatusChanged, ${network}, $blocked")
        }

        override fun onAvailable(network: Network) {
            super.onAvailable(network)
            logInfo("onAvailable: $network")
            // Listeners hear of availability first. The timer scheduled here is the poll's first
            // 2-second tick, and it does nothing if no poll thread exists.
            callbacks.forEach { it.onNetworkAvailable() }
            scheduleTimeout()
        }


        override fun onLinkPropertiesChanged(network: Network, linkProperties: LinkProperties) {
            super.onLinkPropertiesChanged(network, linkProperties)
            logInfo("onLinkPropertiesChanged: $network $linkProperties")

            var ssid: String? = WifiHelper.ssid
            // With no readable SSID, the fallback contains "obmevo", so the name check in
            // onConnected still passes.
            if (ssid == null) ssid = "obmevo"
            ssid = ssid.replace("\"", "")

            // A non-null gateway address marks this network as a hotspot; any other link change is
            // only logged.
            val hotspotAddr = findGatewayAddress(linkProperties)
            //检查是否是热点网络
            if (!hotspotAddr.isNullOrEmpty()) {
                logInfo("onLinkPropertiesChanged, 当前连接是热点网络, $hotspotAddr")
                lastNetwork = network
                // Binds this process's sockets to the hotspot network. onLost releases the binding
                // when this same network goes away.
                val processBound = Services.connectivityManager.bindProcessToNetwork(network)
                logInfo("onLinkPropertiesChanged, bindProcessToNetwork = [${processBound}]")
                WifiUtilsNew.setAcceptUnvalidated(network)
                // The network stays bound and recorded even if the SSID later fails the name check
                // in onConnected.
                onConnected(ssid, hotspotAddr)
            }
        }

        override fun onLost(network: Network) {
            super.onLost(network)
            logWarn("onLost $network, lastConnected: $lastNetwork")
            // Loss of any network other than the recorded hotspot is only logged. lastNetwork
            // stays set here.
            if (network == lastNetwork) {
                logWarn("bound = ${Services.connectivityManager.boundNetworkForProcess}")
                // Passing null releases the process binding made in onLinkPropertiesChanged.
                Services.connectivityManager.bindProcessToNetwork(null)
                callbacks.forEach { it.onNetworkLost() }

            }
        }

        override fun onUnavailable() {
            super.onUnavailable()
            logInfo("onUnavailable: ${Services.connectivityManager.boundNetworkForProcess}")
            callbacks.forEach { it.onNetworkUnavailable() }
        }
    }

    fun findGatewayAddress(linkProperties: LinkProperties?): String? {
        if (linkProperties != null) {
            val routes = linkProperties.routes
            if (routes.size > 0) {
                for (routeInfo in routes) {
                    logDebug("isWlanAp route info $routeInfo")
                    // 热点是网关,热点 IP 是 192.168.x.xx 网段
                    val gatewayAddr = routeInfo.gateway!!.hostAddress
                    if (gatewayAddr != null && gatewayAddr.startsWith("192.168")) {
                        return gatewayAddr
                    }
                }
            }
        }
        return null
    }

    /**
     * Synchronized so that no two reporting paths can both pass the connected check. The first
     * accepted call sets connected, removes the pending poll tick and notifies listeners, and
     * later calls return at once. An SSID containing neither name is logged and dropped, and
     * connected stays false.
     */
    @Synchronized
    private fun onConnected(ssid: String, hostIP: String) {
        logInfo("onConnected, ssid:$ssid, hostIp:$hostIP")
        if (connected) {
            return
        }
        if (ssid.contains("obmevo") || ssid.contains("AndroidShare")) {
            connected = true
            cancelTimeout()
            callbacks.forEach {
                it.onConnected(ssid, hostIP)
            }
        }
    }

    /**
     * Widens the request by removing the not-restricted, trusted and not-VPN capabilities that a
     * default request carries. On Android 12 and later it also includes networks of other apps.
     */
    fun createNetworkRequest(): NetworkRequest {
        val builder = NetworkRequest.Builder()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            builder.setIncludeOtherUidNetworks(true)
        }
        builder.removeCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED)
        builder.removeCapability(NetworkCapabilities.NET_CAPABILITY_TRUSTED)
        builder.removeCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN)
        return builder.build()
    }

    /**
     * The listener is added before the registered check. A repeat call therefore only adds its
     * callback and ignores request and needDetect.
     */
    @Synchronized
    fun register(
        request: NetworkRequest? = null,
        needDetect: Boolean = false,
        callback: ConnectCallback
    ) {
        logInfo("register, needDetect: $needDetect, isRegister: $registered")
        addCallback(callback)
        if (registered) {
            return
        }
        registerBroadcast()
        Services.registerNetworkCallbackCompat(request ?: createNetworkRequest(), networkCallback)
        if (needDetect) {
            // The poll thread is created only here, so without needDetect every scheduleTimeout
            // call does nothing.
            startTimeoutThread()
        }
        registered = true
    }

    /**
     * Hooks the broadcast receiver into onConnected, which gives a second path for reporting a
     * hotspot connection besides the network callback.
     */
    private fun registerBroadcast() {
        WifiStateReceiver.register(Services.context)
            .setCallback(object : WifiStateReceiver.WifiCallback() {
                override fun onConnected(ssid: String, hostIP: String) {
                    logInfo("connectedToAPWithBroadcast, ssid=$ssid, hostIP=$hostIP")
                    if (hostIP != null) {
                        this@WifiConnectManager.onConnected(ssid, hostIP)
                    }
                }
            })
    }

    /**
     * Listeners and flags are cleared even when nothing was registered.
     */
    @Synchronized
    fun unregister() {
        logInfo("unRegister, isRegister: $registered")
        if (registered) {
            stopTimeoutThread()
            unregisterBroadcast()
            Services.unRegisterNetworkCallback(networkCallback)
        }
        callbacks.clear()
        registered = false
        connected = false
        lastNetwork = null
    }

    private fun unregisterBroadcast() {
        logDebug("unRegisterBroadcast")
        WifiStateReceiver.unregister(Services.context)
    }

    /**
     * Each tick that finds no connection runs one detection check and schedules the next tick 2
     * seconds later. Polling goes on until a connection is made, the tick is cancelled or the
     * thread stops. Returning false lets the Handler's own handleMessage run as well.
     */
    fun startTimeoutThread() {
        timeoutThread = HandlerThread("WifiConnectManagerTimeout")
        timeoutThread!!.start()
        timeoutHandler = Handler(timeoutThread!!.looper) {
            if (it.what == WIFI_TIMEOUT) {
                if (++timeoutCount < Int.MAX_VALUE) {
                    if (!connected) {
                        checkWifiNetworkInfo()
                        scheduleTimeout()
                    }
                }
            }
            return@Handler false
        }
    }

    fun scheduleTimeout() {
        timeoutHandler?.sendEmptyMessageDelayed(WIFI_TIMEOUT, 2000)
    }

    fun cancelTimeout() {
        timeoutHandler?.removeMessages(WIFI_TIMEOUT)
    }

    fun stopTimeoutThread() {
        cancelTimeout()
        // quitSafely still delivers messages that are already due, then ends the looper. Dropping
        // the handler makes later schedule and cancel calls do nothing.
        timeoutThread?.quitSafely()
        timeoutHandler = null
    }

    /**
     * Passes the current Wi-Fi NetworkInfo to detection, which reports a hit through
     * DetectSuccessListener into onConnected. Nothing happens when the info is null.
     */
    fun checkWifiNetworkInfo() {
        val info = Services.connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
        if (info != null) {
            WifiHelper.detectApConnection(info, DetectSuccessListener)
        }
    }

    /**
     * Only adds the callback and requests the network. It does not set the registered flag or
     * start the poll. A network callback can be registered once only, so the one register() made
     * is released before the same callback requests the network; unregister() releases the request.
     */
    fun connect(request: NetworkRequest, timeoutMs: Int, callback: ConnectCallback) {
        logInfo("connect, $request, timeoutMs=$timeoutMs")
        addCallback(callback)
        if (registered) Services.unRegisterNetworkCallback(networkCallback)
        Services.connectivityManager.requestNetwork(request, networkCallback, timeoutMs)
    }

    /**
     * Every method has an empty default, so a listener overrides only the events it needs.
     */
    open class ConnectCallback {
        open fun onNetworkAvailable() {}
        open fun onNetworkUnavailable() {}
        open fun onNetworkLost() {}
        open fun onConnected(ssid: String, hostIP: String) {}
    }

    /**
     * Sends detection successes from the poll into the same synchronized onConnected that the
     * other paths use.
     */
    private val DetectSuccessListener = { ssid: String, hostIP: String ->
        logInfo("detectConnection success")
        onConnected(ssid, hostIP)
    }

    /**
     * Message code used for poll ticks on timeoutHandler.
     */
    private const val WIFI_TIMEOUT = 1000
}
