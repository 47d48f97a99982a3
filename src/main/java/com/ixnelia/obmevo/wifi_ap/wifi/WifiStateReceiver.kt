/*
 * Listens for system Wi-Fi broadcasts and turns some of them into calls on a single shared
 * WifiCallback held in the companion object. register must run first: it builds the intent filter,
 * creates the receiver, keeps it in instance and registers it. setCallback then installs the
 * listener that both onReceive and HostCallbackLambda read. onReceive branches on the action:
 * Wi-Fi on/off, deduplicated scan results and disconnection go straight to the callback, while
 * connectivity changes go to WifiHelper with HostCallbackLambda, which is how onConnected is
 * reached. Supplicant and suggestion events are only logged, and unregister detaches the receiver
 * and clears the callback.
 */
package com.ixnelia.obmevo.wifi_ap.wifi

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.ScanResult
import android.net.wifi.SupplicantState
import android.net.wifi.WifiManager
import androidx.core.content.ContextCompat
import app.wifi.WifiHelper
import com.ixnelia.obmevo.base.common.app.BaseBroadcastReceiver
import com.ixnelia.obmevo.base.common.base.Services
import com.ixnelia.obmevo.base.common.utils.registerReceiverExport

class WifiStateReceiver : BaseBroadcastReceiver("BX-AP") {

    /**
     * Only onConnected is abstract, so a subclass must handle connections; the other three methods
     * default to doing nothing.
     */
    abstract class WifiCallback {
        open fun onWifiEnabledChanged(enable: Boolean) {}

        open fun onScanResults(scanResults: List<ScanResult>) {}

        abstract fun onConnected(ssid: String, hostIP: String)

        open fun onDisconnected() {}
    }

    companion object {

        /**
         * Holds only the receiver made by the latest register call, and unregister detaches that
         * one.
         */
        private var instance: WifiStateReceiver? = null
        /**
         * Internal so that HostCallbackLambda in this package can reach it; while it is null,
         * every callback?. call in onReceive does nothing.
         */
        internal var callback: WifiCallback? = null

        /**
         * Returns the companion itself so that calls can be chained, for example
         * register(context).setCallback(cb).
         */
        fun register(context: Context): Companion {
            val filter = IntentFilter().apply {
                addAction(ConnectivityManager.CONNECTIVITY_ACTION)
                addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)
                addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                addAction(WifiManager.ACTION_WIFI_NETWORK_SUGGESTION_POST_CONNECTION)
                // 广播Intent行动返回指示WiFi已经改变（开启、关闭、正在打开，关闭）。
                // 可以使用{@link#EXTRA_WIFI_STATE}确定WiFi当前状态，并使用{@link#EXTRA_PREVIOUS_WIFI_STATE}确定它的旧状态。
                addAction(WifiManager.WIFI_STATE_CHANGED_ACTION)
                //广播Intent行动显示建立与请愿人签署信息状态的变化。
                // Intent对象包含在代理EXTRA_NEW_STATE提取的信息。
                // 如果广播意味着一个错误发生了，附加的EXTRA_SUPPLICANT_ERROR可能会被使用，它将包含supplicanterror或supplicant_error_handshake值
                addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
            }
            // Each call creates a new receiver and overwrites instance, so an earlier receiver is
            // no longer referenced here.
            instance = WifiStateReceiver()
            context.registerReceiverExport(instance, filter)
            return this
        }

        fun setCallback(callback: WifiCallback?) {
            Companion.callback = callback
        }

        fun unregister(context: Context) {
            try {
                // Android throws IllegalArgumentException for a receiver that is not registered,
                // for example on a second unregister; it is caught and printed so that teardown
                // continues.
                context.unregisterReceiver(instance)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Runs even when unregistering failed, so no callback survives teardown.
            setCallback(null)
        }
    }

