/*
 * Adapts a WifiP2pManager action result to optional Kotlin callbacks, logging each outcome under
 * the caller's methodTag before forwarding it; with no callbacks given it only logs.
 */
package com.ixnelia.obmevo.wifip2p.core

import android.net.wifi.p2p.WifiP2pManager
import com.ixnelia.obmevo.base.logger.core.Logger

class P2pActionListener(
    private val methodTag: String,
    private val successCallback: (() -> Unit)? = null,
    private val failCallback: ((reason: Int) -> Unit)? = null,
) : WifiP2pManager.ActionListener {
    /**
     * reason is the WifiP2pManager failure code, such as ERROR, BUSY or P2P_UNSUPPORTED, passed on
     * unchanged.
     */
    override fun onFailure(reason: Int) {
        Logger.e(
            "BX-P2P",
            this@P2pActionListener::class.java.simpleName,
            "$methodTag onFailure-: $reason"
        )
        failCallback?.invoke(reason)
    }

    override fun onSuccess() {
        Logger.d(
            "BX-P2P",
            this@P2pActionListener::class.java.simpleName,
            "$methodTag onSuccess-"
        )
        successCallback?.invoke()
    }

}
