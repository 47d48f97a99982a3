package app.units

/**
 * Packs two float values into a single [Long] value: the bits of [val1] go into the high
 * 32 bits and the bits of [val2] into the low 32 bits.
 */
fun packFloatPair(
    val1: Float,
    val2: Float
): Long {
    val h1 = val1.toBits()
    val h2 = val2.toBits()
    // The mask stops a negative h2 from sign-extending over val1's bits.
    return Velocity((h1.toLong() shl 32) or (h2.toLong() and 0xFFFFFFFFL)).packedValue
}
