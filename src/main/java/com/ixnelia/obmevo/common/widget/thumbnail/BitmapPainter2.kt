/*
 * Compose painter that draws a thumbnail bitmap for a model object, loading it through
 * ThumbnailLoader2. When the painter enters composition, onRemembered calls loadImage. loadImage
 * either takes the bitmap straight from the memory cache or submits the model and waits for the
 * RequestCallback methods. Results land in a Compose state that onDraw reads, so a new bitmap
 * causes a redraw. setModel swaps models by resetting and reloading, and leaving composition also
 * resets. Reset cancels the request and releases the cached entry.
 */
package com.ixnelia.obmevo.common.widget.thumbnail

import androidx.compose.runtime.RememberObserver
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.toSize
import com.ixnelia.obmevo.common.widget.request.RequestCallback
import com.ixnelia.obmevo.common.widget.thumbnail.memorycache.IMemoryCache
import kotlin.coroutines.CoroutineContext
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope

class BitmapPainter2(
    private var model: Any?,
    private val imageLoader: ThumbnailLoader2 = ThumbnailLoader2.instance,
    private val srcOffset: IntOffset = IntOffset.Zero,
) : Painter(), RememberObserver,
    CoroutineScope,
    RequestCallback<Any, BxThumbnailResult> {

    /**
     * Delegates to the MainScope below; the getter reads it on every access, so it does not depend
     * on the order the fields are declared in.
     */
    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    private val scope = MainScope()

    private var alpha: Float = 1.0f

    /**
     * Null means nothing is drawn; writing this state from the callbacks invalidates any draw that
     * read it.
     */
    private val imageState = mutableStateOf<ImageBitmap?>(null)

    private var colorFilter: ColorFilter? = null

    private val image: ImageBitmap? by imageState

    /**
     * Passes imageSize through checkSrcSize, which throws IllegalArgumentException if srcOffset
     * has a negative component.
     */
    private val srcSize: IntSize get() = checkSrcSize(srcOffset, imageSize)

    /**
     * Memory-cache key of the last accepted result, kept so reset can release that entry.
     */
    private var cacheKey: IMemoryCache.Key? = null

    private val filterQuality: FilterQuality = FilterQuality.Low

    /**
     * Falls back to 1x1 while no bitmap is loaded, so the intrinsic size is 1x1 instead of zero
     * before the first result arrives.
     */
    private val imageSize: IntSize
        get() = IntSize(
            width = image?.width ?: 1,
            height = image?.height ?: 1,
        )

    /**
     * Draws nothing until a bitmap exists, then scales the whole image onto the painter bounds
     * rounded to whole pixels; for example, 100.6 x 50.4 becomes 101 x 50.
     */
    override fun DrawScope.onDraw() {
        image?.let { bmp ->
            drawImage(
                image = bmp,
                srcOffset = srcOffset,
                srcSize = imageSize,
                dstSize = IntSize(
                    width = size.width.roundToInt(),
                    height = size.height.roundToInt(),
                ),
                alpha = alpha,
                colorFilter = colorFilter,
                filterQuality = filterQuality,
            )
        }
    }

    /**
     * Returning true tells Painter that alpha is handled inside onDraw, so Painter does not need
     * to apply it separately.
     */
    override fun applyAlpha(alpha: Float): Boolean {
        this.alpha = alpha
        return true
    }

    override fun applyColorFilter(colorFilter: ColorFilter?): Boolean {
        this.colorFilter = colorFilter
        return true
    }

    override val intrinsicSize: Size get() = srcSize.toSize()

    override fun toString(): String =
        "BitmapPainter(image=${image}, srcOffset=${srcOffset}, srcSize=${
            imageSize
        }, filterQuality=${filterQuality})"

    override fun onStage(
        request: Any,
        stage: Int,
        extra: Any?
    ) {
    }

    /**
     * Only a result for the current model is kept; a late result for a model already replaced by
     * setModel fails the equals check and is dropped.
     */
    override fun onResult(request: Any, result: BxThumbnailResult) {
        if (request == model) {
            cacheKey = result.memoryKey
            imageState.value = result.bitmap.asImageBitmap()
        }
    }

    override fun onError(request: Any, exception: Exception) {
        if (request == model) {
            imageState.value = null
        }
    }

    /**
     * Abandoned and forgotten are handled alike, so a painter leaving composition never keeps a
     * request running.
     */
    override fun onAbandoned() {
        reset()
    }

    override fun onForgotten() {
        reset()
    }

    override fun onRemembered() {
        loadImage()
    }

    /**
     * Does nothing when there is no model; otherwise the in-flight request is cancelled before the
     * model is cleared, because cancel is keyed by that model.
     */
    private fun reset() {
        val currentModel = model ?: return
        imageLoader.cancel(currentModel)
        cacheKey?.let {
            imageLoader.evictFromMemoryCache(it)
        }
        model = null
        cacheKey = null
        imageState.value = null
    }

    /**
     * Called on every recomposition, so an equal model returns at once; for example, passing the
     * same Int twice loads once, while a different Int resets and then loads.
     */
    fun setModel(model: Any?) {
        if (model == this.model) {
            return
        }
        reset()
        this.model = model
        loadImage()
    }

    /**
     * A memory-cache hit sets the image synchronously and skips the loader queue and callbacks; a
     * miss submits this painter as the callback.
     */
    fun loadImage() {
        val currentModel = model ?: return
        val fromCache = imageLoader.getFromMemoryCache(currentModel)
        if (fromCache != null) {
            imageState.value = fromCache.asImageBitmap()
            return
        }
        imageLoader.submit(currentModel, this)
    }

    /**
     * Throws IllegalArgumentException on a negative offset or size, or on a size larger than the
     * image (taken as 1 when no image is loaded).
     */
    private fun checkSrcSize(srcOffset: IntOffset, srcSize: IntSize): IntSize {
        require(srcOffset.x >= 0 && srcOffset.y >= 0 &&
                srcSize.width >= 0 && srcSize.height >= 0 &&
                (srcSize.width <= (image?.width ?: 1)) &&
                (srcSize.height <= (image?.height ?: 1))
        )
        return srcSize
    }
}
