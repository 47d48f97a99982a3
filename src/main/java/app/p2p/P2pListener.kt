package app.p2p

import android.net.wifi.p2p.WifiP2pDevice
import android.net.wifi.p2p.WifiP2pGroup
import android.net.wifi.p2p.WifiP2pInfo
import android.net.wifi.p2p.WifiP2pManager

/**
 * Wi-Fi P2P 业务事件的监听接口。
 */
interface P2pListener : WifiP2pManager.ChannelListener {

    /** 位置服务状态变化。 */
    fun onProvidersChanged()

    /** 扫描结果更新。 */
    fun onScanResults()

    /**
     * 连接断开时回调，error 为错误码。
     */
    fun onConnectFailed(wifiP2pInfo: WifiP2pInfo, error: Int)

    /** 热点开启/关闭状态变化。 */
    fun onHotspotStateChanged(enabled: Boolean)

    /** p2p使用状态变化。 */
    fun onP2pStateChanged(enabled: Boolean)

    /**
     * 连接状态变化。
     *
     * @param wifiP2pInfo 目前的连接信息。
     * @param groupInfo 目前的组信息。
     */
    fun onConnectionInfoChanged(wifiP2pInfo: WifiP2pInfo, groupInfo: WifiP2pGroup?)

    /** 设备列表更新。 */
    fun onPeersChanged(wifiP2pDeviceList: Collection<WifiP2pDevice>)

    /** 本机设备更新。 */
    fun onThisDeviceChanged(wifiP2pDevice: WifiP2pDevice)
}
