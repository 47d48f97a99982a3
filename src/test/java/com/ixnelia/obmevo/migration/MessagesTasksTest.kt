package com.ixnelia.obmevo.migration

import android.app.Application
import android.app.role.RoleManager
import android.content.ContentValues
import android.content.pm.ApplicationInfo
import android.net.Uri
import android.provider.CallLog
import android.provider.Telephony
import app.result.StoragePaths
import com.ixnelia.obmevo.base.common.base.Services
import com.ixnelia.obmevo.migration.base.FileBean
import com.ixnelia.obmevo.migration.base.TaskInfo
import com.ixnelia.obmevo.migration.message.calllog.CallLogTask
import com.ixnelia.obmevo.migration.message.sms.SmsTask
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import providers.SystemProviders
import java.io.File

/** SMS and call log: exported into zipped slices, restored equal, duplicates skipped. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MessagesTasksTest {
    private lateinit var app: Application
    private val smsColumns = arrayOf("address", "body", "type", "date", "date_sent", "read", "locked", "protocol")
    private val callColumns = arrayOf("number", "date", "duration", "type", "new", "name")

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication()
        Services.init(app)
        SystemProviders.registerAll()
    }

    private fun rows(uri: Uri, columns: Array<String>): List<List<String?>> {
        val rows = mutableListOf<List<String?>>()
        app.contentResolver.query(uri, columns, null, null, "date")!!.use { c ->
            while (c.moveToNext()) rows.add(columns.indices.map { c.getString(it) })
        }
        return rows
    }

    /** The zip a backup collected, received into the new phone's restore folder. */
    private fun received(backup: RecordingCallback): FileBean {
        val file = backup.collectedFiles().single()
        val target = File(StoragePaths.restorePath, File(file.url).name)
        target.parentFile!!.mkdirs()
        File(file.url).copyTo(target, overwrite = true)
        return FileBean(target.path, target.length(), target.name, file.type).apply { number = file.number }
    }

    private fun restoreInfo(type: Int, name: String, file: FileBean) =
        TaskInfo(type, name).apply { isNewPhone = true; restoreFile = file }

    private fun addSms(i: Int, type: Int) {
        app.contentResolver.insert(Telephony.Sms.CONTENT_URI, ContentValues().apply {
            put("address", "+8613800000$i"); put("body", "message $i"); put("type", type)
            put("date", 1_700_000_000_000L + i); put("date_sent", 1_700_000_000_000L + i - 5)
            put("read", i % 2); put("locked", 0); put("protocol", 0)
        })
    }

    @Test
    fun smsComeBackEqualAcrossSlices() {
        // 2 slices of 2000 and a last one
        for (i in 1..4100) addSms(i, if (i % 3 == 0) 2 else 1)
        addSms(5000, 3) // a draft is not migrated
        val before = rows(Telephony.Sms.CONTENT_URI, smsColumns).filter { it[2] != "3" }

        val backup = runTask(SmsTask(app, TaskInfo(3, "sms", "sms1.pb").apply { config.simCardId = "1" }))
        val file = received(backup)
        assertEquals(4100, file.number)

        app.contentResolver.delete(Telephony.Sms.CONTENT_URI, null, null)
        addSms(7, 1) // already on the new phone: skipped, counted as restored
        shadowOf(Services.roleMgr).addHeldRole(RoleManager.ROLE_SMS)
        val restore = runTask(SmsTask(app, restoreInfo(3, "sms", file)))
        assertEquals(0 to 4100, restore.restored)
        assertEquals(before, rows(Telephony.Sms.CONTENT_URI, smsColumns))
    }

    @Test
    fun systemAppBacksUpItsSmsOnEveryBackup() {
        for (i in 1..3) addSms(i, 1)
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!.apply {
            flags = flags or ApplicationInfo.FLAG_SYSTEM
        }
        // the SIM's subscriber id can't be read here; each backup of the process asks for it again
        repeat(2) {
            val backup = runTask(SmsTask(app, TaskInfo(3, "sms", "sms1.pb").apply { config.simCardId = "1" }))
            assertEquals(3, backup.collectedFiles().single().number)
        }
    }

    @Test
    fun emptyMessagesCollectNothing() {
        assertTrue(runTask(SmsTask(app, TaskInfo(3, "sms", "sms1.pb"))).backupInfo!!.collectItems.isEmpty())
        assertTrue(runTask(CallLogTask(app, TaskInfo(2, "calls"))).backupInfo!!.collectItems.isEmpty())
    }

    @Test
    fun callLogComesBackEqual() {
        for (i in 1..2500) {
            app.contentResolver.insert(CallLog.Calls.CONTENT_URI, ContentValues().apply {
                put("number", "10086$i"); put("date", 1_600_000_000_000L + i * 1000L); put("duration", i % 60)
                put("type", 1 + i % 3); put("new", 0); put("name", if (i % 2 == 0) "Alice $i" else null)
            })
        }
        val before = rows(CallLog.Calls.CONTENT_URI, callColumns)
        val backup = runTask(CallLogTask(app, TaskInfo(2, "calls")))
        val file = received(backup)
        assertEquals(2500, file.number)

        app.contentResolver.delete(CallLog.Calls.CONTENT_URI, "date > ?", arrayOf("1600000010000"))
        val restore = runTask(CallLogTask(app, restoreInfo(2, "calls", file)))
        assertEquals(0 to 2500, restore.restored)
        assertEquals(before, rows(CallLog.Calls.CONTENT_URI, callColumns))
    }
}