    /**
     * Only the connectivity, scan, Wi-Fi state and network-state branches can reach the callback;
     * the other branches just log.
     */
    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action
        logDebug("onReceive action = [$action]")
        when (action) {

            ConnectivityManager.CONNECTIVITY_ACTION -> {
                // "networkInfo" is the string value of ConnectivityManager.EXTRA_NETWORK_INFO;
                // when the extra is missing, this branch does nothing more.
                val networkInfo = intent.getParcelableExtra<NetworkInfo>("networkInfo")
                logDebug("onReceive CONNECTIVITY_ACTION, networkInfo = $networkInfo")
                if (null != networkInfo) {
                    // HostCallbackLambda fits the (String, String) -> Unit parameter, so whenever
                    // WifiHelper invokes it, the SSID and IP reach callback.onConnected.
                    WifiHelper.detectApConnection(networkInfo, HostCallbackLambda)
                }
            }

            WifiManager.SCAN_RESULTS_AVAILABLE_ACTION -> {
                // Defaults to false when the extra is absent; the flag is only logged, and results
                // are read either way.
                val scanSuccess = intent.getBooleanExtra(
                    WifiManager.EXTRA_RESULTS_UPDATED,
                    false
                )
                logInfo("onReceive: WIFI扫描  ${if (scanSuccess) "完成" else "未完成"}")
                // Reading scan results needs fine location permission, so without it the branch
                // logs the missing permission and stops.
                if (ContextCompat.checkSelfPermission(
                        context,
                        Manifest.permission.ACCESS_FINE_LOCATION
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    logError("miss permission ${Manifest.permission.ACCESS_FINE_LOCATION}")
                } else {
                    // The !! requires deduplicateScanResults to return a non-null list here,
                    // otherwise onReceive throws.
                    val scanResults = WifiHelper
                        .deduplicateScanResults(Services.wifiMgr.scanResults)!!
                    logInfo("onReceive size : ${scanResults.size}")
                    logInfo("onReceive: WIFI扫描完成")
                    // An empty list is not forwarded, so onScanResults always receives at least
                    // one entry.
                    if (scanResults.isNotEmpty()) {
                        callback?.onScanResults(scanResults)
                    }
                }
            }

            WifiManager.WIFI_STATE_CHANGED_ACTION -> {
                // Reads the manager's current state rather than the intent's EXTRA_WIFI_STATE, so
                // the value is the state at the moment of handling.
                when (Services.wifiMgr.wifiState) {
                    WifiManager.WIFI_STATE_ENABLED -> {
                        callback?.onWifiEnabledChanged(true)
                    }
                    WifiManager.WIFI_STATE_DISABLED -> {
                        callback?.onWifiEnabledChanged(false)
                    }
                    else -> {
                        // ENABLING, DISABLING and UNKNOWN land here and are only logged, so the
                        // callback is told only about the enabled and disabled states.
                        WifiHelper
                            .logError("default${Services.wifiMgr.wifiState}")
                    }
                }
            }

            WifiManager.ACTION_WIFI_NETWORK_SUGGESTION_POST_CONNECTION -> {
                // Suggestion post-connection broadcasts produce only this log line.
                logDebug("onReceive: 可以建立连接了...")
            }

            WifiManager.NETWORK_STATE_CHANGED_ACTION -> {
                // The !! requires EXTRA_NETWORK_INFO on every such broadcast; a broadcast without
                // it makes onReceive throw.
                val netWorkState =
                    intent.getParcelableExtra<NetworkInfo>(WifiManager.EXTRA_NETWORK_INFO)!!
                        .state
                logInfo("netWorkState =  [$netWorkState]")
                when (netWorkState) {
                    NetworkInfo.State.CONNECTED -> {
                        // CONNECTED only logs the SSID here; onConnected is reached through the
                        // connectivity branch instead.
                        val wifiInfo = Services.wifiMgr.connectionInfo
                        if (null != wifiInfo) {
                            logDebug("onReceive: 已连接到网络${wifiInfo.ssid}")
                        }
                    }
                    NetworkInfo.State.DISCONNECTED -> {
                        logDebug("onReceive: 连接已断开")
                        // Each DISCONNECTED broadcast calls onDisconnected, so repeated broadcasts
                        // give repeated calls.
                        callback?.onDisconnected()
                    }
                    else -> {
                    }
                }
            }
            WifiManager.SUPPLICANT_STATE_CHANGED_ACTION -> {
                onSupplicantStateChanged(intent)
            }
            else -> {
                // Handles any action not matched above; it only logs the detailed connection state
                // and never calls the callback.
                val networkInfo = intent.getParcelableExtra<NetworkInfo>(WifiManager.EXTRA_NETWORK_INFO)
                if (networkInfo != null) {
                    when (networkInfo.detailedState) {
                        NetworkInfo.DetailedState.CONNECTING -> {
                            logDebug("onReceive: 连接中...")
                        }
                        NetworkInfo.DetailedState.AUTHENTICATING -> {
                            logDebug("onReceive: 正在验证身份信息...")
                        }
                        NetworkInfo.DetailedState.OBTAINING_IPADDR -> {
                            logDebug("onReceive: 正在获取IP地址...")
                        }
                        NetworkInfo.DetailedState.FAILED -> {
                            logDebug("onReceive: 连接失败")
                        }
                        else -> {
                            logDebug("onReceive: 连接失败 reason = [${networkInfo.detailedState}]")
                        }
                    }
                }

            }
        }
    }


