/*
 * Runs link-service operations on one dedicated HandlerThread and relays link events to listener
 * sets. Callers post commands through the send methods, which wrap their arguments in a Message.
 * The handler created in initialize unpacks each message and calls the matching LinkService
 * method, so init, connect, publish, discovery and release run one at a time in the order they
 * were posted. Callbacks from LinkService go to whichever listeners are in the sets at that
 * moment, and link status goes into BoxingViewModel.currentState. initialize must run before any
 * send method.
 */
package com.ixnelia.obmevo.business.boxing.service

import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import obmevo.device.LinkMode
import listener.ConnectionListener
import com.ixnelia.obmevo.business_base.link.service.DeviceListListener
import com.ixnelia.obmevo.business_base.link.service.LinkService
import com.ixnelia.obmevo.business_base.link.service.StatusListener
import logging.BaseLogger
import device.DeviceInfo
import report.BoxingViewModel
import link.LinkStatus
import java.util.concurrent.CopyOnWriteArraySet

internal class LinkServiceManager : BaseLogger(
    "BX-BOXING",
    "LinkServiceManager"
) {
    /**
     * Null until initialize creates it, and every send method calls it through ?., so a command
     * posted before initialize is dropped without error.
     */
    private var handler: Handler? = null
    private val linkThread = HandlerThread("linkServiceThreadLoop")
    /**
     * Copy-on-write sets let listeners be added or removed from any thread while the link thread
     * iterates them, and adding the same listener twice keeps only one copy.
     */
    val connectionListeners by lazy { CopyOnWriteArraySet<ConnectionListener<DeviceInfo>>() }
    val deviceFoundListeners by lazy { CopyOnWriteArraySet<(DeviceInfo) -> Unit>() }
    val deviceLostListeners by lazy { CopyOnWriteArraySet<(DeviceInfo) -> Unit>() }
    val linkDeviceListeners by lazy { CopyOnWriteArraySet<DeviceListListener>() }

    val linkService: LinkService by lazy { LinkService() }

    /**
     * The ConnectInfo pair is unpacked on the link thread and passed to connectToServer.
     */
    fun sendConnect(selfDeviceInfo: obmevo.device.DeviceInfo, target: DeviceInfo) {
        val msg = Message.obtain()
        msg.what = ACTION_LINK_CONNECT
        msg.obj = ConnectInfo(selfDeviceInfo, target)
        handler?.sendMessage(msg)
    }

    fun sendStopLink() {
        handler?.sendEmptyMessage(ACTION_LINK_RELEASE)
    }

    /**
     * Unlike the send methods, this calls the link service directly on the caller's thread.
     */
    fun setDeviceInfoCallback(callback: ((DeviceInfo) -> Unit)?) {
        linkService.startBleLink(callback)
    }

    /**
     * Hooks each link service callback to its listener set before the thread starts, so the
     * callbacks are in place before any command reaches the service. A second call throws, because
     * a HandlerThread can be started only once.
     */
    fun initialize(extra: HashMap<String, String>) {
        linkService.apply {
            deviceCallback = { device -> deviceFoundListeners.forEach { it(device) } }
            setLinkStatusListener(StatusRelay())
            setDeviceListener { device -> deviceLostListeners.forEach { it(device) } }
            connectCallback = object : ConnectionListener<DeviceInfo> {
                override fun onSuccess(result: DeviceInfo?) {
                    logInfo("connectionListener on success,with callback size:${connectionListeners.size}")
                    connectionListeners.forEach { listener -> listener.onSuccess(result) }
                }

                override fun onFailure(code: Int, extra: String) {
                    connectionListeners.forEach { listener -> listener.onFailure(code, extra) }
                }
            }
            linkCallback = object : DeviceListListener {
                override fun onDevicesFound(devices: List<DeviceInfo>?) {
                    linkDeviceListeners.forEach {
                        it.onDevicesFound(devices)
                    }
                }

                override fun onError(code: Int, msg: String) {
                    linkDeviceListeners.forEach { listener -> listener.onError(code, msg) }
                }

            }
        }
        linkThread.start()
        // Each branch casts msg.obj to the type that its sender put there, and a code with no
        // branch is ignored.
        handler = Handler(linkThread.looper) { msg ->
            when (msg.what) {
                ACTION_LINK_INIT -> {
                    (msg.obj as InitMgrMsgInfo).apply {
                        linkService.initManager(linkMode, isServer, port, isCheckApkProto, extra)
                    }
                }

                ACTION_LINK_RELEASE -> linkService.releaseManager()

                ACTION_LINK_CONNECT -> (msg.obj as ConnectInfo).apply { linkService.connectToServer(selfDeviceInfo, target) }

                ACTION_LINK_DISCONNECT -> linkService.disconnect()
                ACTION_LINK_DISCOVERY -> linkService.discover()
                ACTION_LINK_DEVICE_INFO -> linkService.publishNetwork(msg.obj as obmevo.device.DeviceInfo)
            }
            return@Handler false
        }
    }

    fun sendInit(linkMode: LinkMode, isServer: Boolean, port: Int, isCheckApkProto: Boolean) {
        val msg = Message.obtain()
        msg.what = ACTION_LINK_INIT
        msg.obj = InitMgrMsgInfo(linkMode, isServer, port, isCheckApkProto)
        handler?.sendMessage(msg)
    }

    /**
     * Reads the link service's isInitialized flag.
     */
    val isConnected get() = linkService.isInitialized

    fun sendDeviceInfo(localDeviceInfo: obmevo.device.DeviceInfo) {
        val msg = Message.obtain()
        msg.what = ACTION_LINK_DEVICE_INFO
        msg.obj = localDeviceInfo
        handler?.sendMessage(msg)
    }

    /**
     * Removing queued discovery requests first means a burst of restarts leaves only one pending
     * discover call.
     */
    fun restartDiscovery() {
        handler?.removeMessages(ACTION_LINK_DISCOVERY)
        handler?.sendEmptyMessage(ACTION_LINK_DISCOVERY)
    }

    companion object {
        // Message codes handled on the link service thread
        private const val ACTION_LINK_INIT = 0
        private const val ACTION_LINK_DISCOVERY = 1
        private const val ACTION_LINK_CONNECT = 2
        private const val ACTION_LINK_DISCONNECT = 3
        private const val ACTION_LINK_RELEASE = 4
        private const val ACTION_LINK_DEVICE_INFO = 5
    }

    /**
     * Writes each status change into shared BoxingViewModel state, on whatever thread the link
     * service reports it.
     */
    class StatusRelay : StatusListener {
        override fun onStatusChanged(status: LinkStatus) {
            BoxingViewModel.currentState = status
        }
    }
}
