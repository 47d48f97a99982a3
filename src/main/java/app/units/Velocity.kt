package app.units

/**
 * Two dimensional velocity in pixels per second.
 */
@JvmInline
value class Velocity(val packedValue: Long) {

    /**
     * Copies this velocity, replacing only the components passed.
     */
    fun create(
        xPerSecond: Float = this.xPerSecond,
        yPerSecond: Float = this.yPerSecond
    ): Velocity = Velocity(packFloatPair(xPerSecond, yPerSecond))

    companion object {
        /**
         * A velocity of 0 pixels per second.
         */
        val Zero = Velocity(packFloatPair(0.0f, 0.0f))
    }

    override fun toString(): String = "($xPerSecond, $yPerSecond) px/sec"

    val xPerSecond: Float
        get() {
            // x lives in the high 32 bits; shr sign-extends, but toInt keeps only the low 32 bits
            // that hold x.
            return Float.fromBits((packedValue shr 32).toInt())
        }

    val yPerSecond: Float
        get() {
            // y is the low 32 bits, read as raw float bits.
            return Float.fromBits((packedValue and 0xFFFFFFFFL).toInt())
        }

    /**
     * Subtraction operator, returns a [Velocity] whose x and y are the results of subtracting x and y
     * of the second velocity from this one.
     */
    inline operator fun minus(other: Velocity): Velocity {
        // Each component is computed in Float; a NaN or infinite input component carries into the
        // same result component.
        return packFloatPair(
            xPerSecond - other.xPerSecond,
            yPerSecond - other.yPerSecond
        ).let(::Velocity)
    }

    /**
     * Add operator, returns a [Velocity] whose x and y are the results of adding x and y of the second
     * velocity to this one.
     */
    inline operator fun plus(other: Velocity): Velocity {
        return packFloatPair(
            xPerSecond + other.xPerSecond,
            yPerSecond + other.yPerSecond
        ).let(::Velocity)
    }

    /**
     * Multiplication operator.
     * Returns a Velocity whose x and y values have been multiplied by [operand].
     */
    inline operator fun times(operand: Float): Velocity {
        return packFloatPair(
            xPerSecond * operand,
            yPerSecond * operand
        ).let(::Velocity)
    }
}
