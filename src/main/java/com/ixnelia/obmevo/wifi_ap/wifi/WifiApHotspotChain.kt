/*
 * Runs this device's own hotspot through HotspotHelper, using credentials from WifiHelper, and
 * reports its state. startAp stores the listener and a device-info callback and then starts the
 * helper. The helper's onStarted and onShutdown events go to private handlers that share the
 * volatile apStarted and apError flags. close closes the helper and reports success straight away.
 */
package com.ixnelia.obmevo.wifi_ap.wifi

import android.content.Context
import listener.ConnectionListener
import connector.BaseConnector
import device.DeviceInfo
import link.LinkError
import link.LinkStatus
import app.wifi.WifiHelper

class WifiApHotspotChain(private val context: Context) : BaseConnector() {
    private val helper = HotspotHelper(context)

    @Volatile
    private var apError: LinkError = LinkError.NONE

    @Volatile
    private var apStarted = false
    /**
     * Read once at construction. Used both to start the hotspot and as the fallback when onStarted
     * gets no credentials.
     */
    private val apSsid = WifiHelper.credentials.ssid
    private val apPassword = WifiHelper.credentials.password

    private var callback: ((DeviceInfo) -> Unit)? = null

    /**
     * onFailed is never invoked; onSuccess follows helper.close directly.
     */
    override fun close(onSuccess: (() -> Unit)?, onFailed: ((Int, String) -> Unit)?) {
        logInfo("close")
        helper.close()
        onSuccess?.invoke()
    }

    override fun startAp(
        connectionListener: ConnectionListener<DeviceInfo>,
        selfDeviceInfo: (DeviceInfo) -> Unit
    ) {
        setListener(connectionListener)
        this@WifiApHotspotChain.callback = selfDeviceInfo
        helper.start(apSsid, apPassword, object : HotspotHelper.Listener {
            override fun onStarted(ssid: String?, password: String?) {
                this@WifiApHotspotChain.onStarted(ssid, password)
            }

            override fun onShutdown(error: LinkError) {
                this@WifiApHotspotChain.onShutdown(error)
            }
        })
    }

    /**
     * The error is always stored but reported only if the hotspot had started, so a shutdown
     * before start stays silent.
     */
    private fun onShutdown(error: LinkError) {
        logInfo("onShutdown, isAPStarted: $apStarted, $error")
        apError = error
        if (!apStarted) {
            return
        }
        apStarted = false
        getListener()?.onFailure(error.code, error.message)
    }

    /**
     * apStarted is set before anything is reported, so a later onShutdown will reach the listener.
     */
    private fun onStarted(ssid: String?, pwd: String?) {
        logInfo("onStarted, isAPStarted: $apStarted, error: $apError")
        apStarted = true
        // The SSID and password from the helper are used only if both are non-null; otherwise the
        // configured pair is reported.
        val info = if (ssid != null && pwd != null) {
            DeviceInfo(ssid, ssid, pwd, status = LinkStatus.AVAILABLE)
        } else {
            DeviceInfo(apSsid, apSsid, apPassword, status = LinkStatus.AVAILABLE)
        }
        logDebug(
            "onStarted, ip=${WifiHelper.dhcpIpFormatted}, with info $info"
        )
        // The listener's onSuccess gets null rather than device info; the info goes only to the
        // startAp callback.
        callback?.invoke(info)
        // 已经创建AP，立即连接
        getListener()?.onSuccess(null)
    }
}
