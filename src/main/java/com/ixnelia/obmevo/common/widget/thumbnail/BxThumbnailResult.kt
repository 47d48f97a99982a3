/*
 * Pairs a loaded thumbnail bitmap with the memory-cache key computed for its request.
 */
package com.ixnelia.obmevo.common.widget.thumbnail

import android.graphics.Bitmap
import com.ixnelia.obmevo.common.widget.thumbnail.memorycache.IMemoryCache

data class BxThumbnailResult(
    val bitmap: Bitmap,
    val memoryKey: IMemoryCache.Key
)
