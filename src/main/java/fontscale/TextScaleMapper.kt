/*
 * Maps style codes 1 to 3 to scale factors; others give -1.
 */
package fontscale

/**
 * 其他字号映射
 *
 */
object TextScaleMapper {

    fun getScaleForStyle(style: Int): Float = when (style) {
        1 -> 0.60f
        2 -> 1.00f
        3 -> 1.50f
        else -> -1f
    }
}
