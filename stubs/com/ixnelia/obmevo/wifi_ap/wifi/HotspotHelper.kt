// Stand-in for the device's local-only Wi-Fi hotspot (the radio this host lacks): start reports the
// hotspot up at once with the credentials asked for; the peer reaches it at this machine's address.
package com.ixnelia.obmevo.wifi_ap.wifi

import android.content.Context
import link.LinkError

class HotspotHelper(private val context: Context) {

    interface Listener {
        fun onStarted(ssid: String?, password: String?)

        fun onShutdown(error: LinkError)
    }

    private var listener: Listener? = null

    fun start(ssid: String, password: String, listener: Listener) {
        this.listener = listener
        listener.onStarted(ssid, password)
    }

    fun close() {
        listener?.onShutdown(LinkError.NONE)
        listener = null
    }
}
