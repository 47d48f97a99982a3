/*
 * Holds one shared formatter, with month, day and time down to milliseconds, that AndroidLogger
 * uses for timestamps.
 */
package com.ixnelia.obmevo.base.logger.core

import java.text.SimpleDateFormat
import java.util.Locale

object LogTimeFormat {
    @JvmField
    val timeFormat: SimpleDateFormat = SimpleDateFormat("MM-dd HH:mm:ss SSS", Locale.CHINA)

    @JvmStatic
    fun getTimeFormat(): SimpleDateFormat {
        return timeFormat
    }
}
