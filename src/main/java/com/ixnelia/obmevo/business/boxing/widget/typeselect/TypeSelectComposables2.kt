/*
 * Holds composable ColumnScope slots: transferAdjustLayout wraps typeHeaderContent in
 * TypeHeaderContent, which draws TypeListContent.
 */
package com.ixnelia.obmevo.business.boxing.widget.typeselect

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

object TypeSelectComposables2 {

    /**
     * typeHeaderContent is read only when this runs.
     */
    val transferAdjustLayout: @Composable ColumnScope.() -> Unit = {
        TypeHeaderContent(typeHeaderContent)
    }

    val placeholderContent: @Composable ColumnScope.() -> Unit = { }

    val typeHeaderContent: @Composable ColumnScope.() -> Unit = {
        TypeListContent()
    }

}
