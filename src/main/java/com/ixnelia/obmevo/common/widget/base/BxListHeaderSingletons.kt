/*
 * Holds one shared composable header lambda for a ColumnScope that draws nothing.
 */
package com.ixnelia.obmevo.common.widget.base

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

internal object BxListHeaderSingletons {
    val headerLambda: @Composable ColumnScope.() -> Unit = {

    }
}
