/*
 * Writes share-ViewModel debug messages to logcat at info level.
 */
package com.ixnelia.obmevo.common.widget.viewmodel

import android.util.Log

object ShareVmLogger {

    private const val TAG = "ShareVmDebug"

    fun log(msg: String) {
        Log.i(TAG, msg)
    }
}
