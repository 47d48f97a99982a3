/*
 * Composable that remembers one BitmapPainter2 per call site and hands it the current model on
 * every recomposition.
 */
package com.ixnelia.obmevo.common.widget.thumbnail

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.painter.Painter

@Composable
fun rememberThumbnailPainter2(
   model: Any?,
): Painter {
    val painter = remember {
        BitmapPainter2(model)
    }
    painter.setModel(model)
    return painter
}
