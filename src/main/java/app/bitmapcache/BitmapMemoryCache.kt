/*
 * Caches bitmaps in an LruCache keyed by IMemoryCache.Key, pairing each with a count that
 * putBitmap raises and releaseBitmap lowers. When an entry leaves the LRU through eviction,
 * replacement or clearCache, its bitmap goes back to the BitmapPool only if that count is zero.
 * putBitmap, releaseBitmap and entryRemoved all lock the same LruCache instance.
 */
package app.bitmapcache

import android.graphics.Bitmap
import android.util.LruCache
import com.ixnelia.obmevo.common.widget.thumbnail.BitmapPool
import com.ixnelia.obmevo.common.widget.thumbnail.memorycache.IMemoryCache

class BitmapMemoryCache(
    private val maxSize: Int,
    private val size: Int,
    private val bitmapPool: BitmapPool
) {
    /**
     * Holds a cached bitmap and its outstanding put count, which is only changed under the cache
     * lock.
     */
    class BitmapReference(val bitmap: Bitmap, var referenceCount: Int) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is BitmapReference) return false

            if (bitmap != other.bitmap) return false
            if (referenceCount != other.referenceCount) return false

            return true
        }

        override fun hashCode(): Int {
            var result = bitmap.hashCode()
            result = 31 * result + referenceCount.hashCode()
            return result
        }

        override fun toString(): String {
            return "BitmapReference(bitmap=$bitmap, referenceCount=$referenceCount)"
        }
    }

    /**
     * sizeOf is not overridden, so each entry counts as 1 and maxSize caps the number of entries.
     */
    private val cache = object :
        LruCache<IMemoryCache.Key, BitmapReference>(maxSize) {
        override fun entryRemoved(
            evicted: Boolean,
            key: IMemoryCache.Key,
            oldValue: BitmapReference,
            newValue: BitmapReference?
        ) {
            super.entryRemoved(evicted, key, oldValue, newValue)
            // Here this is the LruCache object, so this is the same monitor that putBitmap and
            // releaseBitmap use.
            synchronized(this) {
                // Only bitmaps no longer referenced go back to the pool
                if (oldValue.referenceCount == 0) {
                    bitmapPool.put(oldValue.bitmap)
                }
            }
        }
    }

    /**
     * Every entry passes through entryRemoved, but only zero-count bitmaps are pooled; the others
     * are just dropped.
     */
    fun clearCache() {
        cache.evictAll()
    }

    /**
     * A hit refreshes recency but leaves the count unchanged; a miss returns null.
     */
    fun getBitmap(key: IMemoryCache.Key): Bitmap? {
        return cache.get(key)?.bitmap
    }

    fun maxCacheSize(): Int {
        return maxSize
    }

    /**
     * A missing key is a no-op; reaching zero does not pool the bitmap until the entry is later
     * removed.
     */
    fun releaseBitmap(key: IMemoryCache.Key) {
        synchronized(cache) {
            cache.get(key)?.let {
                it.referenceCount -= 1
            }
        }
    }

    fun putBitmap(key: IMemoryCache.Key, bitmap: Bitmap) {
        synchronized(cache) {
            // An existing entry keeps its first bitmap, so put(k,A) then put(k,B) leaves A with
            // count 2.
            val bitmapReference = cache.get(key) ?: BitmapReference(bitmap, 0)
            bitmapReference.referenceCount += 1
            // Re-putting the same reference triggers entryRemoved with a count of at least 1, so
            // that bitmap is not pooled.
            cache.put(key, bitmapReference)
        }
    }
}
