/*
 * Wraps the platform WifiManager and ConnectivityManager, taken from Services, for scanning,
 * joining networks, hotspot control and finding local or gateway addresses. Several operations
 * reach non-public WifiManager methods by reflection, and the reflective calls made directly here
 * catch their own exceptions, returning false or only logging. Joining runs buildConfiguration,
 * then addNetwork, then a lookup among configured networks by SSID if adding fails, then the
 * reflective connect with enableNetwork as the fallback. The only shared state is one lazily
 * created WifiCredentials, which createHotspotCredentials overwrites on every call.
 */
package app.wifi

import android.annotation.SuppressLint
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.ScanResult
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import android.os.Build
import android.text.TextUtils
import com.ixnelia.obmevo.base.common.base.Services
import com.ixnelia.obmevo.base.common.utils.IOUtils
import com.ixnelia.obmevo.base.common.utils.ReflectUtils
import java.io.BufferedReader
import java.io.InputStreamReader
import java.security.SecureRandom
import java.util.regex.Pattern
import logging.BaseLogger

object WifiHelper : BaseLogger("") {
    private val ipPattern =
        Pattern.compile(
            "",
        )
    /**
     * Created on the first read of credentials; the same instance is returned every time, so every
     * holder sees later overwrites.
     */
    private val credentialsLazy = lazy { WifiCredentials("", "") }
    val credentials: WifiCredentials
        get() = credentialsLazy.value

    /**
     * Only WIFI_STATE_ENABLED counts, so the enabling, disabling and unknown states all read as
     * false.
     */
    val wifiStateOn: Boolean
        get() = Services.wifiMgr.wifiState == WifiManager.WIFI_STATE_ENABLED

    /**
     * Null when the platform gives no DHCP info; otherwise the int address is rendered by
     * IpAddressFormatter with its lowest byte as the first octet.
     */
    val dhcpIpFormatted: String?
        @Suppress("SameParameterValue")
        get() {
            val dhcpInfo = Services.wifiMgr.dhcpInfo
            return if (dhcpInfo != null) {
                IpAddressFormatter.formatIp(dhcpInfo.ipAddress)
            } else {
                null
            }
        }

    /**
     * Returns whether the platform accepted the scan request, not whether any results were found.
     */
    fun startWifiScan(): Boolean {
        if (!Services.wifiMgr.isWifiEnabled) {
            // The scan is requested straight after this, without waiting for Wi-Fi to reach the
            // enabled state.
            Services.wifiMgr.isWifiEnabled = true
        }
        logInfo("startScan")
        return Services.wifiMgr.startScan()
    }

    /**
     * Returned as WifiInfo reports it, with no quote stripping, unlike the SSID that
     * detectApConnection passes on.
     */
    val ssid: String?
        get() = Services.wifiMgr.connectionInfo.ssid

    @SuppressLint("MissingPermission")
    fun connectToSsid(
        ssid: String,
        pwd: String?,
    ): Boolean {
        // Type 3 (WPA-PSK) is used whatever pwd holds; there is no open-network path here.
        val config = buildConfiguration(ssid, pwd, 3)
        var netID = Services.wifiMgr.addNetwork(config)
        logInfo("addNetwork, netId=$netID")
        // addNetwork returns -1 on failure, which is taken as a sign that the network may already
        // be configured.
        if (netID == -1) {
            // Network may already be configured; look up its id by SSID
            val configuredNetworks = Services.wifiMgr.configuredNetworks
            netID = if (configuredNetworks != null) {
                // The first configured network whose SSID compares equal is used; no match, or a
                // null list, leaves netID at -1.
                configuredNetworks.find { config2: WifiConfiguration ->
                    config2.SSID.trim(*charArrayOf()) == ssid.trim(*charArrayOf())
                }?.networkId ?: -1
            } else {
                -1
            }
        }
        if (netID == -1) {
            logInfo("addNetwork, failed")
            return false
        }
        // True here only means the reflective call did not throw; if it did, enableNetwork with
        // disableOthers set to true is tried instead.
        var resultFlag = connectNetworkById(netID)
        if (!resultFlag) {
            resultFlag = Services.wifiMgr.enableNetwork(netID, true)
        }
        return resultFlag
    }

    // Calls the hidden WifiManager.connect(int, ActionListener) via reflection
    fun connectNetworkById(networkId: Int): Boolean =
        try {
            val intClass = Int::class.javaPrimitiveType!!
            val methodClass = Services.wifiMgr.javaClass.getMethod(
                "connect",
                intClass,
                Class.forName("android.net.wifi.WifiManager\$ActionListener"),
            )
            // A null ActionListener is passed, so no success or failure callback is received.
            methodClass.invoke(Services.wifiMgr, networkId, null)
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }

