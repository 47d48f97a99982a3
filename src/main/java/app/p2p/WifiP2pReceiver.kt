/*
 * Turns Wi-Fi Direct, hotspot and location-provider system broadcasts into calls on the
 * P2pListener given at construction. The companion's createFilter builds the IntentFilter for
 * registering the receiver, and onReceive switches on the intent action. Connection changes are
 * not passed on from the broadcast extras: the receiver asks WifiP2pManager for fresh connection
 * info and reports it asynchronously. Peer-list updates are rate-limited through lastPeerUpdateMs,
 * the only state kept between broadcasts.
 */
package app.p2p

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.LocationManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.net.wifi.p2p.WifiP2pDevice
import android.net.wifi.p2p.WifiP2pDeviceList
import android.net.wifi.p2p.WifiP2pGroup
import android.net.wifi.p2p.WifiP2pInfo
import android.net.wifi.p2p.WifiP2pManager
import android.os.Parcelable
import android.os.SystemClock
import com.ixnelia.obmevo.base.common.app.BaseBroadcastReceiver
import link.LinkError

/**
 * 接收 Wi-Fi 直连系统广播
 *
 * 系统广播种类
 * WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION:p2p功能开启状态
 * WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION:可用peers变化
 * WifiP2pManager.WIFI_P2P_DISCOVERY_CHANGED_ACTION:发现状态调整
 * WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION:连接状态改变。了解当前的连接状态
 * WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION:本机信息变化
 */
