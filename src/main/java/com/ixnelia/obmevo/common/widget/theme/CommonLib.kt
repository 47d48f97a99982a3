/*
 * Turns theme attributes into Compose values for the shared widgets. Colors come from colorAttr on
 * each read. Corner radii come from dpAttr, which is given a dp default, and are then converted to
 * pixels with the current LocalDensity.
 */
package com.ixnelia.obmevo.common.widget.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import com.ixnelia.obmevo.common.widget.R

/**
 * The object holds no cached values; each getter computes its result again on every access.
 */
object CommonLib {

    val ColorPrimary: Color
        @Composable get() = colorAttr(R.attr.colorPrimary)

    val ColorBrand: Color
        @Composable get() = colorAttr(R.attr.colorBrand)

    val ColorSurface: Color
        @Composable get() = colorAttr(R.attr.colorSurface)

    val ColorSurfaceContainer: Color
        @Composable get() = colorAttr(R.attr.colorSurfaceContainer)

    val ColorSurfaceContainerLowest: Color
        @Composable get() = colorAttr(R.attr.colorSurfaceContainerLowest)

    val ColorSurfaceContainerHigh: Color
        @Composable get() = colorAttr(R.attr.colorSurfaceContainerHigh)

    /**
     * Despite the name, this reads the colorShadow attribute.
     */
    val ColorSurfaceShadow: Color
        @Composable get() = colorAttr(R.attr.colorShadow)

    val ColorSurfaceCamera: Color
        @Composable get() = colorAttr(R.attr.colorSurfaceCamera)

    val ColorOnPrimary: Color
        @Composable get() = colorAttr(R.attr.colorOnPrimary)

    val ColorOnPrimaryContainer: Color
        @Composable get() = colorAttr(R.attr.colorOnPrimaryContainer)

    val ColorOnSurface: Color
        @Composable get() = colorAttr(R.attr.colorOnSurface)

    val ColorOnSurfaceVariant: Color
        @Composable get() = colorAttr(R.attr.colorOnSurfaceVariant)

    val ColorOutlineVariant: Color
        @Composable get() = colorAttr(R.attr.colorOutlineVariant)

    /**
     * The result is in pixels, not dp: a 20.dp value at density 2.0 gives 40f.
     */
    val CornerLarge: Float
        @Composable @ReadOnlyComposable get() = with(LocalDensity.current) { dpAttr(R.attr.cornerLarge, 20.dp).toPx() }

    /**
     * This follows the same conversion as CornerLarge with a 16.dp default, giving 32f at density
     * 2.0.
     */
    val CornerMedium: Float
        @Composable @ReadOnlyComposable get() = with(LocalDensity.current) { dpAttr(R.attr.cornerMedium, 16.dp).toPx() }

    /**
     * This follows the same conversion with a 10.dp default, giving 20f at density 2.0.
     */
    val CornerSmall: Float
        @Composable @ReadOnlyComposable get() = with(LocalDensity.current) { dpAttr(R.attr.cornerSmall, 10.dp).toPx() }

}
