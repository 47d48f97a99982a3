package providers

import android.app.WallpaperInfo
import android.app.WallpaperManager
import android.graphics.Bitmap
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.Resetter

/**
 * The system wallpaper service as WallpaperManager reaches it: one static home-screen image and no
 * live wallpaper. It takes the place of Robolectric's own ShadowWallpaperManager, which names a
 * class SDK 35 lacks (android.app.wallpaper.WallpaperDescription) and cannot load there. Tests name
 * it in @Config(shadows = ...).
 */
@Implements(WallpaperManager::class)
class WallpaperStore {
    @Implementation
    protected fun getWallpaperInfo(): WallpaperInfo? = null

    @Implementation
    protected fun getBitmap(): Bitmap? = home?.copy(Bitmap.Config.ARGB_8888, false)

    @Implementation
    protected fun setBitmap(bitmap: Bitmap) {
        home = bitmap.copy(Bitmap.Config.ARGB_8888, false)
    }

    @Implementation
    protected fun forgetLoadedWallpaper() = Unit

    companion object {
        @JvmStatic
        var home: Bitmap? = null

        @Resetter
        @JvmStatic
        fun reset() {
            home = null
        }
    }
}
