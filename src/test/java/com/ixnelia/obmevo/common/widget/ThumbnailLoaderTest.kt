package com.ixnelia.obmevo.common.widget

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.ixnelia.obmevo.common.widget.request.RequestCallback
import com.ixnelia.obmevo.common.widget.request.RequestDispatcher
import com.ixnelia.obmevo.common.widget.request.RequestManager
import com.ixnelia.obmevo.common.widget.thumbnail.BitmapPool
import com.ixnelia.obmevo.common.widget.thumbnail.BxThumbnailResult
import com.ixnelia.obmevo.common.widget.thumbnail.FetcherKey
import com.ixnelia.obmevo.common.widget.thumbnail.ThumbnailLoader
import com.ixnelia.obmevo.common.widget.thumbnail.ThumbnailLoader2
import com.ixnelia.obmevo.common.widget.thumbnail.memorycache.IMemoryCache
import com.ixnelia.obmevo.common.widget.album.FileModel
import fetcher.Fetcher
import thumbnail.loader.FileThumbnailLoader
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** Thumbnail loaders: fetcher lookup by model class, memory cache, disk cache, request callbacks. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ThumbnailLoaderTest {
    data class Model(val name: String)

    class CountingFetcher(private val cacheable: Boolean) : Fetcher<Model, Bitmap> {
        var fetches = 0
        override fun getMemoryKey(model: Model) = IMemoryCache.Key.create("m:${model.name}")
        override fun getDiskKey(model: Model) = "d:${model.name}"
        override fun isCacheable() = cacheable
        override fun fetch(model: Model, bitmapPool: BitmapPool): Bitmap? {
            fetches++
            return if (model.name == "broken") null else bitmapPool.get(8, 8, Bitmap.Config.ARGB_8888)
        }
    }

    private val app: Application = RuntimeEnvironment.getApplication()
    private val modelKey = FetcherKey(Model::class.java, Bitmap::class.java)

    private fun newLoader(fetcher: CountingFetcher) = ThumbnailLoader().apply {
        initialize(app)
        registerFetcher(modelKey, fetcher)
    }

    @Test
    fun fetcherIsChosenByModelClassAndResultIsKeptInMemory() = runBlocking {
        val fetcher = CountingFetcher(cacheable = true)
        val loader = newLoader(fetcher)

        val (key, bitmap) = loader.loadBitmap(Model("a"))!!
        assertEquals(IMemoryCache.Key.create("m:a"), key)
        assertEquals(1, fetcher.fetches)
        assertSame(bitmap, loader.getCachedBitmap(Model("a")))
        assertNull(loader.getCachedBitmap(Model("other")))

        // no fetcher for String; a resource id (Integer) goes to the resource fetcher, not cached
        assertNull(loader.loadBitmap("no fetcher for me"))
        assertNotNull(loader.loadBitmap(R.drawable.icon_titilebar_back))
        assertNull(loader.getCachedBitmap(R.drawable.icon_titilebar_back))
        // a fetcher that gives nothing leaves nothing behind
        assertNull(loader.loadBitmap(Model("broken")))
        assertNull(loader.getCachedBitmap(Model("broken")))
    }

    @Test
    fun nonCacheableFetcherRunsEveryTime() = runBlocking {
        val fetcher = CountingFetcher(cacheable = false)
        val loader = newLoader(fetcher)
        assertNotNull(loader.loadBitmap(Model("x")))
        assertNotNull(loader.loadBitmap(Model("x")))
        assertEquals(2, fetcher.fetches)
        assertNull(loader.getCachedBitmap(Model("x")))
    }

    @Test
    fun diskCacheServesAnotherLoaderWithoutFetching() = runBlocking {
        val first = CountingFetcher(cacheable = true)
        assertNotNull(newLoader(first).loadBitmap(Model("disk")))
        val file = File(File(app.getExternalFilesDir(null), "thumbnail"), "d:disk".hashCode().toString())
        val deadline = System.currentTimeMillis() + 5000
        while (!file.exists() && System.currentTimeMillis() < deadline) Thread.sleep(20)
        assertTrue("thumbnail written to disk", file.exists())

        val second = CountingFetcher(cacheable = true)
        val loader = newLoader(second)
        assertNotNull(loader.loadBitmap(Model("disk")))
        assertEquals(0, second.fetches)
        assertNotNull(loader.getCachedBitmap(Model("disk")))
    }

    @Test
    fun requestsOfThumbnailLoader2EndInResultOrError() {
        val fetcher = CountingFetcher(cacheable = false)
        val loader = ThumbnailLoader2().apply {
            registerFetchers(app)
            registerFetcher(modelKey, fetcher)
        }
        val results = mutableMapOf<Any, Any>()
        val callback = object : RequestCallback<Any, BxThumbnailResult> {
            override fun onStage(request: Any, stage: Int, extra: Any?) {}
            override fun onResult(request: Any, result: BxThumbnailResult) { results[request] = result }
            override fun onError(request: Any, exception: Exception) { results[request] = exception }
        }
        loader.submit(Model("r"), callback)
        loader.submit(3.5f, callback)
        val deadline = System.currentTimeMillis() + 5000
        while (results.size < 2 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        val ok = results[Model("r")] as BxThumbnailResult
        assertEquals(IMemoryCache.Key.create("m:r"), ok.memoryKey)
        assertEquals("no fetcher", (results[3.5f] as Exception).message)
        assertEquals(1, fetcher.fetches)
    }

    /** One slot, run and called back on the caller's thread; a request ends only when the test ends it. */
    class HeldRequests : RequestManager<String, String>(1, object : RequestDispatcher {
        override fun dispatch(block: () -> Unit) = block()
    }, null) {
        val started = mutableListOf<String>()
        val ends = mutableListOf<RequestCallback<String, String>>()
        override fun execute(request: String, callback: RequestCallback<String, String>) {
            started += request
            ends += callback
        }
    }

    @Test
    fun waitingRequestsStartInSubmitOrder() {
        val manager = HeldRequests()
        listOf("a", "b", "c", "d").forEach { manager.submit(it, null) }
        for (i in 0..2) manager.ends[i].onResult(manager.started[i], "done")
        assertEquals(listOf("a", "b", "c", "d"), manager.started)
    }

    @Test
    fun cancelledRequestsEndInTheCancelError() {
        val manager = HeldRequests()
        val errors = mutableListOf<String?>()
        val callback = object : RequestCallback<String, String> {
            override fun onStage(request: String, stage: Int, extra: Any?) {}
            override fun onResult(request: String, result: String) {}
            override fun onError(request: String, exception: Exception) { errors += "$request ${exception.message}" }
        }
        manager.submit("running", callback)
        manager.submit("waiting", callback)
        manager.cancel("running")
        manager.cancel("waiting")
        manager.ends[0].onResult("running", "late")
        assertEquals(listOf("running request cancel", "waiting request cancel"), errors)
    }

    /** The start registers FileThumbnailLoader for FileModel: documents and music get icons, keyed by path and user. */
    @Test
    fun fileModelsGetThumbnailsByFileType() = runBlocking {
        val loader = ThumbnailLoader().apply {
            initialize(app)
            registerFetcher(FetcherKey(FileModel::class.java, Bitmap::class.java), FileThumbnailLoader(app))
        }
        val doc = FileModel("/sdcard/Documents/report.PDF", 40, userId = 10)
        val (key, _) = loader.loadBitmap(doc)!!
        assertEquals(IMemoryCache.Key.create("/sdcard/Documents/report.PDF:10"), key)
        assertNotNull(loader.getCachedBitmap(doc))
        assertNull(loader.getCachedBitmap(FileModel("/sdcard/Documents/report.PDF", 40)))
        assertNotNull(loader.loadBitmap(FileModel("/sdcard/Music/song.mp3", 42)))
        // an image that is not there has no thumbnail
        assertNull(loader.loadBitmap(FileModel("/sdcard/DCIM/missing.jpg", 41)))
    }

    /** A photo that is not square gets its centre square as thumbnail, nothing beside it. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun wideImageGetsASquareThumbnail() {
        val file = File(app.cacheDir, "wide.jpg")
        val wide = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
        file.outputStream().use { wide.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        val thumb = FileThumbnailLoader(app).fetch(FileModel(file.path, 41), BitmapPool(4))!!
        assertEquals(200, thumb.width)
        assertEquals(200, thumb.height)
    }
}
