package bitmappool

import android.graphics.Bitmap

/**
 * Keeps bitmaps that are no longer shown so a later decode of the same size can reuse them.
 */
interface IBitmapPool {
    /** Gives a bitmap back to the pool. */
    fun put(bitmap: Bitmap)

    /** A bitmap of this size and config: a pooled one if there is one, else a new one. */
    fun get(width: Int, height: Int, config: Bitmap.Config): Bitmap

    /** Recycles and drops every pooled bitmap. */
    fun clear()
}
