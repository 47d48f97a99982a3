package com.ixnelia.obmevo.migration

import android.Manifest
import android.app.Application
import android.content.ComponentName
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.PermissionInfo
import android.app.usage.StorageStats
import android.os.Environment
import android.os.Looper
import android.os.Process
import android.os.storage.StorageManager
import app.result.ErrorCode
import com.ixnelia.obmevo.base.common.base.Services
import com.ixnelia.obmevo.base.common.utils.EnvironmentUtil
import app.migration.note.NoteTaskMigration
import app.transfer.group.TransGroup
import com.ixnelia.obmevo.migration.app.AppTask
import com.ixnelia.obmevo.migration.appData.AppDataTask
import com.ixnelia.obmevo.migration.base.AppDataSelectBean
import com.ixnelia.obmevo.migration.base.FileBean
import com.ixnelia.obmevo.migration.base.MigrationCallback
import com.ixnelia.obmevo.migration.base.TaskInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.StorageVolumeBuilder
import providers.InstallerSession
import providers.StorageSpace
import java.io.File
import java.util.UUID
import kotlin.concurrent.thread
import java.util.Vector

/**
 * Installed apps: each APK is sent as it is and installed on the new phone through a session; the
 * data of the apps app_config.yaml lets through (and the notes) is copied out and back in.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, shadows = [InstallerSession::class, StorageSpace::class])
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
    fun anAppTheNewPhoneHasIsInstalledOverWhereNoInstallerServiceAnswers() {
        val received = File(app.cacheDir, "received/base.apk").apply { parentFile!!.mkdirs() }
        javaClass.getResourceAsStream("/apps/notes.apk")!!.use { input -> received.outputStream().use { input.copyTo(it) } }
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "org.example.notes" })
        // a phone without the vendor installer service: the delete before the install cannot be bound
        shadowOf(app).declareComponentUnbindable(ComponentName("com.android.packageinstaller", "com.meizu.FlymeInstallerService"))
        val restore = thread(isDaemon = true) {
            runTask(AppTask(app, TaskInfo(30, "app").apply {
                isNewPhone = true; restoreFile = FileBean(received.path, received.length(), received.name, 30)
            }))
        }
        // it goes on to the install
        restore.join(10_000)
        assertFalse(restore.isAlive)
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

    private val notes = "com.meizu.notepaper"

    /** The notes app with its private data; this app, a system app on the phone, sees its size. */
    private fun notesWithData(): File {
        val dataDir = File(app.filesDir, "user/0/$notes")
        File(dataDir, "databases/notes.db").apply { parentFile!!.mkdirs(); writeText("shopping list") }
        File(dataDir, "shared_prefs/settings.xml").apply { parentFile!!.mkdirs(); writeText("<map/>") }
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = notes
            // it may read the contacts
            requestedPermissions = arrayOf(Manifest.permission.READ_CONTACTS)
            requestedPermissionsFlags = intArrayOf(PackageInfo.REQUESTED_PERMISSION_GRANTED)
            applicationInfo = ApplicationInfo().apply {
                packageName = notes; this.dataDir = dataDir.path; sourceDir = File(app.filesDir, "app/$notes/base.apk").path
            }
        })
        // the platform's contacts permission, a dangerous one
        shadowOf(app.packageManager).addPermissionInfo(PermissionInfo().apply {
            name = Manifest.permission.READ_CONTACTS; packageName = "android"
            protectionLevel = PermissionInfo.PROTECTION_DANGEROUS; flags = PermissionInfo.FLAG_INSTALLED
        })
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!.apply {
            flags = flags or ApplicationInfo.FLAG_SYSTEM
        }
        // shared storage is mounted
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        EnvironmentUtil.updateEnvironment()
        val storage = app.getSystemService(StorageManager::class.java)!!
        shadowOf(storage).addStorageVolume(StorageVolumeBuilder("primary",
            Environment.getExternalStorageDirectory(), "Internal storage", Process.myUserHandle(), Environment.MEDIA_MOUNTED)
            .setIsPrimary(true).setIsEmulated(true).build())
        // the stats service the app holds on to
        shadowOf(Services.storageStatsManager).addStorageStats(UUID.fromString(
            storage.primaryStorageVolume.uuid), notes, Process.myUserHandle(), StorageStats().apply { dataBytes = 4096 })
        return dataDir
    }

    private fun tree(dir: File) = dir.walk().filter { it.isFile }.associate { it.relativeTo(dir).path to it.readText() }

    @Test
    fun notesComeBackEqual() {
        val dataDir = notesWithData()
        val before = tree(dataDir)

        val backup = runTask(NoteTaskMigration(app, TaskInfo(19, "note")))
        val group = backup.backupInfo!!.collectItems.single()
        assertEquals(notes, group.name)
        assertEquals(setOf(19), group.entries.map { it.type }.toSet())

        // the new phone has the notes app, without the notes
        dataDir.deleteRecursively()
        dataDir.mkdirs()
        val restore = runTask(NoteTaskMigration(app, TaskInfo(19, "note").apply { isNewPhone = true; restoreGroup = group }))
        assertEquals(0 to 1, restore.restored)
        assertEquals(before, tree(dataDir))
    }

    @Test
    fun appDataComesBackEqual() {
        val dataDir = notesWithData()
        val before = tree(dataDir)
        val transit = File(app.cacheDir, "transit")
        val task = AppDataTask(app, TaskInfo(31, "appdata").apply { config.appList = listOf(AppDataSelectBean(notes, false)) })
        val sent = mutableListOf<TransGroup<FileBean>>()
        // the link sends each group the task hands over, then tells the task it went
        val link = object : MigrationCallback {
            override fun onGroupComplete(group: TransGroup<FileBean>) {
                sent.add(group)
                group.entries.filter { it.type == 31 }.forEach { File(it.url).copyRecursively(File(transit, it.url)) }
                val taskThread = Thread.currentThread()
                thread {
                    while (taskThread.state != Thread.State.TIMED_WAITING ||
                        Thread.getAllStackTraces().keys.any { it.name == "collectLoop" && it.state == Thread.State.RUNNABLE }) Thread.sleep(5)
                    task.notifyGroupSendSuccess(group.name, group.id)
                }
            }
        }
        task.callBack = link
        task.execute()
        val group = sent.single()
        assertEquals(notes, group.name)
        val data = group.entries.single { it.type == 31 }
        // once sent, the copy is cleared on the old phone
        assertEquals(emptyMap<String, String>(), tree(File(data.url)))

        // the new phone receives the data folder where the old one kept it; its notes app has no data and no grant yet
        File(transit, data.url).copyRecursively(File(data.url), overwrite = true)
        dataDir.deleteRecursively()
        dataDir.mkdirs()
        shadowOf(app.packageManager).getInternalMutablePackageInfo(notes).requestedPermissionsFlags!![0] = 0
        assertEquals(PackageManager.PERMISSION_DENIED, app.packageManager.checkPermission(Manifest.permission.READ_CONTACTS, notes))
        val restore = runTask(AppDataTask(app, TaskInfo(31, "appdata").apply { isNewPhone = true; restoreGroup = group }))
        assertEquals(0 to 1, restore.restored)
        assertEquals(before, tree(dataDir))
        assertEquals(PackageManager.PERMISSION_GRANTED, app.packageManager.checkPermission(Manifest.permission.READ_CONTACTS, notes))
    }

    @Test
    fun appDataWithNoAppPickedEnds() {
        val backup = thread { runTask(AppDataTask(app, TaskInfo(31, "appdata").apply { config.appList = emptyList() })) }
        backup.join(10_000)
        val ended = !backup.isAlive
        backup.interrupt()
        assertTrue(ended)
    }

    @Test
    fun notesAndAppDataNeedTheirAppInstalled() {
        // the notes app is not on this phone
        assertEquals(listOf(ErrorCode.APP_DATA_NOT_INSTALLED.code), runTask(NoteTaskMigration(app, TaskInfo(19, "note"))).errors)

        val data = TransGroup(1, "org.example.notes", 1L, Vector(listOf(FileBean(File(app.cacheDir, "data.tar").path, 1L, "data.tar", 31))))
        val restore = runTask(AppDataTask(app, TaskInfo(31, "appdata").apply { isNewPhone = true; restoreGroup = data }))
        assertEquals(listOf(ErrorCode.APP_DATA_NOT_INSTALLED.code), restore.errors)
        // a group that names no app
        val unnamed = runTask(AppDataTask(app, TaskInfo(31, "appdata").apply { isNewPhone = true; restoreGroup = data.copy(name = "") }))
        assertEquals(listOf(ErrorCode.APP_DATA_NULL_PACKAGE.code), unnamed.errors)
    }
}
