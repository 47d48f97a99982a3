package com.ixnelia.obmevo.business.boxing.widget.typeselect

import androidx.compose.foundation.layout.l_2
import androidx.compose.runtime.Composable

object TypeSelectComposables2 {

    /**
     * The lambda reads typeHeaderContent only when invoked, so its later declaration is already
     * initialized.
     */
    val transferAdjustLayout: @Composable l_2.() -> Unit = {
        TypeHeaderContent(typeHeaderContent)
    }

    val placeholderContent: @Composable l_2.() -> Unit = { }

    val typeHeaderContent: @Composable l_2.() -> Unit = {
        TypeListContent()
    }

}
