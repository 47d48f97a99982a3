package com.ixnelia.obmevo.base.common.utils

/**
 * Stream, channel, cursor and socket helpers.
 */
object IOUtils {

    /** Closes [closeable] if there is one, ignoring any failure to close. */
    @JvmStatic
    fun closeQuietly(closeable: AutoCloseable?) {
        try {
            closeable?.close()
        } catch (ignored: Exception) {
        }
    }
}
