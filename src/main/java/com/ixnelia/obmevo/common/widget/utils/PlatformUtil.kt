/*
 * Reads the platform brand once, at object initialization, by calling the hidden
 * SystemProperties.get through reflection. Two known channel values map to their brands. Any other
 * value, or any exception (which is logged), yields the fallback brand, and isPolestar is fixed at
 * that moment.
 */
package com.ixnelia.obmevo.common.widget.utils

import android.annotation.SuppressLint
import logging.BaseLogger

object PlatformUtil : BaseLogger("BX-WIDGET", "PlatformUtil") {
    var brand: PlatformBrand = readBrand()
    val isPolestar = brand == PlatformBrand.Polestar

    @SuppressLint("PrivateApi")
    private fun readBrand(): PlatformBrand {
        return try {
            val systemPropertiesClass = Class.forName("android.os.SystemProperties")
            val getMethod = systemPropertiesClass.getDeclaredMethod("get", String::class.java)
            when (getMethod.invoke(null, "ro.flyme.build.channel").toString()) {
                "polestar" -> PlatformBrand.Polestar
                "fawhq" -> PlatformBrand.Hongqi
                else -> PlatformBrand.Meizu
            }
        } catch (ex: Exception) {
            logError("getBrand, exception=$ex")
            PlatformBrand.Meizu
        }
    }
}
