/*
 * Switches a device between joining saved Wi-Fi networks and running a hotspot, using public
 * WifiManager and ConnectivityManager calls where they exist and reflection for the rest. The
 * object's initializer first replaces the defaulted constants with values read from the framework,
 * so later checks such as isTetheringActive compare against the device's own numbers. To turn the
 * hotspot on, setWifiApEnabled stores the config and then calls startTethering when
 * SysUtils.isBiggerThanM holds, and otherwise hands the work to WifiHelper. Station methods read
 * configuredNetworks and disable, enable or remove entries by networkId, skipping negative ids.
 */
package app.wifi

import android.annotation.SuppressLint
import android.content.Context
import android.net.Network
import android.net.wifi.SoftApConfiguration
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import android.net.ConnectivityManager
import android.os.Build
import android.os.ResultReceiver
import android.provider.Settings
import logging.BaseLogger
import com.ixnelia.obmevo.base.common.base.Services
import com.ixnelia.obmevo.base.common.utils.ReflectUtils
import com.ixnelia.obmevo.base.common.utils.SysUtils
import java.util.concurrent.atomic.AtomicBoolean

/**
 * As a Kotlin object its init block runs once, on first access, before any method reads the
 * constant fields below.
 */
object WifiUtilsNew : BaseLogger("BX-AP", "WifiUtilsNew") {

    private val cache = HashMap<String, Any>(3)

    private var countryCodeChangedAction = "android.net.wifi.COUNTRY_CODE_CHANGED"
    private var countryCodeExtra = "country_code"
    private var apStateChangedAction = "android.net.wifi.WIFI_AP_STATE_CHANGED"
    private var wifiStateExtra = "wifi_state"
    private var previousWifiStateExtra = "previous_wifi_state"

    /**
     * These are defaults, used when reflection finds no framework value; getWifiApState falls back
     * to apStateFailed (14 unless overwritten) when its reflective call returns null.
     */
    private var apStateDisabling = 10 // Wi-Fi AP is currently being disabled. The state will change to {@link #WIFI_AP_STATE_DISABLED} if it finishes successfully.
    private var apStateDisabled = 11 // Wi-Fi AP is disabled.
    private var apStateEnabling = 12 // Wi-Fi AP is currently being enabled. The state will change to {@link #WIFI_AP_STATE_ENABLED} if it finishes successfully.
    private var apStateEnabled = 13 //  Wi-Fi AP is enabled.
    private var apStateFailed = 14 // Wi-Fi AP is in a failed state. This state will occur when an error occurs during enabling or disabling

    /**
     * getFrequencyBand returns frequencyBandAuto both as its fallback and, unconditionally, when
     * SysUtils.isBiggerThanN_MR1 holds.
     */
    private var frequencyBandAuto = 0 // WLAN automatically switching between 2.4GHz and 5GHz
    private var frequencyBand5GHz = 1 // 5GHz only
    private var frequencyBand2GHz = 2 // 2.4GHz only

    /**
     * Used as the tethering type by setWifiApEnabled and as the default argument of stopTethering.
     */
    private var tetheringWifi = 0 // Tethered to a Wi-Fi Hotspot