    @Suppress("DEPRECATION")
    fun isHotspotOn(): Boolean {
        var enabled = false
        try {
            // Any Throwable, including a missing method or a non-Boolean result, is swallowed, so
            // false cannot tell "off" apart from "could not be queried".
            val declaredMethod = WifiManager::class.java.getDeclaredMethod("isWifiApEnabled")
            declaredMethod.setAccessible(true)
            enabled = declaredMethod.invoke(Services.wifiMgr) as Boolean
        } catch (e: Throwable) {
        }
        return enabled
    }

    @Suppress("DEPRECATION")
    fun setHotspotEnabled(enable: Boolean) {
        logInfo("setWifiApEnabled $enable")
        // Passes a null configuration and ignores the returned value; use
        // setHotspotEnabledWithConfig when the outcome matters.
        ReflectUtils.invokeMethodWithReturn(Services.wifiMgr, "setWifiApEnabled", arrayOf(WifiConfiguration::class.java, Boolean::class.javaPrimitiveType!!), null, enable)
    }

    @Suppress("DEPRECATION")
    fun setFrequencyBand(band: Int, persist: Boolean) {
        // band and persist are passed through unchanged and no result is reported.
        ReflectUtils.invokeMethod(
            Services.wifiMgr,
            "setFrequencyBand",
            arrayOf(Int::class.javaPrimitiveType!!, Boolean::class.javaPrimitiveType!!),
            band,
            persist,
        )
    }

    @Suppress("DEPRECATION")
    fun setHotspotEnabledWithConfig(wifiConfig: WifiConfiguration?, enabled: Boolean): Boolean {
        val result = ReflectUtils.invokeMethodWithReturn(
            Services.wifiMgr,
            "setWifiApEnabled",
            arrayOf(
                WifiConfiguration::class.java,
                Boolean::class.javaPrimitiveType!!,
            ),
            wifiConfig,
            enabled,
        )
        // A null result is read as false; a non-null result that is not a Boolean would make the
        // cast throw out of this method.
        return (result ?: false) as Boolean
    }

    fun createHotspotCredentials(): WifiCredentials {
        // Mutates the shared instance rather than creating a new one, so earlier references to
        // credentials change too.
        val credentials = this.credentials
        credentials.apply {
            // SSID suffix and password come from two separate draws, e.g. a suffix of 48213907 and
            // a password of 05529174.
            ssid = "obmevo_" + generateRandomSuffix()
            password = generateRandomSuffix()
        }
        return credentials
    }

    fun generateRandomSuffix(): String {
        logDebug("generateRandom")
        val stringBuilder = StringBuilder(8)
        val secureRandom = SecureRandom()
        // One digit is appended per pass until there are 8, so the result is always exactly 8
        // digits, leading zeros allowed: 10^8 possible values.
        while (stringBuilder.length < 8) {
            stringBuilder.append("0123456789"[secureRandom.nextInt(10)])
        }
        return stringBuilder.toString()
    }

    // type 1: open network, type 3: WPA-PSK
    fun buildConfiguration(ssid: String, password: String?, type: Int): WifiConfiguration {
        val wifiConfiguration = WifiConfiguration()
        // WifiConfiguration expects a plain-text SSID in double quotes, so Home is stored as
        // "Home".
        wifiConfiguration.SSID = "\"" + ssid + "\""
        when (type) {
            1 -> {
                // Index 0 of allowedKeyManagement is KeyMgmt.NONE and index 1 is KeyMgmt.WPA_PSK;
                // any other type leaves only the SSID set.
                wifiConfiguration.allowedKeyManagement[0] = true
            }

            3 -> {
                // The passphrase is quoted for the same reason as the SSID, marking it as ASCII
                // text rather than a hex key.
                wifiConfiguration.preSharedKey = "\"" + password + "\""
                wifiConfiguration.allowedKeyManagement[1] = true
            }
        }
        return wifiConfiguration
    }

    fun connectConfiguration(configuration: WifiConfiguration): Boolean =
        try {
            val paramTypes = arrayOf(
                WifiConfiguration::class.java,
                Class.forName("android.net.wifi.WifiManager\$ActionListener"),
            )
            val methodClass = Services.wifiMgr.javaClass.getMethod("connect", *paramTypes)
            // As in connectNetworkById, true only means the call did not throw, and the null
            // listener means no callback is received.
            methodClass.invoke(Services.wifiMgr, configuration, null)
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }

