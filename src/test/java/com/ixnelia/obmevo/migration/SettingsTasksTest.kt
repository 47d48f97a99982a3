package com.ixnelia.obmevo.migration

import android.app.Application
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Looper
import android.os.UserHandle
import android.os.storage.StorageManager
import android.provider.Settings
import app.migration.action.RingtoneTypes
import app.result.ErrorCode
import app.valmevo.SettingsCategories
import com.ixnelia.obmevo.base.common.base.Services
import com.ixnelia.obmevo.migration.base.FileBean
import com.ixnelia.obmevo.migration.base.TaskInfo
import com.ixnelia.obmevo.migration.setting.account.FlymeAccountBackup
import com.ixnelia.obmevo.migration.setting.alarm.AlarmTask
import com.ixnelia.obmevo.migration.setting.browser.BrowserMigrationTask
import com.ixnelia.obmevo.migration.setting.mail.MailAccountManager
import com.ixnelia.obmevo.migration.setting.vpn.VpnBackupTask
import com.android.internal.net.VpnProfile
import app.result.StoragePaths
import migration.display.DisplayBackupTask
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
import org.robolectric.shadows.StorageVolumeBuilder
import providers.SystemProviders
import providers.VpnProfileStore
import app.migration.backup.VpnGroup
import com.ixnelia.obmevo.migration.setting.vpn.VpnMigrator
import vpn.VpnBackupAction
import java.io.File
import java.lang.ref.WeakReference

