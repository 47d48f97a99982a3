/*
 * Context helpers that read night mode from the current configuration and register a receiver with
 * an export flag on API 26 and above.
 */
package com.ixnelia.obmevo.base.common.utils

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.os.Build

/**
 * Helper method to tell if the current theme is in night mode
 */
fun Context.isNightMode(): Boolean {
    return resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_YES != 0
}

@SuppressLint("UnspecifiedRegisterReceiverFlag")
fun Context.registerReceiverExport(receiver: BroadcastReceiver?, intentFilter: IntentFilter, flag:Int = Context.RECEIVER_EXPORTED): Intent? {
    // Older releases have no overload that takes a flag, so flag is ignored there. The result is
    // the sticky Intent or null.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        registerReceiver(receiver,intentFilter, flag)
    } else {
        registerReceiver(receiver,intentFilter)
    }
}
