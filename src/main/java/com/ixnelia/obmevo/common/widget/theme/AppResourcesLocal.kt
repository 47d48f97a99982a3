/*
 * Exposes the current brand's AppResources to composables as a static CompositionLocal.
 */
package com.ixnelia.obmevo.common.widget.theme

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf

/**
 * It has no default, so reading it outside a provider throws IllegalStateException.
 */
val localAppResources: ProvidableCompositionLocal<AppResources> =
    staticCompositionLocalOf { error("CompositionLocal LocalAppResources not present") }
