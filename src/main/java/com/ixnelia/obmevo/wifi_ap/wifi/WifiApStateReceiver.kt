/*
 * Listens for the hotspot state broadcast and passes only the final on and off states to a
 * StateCallback. createFilter builds the IntentFilter to register with. onReceive logs the
 * in-between states and calls setApEnabled for enabled and disabled.
 */
package com.ixnelia.obmevo.wifi_ap.wifi

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.ixnelia.obmevo.base.common.app.BaseBroadcastReceiver

/**
 * AP 状态广播接收器
 */
class WifiApStateReceiver(private val callback: StateCallback) :
    BaseBroadcastReceiver("BX-AP") {

    companion object {
        fun createFilter(): IntentFilter {
            return IntentFilter().apply {
                addAction("android.net.wifi.WIFI_AP_STATE_CHANGED")
            }
        }

    }

    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action
        logDebug("onReceive action = [${action}]")
        // Only the last digit is compared, so 13 and 3 both mean enabled. A missing extra defaults
        // to 0 and is only logged as closing, and other digits are ignored.
        if (action == "android.net.wifi.WIFI_AP_STATE_CHANGED") {
            // 只看状态值的个位
            when (intent.getIntExtra("wifi_state", 0) % 10) {
                2 -> {
                    logDebug("热点正在开启")
                }

                3 -> {
                    logDebug("热点已开启")
                    callback.setApEnabled(true)
                }

                0 -> {
                    logDebug("热点正在关闭")
                }

                1 -> {
                    logDebug("热点已关闭")
                    callback.setApEnabled(false)
                }
            }
        }
    }
}
