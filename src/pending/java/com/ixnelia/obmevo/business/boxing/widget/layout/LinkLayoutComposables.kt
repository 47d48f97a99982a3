package com.ixnelia.obmevo.business.boxing.widget.layout

import androidx.compose.foundation.layout.f_2
import androidx.compose.foundation.layout.l_2
import androidx.compose.runtime.Composable

object LinkLayoutComposables {
    /**
     * Each slot is an empty lambda, so invoking it composes nothing.
     */
    val linkLayoutSlot1: (@Composable l_2.() -> Unit) = { }

    val linkLayoutSlot2: (@Composable f_2.() -> Unit) = { }

    val linkLayoutSlot3: (@Composable l_2.() -> Unit) = { }

    val linkLayoutSlot4: (@Composable l_2.() -> Unit) = { }
}
