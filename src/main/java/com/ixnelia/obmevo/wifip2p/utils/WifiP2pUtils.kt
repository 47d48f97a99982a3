/*
 * Groups stateless Wi-Fi and Wi-Fi Direct helpers in one singleton that logs under the BX-P2P tag.
 * The scan helpers read the shared wifiMgr from Services, keep one result per SSID and turn the
 * results into WifiBean lists sorted by signal. The config helpers build client and group-owner
 * WifiP2pConfig objects, and use the builder path only on Android Q and later when custom is set.
 * Hidden platform calls go through reflection, and each exception becomes a log line, a false or
 * null result, or a listener failure.
 */
package com.ixnelia.obmevo.wifip2p.utils

import android.content.Context
import android.content.pm.PackageManager
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import android.net.wifi.WpsInfo
import android.net.wifi.p2p.WifiP2pConfig
import android.net.wifi.p2p.WifiP2pDevice
import android.net.wifi.p2p.WifiP2pManager
import android.os.Build
import androidx.core.content.ContextCompat
import com.ixnelia.obmevo.base.common.base.Services
import com.ixnelia.obmevo.wifip2p.core.P2pActionListener
import java.lang.reflect.Method
import logging.BaseLogger
import tg.P2pConfigBuilderFactory
import tg.P2pHiddenApiBypass
import link.LinkStatus

object WifiP2pUtils : BaseLogger("BX-P2P") {

    /**
     * 修正 P2P SSID 前缀
     * @param networkName 入参名称
     * @return 如果前缀没有 DIRECT- 增加 DIRECT- 前缀，否则不修改；结果超过 32 个字符时返回结果的前 32 个字符
     */
    fun toDirectSsid(networkName: String): String {
        val ssid = if (!networkName.startsWithPrefix("DIRECT-")) {
            "DIRECT-" + networkName
        } else networkName
        // A 30-character name becomes 37 characters once the prefix is added, then is cut to its
        // first 32, which drops the input's last 5 characters.
        val maxLength = if (ssid.length > 32) {
            ssid.substring(0..31)
        } else ssid

        return maxLength
    }

    /**
     * 清空指定 manager 的持久化组
     * care: hiddenApi 所以使用反射方式
     * @param manager
     * @param channel
     * @param netId wifiP2pGroup ID
     * @param actionListener WifiP2pManager.ActionListener
     * @return 是否成功调用到了清除方法返回true
     */
    fun deletePersistentGroupCompat(
        manager: WifiP2pManager,
        channel: WifiP2pManager.Channel,
        netId: Int,
        actionListener: P2pActionListener
    ): Boolean {
        val methodName = "deletePersistentGroup"
        // True only means the reflective call ran; whether the group was removed arrives later
        // through actionListener. A lookup or invoke failure is caught and returns false.
        try {
            var method: Method?
            method = manager.javaClass.getDeclaredMethod(
                methodName,
                WifiP2pManager.Channel::class.java,
                Int::class.java,
                WifiP2pManager.ActionListener::class.java
            )
            if (method != null) {
                method.invoke(manager, channel, netId, actionListener)
                logDebug("deletePersistentGroups invoked")
                return true
            }
            logError("deletePersistentGroups is null")
            return false
        } catch (e: Exception) {
            logError("Error in deletePersistentGroups")
            e.printStackTrace()
            return false
        }
    }

    /**
     * Any status code outside the five listed ones is reported as UNAVAILABLE.
     */
    fun mapDeviceStatus(deviceStatus: Int): LinkStatus = when (deviceStatus) {
        WifiP2pDevice.UNAVAILABLE -> LinkStatus.UNAVAILABLE
        WifiP2pDevice.INVITED -> LinkStatus.INVITING
        WifiP2pDevice.FAILED -> LinkStatus.FAILED
        WifiP2pDevice.AVAILABLE -> LinkStatus.AVAILABLE
        WifiP2pDevice.CONNECTED -> LinkStatus.LINKED
        else -> LinkStatus.UNAVAILABLE
    }

    /**
     * 按 SSID 去重扫描结果
     */
    fun getUniqueScanResults(context: Context): List<ScanResult> {
        val permission = android.Manifest.permission.ACCESS_FINE_LOCATION
        val ret = ContextCompat.checkSelfPermission(context, permission)
        // Without fine location permission the scan list is never read and an empty list is
        // returned.
        if (ret != PackageManager.PERMISSION_GRANTED) {
            logError("miss permission $permission")
            return emptyList()
        }

        // groupBy keeps the first-seen order, so each SSID keeps the first result in wifiMgr
        // order, not the strongest one. If Home at -70 is listed before Home at -40, the -70 entry
        // survives. Null or blank SSIDs are dropped before grouping.
        return Services.wifiMgr.scanResults
            ?.filter { !it.SSID.isNullOrBlank() }
            ?.groupBy { it.SSID }
            ?.values
            ?.mapNotNull { it.firstOrNull() }
            ?: emptyList()
    }

