/*
 * Draws a toggleable checkbox icon that keeps its own checked state, seeded from the caller's
 * value. A tap flips that state and reports the new value through onCheckedChanged. A
 * resource-id-keyed bitmap cache and loader sit alongside it, but the checkbox itself draws
 * through painterResource.
 */
package com.ixnelia.obmevo.common.widget.base

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import com.ixnelia.obmevo.common.widget.R

/**
 * Global, unbounded and unsynchronized, keyed only by drawable resource id. Entries are never
 * evicted, so a bitmap stays for the life of the process.
 */
val drawableCache: HashMap<Int, ImageBitmap> = HashMap()

@Composable
fun BxCheckBox(
    modifier: Modifier = Modifier,
    checked: Boolean,
    size: Dp = 40.dp,
    align: Alignment = Alignment.Center,
    selectAble: Boolean = true,
    onCheckedChanged: (Boolean) -> Unit = {}
) {
    // The click lambda reads this holder, so a later selectAble value takes effect without
    // recreating the lambda.
    val selectAbleState = rememberUpdatedState(selectAble)
    // Keyed on checked, so a new value from the caller resets local state. Taps in between change
    // only this local copy, for example false, then tap, then true, until the parent passes a
    // different checked.
    val checkedState = remember(checked) { mutableStateOf(checked) }
    return Box(
        modifier = modifier
            .size(size)
            .dullClickable {
                // When not selectable, taps are ignored and the box is drawn at half alpha.
                if (selectAbleState.value) {
                    checkedState.value = !checkedState.value
                    onCheckedChanged(checkedState.value)
                }
            }
            .alpha(if (selectAble) 1f else 0.5f)
        ,
        contentAlignment = align
    ) {
        Image(
            painter = painterResource(checkIconRes(checkedState.value)),
            contentDescription = null,
            modifier = Modifier.size(24.dp),
            contentScale = ContentScale.Fit,
        )
    }
}

fun loadPainter(context: Context, id: Int): ImageBitmap {
    // On a miss the drawable is decoded once and stored. The !! throws if the id resolves to no
    // drawable. A hit returns the cached bitmap whatever context is passed.
    return drawableCache[id] ?: ContextCompat.getDrawable(context, id)!!.toBitmap()
        .asImageBitmap().also { drawableCache[id] = it }
}

/**
 * True maps to checkbox_enable and false maps to checkbox_disable.
 */
fun checkIconRes(enable: Boolean) =
    if (enable) R.drawable.checkbox_enable else R.drawable.checkbox_disable
