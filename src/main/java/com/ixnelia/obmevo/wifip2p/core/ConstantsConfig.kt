package com.ixnelia.obmevo.wifip2p.core

/**
 * Log tag of the Wi-Fi Direct layer.
 */
object ConstantsConfig {
    const val TAG = "BX-P2P"
}