    /**
     * 根据前缀过滤 WiFi 扫描结果，按信号强度从高到低排序
     * @param context
     * @param prefix  SSID 前缀
     */
    fun getWifiBeansByPrefix(context: Context, prefix: String): List<WifiBean> {
        // Sorting runs after the dedup, so only the one-per-SSID survivors are ordered. The prefix
        // is checked against the raw ssid, not the quote-stripped wifiName.
        return getUniqueScanResults(context)
            .sortedByDescending { it.level }
            .map { WifiBean.fromScanResult(it) }
            .filter { it.ssid!!.startsWith(prefix) }
    }

    /**
     * 热点是否开启
     */
    fun isHotspotEnabled(): Boolean = runCatching {
        // Any failure, including a missing method or a non-Boolean result, yields false, so false
        // also covers an unknown state.
        WifiManager::class.java.getDeclaredMethod("isWifiApEnabled")
            .apply { this.isAccessible = true }
            .invoke(Services.wifiMgr) as Boolean
    }.getOrDefault(false)

    /**
     * 前缀检查
     */
    fun String.startsWithPrefix(prefix: String): Boolean = this.startsWith(prefix)

    fun createClientConfig(networkName: String, address: String, custom: Boolean): WifiP2pConfig {
        logInfo("setClientConfig, networkName: $networkName, address: $address, custom: $custom")
        var wifiP2pConfig = WifiP2pConfig()
        wifiP2pConfig.deviceAddress = address
        // An intent of 0 asks to join as a client rather than become group owner.
        wifiP2pConfig.groupOwnerIntent = 0
        // Before Q, with custom false, or if the builder throws, the address-only config built
        // above is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && custom) {
            try {
                P2pHiddenApiBypass.enable()
                val builder = P2pConfigBuilderFactory.newBuilder()
                with(builder) {
                    setNetworkName(networkName)
                    setPassphrase("12345678")
                }
                // The built config replaces the earlier object, so groupOwnerIntent is set again
                // on it. Here networkName is used as given, without toDirectSsid.
                wifiP2pConfig = builder.build()
                wifiP2pConfig.groupOwnerIntent = 0
            } catch (e: Exception) {
                logError("setClientConfig $e")
            }
        }
        logDebug("setClientConfig: $wifiP2pConfig")
        return wifiP2pConfig
    }


    fun setP2pDeviceName(
        devName: String?,
        manager: WifiP2pManager,
        channel: WifiP2pManager.Channel,
        actionListener: WifiP2pManager.ActionListener
    ) {
        val methodName = "setDeviceName"
        try {
            // Failures are logged and reported to the listener through onFailure.
            val method = manager.javaClass.getMethod(
                methodName,
                WifiP2pManager.Channel::class.java,
                String::class.java,
                WifiP2pManager.ActionListener::class.java
            )
            method.isAccessible = true
            // On success, the invoked method reports the outcome through actionListener; only
            // exceptions thrown here lead to the onFailure call below.
            method.invoke(manager, channel, devName, actionListener)
        } catch (e: Exception) {
            e.printStackTrace()
            logError(e.toString())
            actionListener.onFailure(WifiP2pManager.ERROR)
        }
    }

    fun createServerConfig(
        networkName: String,
        custom: Boolean,
    ): WifiP2pConfig? {
        logInfo("setServerConfig, networkName: $networkName, custom: $custom")
        var config: WifiP2pConfig? = null
        // Returns null before Q, when custom is false, or when building fails, so callers must
        // handle a missing config.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && custom) {
            try {
                P2pHiddenApiBypass.enable()
                val wifiP2pConfigBuilder = P2pConfigBuilderFactory.newBuilder()
                with(wifiP2pConfigBuilder) {
                    setNetworkName(toDirectSsid(networkName))
                    enablePersistentMode(true)
                    // 使用 5.7G 信道 (5745 MHz)
                    setGroupOperatingFrequency(5745)
                    setPassphrase("12345678")
                }
                val wifiP2pConfig = wifiP2pConfigBuilder.build()
                wifiP2pConfig.wps.setup = WpsInfo.PBC
                config = wifiP2pConfig
            } catch (e: Exception) {
                logError("setServerConfig $e")
            }
        }
        logDebug("setServerConfig: $config")
        return config
    }

    fun startWifiScan() {
        // Only the boolean from startScan is logged; the scan results are read later through
        // getUniqueScanResults.
        val result: Boolean = Services.wifiMgr.startScan()
        logInfo("startScan, result: $result")
    }



}
