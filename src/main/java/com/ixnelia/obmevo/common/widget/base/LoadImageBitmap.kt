package com.ixnelia.obmevo.common.widget.base

import android.content.Context
import android.graphics.BitmapFactory
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap

/**
 * Decodes a drawable resource into an ImageBitmap.
 */
fun loadImageBitmap(context: Context, resId: Int): ImageBitmap =
    BitmapFactory.decodeResource(context.resources, resId).asImageBitmap()
