/*
 * Singleton (String, String) function that passes an SSID and host IP to WifiStateReceiver's
 * current callback, when one is set.
 */
package com.ixnelia.obmevo.wifi_ap.wifi

object HostCallbackLambda : (String, String) -> Unit {

    override fun invoke(ssid: String, hostIP: String) {
        notifyConnected(ssid, hostIP)
    }

    private fun notifyConnected(ssid: String, hostIP: String) {
        WifiStateReceiver.callback?.onConnected(ssid, hostIP)
    }
}
