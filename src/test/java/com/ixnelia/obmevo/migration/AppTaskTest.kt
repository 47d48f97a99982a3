package com.ixnelia.obmevo.migration

import android.app.Application
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import app.result.ErrorCode
import com.ixnelia.obmevo.base.common.base.Services
import app.migration.note.NoteTaskMigration
import app.transfer.group.TransGroup
import com.ixnelia.obmevo.migration.app.AppTask
import com.ixnelia.obmevo.migration.appData.AppDataTask
import com.ixnelia.obmevo.migration.base.FileBean
import com.ixnelia.obmevo.migration.base.TaskInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import providers.InstallerSession
import java.io.File
import java.util.Vector

/** Installed apps: each APK is sent as it is and installed on the new phone through a session. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, shadows = [InstallerSession::class])
class AppTaskTest {
    private lateinit var app: Application

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication()
        Services.init(app)
    }

    /** The install reports back from the installer's threads: wait for it beside the main looper. */
    private fun awaitReport(callback: RecordingCallback) {
        val until = System.currentTimeMillis() + 10_000
        while (callback.restored == null && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    @Test
    fun installedAppComesBackInstalled() {
        val apk = File(app.filesDir, "app/org.example.notes-1/base.apk").apply { parentFile!!.mkdirs() }
        javaClass.getResourceAsStream("/apps/notes.apk")!!.use { input -> apk.outputStream().use { input.copyTo(it) } }
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "org.example.notes"
            applicationInfo = ApplicationInfo().apply {
                packageName = "org.example.notes"; sourceDir = apk.path; dataDir = File(app.filesDir, "notes-data").path
            }
        })
        // system apps stay behind
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.android.settings"
            applicationInfo = ApplicationInfo().apply { packageName = "com.android.settings"; flags = ApplicationInfo.FLAG_SYSTEM }
        })

        val backup = runTask(AppTask(app, TaskInfo(30, "app")))
        val sent = backup.collectedFiles().single()
        assertEquals(apk.path to "org.example.notes", sent.url to sent.pkgName)
        assertEquals(30, sent.type)

        // the new phone received the APK; the app is not installed there
        val received = File(app.cacheDir, "received/base.apk").apply { parentFile!!.mkdirs() }
        apk.copyTo(received, overwrite = true)
        shadowOf(app.packageManager).removePackage("org.example.notes")
        val restore = RecordingCallback()
        runTask(AppTask(app, TaskInfo(30, "app").apply {
            isNewPhone = true; restoreFile = FileBean(received.path, received.length(), received.name, 30)
        }), restore)
        awaitReport(restore)
        assertEquals(0 to 1, restore.restored)
        assertEquals(3L, app.packageManager.getPackageInfo("org.example.notes", 0).longVersionCode)
        assertFalse(received.exists())
    }

    @Test
    fun aFileThatIsNoApkFailsItsItem() {
        val received = File(app.cacheDir, "received/broken.apk").apply { parentFile!!.mkdirs(); writeText("not an apk") }
        val restore = runTask(AppTask(app, TaskInfo(30, "app").apply {
            isNewPhone = true; restoreFile = FileBean(received.path, received.length(), received.name, 30)
        }))
        assertEquals(listOf(ErrorCode.APP_INVALID_APK.code), restore.errors)
        assertEquals(1 to 1, restore.restored)
    }

    @Test
    fun notesAndAppDataNeedTheirAppInstalled() {
        // the notes app is not on this phone
        assertEquals(listOf(ErrorCode.APP_DATA_NOT_INSTALLED.code), runTask(NoteTaskMigration(app, TaskInfo(19, "note"))).errors)

        val data = TransGroup(1, "org.example.notes", 1L, Vector(listOf(FileBean(File(app.cacheDir, "data.tar").path, 1L, "data.tar", 31))))
        val restore = runTask(AppDataTask(app, TaskInfo(31, "appdata").apply { isNewPhone = true; restoreGroup = data }))
        assertEquals(listOf(ErrorCode.APP_DATA_NOT_INSTALLED.code), restore.errors)
    }
}
