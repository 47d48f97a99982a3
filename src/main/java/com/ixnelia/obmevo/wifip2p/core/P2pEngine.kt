/*
 * Callers queue actions through sendActionToTarget onto a HandlerThread whose looper also carries
 * the WifiP2pManager channel callbacks. handleAction, the system's action results and the
 * follow-up steps posted back, such as onGroupCreated, onGroupJoined and the watcher's reports,
 * therefore all run in order on that one thread. State changes and results fan out to
 * EngineListeners kept in a copy-on-write list, and only the initial self-device report goes
 * through the main looper. An owner publishes its group in NearbyNetworks and a daemon thread
 * polls for a client entry under the same name. A client publishes that entry when it joins and
 * withdraws it on DISCONNECT, which is how each side learns of the other.
 */
package com.ixnelia.obmevo.wifip2p.core

import android.content.Context
import android.net.wifi.p2p.WifiP2pConfig
import android.net.wifi.p2p.WifiP2pManager
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import androidx.annotation.MainThread
import com.ixnelia.obmevo.base.logger.core.Logger
import com.ixnelia.obmevo.wifip2p.utils.WifiP2pUtils
import device.DeviceInfo
import link.LinkStatus
import radio.NearbyNetworks
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Drives Wi-Fi Direct for one side of the link: PUBLISH makes this phone the group owner,
 * DISCOVER lists the groups in reach, CONNECT joins one. Actions run one at a time on the
 * engine's own thread and their outcome reaches the engine listeners.
 *
 * On this host the radio is a stand-in: the group is formed through WifiP2pManager (the host's
 * WifiP2pManager), the groups in reach and the phones in them are the ones listed in
 * radio.NearbyNetworks by the phones on this machine (this process or another), and the address
 * a peer is reached at is this machine's, taken from the setting obmevo.p2p.host (default
 * 127.0.0.1) instead of the group owner's fixed 192.168.49.1.
 */
class P2pEngine(context: Context) {

    /**
     * Each value is handled by one branch of handleAction. CONNECT takes a DeviceInfo from
     * callers, or a WifiP2pConfig for a retry.
     */
    enum class P2pAction {
        PUBLISH,
        DISCOVER,
        CONNECT,
        DISCONNECT,
        SHUTDOWN
    }

    /**
     * Started at construction. The handler and the WifiP2pManager channel both use its looper, so
     * actions and the system's action callbacks run one at a time on this thread.
     */
    private val thread = HandlerThread("p2p-engine").apply { start() }
    private val handler = Handler(thread.looper)
    /**
     * Copy-on-write because callers add and remove listeners from other threads while the engine
     * thread and the main thread iterate over the list.
     */
    private val listeners = CopyOnWriteArrayList<EngineListener>()
    private val p2pManager: WifiP2pManager =
        context.getSystemService(Context.WIFI_P2P_SERVICE) as WifiP2pManager
    private val channel: WifiP2pManager.Channel =
        p2pManager.initialize(context, thread.looper, null)

    /**
     * Written on the engine's thread and read by other threads without locking.
     */
    @Volatile
    var state: P2pState = P2pState.UNINITIALIZED
        private set

    private var serviceDiscoveryMode = false
    /**
     * Counts ERROR failures of connect; it is reset when a join succeeds or when retries are given
     * up.
     */
    private var connectRetryCount = 0
    private var lastConfig: WifiP2pConfig? = null
    private var failCallback: ((Int) -> Unit)? = null

    /**
     * This side as a group owner once published (its group's name), and the group it joined as a
     * client.
     */
    private var selfDevice: DeviceInfo = DeviceInfo(name = Build.MODEL ?: "", address = host)
    /**
     * Name of the group this engine has published, or null. Volatile because the watcher thread
     * loops only while this still equals its name, so clearing it ends that loop.
     */
    @Volatile
    private var group: String? = null
    /**
     * SSID of the group joined as client. DISCONNECT withdraws the client entry under it, which
     * the owner's watcher sees as the client leaving.
     */
    private var joined: String? = null
    /**
     * Owner-side record of the joined client, set and cleared only on the engine's thread.
     */
    private var client: DeviceInfo? = null

    init {
        setState(P2pState.INITIALIZING)
        handler.post {
            setState(P2pState.INITIALIZED)
            val self = selfDevice
            Handler(Looper.getMainLooper()).post { listeners.forEach { it.onInitSelfDevice(self) } }
        }
    }

    fun addEngineListener(listener: EngineListener) {
        listeners.add(listener)
    }

    fun removeEngineListener(listener: EngineListener) {
        listeners.remove(listener)
    }

    fun setServiceDiscoveryMode(serviceDiscoveryMode: Boolean) {
        this.serviceDiscoveryMode = serviceDiscoveryMode
    }