    // Overwrite the defaults with the hidden framework constants when they are available
    init {
        // Each lookup stands alone: a null result leaves that default in place, and the other
        // fields are still read.
        ReflectUtils.getStaticField(WifiManager::class.java, "WIFI_COUNTRY_CODE_CHANGED_ACTION")?.let {
            countryCodeChangedAction = it as String
        }
        ReflectUtils.getStaticField(WifiManager::class.java, "EXTRA_COUNTRY_CODE")?.let {
            countryCodeExtra = it as String
        }
        ReflectUtils.getStaticField(WifiManager::class.java, "WIFI_AP_STATE_CHANGED_ACTION")?.let {
            apStateChangedAction = it as String
        }
        ReflectUtils.getStaticField(WifiManager::class.java, "EXTRA_PREVIOUS_WIFI_AP_STATE")?.let {
            previousWifiStateExtra = it as String
        }
        ReflectUtils.getStaticField(WifiManager::class.java, "WIFI_AP_STATE_DISABLING")?.let {
            apStateDisabling = it as Int
        }
        ReflectUtils.getStaticField(WifiManager::class.java, "WIFI_AP_STATE_DISABLED")?.let {
            apStateDisabled = it as Int
        }
        ReflectUtils.getStaticField(WifiManager::class.java, "WIFI_AP_STATE_ENABLING")?.let {
            apStateEnabling = it as Int
        }
        ReflectUtils.getStaticField(WifiManager::class.java, "WIFI_AP_STATE_ENABLED")?.let {
            apStateEnabled = it as Int
        }
        ReflectUtils.getStaticField(WifiManager::class.java, "WIFI_AP_STATE_FAILED")?.let {
            apStateFailed = it as Int
        }
        ReflectUtils.getStaticField(WifiManager::class.java, "WIFI_FREQUENCY_BAND_AUTO")?.let {
            frequencyBandAuto = it as Int
        }
        ReflectUtils.getStaticField(WifiManager::class.java, "WIFI_FREQUENCY_BAND_5GHZ")?.let {
            frequencyBand5GHz = it as Int
        }
        ReflectUtils.getStaticField(WifiManager::class.java, "WIFI_FREQUENCY_BAND_2GHZ")?.let {
            frequencyBand2GHz = it as Int
        }
        // TETHERING_WIFI is read only when SysUtils.isBiggerThanM holds; otherwise tetheringWifi
        // keeps its default of 0.
        if (SysUtils.isBiggerThanM) {
            ReflectUtils.getStaticField(ConnectivityManager::class.java, "TETHERING_WIFI")?.let {
                tetheringWifi = it as Int
            }
        }
    }

