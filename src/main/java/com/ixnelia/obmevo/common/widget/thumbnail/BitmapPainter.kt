/*
 * Paints a bitmap for a model object, loading it asynchronously. Loading runs as a coroutine on
 * the main scope. It first asks the loader's memory cache and, on a miss, suspends in loadBitmap.
 * The result goes into a Compose state so the painter redraws. Composition callbacks and setModel
 * drive the lifecycle: clear() cancels the running job, evicts the recorded memory key and drops
 * the image, and loadImage() starts a load for the current model.
 */
package com.ixnelia.obmevo.common.widget.thumbnail

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.RememberObserver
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
import com.ixnelia.obmevo.common.widget.thumbnail.memorycache.IMemoryCache
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class BitmapPainter(
    private var model: Any?,
    private val imageLoader: ThumbnailLoader = ThumbnailLoader.Companion.getInstance(),
    private val srcOffset: IntOffset = IntOffset.Zero
) : Painter(), RememberObserver, CoroutineScope by MainScope() {
    /**
     * Set by loadImage and cancelled by clear(); clear() does nothing at all while this is null.
     */
    private var loadJob: Job? = null
    /**
     * Recorded only when the image came from loadBitmap, so clear() can release that cache entry.
     */
    private var memoryKey: IMemoryCache.Key? = null
    private var alpha: Float = 1.0f
    private var colorFilter: ColorFilter? = null
    private val filterQuality = FilterQuality.Low
    /**
     * Backed by Compose state so that assigning a loaded bitmap invalidates any drawing that read
     * it.
     */
    private val imageState: MutableState<ImageBitmap?> = mutableStateOf(null)
    override val intrinsicSize: Size
        get() = computeSrcSize().toSize()

    override fun onAbandoned() {
        clear()
    }

    override fun onForgotten() {
        clear()
    }

    /**
     * Clears first so a job already started by setModel is cancelled before a new load begins.
     */
    override fun onRemembered() {
        clear()
        loadImage()
    }

    override fun applyAlpha(alpha: Float): Boolean {
        this.alpha = alpha
        return true
    }

    override fun applyColorFilter(colorFilter: ColorFilter?): Boolean {
        this.colorFilter = colorFilter
        return true
    }

    /**
     * Draws the bitmap from srcOffset, scaled into the draw area rounded to whole pixels; a 99.6
     * by 50.2 area becomes 100 by 50. Nothing is drawn until an image is loaded.
     */
    override fun DrawScope.onDraw() {
        val image = image ?: return
        val width = size.width.roundToInt()
        val height = size.height.roundToInt()
        drawImage(
            image,
            srcOffset,
            getImageSize(),
            dstSize = IntSize(width, height),
            alpha = alpha,
            colorFilter = colorFilter,
            filterQuality = filterQuality
        )
    }

    val image: ImageBitmap?
        get() = imageState.value

    override fun toString(): String {
        return "BitmapPainter(image=$image, srcOffset=$srcOffset, srcSize=${getImageSize()}, filterQuality=${filterQuality})"
    }

    private fun computeSrcSize(): IntSize {
        return validateSrcSize(this.srcOffset, getImageSize())
    }

    private fun getImageSize(): IntSize {
        return IntSize(image?.width ?: 1, image?.height ?: 1)
    }

    private fun loadImage() {
        val imageModel = model.let {
            it ?: return
        }

        // Runs on the main dispatcher; only loadBitmap moves work onto the loader's thread pool.
        loadJob = launch {
            if (isActive.not()) return@launch
            imageLoader.getCachedBitmap(imageModel)?.let {
                imageState.value = it.asImageBitmap()
                return@launch
            }
            val result = imageLoader.loadBitmap(imageModel)
            if (result == null) {
                return@launch
            }
            memoryKey = result.first
            // Checked again after suspending so a job cancelled meanwhile does not publish its
            // bitmap.
            if (isActive.not()) return@launch
            imageState.value = result.second.asImageBitmap()
        }
    }

    private fun clear() {
        val loadJob = loadJob.let {
            it ?: return
        }
        loadJob.cancel()
        memoryKey?.let {
            imageLoader.evict(it)
        }
        this.loadJob = null
        memoryKey = null
        imageState.value = null
    }

    fun setModel(newModel: Any?) {
        if (newModel == model) {
            // no changed
            return
        }
        clear()
        this.model = newModel
        loadImage()
    }

    /**
     * Rejects a negative offset or a source size larger than the loaded image, with a missing
     * image counted as 1 by 1.
     */
    private fun validateSrcSize(srcOffset: IntOffset, srcSize: IntSize): IntSize {
        require(
                srcOffset.x >= 0 && srcOffset.y >= 0 &&
                srcSize.width >= 0 && srcSize.height >= 0 &&
                srcSize.width <= (image?.width ?: 1) && srcSize.height <= (image?.height ?: 1))
        return srcSize
    }
}