    fun sendAction(action: P2pAction) = sendActionToTarget(action, null)

    /**
     * Posting keeps actions in the order they fall due, and delayTime spaces out connect retries.
     * Once release has quit the thread, the handler refuses the post and the action is dropped.
     */
    fun sendActionToTarget(action: P2pAction, target: Any?, delayTime: Long = 0L) {
        handler.postDelayed({ handleAction(action, target) }, delayTime)
    }

    /**
     * Withdraws the published group first, which also ends the watcher loop. quitSafely still runs
     * messages that are already due but drops delayed ones, such as a pending connect retry.
     */
    fun release() {
        withdrawGroup()
        thread.quitSafely()
    }

    private fun handleAction(action: P2pAction, target: Any?) {
        Logger.d(ConstantsConfig.TAG, "P2pEngine", "handleAction $action in $state")
        when (action) {
            // The success report is posted back to the handler so that onGroupCreated runs as its
            // own step on the engine's thread. A failure reaches listeners as an ErrMsg.
            P2pAction.PUBLISH -> p2pManager.createGroup(channel, P2pActionListener("P2pEngine::publish",
                successCallback = { handler.post { onGroupCreated() } },
                failCallback = { setErrMsg(it, "create group failed") }))

            P2pAction.DISCOVER -> {
                setState(P2pState.DISCOVERING)
                // Runs synchronously: it lists the groups in NearbyNetworks, drops this engine's
                // own published group and gives every entry the host address. DISCOVERED is set at
                // once, and then listeners get the list.
                val peers = NearbyNetworks.list(NearbyNetworks.P2P).filter { it.ssid != group }
                    .map { DeviceInfo(it.ssid, it.name, it.key, status = LinkStatus.AVAILABLE, address = host) }
                setState(P2pState.DISCOVERED)
                listeners.forEach { it.onDiscoveredPeerDevices(peers) }
            }

            P2pAction.CONNECT -> {
                // A WifiP2pConfig target comes only from connectP2p's retries. It repeats the
                // connect request without a second join step.
                if (target is WifiP2pConfig) {
                    connectP2p(target)
                    return
                }
                // A null target or one of another type is ignored without any report.
                val device = target as? DeviceInfo ?: return
                val config = WifiP2pUtils.createClientConfig(device.ssid, "", false)
                lastConfig = config
                setState(P2pState.CONNECTING)
                // The join step is posted after the connect request. A failure reported before it
                // runs may already have moved state to ErrMsg or DISCONNECTED, which onGroupJoined
                // checks.
                connectP2p(config)
                handler.post { onGroupJoined(device) }
            }

            P2pAction.DISCONNECT -> {
                // Withdraws both entries this engine may have published: its own group, and its
                // client entry in the joined group. Removing the client entry lets an owner's
                // watcher report the client leaving.
                withdrawGroup()
                joined?.let { NearbyNetworks.withdraw(NearbyNetworks.P2P_CLIENT, it) }
                joined = null
                lastConfig = null
                p2pManager.removeGroup(channel, P2pActionListener("P2pEngine::disconnect"))
                setState(P2pState.DISCONNECTED)
            }

            P2pAction.SHUTDOWN -> {
                // Withdrawing the group ends the watcher before the system group is removed.
                withdrawGroup()
                p2pManager.removeGroup(channel, P2pActionListener("P2pEngine::shutdown"))
                setState(P2pState.SHUTDOWN)
            }
        }
    }

    private fun onGroupCreated() {
        // The name comes from this engine's identity hash in hex; a hash of 0x1a2b3c gives
        // bx-1a2b3c before toDirectSsid, so one engine always publishes under the same name. The
        // group is listed with PASSPHRASE and the device name. The owner gets its details through
        // onSelfDevice before the watcher starts.
        val name = WifiP2pUtils.toDirectSsid("bx-" + Integer.toHexString(System.identityHashCode(this)))
        selfDevice = DeviceInfo(name, selfDevice.name, PASSPHRASE, status = LinkStatus.AVAILABLE, address = host)
        group = name
        NearbyNetworks.publish(NearbyNetworks.P2P, name, PASSPHRASE, selfDevice.name)
        listeners.forEach { it.onSelfDevice(selfDevice) }
        watchClients(name)
    }

