/*
 * Holds one Wi-Fi scan entry as mutable fields; fromScanResult fills them from a platform
 * ScanResult.
 */
package com.ixnelia.obmevo.wifip2p.utils

import android.net.wifi.ScanResult
import androidx.annotation.Keep

@Keep
data class WifiBean(
        var wifiName: String? = null,
        var levelValue: Int = 0,
        var ssid: String? = null,
        var bssid: String? = null
) {
    companion object  {
        fun fromScanResult(scanResult: ScanResult): WifiBean {
            return WifiBean().apply {
                // wifiName drops every double quote, while ssid keeps the raw SSID used for prefix
                // matching.
                wifiName = scanResult.SSID?.replace("\"", "")
                ssid = scanResult.SSID
                bssid = scanResult.BSSID
                levelValue = scanResult.level
            }
        }
    }
}
