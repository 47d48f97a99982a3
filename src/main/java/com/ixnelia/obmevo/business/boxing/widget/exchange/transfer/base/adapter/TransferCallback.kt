package com.ixnelia.obmevo.business.boxing.widget.exchange.transfer.base.adapter

import boxing.progress.ExProcess

/**
 * Every method has an empty default, so implementers override only what they need.
 */
interface TransferCallback {
    fun onReady() {}

    fun onPause() {}

    fun onResume() {}

    fun onCancel() {}

    fun onProcessAttached(process: ExProcess) {}

    fun onProcessDetached(process: ExProcess) {}
}
