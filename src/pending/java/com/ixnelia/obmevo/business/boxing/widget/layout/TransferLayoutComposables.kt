package com.ixnelia.obmevo.business.boxing.widget.layout

import androidx.compose.foundation.layout.l_2
import androidx.compose.runtime.Composable

object TransferLayoutComposables {
    /**
     * All three slots are empty lambdas and compose nothing.
     */
    val transferSlot1: (@Composable l_2.() -> Unit) = { }

    val transferSlot2: (@Composable l_2.() -> Unit) = { }

    val transferSlot3: (@Composable l_2.() -> Unit) = { }
}
