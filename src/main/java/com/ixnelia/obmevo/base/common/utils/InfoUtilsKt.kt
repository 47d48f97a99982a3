/*
 * Formats an epoch-millisecond Long as date-time text in the device time zone using Locale.CHINA.
 */
@file:JvmName("InfoUtilsKt")

package com.ixnelia.obmevo.base.common.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

fun Long.toDateString(
    pattern: String = "yyyy-MM-dd HH:mm:ss.SSS",
): String = SimpleDateFormat(pattern, Locale.CHINA).format(Date(this))