    /**
     * Starts tethering through the hidden IConnectivityManager, accessed via reflection
     */
    fun startTethering(
        context: Context,
        type: Int, showProvisioningUi: Boolean
    ) {
        logDebug("startTethering")
        // Built with a null Handler, and nothing here reads its results; it only fills the
        // receiver parameter of the remote startTethering call.
        val resultReceiver = ResultReceiver(null)
        var iConnectivityManager: Any? = null
        try {
            // Reads the private mService field of the connectivity manager's runtime class to
            // reach its service interface; any failure is printed and leaves iConnectivityManager
            // null, which ends the method at the check below.
            val clazz = Class.forName(Services.connectivityManager.javaClass.name)
            val field = clazz.getDeclaredField("mService")
            field.isAccessible = true
            iConnectivityManager = field[Services.connectivityManager]
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (iConnectivityManager == null) {
            logDebug("startTethering, iConnectivityManager $iConnectivityManager")
            return
        }
        // The two branches pass the same arguments, except that the SysUtils.isBiggerThanO_MR1
        // signature also takes the calling package name.
        if (SysUtils.isBiggerThanO_MR1) {
            logDebug("startTethering, >= android 8.0, use iConnectivityManager")
            ReflectUtils.invokeMethod(
                iConnectivityManager, "startTethering", arrayOf(
                    Int::class.javaPrimitiveType!!, ResultReceiver::class.java, Boolean::class.javaPrimitiveType!!, String::class.java
                ), type, resultReceiver, showProvisioningUi, context.packageName
            )
        } else {
            logDebug("startTethering, use iConnectivityManager")
            ReflectUtils.invokeMethod(
                iConnectivityManager, "startTethering", arrayOf(
                    Int::class.javaPrimitiveType!!, ResultReceiver::class.java, Boolean::class.javaPrimitiveType!!
                ), type, resultReceiver, showProvisioningUi
            )
        }
    }

    /**
     * Unlike startTethering, this invokes stopTethering on the ConnectivityManager itself, not on
     * its mService field.
     */
    fun stopTethering(type: Int = tetheringWifi) {
        logDebug("stopTethering")
        ReflectUtils.invokeMethod(
            Services.connectivityManager, "stopTethering",
            arrayOf(Int::class.javaPrimitiveType!!), type
        )
    }

    fun connect(networkId: Int) {
        logDebug("connect, networkId: $networkId")
        // Negative ids, such as the -1 of an unassociated network, are ignored.
        if (networkId >= 0) {
            WifiHelper.connectNetworkById(networkId)
        }
    }

    @SuppressLint("MissingPermission")
    fun clearStationConnection(isStop: AtomicBoolean) {
        // configuredNetworks can be null, in which case nothing is disabled.
        val configs = Services.wifiMgr.configuredNetworks
        if (configs != null) {
            // remove duplicate networkId
            val configSet = HashSet<Int>()
            val configList = ArrayList<WifiConfiguration>()
            for (config in configs) {
                // HashSet.add returns false for an id already seen, so only the first config per
                // networkId is kept; for ids 3, 5, 3 the list holds two entries.
                if (configSet.add(config.networkId)) {
                    configList.add(config)
                }
            }
            for (config in configList) {
                // isStop is checked before each entry, so another thread can end the loop between
                // disableNetwork calls; entries already disabled stay disabled.
                if (isStop.get()) {
                    logInfo("clearStationConnection, stop and return")
                    return
                }
                logInfo("clearStationConnection, ssid=${config.SSID}, netId=${config.networkId}")
                if (config.networkId >= 0) {
                    Services.wifiMgr.disableNetwork(config.networkId)
                }
            }
        }
    }

    fun disconnectCurrentNetwork(): Boolean {
        if (Services.wifiMgr.isWifiEnabled) {
            val netId = Services.wifiMgr.connectionInfo.networkId
            if (netId >= 0) {
                logInfo("disconnectCurrentNetwork, netId=$netId")
                // Global autojoin is switched off first, which happens only on API 33 and up, so
                // the system does not rejoin other saved networks after the disconnect below.
                setAutoJoinEnabled(false)
                Services.wifiMgr.disableNetwork(netId)
                // disableNetwork 只表明把 SSID 设置为 disable 状态，此时系统不会自动连接这个 SSID，需要调包括 disconnect 这个方法才能去真正的断开网络
                Services.wifiMgr.disconnect()
                // Returns true only when a current network id was found; Wi-Fi off or no
                // association (id -1) gives false.
                return true
            }
        }
        return false
    }

    fun setDualWifiEnabled(context: Context, enabled: Boolean) {
        val contentResolver = context.contentResolver
        val value = if (enabled) 1 else 0
        // Writes 1 or 0 to the Global setting that isDualWifiEnabled reads back; writing Global
        // settings needs a system-level permission.
        Settings.Global.putInt(contentResolver, "dual_wifi_enabled", value)
    }

    @SuppressLint("MissingPermission")
    fun enableStationConnection() {
        val configs = Services.wifiMgr.configuredNetworks
        if (configs != null) {
            for (config in configs) {
                logInfo("enableStationConnection, ssid=${config.SSID}, netId=${config.networkId}")
                if (config.networkId >= 0) {
                    // disableOthers is false, so each saved network is enabled again without
                    // turning off the rest, which undoes what clearStationConnection did.
                    Services.wifiMgr.enableNetwork(config.networkId, false)
                }
            }
        }
    }

    @SuppressLint("MissingPermission")
    fun forgetConnection() {
        val configs = Services.wifiMgr.configuredNetworks
        if (configs != null) {
            for (config in configs) {
                // WifiConfiguration.SSID holds the name in double quotes, so they are stripped
                // before the prefix match. For example "\"obmevo_1\"" becomes obmevo_1 and
                // matches.
                if (config.SSID.replace("\"", "").startsWith("obmevo")) {
                    logInfo("forgetConnection, ssid=${config.SSID}, netId=${config.networkId}")
                    // forget chooses the removal call by release and skips negative ids.
                    forget(config.networkId)
                }
            }
        }
    }

    fun forget(networkId: Int) {
        logDebug("forget, networkId: $networkId")
        // When SysUtils.isBiggerThanQ holds, removal goes through WifiHelper.forgetNetwork;
        // otherwise it uses WifiManager.removeNetwork.
        if (SysUtils.isBiggerThanQ) {
            if (networkId >= 0) {
                WifiHelper.forgetNetwork(networkId)
            }
        } else {
            if (networkId >= 0) {
                Services.wifiMgr.removeNetwork(networkId)
            }
        }
    }

    fun getCurrentNetworkId(): Int {
        val wifiInfo = Services.wifiMgr.connectionInfo
        logDebug("curNetworkId, wifiInfo: $wifiInfo")
        // WifiInfo reports -1 here when no network is associated, which callers such as connect
        // and forget treat as nothing to act on.
        return wifiInfo.networkId
    }

    fun getFrequencyBand(): Int {
        if (SysUtils.isBiggerThanN_MR1) {
            logDebug("isBiggerThanQ getFrequencyBand return WIFI_FREQUENCY_BAND_AUTO")
            return frequencyBandAuto
        }
        val result = ReflectUtils.invokeMethodWithReturn(
            Services.wifiMgr, "getFrequencyBand"
        )
        // A null reflective result falls back to the auto band.
        return (result ?: frequencyBandAuto) as Int
    }

    fun getSoftApConfiguration(): SoftApConfiguration? {
        // A null result from the reflective call is returned as null.
        return ReflectUtils.invokeMethodWithReturn(
            Services.wifiMgr, "getSoftApConfiguration",
        ) as SoftApConfiguration?
    }

    fun getAutoFrequencyBand(): Int {
        return frequencyBandAuto
    }

    fun getWifiApConfiguration(): WifiConfiguration? {
        return ReflectUtils.invokeMethodWithReturn(
            Services.wifiMgr, "getWifiApConfiguration",
        ) as WifiConfiguration?
    }

    fun getWifiApState(): Int {
        val state = ReflectUtils.invokeMethodWithReturn(
            Services.wifiMgr, "getWifiApState",
        )
        // A null result maps to apStateFailed, so callers get a failed hotspot state rather than
        // null.
        return (state ?: apStateFailed) as Int
    }

    fun isWifiOnOrTurningOn(): Boolean {
        val wifiState = Services.wifiMgr.wifiState
        return (wifiState == WifiManager.WIFI_STATE_ENABLED || wifiState == WifiManager.WIFI_STATE_ENABLING)
    }

    fun isDualWifiEnabled(context: Context): Boolean {
        val contentResolver = context.contentResolver
        return Settings.Global.getInt(contentResolver, "dual_wifi_enabled", 0) == 1
    }

    fun isTetheringActive(): Boolean {
        val apState = getWifiApState()
        // Enabling counts as active, so setWifiApEnabled(false) also stops a hotspot that is still
        // starting up.
        return (apState == apStateEnabling || apState == apStateEnabled)
    }

    fun setAcceptUnvalidated(network: Network) {
        logDebug("setAcceptUnvalidated, $network")
        // Both boolean arguments are passed as true.
        ReflectUtils.invokeMethod(
            Services.connectivityManager, "setAcceptUnvalidated",
            arrayOf(Network::class.java, Boolean::class.java, Boolean::class.java),
            network, true, true
        )
    }

    fun setAutoJoinEnabled(enable: Boolean) {
        logInfo("setAutoJoinEnabled, enable=$enable")
        // Below API 33 this call does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Services.wifiMgr.allowAutojoinGlobal(enable)
        }
    }