class WifiP2pReceiver(
    private val mWifiP2pManager: WifiP2pManager,
    private val mChannel: WifiP2pManager.Channel,
    private val mDirectActionListener: P2pListener
) : BaseBroadcastReceiver("BX-P2P") {
    /**
     * Elapsed-realtime timestamp of the last peer list passed to the listener; starting at 0
     * normally lets the first peer broadcast through, since elapsedRealtime counts from boot.
     */
    private var lastPeerUpdateMs = 0L

    companion object ActionFilters {
        /**
         * 创建一个 IntentFilter 并添加必需的 Intent 行为。
         */
        fun createFilter(): IntentFilter {
            // Seven actions are registered; an action handled in onReceive but absent here reaches
            // the receiver only if it is registered with another filter.
            val filter = IntentFilter()
            filter.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION)
            filter.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION)
            filter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION)
            filter.addAction(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION)
            filter.addAction(WifiP2pManager.WIFI_P2P_DISCOVERY_CHANGED_ACTION)
            filter.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED")
            filter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION)
            // Priority only affects the order among receivers of ordered broadcasts.
            filter.priority = IntentFilter.SYSTEM_HIGH_PRIORITY
            return filter
        }
    }

    /**
     * 分发收到的系统广播
     */
    @SuppressLint("MissingPermission")
    override fun onReceive(context: Context, intent: Intent) {
        // A broadcast without an action is ignored; inside run, this is the action string.
        intent.action?.run {
            logDebug("onReceive:$this")
            when (this) {
                WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION -> {
                    // The network-info extra is required: the !! throws if it is absent, before
                    // any listener call.
                    val networkInfo =
                        intent.getParcelableExtra<Parcelable>(WifiP2pManager.EXTRA_NETWORK_INFO)!!
                            .let {
                                @Suppress("DEPRECATION") it as NetworkInfo
                            }
                    // The broadcast's own P2P info is only logged; the listener receives the info
                    // returned by requestConnectionInfo instead.
                    val wifiP2pInfo =
                        intent.getParcelableExtra<WifiP2pInfo>(WifiP2pManager.EXTRA_WIFI_P2P_INFO)
                    val tempGroupInfo =
                        intent.getParcelableExtra<WifiP2pGroup>(WifiP2pManager.EXTRA_WIFI_P2P_GROUP)
                    wifiP2pInfo?.let {
                        logDebug("with extra p2pinfo:$it")
                    }
                    tempGroupInfo?.let {
                        logDebug("with extra groupinfo:$it")
                    }
                    logVerbose("with extra clientSize:${tempGroupInfo?.clientList?.size}")
                    tempGroupInfo?.clientList?.let { list ->
                        if (list.isNotEmpty()) {
                            list.forEach { peerDevice ->
                                logError("peerDevice:$peerDevice")
                            }
                        }
                    }
                    // Both branches query the manager again and call the listener from its
                    // callback, so the listener runs after onReceive returns; on connect, the
                    // group from this broadcast, possibly null, is passed through unchanged.
                    if (networkInfo.isConnected) {
                        logDebug("网络已连接")
                        mWifiP2pManager.requestConnectionInfo(mChannel) { p2pInfo ->
                            mDirectActionListener.onConnectionInfoChanged(p2pInfo, tempGroupInfo)
                        }
                    } else {
                        logDebug("网络已断开")
                        // A disconnect is reported as onConnectFailed with the P2P_DISCONNECT code
                        // from LinkError.
                        mWifiP2pManager.requestConnectionInfo(mChannel) { p2pInfo ->
                            mDirectActionListener.onConnectFailed(p2pInfo, LinkError.P2P_DISCONNECT.code)
                        }
                    }
                }

                WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION -> {
                    val device =
                        intent.getParcelableExtra<Parcelable>(WifiP2pManager.EXTRA_WIFI_P2P_DEVICE)!!
                            .let {
                                @Suppress("DEPRECATION") it as WifiP2pDevice
                            }
                    mDirectActionListener.onThisDeviceChanged(device)
                }

                WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION -> {
                    val list =
                        intent.getParcelableExtra<Parcelable>(WifiP2pManager.EXTRA_P2P_DEVICE_LIST)!!
                            .let {
                                @Suppress("DEPRECATION") it as WifiP2pDeviceList
                            }
                    val now = SystemClock.elapsedRealtime()
                    // The 1000 ms window is measured from the last forwarded list: broadcasts at
                    // 5000 and 5400 ms forward only the first, and one at 6000 ms passes because
                    // the gap equals 1000. Dropped lists are not replayed, so the listener keeps
                    // the older list until a later broadcast passes.
                    if (now - lastPeerUpdateMs >= 1000) {
                        lastPeerUpdateMs = now
                        logDebug("on peer item size: ${list.deviceList.size}")
                        mDirectActionListener.onPeersChanged(list.deviceList)
                    } else {
                        logError("debounce, dropped ${list.deviceList.size}")
                    }
                }

                WifiP2pManager.WIFI_P2P_DISCOVERY_CHANGED_ACTION -> {
                    // A missing state extra yields -100, which, like any value other than STARTED,
                    // is logged as a stop; neither case reaches the listener.
                    val state = intent.getIntExtra(
                        WifiP2pManager.EXTRA_DISCOVERY_STATE, -100
                    )
                    if (state == WifiP2pManager.WIFI_P2P_DISCOVERY_STARTED) {
                        // 开始搜索设备
                        logDebug("discovery started")
                    } else {
                        logDebug("discovery stop")
                        // 搜索结束
                    }
                }

                LocationManager.PROVIDERS_CHANGED_ACTION -> {
                    mDirectActionListener.onProvidersChanged()
                }

                "android.net.wifi.WIFI_AP_STATE_CHANGED" -> {
                    // 热点状态取个位：0 正在关闭，1 已关闭，2 正在开启，3 已开启
                    val state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0) % 10
                    // After the modulo only 1 and 3 reach the listener; 0 and 2 are only logged,
                    // and any other value is ignored. A missing extra defaults to 0 and is logged
                    // as closing.
                    when (state) {
                        0 -> logDebug("热点正在关闭")
                        1 -> {
                            logDebug("热点已关闭")
                            mDirectActionListener.onHotspotStateChanged(false)
                        }

                        2 -> logDebug("热点正在开启")
                        3 -> {
                            logDebug("热点已开启")
                            mDirectActionListener.onHotspotStateChanged(true)
                        }
                    }
                }

                // A missing state extra defaults to disabled, so the listener receives true only
                // when the state is exactly ENABLED.
                WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION -> {
                    mDirectActionListener.onP2pStateChanged(
                        intent.getIntExtra(
                            WifiP2pManager.EXTRA_WIFI_STATE,
                            WifiP2pManager.WIFI_P2P_STATE_DISABLED
                        ) == WifiP2pManager.WIFI_P2P_STATE_ENABLED
                    )
                }

                // onScanResults is called whether or not the results were updated; the flag is
                // only logged.
                WifiManager.SCAN_RESULTS_AVAILABLE_ACTION -> {
                    val success = intent.getBooleanExtra(
                        WifiManager.EXTRA_RESULTS_UPDATED, false
                    )
                    logDebug("WIFI扫描  ${if (success) "完成" else "未完成"}")
                    mDirectActionListener.onScanResults()
                }

                else -> {}
            }
        }
    }
}
