package fetcher

import com.ixnelia.obmevo.common.widget.thumbnail.BitmapPool
import com.ixnelia.obmevo.common.widget.thumbnail.memorycache.IMemoryCache

/**
 * Makes the thumbnail of one kind of model; the thumbnail loaders find it by model class and
 * thumbnail class and cache what it makes under its keys.
 */
interface Fetcher<Model, Thumbnail> {
    /** Key of the model's thumbnail in the memory cache. */
    fun getMemoryKey(model: Model): IMemoryCache.Key

    /** Key of the model's thumbnail in the disk cache. */
    fun getDiskKey(model: Model): String

    /** Whether thumbnails of this fetcher are kept in the disk and memory caches. */
    fun isCacheable(): Boolean

    /** Makes the thumbnail, reusing bitmaps of the pool where it can; null when there is none. */
    fun fetch(model: Model, bitmapPool: BitmapPool): Thumbnail?
}
