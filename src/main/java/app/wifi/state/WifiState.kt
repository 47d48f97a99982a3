/*
 * Holds one snapshot of Wi-Fi and soft AP state: both configurations, the network id and the
 * flags, as mutable properties compared by value. The defaults are no configurations, network id
 * -2 and all flags off. The band comes from WifiUtilsNew.getAutoFrequencyBand, which is called
 * again for each instance built without a band.
 */
package app.wifi.state

import android.net.wifi.SoftApConfiguration
import android.net.wifi.WifiConfiguration
import app.wifi.WifiUtilsNew

/**
 * WifiState 用来存储 WiFi 的状态以及信息(SSID passwd等信息)
 */
class WifiState(

    var wifiConfiguration: WifiConfiguration? = null,

    var softApConfiguration: SoftApConfiguration? = null,

    var netWorkId : Int = -2,

    var wifiEnabled :Boolean = false,

    var softApEnabled: Boolean = false,

    var frequencyBand: Int = WifiUtilsNew.getAutoFrequencyBand(),

    var dualWifiEnabled: Boolean = false,

    var needAutoJoinEnabled: Boolean = false,

    ) {

    /**
     * Two states are equal only when all eight properties match, with the configurations compared
     * by their own equals.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is WifiState) return false

        if (wifiConfiguration != other.wifiConfiguration) return false
        if (softApConfiguration != other.softApConfiguration) return false
        if (netWorkId != other.netWorkId) return false
        if (wifiEnabled != other.wifiEnabled) return false
        if (softApEnabled != other.softApEnabled) return false
        if (frequencyBand != other.frequencyBand) return false
        if (dualWifiEnabled != other.dualWifiEnabled) return false
        if (needAutoJoinEnabled != other.needAutoJoinEnabled) return false

        return true
    }

    /**
     * Mixes the same eight properties as equals using the usual 31 multiplier, with null
     * configurations counting as 0, so equal states hash alike.
     */
    override fun hashCode(): Int {
        var result = wifiConfiguration?.hashCode() ?: 0
        result = 31 * result + (softApConfiguration?.hashCode() ?: 0)
        result = 31 * result + netWorkId.hashCode()
        result = 31 * result + wifiEnabled.hashCode()
        result = 31 * result + softApEnabled.hashCode()
        result = 31 * result + frequencyBand.hashCode()
        result = 31 * result + dualWifiEnabled.hashCode()
        result = 31 * result + needAutoJoinEnabled.hashCode()
        return result
    }

    /**
     * Writes one line per flag plus the network id, then each configuration only when it is
     * present; frequencyBand is not written.
     */
    override fun toString(): String {
        val sb = StringBuilder().apply {
            append("\n")
            append("Enable wifi = $wifiEnabled\n")
            append("Enable dual wifi = $dualWifiEnabled\n")
            append("Enable auto join = $needAutoJoinEnabled\n")
            append("Enable softAp = $softApEnabled\n")
            append("Network id = $netWorkId\n")
            if (wifiConfiguration != null) {
                append("Last configuration = $wifiConfiguration")
            }
            if (softApConfiguration != null) {
                append("AP configuration ====\n $softApConfiguration")
            }
        }
        return sb.toString()
    }


}
