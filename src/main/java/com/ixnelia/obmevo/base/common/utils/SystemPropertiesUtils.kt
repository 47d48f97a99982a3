/*
 * Reads Android system properties by reflection on android.os.SystemProperties, looking up the
 * class and method again on each call. Any failure, or a null or wrongly typed result, returns
 * defaultValue instead of throwing.
 */
package com.ixnelia.obmevo.base.common.utils

import android.annotation.SuppressLint

@SuppressLint("PrivateApi")
object SystemPropertiesUtils {

    fun getBoolean(key: String, defaultValue: Boolean) = runCatching {
        val clazz = Class.forName("android.os.SystemProperties")
        // Boolean::class.java is the primitive boolean type, matching getBoolean(String, boolean);
        // getInt uses Int the same way.
        val method = clazz.getMethod("getBoolean", String::class.java, Boolean::class.java)
        method.invoke(null, key, defaultValue) as? Boolean
    }.getOrNull() ?: defaultValue

    fun getInt(key: String, defaultValue: Int) = runCatching {
        val clazz = Class.forName("android.os.SystemProperties")
        val method = clazz.getMethod("getInt", String::class.java, Int::class.java)
        method.invoke(null, key, defaultValue) as? Int
    }.getOrNull() ?: defaultValue

    fun getString(key: String, defaultValue: String) = runCatching {
        val clazz = Class.forName("android.os.SystemProperties")
        val method = clazz.getMethod("get", String::class.java, String::class.java)
        method.invoke(null, key, defaultValue) as? String
    }.getOrNull() ?: defaultValue
}
