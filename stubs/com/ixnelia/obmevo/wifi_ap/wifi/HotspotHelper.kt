// Stand-in for the device's local-only Wi-Fi hotspot (the radio this host lacks): start reports the
// hotspot up at once with the credentials asked for, or, when none are asked for, with ones chosen
// as the system does (AndroidShare_NNNN and a random key); the peer reaches it at this machine's address.
package com.ixnelia.obmevo.wifi_ap.wifi

import android.content.Context
import link.LinkError
import java.security.SecureRandom

class HotspotHelper(private val context: Context) {

    interface Listener {
        fun onStarted(ssid: String?, password: String?)

        fun onShutdown(error: LinkError)
    }

    private var listener: Listener? = null

    fun start(ssid: String, password: String, listener: Listener) {
        this.listener = listener
        if (ssid.isEmpty() || password.isEmpty()) {
            val random = SecureRandom()
            val chosenSsid = "AndroidShare_" + (1000 + random.nextInt(9000))
            val chosenKey = (1..12).map { "abcdefghijkmnpqrstuvwxyz23456789"[random.nextInt(32)] }.joinToString("")
            listener.onStarted(chosenSsid, chosenKey)
        } else {
            listener.onStarted(ssid, password)
        }
    }

    fun close() {
        listener?.onShutdown(LinkError.NONE)
        listener = null
    }
}