    /**
     * While the group is published, the owner looks every CLIENT_WATCH_MS (real time, as the
     * radio tells) for a phone that joined it or left it, and reports it on the engine's thread
     * (the first look and each change; only these reports set `client`).
     */
    private fun watchClients(name: String) = Thread {
        var seen: Boolean? = null
        while (group == name) {
            val member = NearbyNetworks.find(NearbyNetworks.P2P_CLIENT, name)
            if ((member != null) != seen) handler.post {
                if (member != null && client == null) {
                    onClientJoined(DeviceInfo(name = member.name, status = LinkStatus.LINKED, address = host))
                } else if (member == null && client != null) {
                    onClientLeft()
                }
            }
            seen = member != null
            Thread.sleep(CLIENT_WATCH_MS)
        }
    }.apply { isDaemon = true }.start()

    /**
     * Also ends watchClients within one CLIENT_WATCH_MS, because its loop stops once group no
     * longer equals its name.
     */
    private fun withdrawGroup() {
        group?.let { NearbyNetworks.withdraw(NearbyNetworks.P2P, it) }
        group = null
    }

    /**
     * Fails if the owner's group is no longer listed, or if the connect has already failed or been
     * disconnected. Otherwise it publishes a client entry under the group's SSID, with an empty
     * key and this device's name, which is what the owner's watcher looks for.
     */
    private fun onGroupJoined(target: DeviceInfo) {
        val owner = NearbyNetworks.find(NearbyNetworks.P2P, target.ssid)
        if (owner == null || state is P2pState.ErrMsg || state == P2pState.DISCONNECTED) {
            setErrMsg(WifiP2pManager.ERROR, "group ${target.ssid} not in reach")
            return
        }
        joined = target.ssid
        connectRetryCount = 0
        NearbyNetworks.publish(NearbyNetworks.P2P_CLIENT, target.ssid, "", selfDevice.name)
        // the client learns its group once the owner has taken it in and set up, as after group
        // formation
        Thread.sleep(GROUP_FORMATION_MS)
        // Listeners hear of the join only after the sleep, and the sleep holds up every action
        // queued on the engine's thread. The peer is reported as LINKED with the host address.
        listeners.forEach {
            it.onConnectedPeerDevice(target.copy(status = LinkStatus.LINKED, address = host))
        }
    }

    /**
     * Owner side: the client's arrival is reported through onConnectedPeerDevice, in the same way
     * a client reports its join.
     */
    private fun onClientJoined(device: DeviceInfo) {
        client = device
        listeners.forEach { it.onConnectedPeerDevice(device) }
    }

    /**
     * A departure is reported as onConnectedPeerDevice with null.
     */
    private fun onClientLeft() {
        client = null
        listeners.forEach { it.onConnectedPeerDevice(null) }
    }

    /**
     * Listeners hear the change on the calling thread. After construction that is always the
     * engine's thread.
     */
    private fun setState(state: P2pState) {
        this.state = state
        listeners.forEach { it.onStateChange(state) }
    }

    /**
     * The state becomes ErrMsg before listeners get onErrMsg, so a listener that reads state sees
     * the error.
     */
    private fun setErrMsg(code: Int, msg: String) {
        setState(P2pState.ErrMsg(code, msg))
        listeners.forEach { it.onErrMsg(code, msg) }
    }

    companion object {
        /**
         * Wait before a retry after ERROR. After BUSY the wait is five times this, 5000 ms.
         */
        const val CONNECT_RETRY_INTERVAL_MS = 1000L
        private const val GROUP_FORMATION_MS = 500L
        private const val CLIENT_WATCH_MS = 200L
        private const val PASSPHRASE = "12345678"

        /**
         * Where a peer of this host is reached: the setting obmevo.p2p.host, this machine by
         * default.
         */
        val host: String
            get() = System.getProperty("obmevo.p2p.host", "127.0.0.1")
    }

