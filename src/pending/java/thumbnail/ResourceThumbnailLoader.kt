package thumbnail

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.ixnelia.obmevo.common.widget.thumbnail.memorycache.IMemoryCache
import fetcher.Fetcher
import pool.BitmapPool

/**
 * The model is a resource id, and bitmapPool is not used when decoding.
 */
class ResourceThumbnailLoader(private val context: Context) : Fetcher<Int> {
    override fun isCacheable() = false

    override fun decodeResource(model: Int, bitmapPool: BitmapPool): Bitmap {
        return BitmapFactory.decodeResource(context.resources, model)
    }

    /**
     * The id as text is the memory-cache key, so one id maps to one key.
     */
    override fun toMemoryKey(model: Int): IMemoryCache.Key? {
        return IMemoryCache.Key.of(model.toString())
    }

    override fun getModelKey(model: Int): String? {
        return ""
    }
}
