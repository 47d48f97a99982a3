/*
 * Turns byte counts into a value, unit and decimal pattern, and formats doubles with
 * DecimalFormat.
 */
package com.ixnelia.obmevo.base.common.utils

import java.math.RoundingMode
import java.text.DecimalFormat
import kotlin.math.ceil

fun Long.ceilMe(): Long {
    return ceil(this.toDouble()).toLong()
}

fun Long.toSizeUnit() = this.toDouble().toSizeUnit()

// 数值达到 1000 个当前单位即切换到下一个单位
fun Double.toSizeUnit(): UnitBean {
    // Units switch at 1000 but divide by 1024: 1,500,000 bytes passes 1000*kilo, stays under
    // 1000*mega, and gives about 1.43 MB with pattern "0.#".
    val unitBean = when {
        this <= 0.0 -> UnitBean(0.0, "KB")
        this < 1000.0 -> UnitBean(this, "B", "0")
        this < 1000.0 * kilo -> UnitBean((this / kilo), "KB", "0")
        this < 1000.0 * mega -> {
            val mb = this / mega
            if (mb - 100 >= 0) {
                UnitBean(mb, "MB", "0")
            } else {
                UnitBean(mb, "MB", "0.#")
            }
        }

        this < 1000.0 * giga -> UnitBean((this / giga), "GB", "0.##")
        else -> UnitBean((this / tera), "TB", "0.##")
    }
    return unitBean
}


fun Double.format(pattern: String = "0.##", mode: RoundingMode = RoundingMode.HALF_UP): String {
    // HALF_UP rounds 1.25 with "0.#" to 1.3; separators follow the default locale.
    val df = DecimalFormat(pattern).apply {
        roundingMode = mode
    }
    return df.format(this)
}

const val kilo = 1024L//kb
const val mega = kilo * 1024L//mb
const val giga = mega * 1024L//gb
const val tera = giga * 1024L//tb
