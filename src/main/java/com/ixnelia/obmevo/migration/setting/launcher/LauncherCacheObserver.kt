/*
 * Watches the parent directory of the given cache path, so the file need not exist yet. When a
 * file named launcher_backup.json is closed after writing, the observer stops itself and runs the
 * callback once.
 */
package com.ixnelia.obmevo.migration.setting.launcher

import android.os.FileObserver
import java.io.File
import com.ixnelia.obmevo.base.logger.core.Logger3

class LauncherCacheObserver(
    cachePath: String,
    private val callback: () -> Unit
) : FileObserver(File(cachePath).parent ?: cachePath) {

    override fun onEvent(event: Int, path: String?) {
        // Masking with ALL_EVENTS drops extra flag bits, so the equality test against CLOSE_WRITE
        // can still match.
        val cleanEvent = event and FileObserver.ALL_EVENTS
        Logger3.d(
            "BX-MIGRATION",
            TAG,
            "event : $cleanEvent, path : $path"
        )
        if (cleanEvent == FileObserver.CLOSE_WRITE && !path.isNullOrEmpty() && path.endsWith("launcher_backup.json")) {
            stopWatching()
            this.callback()
        }
    }

    companion object {
        private const val TAG = "LauncherCacheObserver"
    }
}
