/*
 * Decodes an Android resource id into a Bitmap with BitmapFactory and ignores the pool. It reports
 * itself as not cacheable and keys memory entries by the id's decimal text, e.g. "42".
 */
package thumbnail

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.ixnelia.obmevo.common.widget.thumbnail.memorycache.IMemoryCache
import fetcher.Fetcher
import com.ixnelia.obmevo.common.widget.thumbnail.BitmapPool

class ResourceThumbnailLoader(private val context: Context) : Fetcher<Int, Bitmap> {
    override fun isCacheable() = false

    override fun fetch(model: Int, bitmapPool: BitmapPool): Bitmap {
        return BitmapFactory.decodeResource(context.resources, model)
    }

    override fun getMemoryKey(model: Int): IMemoryCache.Key {
        return IMemoryCache.Key.create(model.toString())
    }

    override fun getDiskKey(model: Int): String {
        return ""
    }
}