    /**
     * Asks the system to connect, and the result comes back on the engine's thread. Under ERROR, a
     * count of 1 or 2 retries after CONNECT_RETRY_INTERVAL_MS, while reaching 3 resets the count,
     * sets DISCONNECTED and reports an error. BUSY retries every 5000 ms with no limit.
     * P2P_UNSUPPORTED gives up at once, and any other reason is only logged.
     */
    private fun connectP2p(p2pConfig: WifiP2pConfig) {

        p2pManager.connect(this@P2pEngine.channel, p2pConfig,
            P2pActionListener("P2pEngine::connectP2p",
                successCallback = {
                    Logger.d(ConstantsConfig.TAG, this::class.java.simpleName, "connectP2p success")
                },
                failCallback = { reason ->
                    Logger.d(
                        ConstantsConfig.TAG,
                        this::class.java.simpleName,
                        "connectP2p failed"
                    )
                    when (reason) {
                        WifiP2pManager.ERROR -> {
                            Logger.d(
                                ConstantsConfig.TAG,
                                this::class.java.simpleName,
                                "connect failed error $reason"
                            )
                            connectRetryCount++
                            if (connectRetryCount < 3) {
                                // INITIALIZED marks the wait between attempts. The retry is queued
                                // with the same config, so it takes the WifiP2pConfig branch of
                                // CONNECT.
                                setState(P2pState.INITIALIZED)
                                sendActionToTarget(
                                    P2pAction.CONNECT,
                                    p2pConfig,
                                    delayTime = CONNECT_RETRY_INTERVAL_MS
                                )
                                Logger.d(
                                    ConstantsConfig.TAG,
                                    this::class.java.simpleName,
                                    "connect failed retry count $connectRetryCount"
                                )
                            } else {
                                lastConfig = null
                                connectRetryCount = 0
                                // The setErrMsg call that follows replaces DISCONNECTED with
                                // ErrMsg, so listeners hear both changes.
                                setState(P2pState.DISCONNECTED)
                                setErrMsg(WifiP2pManager.ERROR, "connect retry failed")
                                return@P2pActionListener
                            }
                        }

                        WifiP2pManager.BUSY -> {
                            Logger.d(
                                ConstantsConfig.TAG,
                                this::class.java.simpleName,
                                "connect failed busy"
                            )
                            setState(P2pState.INITIALIZED)
                            sendActionToTarget(
                                P2pAction.CONNECT,
                                p2pConfig,
                                delayTime = CONNECT_RETRY_INTERVAL_MS * 5
                            )
                        }

                        WifiP2pManager.P2P_UNSUPPORTED -> {
                            Logger.d(
                                ConstantsConfig.TAG,
                                this::class.java.simpleName,
                                "connect failed no support"
                            )
                            lastConfig = null
                            connectRetryCount = 0
                            setState(P2pState.DISCONNECTED)
                            setErrMsg(reason, "connect failed")
                        }
                    }
                })
        )
    }


    /**
     * Wraps an optional action as a function value; invoking it with a null action does nothing.
     */
    class ActionLambdaAlt(private val action: (() -> Unit)?) : () -> Unit {
        override fun invoke() {
            action?.invoke()
        }
    }

    /**
     * Wraps an optional action as a function value in the same way; a null action makes the
     * invocation do nothing.
     */
    class ActionLambda(private val action: (() -> Unit)?) : () -> Unit {
        override fun invoke() {
            action?.invoke()
        }
    }

    /**
     * The failure handler runs action when doWhenFail is true, otherwise it passes the reason code
     * to failCallback. A null target does nothing.
     */
    inner class FailureHandler(
        val doWhenFail: Boolean,
        private val action: (() -> Unit)?,
    ) : (Int) -> Unit {
        /**
         * Lets the handler be passed wherever an (Int) -> Unit failure callback is expected, such
         * as P2pActionListener's failCallback.
         */
        override fun invoke(reasonCode: Int) {
            handleFailure(reasonCode)
        }

        fun handleFailure(reasonCode: Int) {
            if (doWhenFail) {
                action?.invoke()
            } else {
                failCallback?.invoke(reasonCode)
            }
        }
    }

    /**
     * Defers a connect with a fixed config on a given engine. Being nested, it can call the
     * engine's private connectP2p.
     */
    class ConnectLambda(
        private val engine: P2pEngine,
        private val wifiP2pConfig: WifiP2pConfig,
    ) : () -> Unit {
        override fun invoke() {
            engine.connectP2p(wifiP2pConfig)
        }
    }

    /**
     * The objects are compared with ==, while ErrMsg carries a code and a message and is matched
     * with is.
     */
    sealed class P2pState {
        object UNINITIALIZED : P2pState()
        object INITIALIZING : P2pState()
        object INITIALIZED : P2pState()
        object SHUTDOWN : P2pState()
        object DISCOVERING : P2pState()
        object DISCOVERY_FAILED : P2pState()

        object DISCOVERED : P2pState()
        object DISCONNECTED : P2pState()
        object CONNECTING : P2pState()

        data class ErrMsg(val code: Int, val msg: String) : P2pState()
    }

    /**
     * Every callback has an empty default, so a listener overrides only the events it uses.
     * onInitSelfDevice arrives on the main thread and the rest on the engine's thread. A null peer
     * in onConnectedPeerDevice means a client left.
     */
    abstract class EngineListener {

        open fun onStateChange(state: P2pState) {

        }

        open fun onDiscoveredPeerDevices(peerList: List<DeviceInfo>?) {

        }

        open fun onConnectedPeerDevice(peerDevice: DeviceInfo?) {

        }

        open fun onSelfDevice(selfDevice: DeviceInfo) {

        }

        @MainThread
        open fun onInitSelfDevice(selfDevice: DeviceInfo) {

        }

        open fun onErrMsg(code: Int, msg: String) {

        }
    }

}
