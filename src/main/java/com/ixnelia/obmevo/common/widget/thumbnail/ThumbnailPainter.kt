/*
 * Keeps one BitmapPainter across recompositions and passes it the latest model, which restarts
 * loading only when the model changes.
 */
package com.ixnelia.obmevo.common.widget.thumbnail

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.painter.Painter

@Composable
fun rememberThumbnailPainter(model: Any?): Painter {
    val painter = remember {
        BitmapPainter(model)
    }
    painter.setModel(model)
    return painter
}
