/*
 * Exposes the nearest provided localAppResources value to composables.
 */
package com.ixnelia.obmevo.common.widget.theme

import androidx.compose.runtime.Composable

object BxTheme {
    val resources
        @Composable
        get() = localAppResources.current
}
