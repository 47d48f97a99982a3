/*
 * Relays selected file-type lists to registered listeners on the main thread.
 */
package com.ixnelia.obmevo.business.boxing.widget.typeselect

import android.os.Handler
import android.os.Looper

class FileTypeNotifier {

    val mainHandler = Handler(Looper.getMainLooper())
    val callbacks = mutableListOf<TypeSelectListener>()


    @Synchronized
    fun addCallback(callback: TypeSelectListener) {
        // Removing first keeps each listener registered once and moves a re-added one to the end.
        callbacks.remove(callback)
        callbacks.add(callback)
    }

    @Synchronized
    fun removeCallback(callback: TypeSelectListener) {
        callbacks.remove(callback)
    }

    // Listeners are notified on the main thread.
    @Synchronized
    fun dispatchFileTypes(fileTypes: List<Int>) {
        mainHandler.post {
            fun notifyCallbacks() {
                // Snapshotting under the lock lets listeners register or unregister while being
                // notified.
                for (c in synchronized(this@FileTypeNotifier) { callbacks.toList() }) {
                    c.onTypesSelected(fileTypes)
                }
            }

            notifyCallbacks()
        }
    }

}
