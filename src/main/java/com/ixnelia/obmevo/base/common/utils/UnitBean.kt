/*
 * Pairs a numeric value with a unit label; toString joins the pattern-formatted value and the unit
 * with no space between them.
 */
package com.ixnelia.obmevo.base.common.utils

data class UnitBean(
        val value: Double,
        val unit: String,
        val pattern: String = "0.##"
) {

    fun sizeString(): String {
        return value.format(pattern)
    }

    override fun toString(): String {
        return "${value.format(pattern)}$unit"
    }

}
