// Stand-in for the device's local-only Wi-Fi hotspot (the radio this host lacks): start reports the
// hotspot up at once with the credentials asked for, or, when none are asked for, with ones chosen
// as the system does (AndroidShare_NNNN and a random key), and lists it in radio.NearbyNetworks
// until it is closed, so a phone on this machine (this JVM or another) joins it; the peer reaches
// it at this machine's address.
package com.ixnelia.obmevo.wifi_ap.wifi

import android.content.Context
import link.LinkError
import radio.NearbyNetworks
import java.security.SecureRandom

class HotspotHelper(private val context: Context) {

    interface Listener {
        fun onStarted(ssid: String?, password: String?)

        fun onShutdown(error: LinkError)
    }

    private var listener: Listener? = null
    private var ssid: String? = null

    fun start(ssid: String, password: String, listener: Listener) {
        this.listener = listener
        var chosenSsid = ssid
        var chosenKey = password
        if (ssid.isEmpty() || password.isEmpty()) {
            val random = SecureRandom()
            chosenSsid = "AndroidShare_" + (1000 + random.nextInt(9000))
            chosenKey = (1..12).map { "abcdefghijkmnpqrstuvwxyz23456789"[random.nextInt(32)] }.joinToString("")
        }
        this.ssid = chosenSsid
        NearbyNetworks.publish(NearbyNetworks.HOTSPOT, chosenSsid, chosenKey, chosenSsid)
        listener.onStarted(chosenSsid, chosenKey)
    }

    fun close() {
        ssid?.let { NearbyNetworks.withdraw(NearbyNetworks.HOTSPOT, it) }
        ssid = null
        listener?.onShutdown(LinkError.NONE)
        listener = null
    }
}
