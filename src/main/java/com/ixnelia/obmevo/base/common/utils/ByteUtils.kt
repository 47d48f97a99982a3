/*
 * Formats bytes as lowercase two-digit hex, for example byte -1 gives "ff". Null or empty input
 * gives an empty string.
 */
package com.ixnelia.obmevo.base.common.utils

object ByteUtils {

    fun bytes2Hex(array :ByteArray?) :String{
        val sb = StringBuilder("")
        array?.let {
            for (b in it) {
                val hex = String.format("%02x", b)
                sb.append(hex)
            }
        }
        return sb.toString()
    }
}
