/*
 * Builds Material3 dark and light color schemes from the theme-attribute colors in CommonLib. Both
 * getters fill the same seven roles, so every other role keeps the default of its base scheme.
 */
package com.ixnelia.obmevo.common.widget.theme

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable

/**
 * This getter is composable because the CommonLib colors are read through composable getters.
 * Nothing is cached, so every access builds a new scheme.
 */
val DarkColorPalette: ColorScheme
    @Composable get() = darkColorScheme(
        primary = CommonLib.ColorPrimary,
        surface = CommonLib.ColorSurface,
        surfaceVariant = CommonLib.ColorSurfaceContainerLowest,
        onPrimary = CommonLib.ColorOnPrimary,
        onSurface = CommonLib.ColorOnSurface,
        onSurfaceVariant = CommonLib.ColorOnSurfaceVariant,
        outlineVariant = CommonLib.ColorOutlineVariant
    )

/**
 * This uses the same mapping as DarkColorPalette; only the base scheme differs, so unmapped roles
 * take light defaults.
 */
val LightColorPalette: ColorScheme
    @Composable get() = lightColorScheme(
        primary = CommonLib.ColorPrimary,
        surface = CommonLib.ColorSurface,
        surfaceVariant = CommonLib.ColorSurfaceContainerLowest,
        onPrimary = CommonLib.ColorOnPrimary,
        onSurface = CommonLib.ColorOnSurface,
        onSurfaceVariant = CommonLib.ColorOnSurfaceVariant,
        outlineVariant = CommonLib.ColorOutlineVariant
    )
