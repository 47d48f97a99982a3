package com.ixnelia.obmevo.wifip2p.core

import android.net.wifi.p2p.WifiP2pConfig
import android.net.wifi.p2p.WifiP2pManager
import androidx.annotation.MainThread
import com.ixnelia.obmevo.base.logger.core.Logger
import device.DeviceInfo

class P2pEngine {

    /**
     * Handling depends on the reason. ERROR retries until connectRetryCount reaches 3. BUSY
     * retries with no limit. P2P_UNSUPPORTED gives up at once. Any other code matches no branch,
     * so nothing is retried or reported.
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
                            // From a count of 0, failures one and two requeue CONNECT and the
                            // third gives up, so there are at most three attempts. BUSY leaves
                            // this counter untouched.
                            connectRetryCount++
                            if (connectRetryCount < 3) {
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
                                // Giving up clears lastConfig and the counter so a later connect
                                // starts with a full set of attempts, then reports DISCONNECTED
                                // and an error.
                                lastConfig = null
                                connectRetryCount = 0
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
                            // BUSY waits five times the normal interval (CONNECT_RETRY_INTERVAL_MS
                            // * 5) and never reaches a give-up branch.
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
     * These wrappers make invoking a null action a no-op.
     */
    class ActionLambdaAlt(private val action: (() -> Unit)?) : () -> Unit {
        override fun invoke() {
            action?.invoke()
        }
    }

    class ActionLambda(private val action: (() -> Unit)?) : () -> Unit {
        override fun invoke() {
            action?.invoke()
        }
    }

    /**
     * The failure handler runs action when doWhenFai is true, otherwise it passes the reason code
     * to failCallback. A null target does nothing.
     */
    inner class FailureHandler(
        val doWhenFai: Boolean,
        private val action: (() -> Unit)?,
    ) : (Int) -> Unit {
        override fun invoke(reasonCode: Int) {
            handleFailure(reasonCode)
        }

        fun handleFailure(reasonCode: Int) {
            if (doWhenFai) {
                action?.invoke()
            } else {
                failCallback?.invoke(reasonCode)
            }
        }
    }

    /**
     * This wraps a connect so it can be invoked later with the saved config.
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
     * ErrMsg is the only state carrying data; the rest are singletons.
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
     * Every hook defaults to a no-op, so subclasses override only the events they need.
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
