package app.units

@JvmInline
value class TextUnitType @PublishedApi internal constructor(
    @PublishedApi
    internal val packedValue: Long
) {

    companion object {
        /**
         * Each value equals the type bits TextUnit keeps in bits 32-39 of its packedValue.
         */
        val Unspecified: TextUnitType = TextUnitType(0)

        /**
         * Sp is scale independent pixels (the actual pixel size depends on the screen density
         * of a device).
         */
        val Sp = TextUnitType(0x100000000L)

        /**
         * Em is a unit of measure relative to the size of the current font.
         */
        val Em = TextUnitType(0x200000000L)
    }

    override fun toString(): String {
        // Matching compares packedValue, so any other bit pattern prints Invalid.
        return when (this) {
            Unspecified -> "Unspecified"
            Sp -> "Sp"
            Em -> "Em"
            else -> "Invalid"
        }
    }
}