/** Alarms, browser bookmarks, display settings and VPN profiles: exported on the old phone, restored equal on the new one. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SettingsTasksTest {
    private lateinit var app: Application
    private val alarms = Uri.parse("content://com.android.alarmclock/alarms")
    private val alarmColumns = arrayOf("hour", "minutes", "daysofweek", "enabled", "vibrate", "label",
        "ringtone", "delete_after_use", "volume", "snooze", "festival")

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
    }

    private fun readAlarms(): List<List<String?>> {
        val rows = mutableListOf<List<String?>>()
        app.contentResolver.query(alarms, alarmColumns, null, null, "hour")!!.use { c ->
            while (c.moveToNext()) rows.add(alarmColumns.indices.map { c.getString(it) })
        }
        return rows
    }

    private fun addAlarm(hour: Int, label: String, enabled: Int) {
        app.contentResolver.insert(alarms, ContentValues().apply {
            put("hour", hour); put("minutes", 30); put("daysofweek", 31); put("enabled", enabled)
            put("vibrate", 1); put("label", label); put("ringtone", "content://media/ring/$hour")
            put("delete_after_use", 0); put("volume", 7); put("snooze", 10); put("festival", 0)
        })
    }

    private fun restoreInfo(type: Int, name: String, file: FileBean) =
        TaskInfo(type, name).apply { isNewPhone = true; restoreFile = file }

    @Test
    fun alarmsComeBackEqual() {
        addAlarm(7, "work", 1)
        addAlarm(9, "weekend", 0)
        val before = readAlarms()

        val backup = runTask(AlarmTask(app, TaskInfo(10, "alarm", "alarm.pb")))
        assertTrue(backup.errors.isEmpty())
        val file = backup.collectedFiles().single()
        assertEquals(2, file.number)
        assertEquals(10, file.type)

        app.contentResolver.delete(alarms, null, null)
        addAlarm(5, "left over on the new phone", 1)
        val restore = runTask(AlarmTask(app, restoreInfo(10, "alarm", file)))
        assertEquals(0 to 2, restore.restored)
        // the restore replaces the clock's alarms and consumes its file
        assertEquals(before, readAlarms())
        assertFalse(File(file.url).exists())
    }

    @Test
    fun restoreWithoutFileOrWithBrokenFileReportsError() {
        val missing = runTask(AlarmTask(app, restoreInfo(10, "alarm", FileBean("/nonexistent/alarm.pb"))))
        assertEquals(listOf(ErrorCode.NULL_RESTORE_DATA.code), missing.errors)

        val broken = File(app.cacheDir, "alarm.pb").apply { writeBytes(byteArrayOf(0x0a, 0x7f, 0x01)) }
        val bad = runTask(AlarmTask(app, restoreInfo(10, "alarm", FileBean(broken.path))))
        assertEquals(listOf(ErrorCode.EXCEPTION.code), bad.errors)
    }

    @Test
    fun emptyClockExportsNoAlarms() {
        val backup = runTask(AlarmTask(app, TaskInfo(10, "alarm", "alarm.pb")))
        assertEquals(0, backup.collectedFiles().single().number)
    }

    @Test
    fun displaySettingsComeBackEqual() {
        val cr = app.contentResolver
        Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE, 1)
        Settings.System.putInt(cr, Settings.System.SCREEN_OFF_TIMEOUT, 120000)
        val backup = runTask(DisplayBackupTask(app, TaskInfo(12, "display", "display_setting.pb")))
        val file = backup.collectedFiles().single()

        Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE, 0)
        Settings.System.putInt(cr, Settings.System.SCREEN_OFF_TIMEOUT, 15000)
        val restore = runTask(DisplayBackupTask(app, restoreInfo(12, "display", file)))
        assertEquals(0 to 1, restore.restored)
        assertEquals(1, Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE))
        assertEquals(120000, Settings.System.getInt(cr, Settings.System.SCREEN_OFF_TIMEOUT))
    }

    private val bookmarks = Uri.parse("content://com.meizu.flyme.browser/bookmarks")

    private fun addBookmark(title: String, url: String?, folder: Int, parent: Long): Long {
        val uri = app.contentResolver.insert(bookmarks, ContentValues().apply {
            put("title", title); put("url", url); put("folder", folder); put("parent", parent)
            put("position", 0); put("deleted", 0); put("sourceid", "src-$title")
        })!!
        return uri.lastPathSegment!!.toLong()
    }

    /** title, url, folder and the title of the parent folder of every bookmark. */
    private fun readBookmarks(): Set<List<String?>> {
        val rows = mutableListOf<List<String?>>()
        val titles = mutableMapOf<String, String>()
        app.contentResolver.query(bookmarks, arrayOf("_id", "title", "url", "folder", "parent"), null, null, null)!!.use { c ->
            while (c.moveToNext()) {
                titles[c.getString(0)] = c.getString(1)
                rows.add(listOf(c.getString(1), c.getString(2), c.getString(3), c.getString(4)))
            }
        }
        return rows.map { listOf(it[0], it[1], it[2], titles[it[3]] ?: "root") }.toSet()
    }

    @Test
    fun bookmarksComeBackEqualInTheirFolders() {
        // the browser's root folder is row 1 on both phones
        assertEquals(1L, addBookmark("Bookmarks", null, 1, 0))
        val news = addBookmark("news", null, 1, 1)
        addBookmark("daily", "https://example.org/daily", 0, news)
        addBookmark("search", "https://example.org/", 0, 1)
        addBookmark("no url", "", 0, 1)
        val before = readBookmarks()

        val backup = runTask(BrowserMigrationTask(app, TaskInfo(13, "browser", "browser_bak.zip")))
        val file = backup.collectedFiles().single()
        // every row is exported, the invalid one too
        assertEquals(5, file.number)

        app.contentResolver.delete(bookmarks, "_id<>1", null)
        // the new phone receives the archive into its restore folder
        val received = File(StoragePaths.restorePath, "browser_bak.zip")
        File(file.url).copyTo(received, overwrite = true)
        val restore = runTask(BrowserMigrationTask(app, restoreInfo(13, "browser", FileBean(received.path))))
        assertEquals(0 to 1, restore.restored)
        // a bookmark without url is not restored
        assertEquals(before.filter { it[0] != "no url" }.toSet(), readBookmarks())
    }

    @Test
    fun folderInAFolderComesBackUnderItsFolder() {
        assertEquals(1L, addBookmark("Bookmarks", null, 1, 0))
        val news = addBookmark("news", null, 1, 1)
        val sports = addBookmark("sports", null, 1, news)
        addBookmark("scores", "https://example.org/scores", 0, sports)
        val before = readBookmarks()

        val file = runTask(BrowserMigrationTask(app, TaskInfo(13, "browser", "browser_bak.zip"))).collectedFiles().single()
        app.contentResolver.delete(bookmarks, "_id<>1", null)
        // the new phone has a bookmark of its own, so the restored folders get other ids
        addBookmark("mine", "https://example.org/mine", 0, 1)
        val received = File(StoragePaths.restorePath, "browser_bak.zip")
        File(file.url).copyTo(received, overwrite = true)
        runTask(BrowserMigrationTask(app, restoreInfo(13, "browser", FileBean(received.path))))
        assertEquals(before + setOf(listOf("mine", "https://example.org/mine", "0", "Bookmarks")), readBookmarks())
    }

    private fun vpn(key: String, type: Int, name: String) = VpnProfile(key).apply {
        this.name = name; this.type = type; server = "vpn.example.org"; username = "user"; password = "secret"
        dnsServers = "9.9.9.9"; routes = "10.0.0.0/8"; l2tpSecret = "l2tp"; ipsecSecret = "psk"; saveLogin = true
    }

    @Test
    fun vpnProfilesComeBackEqual() {
        VpnProfileStore.register()
        val store = VpnProfileStore.profiles
        store.clear()
        listOf(vpn("1", VpnProfile.TYPE_PPTP, "office"), vpn("2", VpnProfile.TYPE_L2TP_IPSEC_PSK, "home"))
            .forEach { store[it.key] = it.encode() }
        val before = store.mapValues { String(it.value) }
        // a certificate profile is not migrated
        store["3"] = vpn("3", VpnProfile.TYPE_L2TP_IPSEC_RSA, "cert").encode()

        val backup = runTask(VpnBackupTask(app, TaskInfo(11, "vpn", "vpns.pb")))
        val file = backup.collectedFiles().single()
        assertEquals(2, file.number)

        store.clear()
        val restore = runTask(VpnBackupTask(app, restoreInfo(11, "vpn", file)))
        assertEquals(0 to 2, restore.restored)
        assertEquals(before, store.mapValues { String(it.value) })

        // a profile the service refuses to store is counted failed
        val again = runTask(VpnBackupTask(app, TaskInfo(11, "vpn", "vpns.pb"))).collectedFiles().single()
        store.clear()
        VpnProfileStore.refused.add("2")
        try {
            assertEquals(1 to 2, runTask(VpnBackupTask(app, restoreInfo(11, "vpn", again))).restored)
        } finally {
            VpnProfileStore.refused.clear()
        }

        // no profiles: an empty file, and restoring it restores nothing
        store.clear()
        val empty = runTask(VpnBackupTask(app, TaskInfo(11, "vpn", "vpns.pb"))).collectedFiles().single()
        assertEquals(0, empty.number)
        assertEquals(0 to 0, runTask(VpnBackupTask(app, restoreInfo(11, "vpn", empty))).restored)
    }

    @Test
    fun accountAndMailBackupsAreCopiedWholeBeforeTheTaskGoesOn() {
        val dest = File(app.cacheDir, "collected").apply { mkdirs() }
        // name of the app's file, its finish broadcast, and the backup started on a task's thread
        listOf<Triple<String, String, (() -> Unit) -> Unit>>(
            Triple("mz_backup_account.xml", "com.meizu.account.local.backup_finish") { done -> FlymeAccountBackup(app).backupAccount(dest.path, done) },
            Triple("email_backup.json", "com.meizu.datamigration.email_backup_finish") { done -> MailAccountManager(app).backupAccount(dest.path, {}, done) },
        ).forEach { (name, finish, backup) ->
            var collected = -1L
            val task = Thread { backup { collected = File(dest, name).length() } }.apply { start() }
            while (task.state != Thread.State.TIMED_WAITING) Thread.sleep(10)
            // the app writes its backup into the downloads folder and says it is done
            File(StoragePaths.downloadsPath, name).writeBytes(ByteArray(16 shl 20))
            app.sendBroadcast(Intent(finish))
            shadowOf(Looper.getMainLooper()).idle()
            task.join()
            assertEquals(16L shl 20, collected)
        }
    }

    @Test
    fun standardRingtoneTypesStandWithoutTheVendorRingtoneManager() {
        RingtoneTypes.loadRingtoneTypes()
        SettingsCategories.initTypes()
        // ringtone, notification, alarm
        assertEquals(listOf(1, 2, 4), RingtoneTypes.values.take(3))
        assertEquals(listOf(1, 2, 4), SettingsCategories.typeValues.take(3))
    }

    @Test
    fun vpnSharedSecretsAreNotWrittenInPlainText() {
        VpnProfileStore.register()
        VpnProfileStore.profiles.clear()
        val home = vpn("2", VpnProfile.TYPE_L2TP_IPSEC_PSK, "home")
        VpnProfileStore.profiles[home.key] = home.encode()
        fun secrets(p: VpnProfile) = p.l2tpSecret to p.ipsecSecret

        val file = runTask(VpnBackupTask(app, TaskInfo(11, "vpn", "vpns.pb"))).collectedFiles().single()
        val entry = File(file.url).inputStream().use { VpnGroup.parseFrom(it) }.itemsList.single()
        assertFalse(entry.l2TpSecret == "l2tp" || entry.ipsecSecret == "psk")
        // a file written before the secrets were encrypted still restores them
        val older = entry.toBuilder().setL2TpSecret("l2tp").setIpsecSecret("psk").build()
        assertEquals("l2tp" to "psk", secrets(VpnMigrator().toVpnProfile(older)))

        // the code-link backup, and one written before (its actions need the shared storage)
        val storage = File(app.filesDir, "storage/emulated/0").apply { mkdirs() }
        shadowOf(app.getSystemService(StorageManager::class.java)).addStorageVolume(StorageVolumeBuilder("primary",
            storage, "internal", UserHandle.getUserHandleForUid(0), "mounted").setIsPrimary(true).setIsEmulated(true).build())
        val action = VpnBackupAction(app, WeakReference(null))
        assertTrue(action.isAvailable() && action.runTask())
        val config = action.readProfileList(action.backupFilePath)!!.single()
        assertFalse(config.l2tpSecret == "l2tp" || config.ipsecSecret == "psk")
        assertEquals("l2tp" to "psk", secrets(action.toVpnProfile(config)))
        config.l2tpSecret = "l2tp"; config.ipsecSecret = "psk"
        assertEquals("l2tp" to "psk", secrets(action.toVpnProfile(config)))
    }
}
