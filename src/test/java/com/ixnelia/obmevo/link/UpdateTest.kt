package com.ixnelia.obmevo.link

import android.app.Application
import androidx.core.content.FileProvider
import com.ixnelia.obmevo.update.UpdateConstants
import com.ixnelia.obmevo.update.UpdateManager
import com.ixnelia.obmevo.update.UpdateOption
import com.ixnelia.obmevo.update.UpdateState
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.io.File

/**
 * The phone with the newer app sends its APK over the link to the phone with the older one.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UpdateTest {

    @get:Rule
    val ports = LinkFixtures.FixedPorts()

    @get:Rule
    val tmp = TemporaryFolder()

    @Test
    fun newerAppArrivesWhole() = runBlocking {
        val app = RuntimeEnvironment.getApplication()
        LinkFixtures.setUpPhone(app)
        val apk = LinkFixtures.randomFile(tmp.root, "base.apk", 300_000)
        app.applicationInfo.sourceDir = apk.path
        val port = LinkFixtures.freePorts()
        val received = CompletableDeferred<File>()
        val sent = CompletableDeferred<Unit>()
        val older = UpdateManager()
        val newer = UpdateManager()
        launch(Dispatchers.IO) {
            older.start(UpdateOption(app, UpdateConstants.VERSION_LOW, 10000200, 10000190, port, flow = FlowCollector {
                if (it is UpdateState.ReceiveFileSuccess) received.complete(it.file)
                if (it is UpdateState.Error) received.completeExceptionally(it.error.exception ?: RuntimeException("${it.error.errorCode}"))
            }))
        }
        delay(300)
        launch(Dispatchers.IO) {
            newer.start(UpdateOption(app, UpdateConstants.VERSION_HIGH, 10000200, 10000190, port, "127.0.0.1", FlowCollector {
                if (it is UpdateState.SendFileSuccess) sent.complete(Unit)
            }))
        }
        val file = withTimeout(20_000) { received.await() }
        withTimeout(5_000) { sent.await() }
        assertEquals(apk.length(), file.length())
        assertEquals(LinkFixtures.md5(apk), LinkFixtures.md5(file))
        // where it arrived, the installer is handed it (BaseLinkingActivity.installApk's authority)
        assertEquals("content://com.meizu.datamigration.provider/update_apk/${file.name}",
            FileProvider.getUriForFile(app, app.packageName + ".provider", file).toString())
        older.close()
        newer.close()
    }

    /**
     * Once the APK is in, the older phone lets go of the newer phone's connection: no socket on the
     * update port stays in CLOSE_WAIT (08), closed by the peer and not by this side.
     */
    @Test
    fun olderPhoneClosesTheConnectionOnceTheApkIsIn() = runBlocking {
        val app = RuntimeEnvironment.getApplication()
        LinkFixtures.setUpPhone(app)
        app.applicationInfo.sourceDir = LinkFixtures.randomFile(tmp.root, "base.apk", 20_000).path
        val port = LinkFixtures.freePorts()
        val received = CompletableDeferred<Unit>()
        val older = UpdateManager()
        launch(Dispatchers.IO) {
            older.start(UpdateOption(app, UpdateConstants.VERSION_LOW, 10000200, 10000190, port, flow = FlowCollector {
                if (it is UpdateState.ReceiveFileSuccess) received.complete(Unit)
            }))
        }
        delay(300)
        launch(Dispatchers.IO) {
            UpdateManager().start(UpdateOption(app, UpdateConstants.VERSION_HIGH, 10000200, 10000190, port, "127.0.0.1"))
        }
        withTimeout(20_000) { received.await() }
        val portHex = ":%04X".format(port)
        assertTrue(LinkFixtures.until(5) {
            listOf("/proc/net/tcp", "/proc/net/tcp6").flatMap { File(it).takeIf(File::exists)?.readLines().orEmpty() }
                .map { it.trim().split(Regex("\\s+")) }.none { it.size > 3 && it[1].endsWith(portHex) && it[3] == "08" }
        })
        older.close()
    }
}
