package com.ixnelia.obmevo.migration

import android.app.Application
import android.content.ContentValues
import android.os.Environment
import android.provider.MediaStore
import app.migration.backup.BackupPaths
import app.transfer.group.TransGroup
import com.ixnelia.obmevo.base.common.base.Services
import com.ixnelia.obmevo.migration.base.FileBean
import com.ixnelia.obmevo.migration.base.TaskInfo
import com.ixnelia.obmevo.migration.utils.CsvAttrCodec
import media.DocumentTask
import media.ImageTask
import media.MusicTask
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaScannerConnection
import providers.SystemProviders
import recorder.SoundRecorderTask
import java.io.File
import java.util.Vector

/** Photos, music, documents and recordings: the files found are sent, received files are scanned in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MediaTasksTest {
    private lateinit var app: Application
    private val root get() = Environment.getExternalStorageDirectory()

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication()
        Services.init(app)
        SystemProviders.registerAll()
    }

    private fun media(table: String, path: String, title: String, content: String = title): File {
        val file = File(root, path).apply { parentFile!!.mkdirs(); writeText(content) }
        val uri = if (table == "file") MediaStore.Files.getContentUri("external")
        else android.net.Uri.parse("content://media/external/$table/media")
        app.contentResolver.insert(uri, ContentValues().apply {
            put("_data", file.path); put("title", title); put("date_modified", 1_700_000_000L)
            put("datetaken", 1_690_000_000_000L); put("bucket_id", 7); put("bucket_display_name", "Camera")
        })
        return file
    }

    @Test
    fun mediaFilesAreCollectedOneGroupEach() {
        val photo = media("images", "DCIM/Camera/a.jpg", "a")
        media("images", "DCIM/Camera/gone.jpg", "gone").delete() // listed but missing: skipped
        val song = media("audio", "Music/song.mp3", "song")
        media("file", "Documents/report.pdf", "report")
        media("file", "Documents/notes.xyz", "notes")

        val images = runTask(ImageTask(app, TaskInfo(41, "image"))).backupInfo!!.collectItems
        assertEquals(listOf(photo.path), images.map { it.entries.single().url })
        val bean = images.single().entries.single()
        assertEquals(41, bean.type)
        assertEquals(photo.length(), bean.size)
        // photos carry their album and date taken along
        assertTrue(bean.kvExtra!!.contains("Camera"))
        assertEquals(1_700_000_000_000L, bean.lastModified)

        val music = runTask(MusicTask(app, TaskInfo(42, "music"))).backupInfo!!.collectItems
        assertEquals(listOf(song.path), music.map { it.entries.single().url })
        val docs = runTask(DocumentTask(app, TaskInfo(40, "document"))).backupInfo!!.collectItems
        assertEquals(listOf("report"), docs.map { it.entries.single().name })
    }

    @Test
    fun albumNameWithAColonComesBackWhole() {
        val attrs = mapOf("bucket_display_name" to "Trip: Paris", "datetaken" to "1690000000000", "type" to "41")
        val values = CsvAttrCodec.parseAttributes(CsvAttrCodec.encodeAttributes(attrs))!!
        assertEquals(attrs, values.keySet().associateWith { values.getAsString(it) })
    }

    @Test
    fun receivedMediaIsScannedIn() {
        ShadowMediaScannerConnection.reset()
        val received = File(root, "DCIM/received.jpg").apply { parentFile!!.mkdirs(); writeText("x") }
        val group = TransGroup(1, "received.jpg", 1L, Vector(listOf(FileBean(received.path, 1L, "received.jpg", 41))))
        val restore = runTask(ImageTask(app, TaskInfo(41, "image").apply { isNewPhone = true; restoreGroup = group }))
        assertEquals(0 to 1, restore.restored)
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(received.path))
        assertTrue(received.exists())
    }

    @Test
    fun recordingsComeBackEqual() {
        val recording = File(BackupPaths.soundRecorderFilesDir, "rec 1.amr").apply { parentFile!!.mkdirs(); writeText("voice") }
        val backup = runTask(SoundRecorderTask(app, TaskInfo(20, "sound_recorder")))
        val group = backup.backupInfo!!.collectItems.single()
        assertEquals(listOf(recording.path), group.entries.map { it.url })

        val restore = runTask(SoundRecorderTask(app, TaskInfo(20, "sound_recorder").apply { isNewPhone = true; restoreGroup = group }))
        assertEquals(0 to 1, restore.restored)
        assertEquals("voice", File(BackupPaths.soundRecorderTransferDir, "rec 1.amr").readText())
    }
}
