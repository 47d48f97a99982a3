package com.ixnelia.obmevo.business.boxing.ui.debug

import android.os.FileObserver
import android.util.Log

/**
 * Logs every event on the watched file, beside the writer's own log lines of the file debug item.
 */
class AppLogger(path: String) : FileObserver(path) {

    override fun onEvent(event: Int, path: String?) {
        Log.i("mmmtest", "event=${event and ALL_EVENTS}, path=$path")
    }
}
