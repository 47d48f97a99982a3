package com.ixnelia.obmevo.common.widget.base

import androidx.compose.foundation.layout.l_2
import androidx.compose.runtime.Composable

internal object BxListHeaderSingletons {
    /**
     * One shared empty header lambda, reused by every caller instead of a new one each time.
     */
    val headerLambda: @Composable l_2.() -> Unit = {

    }
}
