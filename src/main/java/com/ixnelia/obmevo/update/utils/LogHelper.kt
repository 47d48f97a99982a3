/*
 * Sends every message to Logger3.i with "updatelog" and this object's class name.
 */
package com.ixnelia.obmevo.update.utils

import com.ixnelia.obmevo.base.logger.core.Logger3

object LogHelper {
    fun logInfo(text: String) {
        Logger3.i("updatelog", LogHelper::class.java.name, text)
    }
}
