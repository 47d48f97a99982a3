/*
 * Gets hotspot on/off changes; WifiApStateReceiver passes true or false.
 */
package com.ixnelia.obmevo.wifi_ap.wifi

interface StateCallback {
    fun setApEnabled(enable: Boolean)
}