    fun detectApConnection(
        networkInfo: NetworkInfo,
        onConnectedWifi: (ssid: String, hostIp: String) -> Unit,
    ) {
        // Anything other than a connected Wi-Fi NetworkInfo is ignored and onConnectedWifi is not
        // called.
        if (networkInfo.type == ConnectivityManager.TYPE_WIFI && networkInfo.isConnected) {
            val connectionInfo = Services.wifiMgr.connectionInfo
            logDebug("detectAPConnection, WifiInfo: $connectionInfo")
            // Above API 27 the SSID comes from WifiInfo; on older releases it comes from
            // NetworkInfo.extraInfo, or empty when that is empty.
            var ssid: String = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
                connectionInfo.ssid
            } else if (TextUtils.isEmpty(networkInfo.extraInfo)) {
                ""
            } else {
                networkInfo.extraInfo
            }
            // Strips every double quote, so "\"Home\"" becomes Home.
            ssid = ssid.replace("\"", "")
            val gatewayIpAddress = this.getGatewayIpAddress()
            logDebug(
                "detectAPConnection, ssid=" + ssid + ", networkId=" + connectionInfo.networkId + ", hostIP=" + gatewayIpAddress,
            )
            // Without a gateway address nothing is reported and nothing is logged as an error.
            if (gatewayIpAddress != null) {
                // A positive networkId is accepted directly; otherwise only an empty SSID or one
                // containing "unknown", such as the platform's <unknown ssid> placeholder, is
                // accepted.
                if (connectionInfo.networkId > 0) {
                    onConnectedWifi(ssid, gatewayIpAddress)
                } else if (TextUtils.isEmpty(ssid) || ssid.contains("unknown")) {
                    onConnectedWifi(ssid, gatewayIpAddress)
                } else {
                    logError("detectAPConnection, not a AP")
                }
            }
        }
    }

    /**
     * Walks every route of the active network; each accepted gateway overwrites hostIp, so the
     * last matching route wins, and the result is null without an active network, link properties
     * or any gateway.
     */
    fun getGatewayIpAddress(): String? {
        var hostIp: String? = null
        Services.connectivityManager.activeNetwork?.let { network ->
            Services.connectivityManager.getLinkProperties(network)?.routes?.forEach { routeInfo ->
                logDebug("getRouteIpAddress, routeInfo=$routeInfo")
                routeInfo.gateway?.hostAddress?.takeIf {
                    it.startsWith("")
                }?.let { ip ->
                    hostIp = ip
                }
            }
        }
        logDebug("getRouteIpAddress, hostIp=$hostIp")
        return hostIp
    }

    // Keeps the strongest result for each SSID
    fun deduplicateScanResults(scanResults: List<ScanResult>): ArrayList<ScanResult> {
        val hashMap = HashMap<String, ScanResult>()
        for (scanResult in scanResults) {
            val ssid = scanResult.SSID
            // Results with an empty SSID are dropped entirely.
            if (!TextUtils.isEmpty(ssid)) {
                val existing = hashMap[ssid]
                if (existing == null) {
                    hashMap[ssid] = scanResult
                } else if (
                    WifiManager.calculateSignalLevel(
                        existing.level,
                        100,
                    ) < WifiManager.calculateSignalLevel(scanResult.level, 100)
                ) {
                    hashMap[ssid] = scanResult
                }
            }
        }
        // Output order follows HashMap iteration, not scan order or signal strength.
        val results = ArrayList<ScanResult>()
        for (entry in hashMap.entries) {
            val value = entry.value
            results.add(value)
        }
        return results
    }

    /**
     * Failures are only logged, and the caller gets no result.
     */
    fun forgetNetwork(networkId: Int) {
        logDebug("forget netId $networkId")
        try {
            val intClass = Int::class.javaPrimitiveType!!
            val methodClass = Services.wifiMgr.javaClass.getMethod(
                "forget",
                intClass,
                Class.forName("android.net.wifi.WifiManager\$ActionListener"),
            )
            methodClass.invoke(Services.wifiMgr, networkId, null)
        } catch (e: Exception) {
            logError("forget error: $e")
            e.printStackTrace()
        }
    }

    fun getLocalIpFromRuntime(): String? {
        logInfo("getLocalIpFromRuntime")
        try {
            val reader = BufferedReader(
                InputStreamReader(Runtime.getRuntime().exec("ifconfig").inputStream, Charsets.UTF_8),
                8192,
            )
            val list = ArrayList<String>()
            var readLine: String? = null
            try {
                while (true) {
                    readLine = reader.readLine()
                    if (readLine == null) {
                        break
                    } else if (readLine.contains("inet addr:")) {
                        logInfo("has inet addr line :$readLine")
                        list.add(
                            readLine.trim().split("inet addr:").toTypedArray()[1].trim().split(" ").toTypedArray()[0].trim(),
                        )
                    }
                }
            } catch (e: Exception) {
                // A failed read or parse ends the scan; addresses collected so far are still used
                logError("getLocalIpFromRuntime read text :$readLine and error :$e")
            }
            // Runs after the loop whether it ended normally or by a caught exception, so the
            // reader is closed in both cases.
            IOUtils.closeQuietly(reader)
            logInfo("getLocalIpFromRuntime ipList :$list")
            val filtered = ArrayList<String>()
            for (next in list) {
                val matcher = ipPattern.matcher(next)
                if (matcher.find() && next != "" && next != "0.0.0.0") {
                    filtered.add(next)
                }
            }
            // The earliest qualifying address in ifconfig's output order is chosen.
            val result = filtered.firstOrNull()
            logInfo("getLocalIpFromRuntime result:$result")
            return result
        } catch (e: Exception) {
            logError("getLocalIpFromRuntime:$e")
            return null
        }
    }
}
