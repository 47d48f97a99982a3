/*
 * Holds three composable slot lambdas with ColumnScope receivers; each has an empty body, so
 * invoking one inside a Column adds nothing.
 */
package com.ixnelia.obmevo.business.boxing.widget.layout

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

object TransferLayoutComposables {
    val transferSlot1: (@Composable ColumnScope.() -> Unit) = { }

    val transferSlot2: (@Composable ColumnScope.() -> Unit) = { }

    val transferSlot3: (@Composable ColumnScope.() -> Unit) = { }
}
