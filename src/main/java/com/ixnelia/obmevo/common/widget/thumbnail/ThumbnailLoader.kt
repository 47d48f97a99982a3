/*
 * Keeps a registry of fetchers keyed by model class and thumbnail class, and turns a model into a
 * Bitmap through them. loadBitmap finds the fetcher and then, on a three-thread pool, tries the
 * disk cache before fetching. It stores results in the memory cache, and fresh fetches also in the
 * disk cache. getCachedBitmap reads only the memory cache, and evict releases an entry. initialize
 * must run first to give the disk cache its Context and register the resource fetcher for Int
 * models.
 */
package com.ixnelia.obmevo.common.widget.thumbnail

import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import app.bitmapcache.BitmapMemoryCache
import com.ixnelia.obmevo.common.widget.thumbnail.diskcache.ThumbnailDiskCache
import com.ixnelia.obmevo.common.widget.thumbnail.memorycache.IMemoryCache
import fetcher.Fetcher
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import thumbnail.ResourceThumbnailLoader

private const val TAG = "BxThumbnailLoader"

class ThumbnailLoader {
    private val fetchers = HashMap<FetcherKey, Fetcher<*, *>>()

    private val cacheSize = 200

    /**
     * The pool is built with twice the cache size, 400, and is shared by the memory cache, the
     * disk cache and the fetchers.
     */
    private val bitmapPool = BitmapPool(cacheSize * 2)
    private val memoryCache = BitmapMemoryCache(cacheSize, 0, bitmapPool)
    /**
     * Three core and three maximum threads with an unbounded queue, so extra loads wait rather
     * than add threads, and the core threads do not time out.
     */
    private val dispatcher = ThreadPoolExecutor(
        3, 3, 5000L, TimeUnit.MILLISECONDS, LinkedBlockingQueue<Runnable>(), ::newThread
    ).apply {
        allowCoreThreadTimeOut(false)
    }.asCoroutineDispatcher()
    private val diskCache = ThumbnailDiskCache(bitmapPool)

    fun registerFetcher(fetcherKey: FetcherKey, fetcher: Fetcher<*, *>) {
        this.fetchers[fetcherKey] = fetcher
    }


    /**
     * Runs on a new thread so the caller does not wait; the memory cache is cleared before the
     * pool.
     */
    fun clearAsync() {
        Thread {
            memoryCache.clearCache()
            bitmapPool.clear()
        }.start()
    }

    /**
     * Returns null when no fetcher is registered for the pair; the generic cast is not checked at
     * runtime.
     */
    @Suppress("UNCHECKED_CAST")
    fun <Model, Thumbnail> findFetcher(
        modelClazz: Class<Model>,
        thumbnailClazz: Class<Thumbnail>
    ): Fetcher<Model, Thumbnail>? {
        val fetcherKey = FetcherKey(modelClazz, thumbnailClazz)
        return fetchers[fetcherKey] as? Fetcher<Model, Thumbnail>
    }

    fun initialize(context: Context) {
        diskCache.setContext(context)
        val fetcher = ResourceThumbnailLoader(context)
        Log.i(TAG, "add fetcher $fetcher")
        registerFetcher(FetcherKey(Int::class.javaObjectType, Bitmap::class.java), fetcher)
        val secondaryLoader = ThumbnailLoader2.instance
        Log.i(TAG, "add fetcher $fetcher")
        secondaryLoader.registerFetcher(
            FetcherKey(Int::class.javaObjectType, Bitmap::class.java), fetcher
        )
        ThumbnailLoader2.instance.registerFetchers(context)
    }

    suspend fun loadBitmap(model: Any): Pair<IMemoryCache.Key, Bitmap>? {
        // model.javaClass is the boxed class for primitive values, so an Int model looks up
        // java.lang.Integer, the key registered in initialize.
        val fetcher = findFetcher(model.javaClass, Bitmap::class.java)
        if (fetcher == null) {
            Log.e(TAG, "no fetcher error $model")
            return null
        }
        val key = fetcher.getMemoryKey(model)
        // Returning null from this block makes loadBitmap return null, which is how cancellation
        // and failed cacheable fetches reach the caller.
        val bitmap = withContext(dispatcher) {
            if (!isActive) {
                onCancelError(model)
                return@withContext null
            }

            if (fetcher.isCacheable()) {
                var bitmap = diskCache.loadBitmap(fetcher.getDiskKey(model))
                bitmap?.let {
                    memoryCache.putBitmap(key, it)
                }
                if (!isActive) {
                    //cancel
                    onCancelError(model)
                    return@withContext null
                }
                if (bitmap == null) {
                    //load
                    bitmap = runCatching {
                        fetcher.fetch(model, bitmapPool)
                    }.getOrNull()
                    bitmap?.let {
                        memoryCache.putBitmap(key, it)
                        diskCache.saveBitmap(fetcher.getDiskKey(model), it)
                    }
                }
                bitmap
            } else {
                // Uncacheable results skip both caches, and an exception from fetch here is not
                // caught.
                fetcher.fetch(model, bitmapPool)
            }
        }
        return bitmap?.let { key to it }
    }

    fun getCachedBitmap(model: Any): Bitmap? {
        val fetcher = findFetcher(model.javaClass, Bitmap::class.java) ?: return null
        val key = fetcher.getMemoryKey(model)
        return memoryCache.getBitmap(key)
    }

    fun evict(key: IMemoryCache.Key) {
        memoryCache.releaseBitmap(key)
    }

    companion object {
        private val lazyInstance: Lazy<ThumbnailLoader> = lazy { ThumbnailLoader() }

        fun getInstance(): ThumbnailLoader {
            return lazyInstance.value
        }

        private fun newThread(runnable: Runnable): Thread =
            Thread(runnable, "BxThumbnailLoader")

        private fun onCancelError(model: Any) {
            Log.e(TAG, "cancel error $model")
        }
    }
}
