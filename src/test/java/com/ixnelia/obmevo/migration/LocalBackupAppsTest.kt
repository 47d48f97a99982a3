package com.ixnelia.obmevo.migration

import android.app.Application
import android.content.Intent
import android.os.Looper
import app.result.ErrorCode
import app.result.StoragePaths
import com.ixnelia.obmevo.base.common.base.Services
import com.ixnelia.obmevo.migration.base.BackupRestoreTask
import com.ixnelia.obmevo.migration.base.FileBean
import com.ixnelia.obmevo.migration.base.TaskInfo
import com.ixnelia.obmevo.migration.setting.account.FlymeAccountTask
import com.ixnelia.obmevo.migration.setting.launcher.LauncherBootupReceiver
import com.ixnelia.obmevo.migration.setting.launcher.LauncherTask
import com.ixnelia.obmevo.migration.setting.mail.MailAccountTask
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import providers.LocalBackupApp
import java.io.File
import kotlin.concurrent.thread

/**
 * Launcher layout, Flyme account and mail accounts: the owning app writes its backup file when
 * asked by broadcast, the file travels, and the app on the new phone takes it in again.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LocalBackupAppsTest {
    private lateinit var app: Application

    private val launcher = LocalBackupApp(
        "com.meizu.flyme.local.backup", "com.meizu.flyme.local.backup.finished",
        "com.meizu.flyme.local.restore", "com.meizu.flyme.local.restore.finished",
        "launcher/launcher_backup.json", restorePathIsFile = true
    )
    private val account = LocalBackupApp(
        "com.meizu.account.local.backup", "com.meizu.account.local.backup_finish",
        "com.meizu.account.local.restore", "com.meizu.account.local.restore_finish", "mz_backup_account.xml"
    )
    private val mail = LocalBackupApp(
        "com.meizu.datamigration.email_backup", "com.meizu.datamigration.email_backup_finish",
        "com.meizu.datamigration.email_restore", "com.meizu.datamigration.email_restore_finish", "email_backup.json"
    )

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication()
        Services.init(app)
    }

    private fun install(vararg apps: LocalBackupApp) = apps.forEach { app.registerReceiver(it, it.filter) }

    /** The tasks wait for the app's answer, which comes on the main looper: run them beside it. */
    private fun runBeside(task: BackupRestoreTask): RecordingCallback {
        val callback = RecordingCallback()
        val worker = thread { runTask(task, callback) }
        while (worker.isAlive) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        shadowOf(Looper.getMainLooper()).idle()
        return callback
    }

    /** The file a backup collected, received into the new phone's restore folder. */
    private fun received(backup: RecordingCallback): FileBean {
        val file = backup.collectedFiles().single()
        val target = File(StoragePaths.restorePath, File(file.url).name)
        target.parentFile!!.mkdirs()
        File(file.url).copyTo(target, overwrite = true)
        return FileBean(target.path, target.length(), target.name, file.type)
    }

    private fun restoreInfo(type: Int, name: String, file: FileBean, fromBootUp: Boolean = false) =
        TaskInfo(type, name).apply { isNewPhone = true; restoreFile = file; config.isFromBootUp = fromBootUp }

    @Test
    fun accountsComeBackEqual() {
        install(account, mail)
        account.data = "<account><name>flyme-user</name></account>"
        mail.data = """[{"address":"a@example.org","host":"imap.example.org"}]"""
        val accountFile = received(runBeside(FlymeAccountTask(app, TaskInfo(15, "account", "mz_backup_account.xml"))))
        val mailFile = received(runBeside(MailAccountTask(app, TaskInfo(16, "mail", "email_backup.json"))))

        account.data = null
        mail.data = null
        assertEquals(0 to 1, runBeside(FlymeAccountTask(app, restoreInfo(15, "account", accountFile))).restored)
        assertEquals(0 to 1, runBeside(MailAccountTask(app, restoreInfo(16, "mail", mailFile))).restored)
        assertEquals("<account><name>flyme-user</name></account>", account.data)
        assertEquals("""[{"address":"a@example.org","host":"imap.example.org"}]""", mail.data)
    }

    @Test
    fun restoreWithoutTheAppAnsweringTimesOut() {
        val file = File(StoragePaths.restorePath, "email_backup.json").apply { parentFile!!.mkdirs(); writeText("[]") }
        val restore = runBeside(MailAccountTask(app, restoreInfo(16, "mail", FileBean(file.path, 2, file.name, 16))))
        assertEquals(listOf(ErrorCode.TIMEOUT.code), restore.errors)
    }

    @Test
    fun launcherLayoutComesBackNowOrWhenTheDesktopIsReady() {
        install(launcher)
        val layout = """{"screen":[{"id":1,"items":["com.android.settings","com.meizu.notepaper"]}]}"""
        launcher.data = layout
        val file = received(runBeside(LauncherTask(app, TaskInfo(39, "desktop", "launcher.zip"))))

        launcher.data = "{}"
        assertEquals(0 to 1, runBeside(LauncherTask(app, restoreInfo(39, "desktop", file))).restored)
        assertEquals(layout, launcher.data)

        // in the setup wizard the layout waits until the desktop is ready
        val again = received(runBeside(LauncherTask(app, TaskInfo(39, "desktop", "launcher.zip"))))
        launcher.data = "{}"
        assertEquals(0 to 1, runBeside(LauncherTask(app, restoreInfo(39, "desktop", again, fromBootUp = true))).restored)
        assertEquals("{}", launcher.data)
        app.sendBroadcast(Intent(LauncherBootupReceiver.ACTION_DESKTOP_COMPLETE))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(layout, launcher.data)
        // the waiting layout is removed once the launcher has taken it
        assertTrue(!File(StoragePaths.downloadsPath, "launcher/launcher_backup.json").exists())
    }
}
