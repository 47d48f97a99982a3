/*
 * Identifies the vendor ROM and Android level and compares version strings. The init block runs
 * once, sorting the device into a SYSTEM_TYPE_* code by manufacturer or by a Meizu property,
 * reading the CTA flag and caching the Flyme major version parsed from Build.DISPLAY.
 * isSupportFlyme and isBiggerThanF8 read that cache, whereas the SDK checks and the
 * reflection-based isFlymeLiteOs and isHarmonyOS are recomputed on each access.
 * compareFlymeVersion extracts the display version token and passes it to compareVersion.
 */
package com.ixnelia.obmevo.base.common.utils

import android.annotation.SuppressLint
import android.os.Build
import android.text.TextUtils
import logging.BaseLogger as Logger
import java.lang.reflect.Method
import java.util.Locale
import kotlin.math.min

@SuppressLint("AnnotateVersionCheck")
object SysUtils : Logger("BX-COMMON", "SysUtils") {

    /**
     * ---- START 【Other】 ----
     */
    var systemType = -1
    /**
     * Cache of flymeVersionMajor, filled by init; it stays 0 when Build.DISPLAY is not a parsable
     * Flyme version, which keeps isSupportFlyme false.
     */
    var mFlymeVersionMajor: Int = 0

    /**
     * Always true; the SDK level is not read.
     */
    val isBiggerThanM: Boolean
        @SuppressLint("ObsoleteSdkInt")
        get() = true

    // Android 13
    val isBiggerOverT: Boolean
        get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU

    /**
     * Names with "Over" test >= the level and names with "Than" test strictly greater, so
     * isBiggerThanP is true only from API 29 (Q) on.
     */
    val isBiggerOverS: Boolean
        get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S

    val isBiggerOverR: Boolean
        get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R

    val isBiggerThanN_MR1: Boolean
        get() = Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1

    val isBiggerOverO: Boolean
        get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O

    val isBiggerThanO_MR1: Boolean
        get() = Build.VERSION.SDK_INT > (Build.VERSION_CODES.O_MR1)

    val isBiggerThanP: Boolean
        get() = Build.VERSION.SDK_INT > (Build.VERSION_CODES.P)

    val isBiggerThanQ: Boolean
        get() = Build.VERSION.SDK_INT > (Build.VERSION_CODES.Q)

    /**
     * ---- START 【魅族手机】 ----
     */
    const val MANUFACTURER_MEIZU = "meizu"
    const val MEIZU_PRODUCT_FIELD = "ro.meizu.product.model" // 魅族产品字段
    const val MANUFACTURER_HUAWEI = "huawei"
    const val MANUFACTURER_XIAOMI = "xiaomi"
    const val MANUFACTURER_OPPO = "oppo"
    const val MANUFACTURER_VIVO = "vivo"
    /**
     * Values stored in systemType; -1 means no vendor matched.
     */
    const val SYSTEM_TYPE_MEIZU = 0
    const val SYSTEM_TYPE_XIAOMI = 1
    const val SYSTEM_TYPE_HUAWEI = 2
    const val SYSTEM_TYPE_OPPO = 3
    const val SYSTEM_TYPE_VIVO = 4
    const val SUPPORT_FLYME_MIN_VERSION = 5
    var isCta = false

    /**
     * Reflects on FLYME_LITE_VERSION at each access; any failure is logged and yields false.
     */
    val isFlymeLiteOs: Boolean
        get() {
            var liteOS = false
            try {
                val cls = Class.forName("flyme.config.FlymeFeature")
                val field = cls.getDeclaredField("FLYME_LITE_VERSION")
                field.isAccessible = true
                liteOS = field.getBoolean(null)
            } catch (e: Exception) {
                logError("relfect for FlymeOs peoperty liteOS, exception:$e")
            }
            logDebug("isFlymeLiteOs = $liteOS")
            return liteOS
        }

    /**
     * True only when the static getOsBrand returns a value equal to "harmony"; any reflection
     * failure is logged and gives false.
     */
    val isHarmonyOS: Boolean
        get() = kotlin.runCatching {
            val clz = Class.forName("com.huawei.system.BuildEx")
            val method: Method = clz.getMethod("getOsBrand")
            HARMONY_OS == method.invoke(clz)
        }.onFailure { logError("check hap os error = ${it.message}") }.getOrDefault(false)

    /**
     * 是否魅族FlymeOS系统
     */
    val isMeizu: Boolean
        get() = systemType == SYSTEM_TYPE_MEIZU || isSupportFlyme || isFlymeLiteOs

    /**
     * 是否能支持flyme, 即 FlymeVersion >= SUPPORT_FLYME_MIN_VERSION(5)
     */
    val isSupportFlyme: Boolean
        get() {
            return mFlymeVersionMajor >= SUPPORT_FLYME_MIN_VERSION;
        }

