/*
 * Holds four composable slot lambdas that all have empty bodies, so calling any of them emits no
 * UI.
 */
package com.ixnelia.obmevo.business.boxing.widget.layout

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

object LinkLayoutComposables {
    val linkLayoutSlot1: (@Composable ColumnScope.() -> Unit) = { }

    /**
     * This is the only slot with a BoxScope receiver, so it can only be invoked inside a Box.
     */
    val linkLayoutSlot2: (@Composable BoxScope.() -> Unit) = { }

    val linkLayoutSlot3: (@Composable ColumnScope.() -> Unit) = { }

    val linkLayoutSlot4: (@Composable ColumnScope.() -> Unit) = { }
}
