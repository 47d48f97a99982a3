/*
 * Converts degrees to radians as Float, so 90f gives about 1.5708.
 */
package com.ixnelia.obmevo.common.widget.devicelayout

import kotlin.math.PI

fun Float.toRadians(): Float {
    return this / 180 * PI.toFloat()
}