    /**
     * A null manufacturer, or one matching none of the five names, leaves systemType at -1, which
     * triggers the property fallback below.
     */
    init {
        systemType = -1
        when (Build.MANUFACTURER?.lowercase()) {
            MANUFACTURER_HUAWEI -> systemType = SYSTEM_TYPE_HUAWEI
            MANUFACTURER_XIAOMI -> systemType = SYSTEM_TYPE_XIAOMI
            MANUFACTURER_MEIZU -> systemType = SYSTEM_TYPE_MEIZU
            MANUFACTURER_OPPO -> systemType = SYSTEM_TYPE_OPPO
            MANUFACTURER_VIVO -> systemType = SYSTEM_TYPE_VIVO
        }

        // Any non-empty Meizu product-model property marks the device as Meizu; an empty or null
        // result keeps -1.
        if (systemType == -1) {
            val result = ReflectUtils.invokeStaticMethodWithReturn(
                "android.os.SystemProperties",
                "get",
                arrayOf(String::class.java, String::class.java),
                MEIZU_PRODUCT_FIELD,
                ""
            )
            if (result?.toString()?.isNotEmpty() == true) {
                systemType = SYSTEM_TYPE_MEIZU
            }
        }
        isCta = (ReflectUtils.getStaticField("android.os.BuildExt", "IS_CTA") as Boolean?) ?: false

        // Parsing runs once here. isMeizu in the log line below may also run the isFlymeLiteOs
        // reflection, as it does whenever systemType and the cached version do not already settle
        // it.
        mFlymeVersionMajor = flymeVersionMajor
        logDebug("isMeizu: ${isMeizu}, isCta: $isCta, SDK: ${Build.VERSION.SDK_INT}, flymeVersionMajor: $mFlymeVersionMajor")
    }

    /**
     * True from Flyme 9 on; a cached major of 8 gives false.
     */
    fun isBiggerThanF8(): Boolean {
        return isMeizu && mFlymeVersionMajor > 8
    }

    /**
     * Takes a lowercased string: "flyme os 10.2.0" gives [10, 2] and "flyme 8.1.5" gives [8, 1].
     * Only two dot segments are parsed; a non-numeric one, a non-Flyme prefix or too few segments
     * gives null.
     */
    private fun getFlymeVersionCodes(versionString: String): IntArray? {
        val splits = versionString.split(" ")
        var result: IntArray? = null
        if (splits.size >= 2 && "flyme" == splits[0]) {
            val version = if ("os" == splits[1] && splits.size >= 3) {
                splits[2]
            } else {
                splits[1]
            }
            val versionSplits = version.split(".")
            if (versionSplits.size >= 2) {
                try {
                    result = intArrayOf(versionSplits[0].toInt(), versionSplits[1].toInt())
                } catch (e: NumberFormatException) {
                    logError("Failed to parse Flyme version code: $versionString")
                }
            }
        }
        return result
    }

    fun compareFlymeVersion(version: String): Int {
        val displayVersion: String = Build.DISPLAY
        logInfo("compareFlymeVersion, current version: $displayVersion, target version: $version")
        var displayVernum: String? = null
        val splits: List<String> = displayVersion.split(" ")
        if (splits.size >= 2 && "flyme".equals(splits[0], ignoreCase = true)) {
            displayVernum = if ("os".equals(
                    splits[1],
                    true
                ) && splits.size >= 3
            ) splits[2] else splits[1]
        } else {
            displayVernum = splits[0]
        }
        if (displayVernum == null || displayVernum.isEmpty()) {
            logError("compareFlymeVersion, version illegal")
            return -1
        } else {
            val result = compareVersion(displayVernum, version)
            logError("compareFlymeVersion, result: $result")
            return result
        }
    }

    /**
     * Integer segments compare numerically, so "1.10" beats "1.9"; a pair with a non-numeric side
     * falls back to String.compareTo. Only the sign of the first differing segment is returned.
     */
    fun compareVersion(version1: String, version2: String): Int {
        if (version1 == version2) {
            return 0
        }

        val v1 = version1.trim().split(".")
        val v2 = version2.trim().split(".")

        val minLength = min(v1.size, v2.size)

        var diff = 0

        // stops at the first differing segment
        for (it in 0 until minLength) {
            diff = try {
                v1[it].toInt() - v2[it].toInt()
            } catch (e: NumberFormatException) {
                v1[it].compareTo(v2[it])
            }

            if (diff != 0) {
                break
            }
        }

        if (diff == 0) {
            // only the extra segments of the longer version decide the result
            if (v1.size > minLength) {
                // Blank or non-positive extra segments are ignored, so "1.2.0" equals "1.2". A
                // positive or non-numeric extra segment, as in "1.2.a", makes version1 larger.
                for (it in minLength until v1.size) {
                    try {
                        if (v1[it].isBlank() || Integer.parseInt(v1[it]) <= 0) {
                        } else {
                            return 1
                        }
                    } catch (e: NumberFormatException) {
                        return 1
                    }
                }

                return 0
            } else {
                // Also reached when both lengths are equal; there the loop is empty and 0 results.
                // Extra segments in version2 are judged the same way.
                for (it in minLength until v2.size) {
                    val element = v2[it]
                    try {
                        if (element.isBlank() || element.toInt() <= 0) {
                        } else {
                            return -1
                        }
                    } catch (e: NumberFormatException) {
                        return -1
                    }
                }

                return 0
            }
        } else {
            return if (diff > 0) 1 else -1
        }
    }


    // 获取当前系统的major版本整型值
    val flymeVersionMajor: Int
        get() {
            // Recomputed on every access; 0 when Build.DISPLAY is empty or not a parsable Flyme
            // version.
            val version = Build.DISPLAY
            logError("Flyme version: $version")
            if (!TextUtils.isEmpty(version)) {
                // Lowercasing lets the case-sensitive "flyme" and "os" checks in
                // getFlymeVersionCodes match.
                val low = version.lowercase(Locale.getDefault())
                val flymeVersionCodes = getFlymeVersionCodes(low)
                if (flymeVersionCodes != null && flymeVersionCodes.isNotEmpty()) {
                    return flymeVersionCodes[0]
                }
            }
            return 0
        }

    const val HARMONY_OS = "harmony"
}
