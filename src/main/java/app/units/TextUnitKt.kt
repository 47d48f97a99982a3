/*
 * Builds Sp text units from numbers through pack, and tests for the unspecified unit by checking
 * for zero type bits.
 */
package app.units

// 0x100000000L is the Sp unit type
inline val Int.sp: TextUnit
    get() {
        return pack(0x100000000L, this.toFloat())
    }

inline val Double.sp: TextUnit
    get() {
        return pack(0x100000000L, this.toFloat())
    }

/**
 * type is passed to pack unchanged, so it must already be shifted into bits 32 and up.
 */
fun createTextUnit(value: Float, type: Long): TextUnit =
    pack(type, value)

val TextUnit.isUnspecified: Boolean
    get() {
        return rawType == 0x0L
    }

@PublishedApi
internal inline fun checkNotUnspecified(value: TextUnit) {
    require(!value.isUnspecified) { "Cannot perform operation for Unspecified type." }
}
