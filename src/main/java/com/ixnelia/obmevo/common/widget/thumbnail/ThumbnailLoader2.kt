/*
 * Request manager that turns a model object into a thumbnail Bitmap. Fetchers are registered per
 * model-class/Bitmap pair. For each request, execute picks a fetcher by the request's runtime
 * class, tries the disk cache, then fetches, fills the caches and reports through the callback. A
 * bitmap pool is shared by the memory cache, the disk cache and the fetchers. registerFetchers
 * must run with a Context before requests are made, or the disk cache has no context and Int
 * models find no fetcher.
 */
package com.ixnelia.obmevo.common.widget.thumbnail

import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import app.bitmapcache.BitmapMemoryCache
import com.ixnelia.obmevo.common.widget.request.RequestCallback
import com.ixnelia.obmevo.common.widget.request.RequestManager
import com.ixnelia.obmevo.common.widget.thumbnail.diskcache.ThumbnailDiskCache
import com.ixnelia.obmevo.common.widget.thumbnail.memorycache.IMemoryCache
import fetcher.Fetcher
import thumbnail.ResourceThumbnailLoader

class ThumbnailLoader2 : RequestManager<Any, BxThumbnailResult>(2) {

    private val maxSize = 200

    /**
     * The pool holds twice the memory cache's 200 entries and is shared by both caches and every
     * fetcher.
     */
    private val bitmapPool = BitmapPool(maxSize * 2)

    private val memoryCache = BitmapMemoryCache(maxSize, 0, bitmapPool)

    private val diskCache: ThumbnailDiskCache = ThumbnailDiskCache(bitmapPool)

    /**
     * Keys match only the exact class pair, so a subclass of a registered model class finds no
     * fetcher.
     */
    private val fetchers = HashMap<FetcherKey, Fetcher<*, *>>()

    companion object {
        const val MAX_CONCURRENT = 8
        // Lazily created shared instance; BitmapPainter2 uses it by default.
        val instance by lazy {
            ThumbnailLoader2()
        }
    }

    override fun execute(request: Any, callbackNotifier: RequestCallback<Any, BxThumbnailResult>) {
        val fetcher = findFetcher(request.javaClass, Bitmap::class.java)
        // An unsupported model type fails immediately through onError instead of throwing.
        if (fetcher == null) {
            callbackNotifier.onError(request, RuntimeException("no fetcher"))
            return
        }
        val memoryKey = fetcher.getMemoryKey(request)
        val diskKey = fetcher.getDiskKey(request)

        val cacheToDisk = fetcher.isCacheable()
        // Disk cache first; a disk hit is copied into the memory cache even when the request turns
        // out to be cancelled. A cancelled request returns without any callback.
        val bitmap: Bitmap? = if (cacheToDisk) {
            var temp = diskCache.loadBitmap(diskKey)
            if (temp != null) {
                memoryCache.putBitmap(memoryKey, temp)
            }
            if (isCancelled(request)) {
                return
            }
            if (temp == null) {
                // Exceptions from fetch are swallowed to null, so a failing fetch ends as onError
                // with "thumbnail is null".
                temp = runCatching {
                    fetcher.fetch(request, bitmapPool)
                }.getOrNull()
                if (temp != null) {
                    // A freshly fetched bitmap is stored in both caches under the fetcher's keys.
                    memoryCache.putBitmap(memoryKey, temp)
                    diskCache.saveBitmap(diskKey, temp)
                }
            }
            temp
        } else {
            // Non-cacheable fetchers run on every request and their bitmaps never enter the memory
            // cache, so getFromMemoryCache misses for them.
            runCatching {
                fetcher.fetch(request, bitmapPool)
            }.getOrNull()
        }
        // Apart from cancellation, each request ends in exactly one of onResult or onError.
        if (bitmap != null) {
            callbackNotifier.onResult(request, BxThumbnailResult(bitmap, memoryKey))
        } else {
            callbackNotifier.onError(request, NullPointerException("thumbnail is null"))
        }
    }

    /**
     * 注册抓取器
     */
    fun registerFetcher(
        fetcherKey: FetcherKey,
        fetcher: Fetcher<*, *>
    ) {
        fetchers[fetcherKey] = fetcher
    }

    /**
     * 查找抓取器
     */
    fun <Model : Any, Thumbnail : Bitmap> findFetcher(
        modelClazz: Class<Model>,
        thumbnailClazz: Class<Thumbnail>
    ): Fetcher<Model, Thumbnail>? {
        // Class identity matters: a boxed Int request reports java.lang.Integer, which equals
        // Int::class.javaObjectType used at registration, while the primitive int class would not
        // match.
        val key = FetcherKey(modelClazz, thumbnailClazz)
        @Suppress("UNCHECKED_CAST")
        return fetchers[key] as? Fetcher<Model, Thumbnail>
    }

    /**
     * 注册抓取器
     */
    fun registerFetchers(context: Context) {
        // Gives the disk cache its context; this has to happen before any cacheable request
        // reaches diskCache.
        diskCache.setContext(context)
        val resourceLoader = ResourceThumbnailLoader(context)
        Log.i("BxThumbnailLoader", "add fetcher $resourceLoader")
        // Int models are registered under java.lang.Integer so they match request.javaClass of a
        // boxed Int.
        registerFetcher(
            FetcherKey(Int::class.javaObjectType, Bitmap::class.java),
            resourceLoader
        )
    }

    /**
     * 从内存中获取结果
     */
    fun getFromMemoryCache(model: Any): Bitmap? {
        // Returns null when no fetcher is registered for the model's class, which sends loadImage
        // on to submit, where execute reports the missing fetcher.
        val fetcher = findFetcher(model.javaClass, Bitmap::class.java) ?: return null
        val memoryKey = fetcher.getMemoryKey(model)
        return memoryCache.getBitmap(memoryKey)
    }

    /**
     * Releases the entry through the memory cache's releaseBitmap; called by BitmapPainter2 when
     * it resets.
     */
    fun evictFromMemoryCache(key: IMemoryCache.Key) {
        memoryCache.releaseBitmap(key)
    }
}
