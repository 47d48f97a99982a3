package com.ixnelia.obmevo.migration

import android.app.Application
import android.app.WallpaperManager
import android.graphics.Bitmap
import android.graphics.Color
import app.result.StoragePaths
import com.ixnelia.obmevo.base.common.base.Services
import com.ixnelia.obmevo.migration.base.FileBean
import com.ixnelia.obmevo.migration.base.TaskInfo
import com.ixnelia.obmevo.migration.setting.wallpaper.WallpaperTask
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import providers.WallpaperStore
import java.io.File

/** The home-screen wallpaper: exported as an image in wallpaper.zip, set again on the new phone. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, shadows = [WallpaperStore::class])
class WallpaperTaskTest {
    @Test
    fun homeWallpaperComesBackEqual() {
        val app = RuntimeEnvironment.getApplication()
        Services.init(app)
        val picture = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).apply {
            eraseColor(Color.rgb(30, 120, 200)); setPixel(1, 2, Color.RED)
        }
        WallpaperManager.getInstance(app).setBitmap(picture)

        val backup = runTask(WallpaperTask(app, TaskInfo(14, "wall_paper", "wallpaper.zip")))
        val zip = backup.collectedFiles().single()
        val received = File(StoragePaths.restorePath, "wallpaper.zip")
        File(zip.url).copyTo(received, overwrite = true)

        WallpaperManager.getInstance(app).setBitmap(Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888))
        val restore = runTask(WallpaperTask(app, TaskInfo(14, "wall_paper").apply {
            isNewPhone = true; restoreFile = FileBean(received.path, received.length(), received.name, 14)
        }))
        assertEquals(0 to 1, restore.restored)
        val home = WallpaperStore.home!!
        assertEquals(4 to 3, home.width to home.height)
        assertEquals(Color.RED, home.getPixel(1, 2))
        assertEquals(Color.rgb(30, 120, 200), home.getPixel(0, 0))
        // the unpacked images and the received zip are gone
        assertTrue(!File(StoragePaths.restorePath, "wallpaper").exists() && !received.exists())
    }
}
