package app.result

import android.app.Application
import android.content.ContentValues
import android.content.pm.PackageInfo
import android.net.Uri
import com.ixnelia.obmevo.base.common.base.Services
import com.ixnelia.obmevo.business.boxing.service.RestoreService
import com.ixnelia.obmevo.migration.base.FileBean
import com.ixnelia.obmevo.migration.base.MigrationCallback
import com.ixnelia.obmevo.migration.base.TaskInfo
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import providers.SystemProviders
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * The program's way to a data kind: the type screen asks MigrationManager to export a file type on
 * the old phone, the new phone's RestoreService hands each received file to MigrationManager.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MigrationManagerTest {
    private lateinit var app: Application
    private val alarms = Uri.parse("content://com.android.alarmclock/alarms")

    /** Waits for the one report a task gives: finished backup, finished restore or an error. */
    private class Waiter : MigrationCallback {
        val done = CountDownLatch(1)
        var backup: TaskInfo? = null
        var restored: Pair<Int, Int>? = null
        var error: Int? = null
        override fun onBackupFinished(taskInfo: TaskInfo) { backup = taskInfo; done.countDown() }
        override fun onRestoreCompleted(failedCount: Int, totalCount: Int) { restored = failedCount to totalCount; done.countDown() }
        override fun onError(code: Int, msg: String) { error = code; done.countDown() }
        fun await() = apply { assertTrue("no report from the task", done.await(20, TimeUnit.SECONDS)) }
    }

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication()
        Services.init(app)
        SystemProviders.registerAll()
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.android.alarmclock"
            @Suppress("DEPRECATION")
            versionCode = 8000000
        })
        MigrationManager.reset()
    }

    @After
    fun tearDown() = MigrationManager.reset()

    private fun alarmLabels(): List<String> {
        val labels = mutableListOf<String>()
        app.contentResolver.query(alarms, arrayOf("label"), null, null, "hour")!!.use { c ->
            while (c.moveToNext()) labels.add(c.getString(0))
        }
        return labels
    }

    @Test
    fun exportOnTheOldPhoneAndRestoreThroughTheRestoreService() {
        for ((hour, label) in listOf(6 to "early", 8 to "late")) {
            app.contentResolver.insert(alarms, ContentValues().apply {
                put("hour", hour); put("minutes", 0); put("daysofweek", 0); put("enabled", 1); put("vibrate", 0)
                put("label", label); put("ringtone", ""); put("delete_after_use", 0); put("volume", 5)
                put("snooze", 5); put("festival", 0)
            })
        }
        val backup = Waiter().also { MigrationManager.startTask(10, it) }.await()
        assertNull(backup.error)
        val exported = backup.backup!!.collectItems.single().entries.single()
        assertEquals(10, exported.type)
        assertEquals(2, exported.number)

        // the new phone received the file; its clock has no alarms yet
        val received = File(StoragePaths.restorePath, "alarm.pb")
        File(exported.url).copyTo(received, overwrite = true)
        app.contentResolver.delete(alarms, null, null)
        val service = Robolectric.buildService(RestoreService::class.java).create().get()
        val restore = Waiter().also {
            service.restoreFile(FileBean(received.path, received.length(), received.name, 10), it)
        }.await()
        assertEquals(0 to 2, restore.restored)
        assertEquals(listOf("early", "late"), alarmLabels())
    }

    @Test
    fun restoreOfAMissingFileReportsNoDataAndUnknownTypesStartNothing() {
        val missing = Waiter().also {
            MigrationManager.restoreFile(FileBean("/nonexistent/wifi.pb", 0, "wifi.pb", 18), it)
        }.await()
        assertEquals(ErrorCode.NULL_RESTORE_DATA.code, missing.error)

        assertNull(MigrationManager.createTaskInfo(99))
        // app data of both kinds (inner data 31, extra paths 32) runs as one app data task
        assertEquals("appdata", MigrationManager.createTaskInfo(32)!!.name)
        assertEquals(31, MigrationManager.createTaskInfo(32)!!.type)
    }
}
