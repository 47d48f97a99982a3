/*
 * Exposes the same title lambda as a shared content slot for the selection screen.
 */
package com.ixnelia.obmevo.business.boxing.widget.oldselect

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable

object OldSelectWidgetCache {
    val content: @Composable BoxScope.() -> Unit = OldSelectTitleContent
}