    /**
     * Every path here only logs, and nothing reaches the callback.
     */
    private fun onSupplicantStateChanged(intent: Intent) {
        // -1 is the default when the extra is absent, so a plain state change cannot match
        // ERROR_AUTHENTICATING.
        val supplicantError = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, -1)
        if (supplicantError == WifiManager.ERROR_AUTHENTICATING) {
            val connectionInfo = Services.wifiMgr.connectionInfo
            if (connectionInfo != null) {
                //获取当前连接的 ssid
                val currentSSID = connectionInfo.ssid?.replace("\"", "")
                if (currentSSID != null) {
                    logDebug("获取连接状态：密码错误")
                }
            }
            // An authentication error returns early, so the new supplicant state carried in the
            // same intent is not logged.
            return
        }
        // A missing EXTRA_NEW_STATE gives null, which falls through to the else log.
        when (intent.getParcelableExtra<SupplicantState>(WifiManager.EXTRA_NEW_STATE)) {
            SupplicantState.DISCONNECTED -> {
                logDebug("获取连接状态：断开连接")
            }
            SupplicantState.ASSOCIATED -> {
                logDebug("获取连接状态：已经关联")
            }
            SupplicantState.ASSOCIATING -> {
                logDebug("获取连接状态：正在关联")
            }
            SupplicantState.AUTHENTICATING -> {
                logDebug("获取连接状态：正在验证")
            }
            SupplicantState.COMPLETED -> {
                logDebug("获取连接状态：成功")
                val connectionInfo = Services.wifiMgr.connectionInfo
                if (connectionInfo != null) {
                    //获取当前连接的 ssid
                    val currentSSID = connectionInfo.ssid?.replace("\"", "")
                    if (currentSSID != null) {
                    }
                }
            }
            SupplicantState.DORMANT -> {
                logDebug("获取连接状态：休眠")
            }
            SupplicantState.FOUR_WAY_HANDSHAKE -> {
                logDebug("获取连接状态：四次握手")
            }
            SupplicantState.GROUP_HANDSHAKE -> {
                logDebug("获取连接状态：组握手")
            }
            SupplicantState.INACTIVE -> {
                logDebug("获取连接状态：不活跃的")
            }
            SupplicantState.INTERFACE_DISABLED -> {
                logDebug("获取连接状态：接口禁用")
            }
            SupplicantState.INVALID -> {
                logDebug("获取连接状态：无效的")
            }
            SupplicantState.SCANNING -> {
                logDebug("获取连接状态：正在扫描")
            }
            SupplicantState.UNINITIALIZED -> {
                logDebug("获取连接状态：未初始化")
            }
            else -> {
                logDebug("wifi连接结果通知")
            }
        }
    }
}
