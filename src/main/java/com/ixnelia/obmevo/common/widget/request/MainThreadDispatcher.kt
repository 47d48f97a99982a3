/*
 * Runs each dispatched block later on the main thread by posting it to a Handler bound to the main
 * Looper.
 */
package com.ixnelia.obmevo.common.widget.request

import android.os.Handler
import android.os.Looper

class MainThreadDispatcher : RequestDispatcher {
    private val handler = Handler(Looper.getMainLooper())

    override fun dispatch(block: () -> Unit) {
        handler.post(block)
    }
}
