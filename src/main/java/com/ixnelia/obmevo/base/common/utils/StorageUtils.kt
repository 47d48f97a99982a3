/*
 * Reports bytes available to the app on the filesystem holding the primary external storage
 * directory.
 */
package com.ixnelia.obmevo.base.common.utils

import android.os.Environment
import android.os.StatFs
import logging.BaseLogger as Logger

object StorageUtils : Logger("BX-COMMON", "StorageUtils") {
    fun getFreeStorage(): Long {
        val sf = StatFs(Environment.getExternalStorageDirectory().path)
        return sf.availableBytes
    }
}
