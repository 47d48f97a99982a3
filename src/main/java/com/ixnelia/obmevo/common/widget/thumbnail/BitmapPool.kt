/*
 * Synchronized wrapper around BitmapPoolImpl, created lazily with the given maximum size, that
 * screens bitmaps before pooling them.
 */
package com.ixnelia.obmevo.common.widget.thumbnail

import android.annotation.SuppressLint
import android.graphics.Bitmap
import bitmappool.IBitmapPool
import bitmappoolimpl.BitmapPoolImpl

@SuppressLint("ObsoleteSdkInt")
class BitmapPool(private val maxSize: Int) : IBitmapPool {

    private val pool: IBitmapPool by lazy {
        BitmapPoolImpl(maxSize)
    }

    @Synchronized
    override fun put(bitmap: Bitmap) {
        // A recycled bitmap is ignored; an immutable one is recycled at once instead of pooled, so
        // callers must not use a bitmap after put.
        if (bitmap.isRecycled) return
        if (!bitmap.isMutable) {
            bitmap.recycle()
            return
        }
        pool.put(bitmap)
    }


    @Synchronized
    override fun get(width: Int, height: Int, config: Bitmap.Config): Bitmap {
        return pool.get(width, height, config)
    }


    @Synchronized
    override fun clear() {
        pool.clear()
    }
}