    fun setSoftApConfiguration(softApConfig: SoftApConfiguration?): Boolean {
        val result = ReflectUtils.invokeMethodWithReturn(
            Services.wifiMgr, "setSoftApConfiguration",
            arrayOf(SoftApConfiguration::class.java), softApConfig
        )
        // A null reflective result is reported as false.
        return (result ?: false) as Boolean
    }

    fun setWifiApConfiguration(wifiConfig: WifiConfiguration?): Boolean {
        // A null config returns false without any reflective call; setWifiApEnabled does not check
        // this result.
        if (wifiConfig == null) {
            logDebug(" setWifiApConfiguration wificonfig null")
            return false
        }
        val result = ReflectUtils.invokeMethodWithReturn(
            Services.wifiMgr, "setWifiApConfiguration",
            arrayOf(WifiConfiguration::class.java), wifiConfig
        )
        return (result ?: false) as Boolean
    }

    fun setWifiApEnabled(context: Context, wifiConfig: WifiConfiguration?, isEnable: Boolean): Boolean {
        // In this branch the method always returns true, whatever the config and tethering calls
        // did; only the WifiHelper branch reports a real result.
        if (SysUtils.isBiggerThanM) {
            if (isEnable) {
                setWifiApConfiguration(wifiConfig)
                startTethering(context, tetheringWifi, true)
            } else if (isTetheringActive()) {
                stopTethering(tetheringWifi)
                logInfo("setWifiApEnabled, stop tethering wait 500ms")
                try {
                    // Blocks the calling thread for 500 ms after the stop request before
                    // returning; an interrupt is printed and ends the wait early.
                    Thread.sleep(500)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
            }
        } else {
            return WifiHelper.setHotspotEnabledWithConfig(wifiConfig, isEnable)
        }
        return true
    }

}
