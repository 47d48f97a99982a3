/*
 * Packs a unit type and a float into one Long: the type index goes in bits 32 and up, and the
 * float's raw bits go in the low 32. The type index picks from unitTypes, so Sp's 0x100000000
 * selects index 1.
 */
package app.units

@JvmInline
value class TextUnit(
    val packedValue: Long
) {

    companion object {
        private val unitTypes = arrayOf(TextUnitType.Unspecified, TextUnitType.Sp, TextUnitType.Em)

        /**
         * Type bits 0 and a NaN value.
         */
        val Unspecified = pack(0L, Float.NaN)
    }

    // Unit type bits (bits 32-39); zero means the unit is unspecified
    val rawType: Long
        get() = packedValue and 0xFF00000000L

    val type: TextUnitType
        get() = unitTypes[(rawType ushr 32).toInt()]

    val value: Float
        get() = Float.fromBits((packedValue and 0xFFFFFFFFL).toInt())

    override fun toString(): String {
        return when (type) {
            TextUnitType.Unspecified -> "Unspecified"
            TextUnitType.Sp -> "$value.sp"
            TextUnitType.Em -> "$value.em"
            else -> "Invalid"
        }
    }

}

@PublishedApi
internal fun pack(unitType: Long, v: Float): TextUnit {
    // The mask stops sign extension from overwriting the type: -1.0f is 0xBF800000, toLong makes
    // that 0xFFFFFFFFBF800000, and masking brings it back to 0xBF800000.
    return TextUnit(unitType or (0xFFFFFFFFL and v.toBits().toLong()))
}
