/*
 * Callbacks for an update run; only onProgressChange has a default, empty body.
 */
package com.ixnelia.obmevo.update

import java.io.File

interface UpdateListener {
    fun onProgressChange(progress: Int) {}
    fun onReady()
    fun onComplete(file: File)
    fun onError(updateError: UpdateError)
}
