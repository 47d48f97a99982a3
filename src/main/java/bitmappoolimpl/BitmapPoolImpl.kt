package bitmappoolimpl

import android.graphics.Bitmap
import bitmappool.IBitmapPool

/**
 * Holds at most maxSize bitmaps; when full, the oldest pooled bitmap is recycled to make room.
 * A bitmap is reused only for the same width, height and config.
 */
class BitmapPoolImpl(private val maxSize: Int) : IBitmapPool {
    private val pooled = ArrayDeque<Bitmap>()

    override fun put(bitmap: Bitmap) {
        if (bitmap.isRecycled || pooled.contains(bitmap)) return
        if (maxSize <= 0) {
            bitmap.recycle()
            return
        }
        while (pooled.size >= maxSize) {
            pooled.removeFirst().recycle()
        }
        pooled.addLast(bitmap)
    }

    override fun get(width: Int, height: Int, config: Bitmap.Config): Bitmap {
        val match = pooled.firstOrNull {
            it.width == width && it.height == height && it.config == config
        }
        if (match != null) {
            pooled.remove(match)
            match.eraseColor(0)
            return match
        }
        return Bitmap.createBitmap(width, height, config)
    }

    override fun clear() {
        pooled.forEach { it.recycle() }
        pooled.clear()
    }
}
