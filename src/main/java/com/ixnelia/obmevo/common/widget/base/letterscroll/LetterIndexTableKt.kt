/*
 * Draws a vertical strip of index letters on a Canvas and reports which letter a finger touches.
 * Its size and text metrics come from one remembered LetterScrollHelper. During a touch gesture,
 * the pointer's y position is mapped to a letter row, and the callback fires each time the row
 * changes.
 */
package com.ixnelia.obmevo.common.widget.base.letterscroll

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.forEachGesture
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp
import kotlin.math.ceil

@Composable
fun BxLetterIndexTable(
    modifier: Modifier = Modifier,
    fontSize: TextUnit = 12.sp,
    callback: ((String) -> Unit)? = null
) {
    val fontSizePx = with(LocalDensity.current) { fontSize.toPx() }
    // remember keeps one helper across recompositions, while apply pushes the current text size
    // and callback into it on every recomposition.
    val renderModel = remember {
        LetterScrollHelper()
    }.apply {
        textSize = fontSizePx
        this.callback = callback
    }
    val boxWidth = with(LocalDensity.current) {
        (renderModel.horizontalPadding * 2 + renderModel.letterHeight).toDp()
    }
    // The height covers both vertical paddings, n letter rows and n-1 gaps between them.
    val boxHeight = with(LocalDensity.current) {
        (renderModel.verticalPadding * 2 + renderModel.letterHeight * renderModel.letters.size +
                renderModel.letterSpacing * (renderModel.letters.size - 1)).toDp()
    }
    Canvas(modifier = modifier
        .width(boxWidth)
        .height(boxHeight)
        .pointerInput(Unit) {
            forEachGesture {
                awaitPointerEventScope {
                    // This is reset for each gesture, so the first letter of every new touch is
                    // reported even if it repeats the last one.
                    var itemIndex = -1

                    // Maps the pointer's y position to a letter row and reports each newly entered letter
                    fun updateSelectedIndex(event: PointerInputChange) {
                        // With padding 10, letterHeight 20 and spacing 25 per row, y=30 gives
                        // ceil(0/25)=0, and y=31 gives ceil(1/25)=1. Row k therefore ends at
                        // letter k's baseline.
                        val index = ceil(
                            (
                                    event.position.y - renderModel.verticalPadding - renderModel.letterHeight) /
                                    (renderModel.letterHeight + renderModel.letterSpacing)
                        ).toInt()
                        if (index != itemIndex) {
                            itemIndex = index
                            // Out-of-range rows still update itemIndex but skip the callback.
                            renderModel.letters.getOrNull(itemIndex)?.also {
                                renderModel.callback?.invoke(it)
                            }
                        }
                    }

                    val down = awaitFirstDown()
                    do {
                        val event = awaitPointerEvent()
                        // The gesture stops once the first pointer disappears from the event.
                        event.changes.find {
                            it.id == down.id
                        }?.also {
                            updateSelectedIndex(it)
                        } ?: break
                    } while (event.type != PointerEventType.Release && event.type != PointerEventType.Exit)
                }
            }
        }) {
        var baselineY = renderModel.verticalPadding
        for (item in renderModel.letters) {
            // drawText takes a baseline, so y advances by a full letter height before each letter
            // is drawn.
            baselineY += renderModel.letterHeight
            drawContext.canvas.nativeCanvas.drawText(
                item, center.x, baselineY, renderModel.paint
            )
            baselineY += renderModel.letterSpacing
        }
    }
}
