package com.ixnelia.obmevo.business.boxing

import android.app.Activity
import android.app.Application
import android.app.role.RoleManager
import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import android.provider.Telephony
import app.boxing.RestoreState
import app.fileselect.DataBinder
import app.result.MigrationManager
import app.router.RouterNavigator
import app.transfer.group.TransGroup
import boxing.progress.BoxingFileItem
import boxing.progress.ExProcess
import boxing.progress.TypeProgress
import com.ixnelia.obmevo.base.common.base.Services
import com.ixnelia.obmevo.business.boxing.service.LinkServiceManager
import com.ixnelia.obmevo.business.boxing.service.MigrationService
import com.ixnelia.obmevo.business.boxing.service.RestoreService
import com.ixnelia.obmevo.business.boxing.widget.exchange.receiver.ExReceiverActivity
import com.ixnelia.obmevo.business.boxing.widget.exchange.receiver.ExReceiverViewModel
import com.ixnelia.obmevo.business.boxing.widget.exchange.restore.RestoreProgress
import com.ixnelia.obmevo.business.boxing.widget.exchange.sender.ExSenderActivity
import com.ixnelia.obmevo.business.boxing.widget.exchange.sender.ExSenderViewModel
import com.ixnelia.obmevo.business.boxing.widget.typeselect.FileType
import com.ixnelia.obmevo.business.boxing.widget.typeselect.TypeSelectBean
import com.ixnelia.obmevo.common.widget.utils.activityViewModel
import com.ixnelia.obmevo.common.widget.utils.clearViewModel
import com.ixnelia.obmevo.link.LinkFixtures
import com.ixnelia.obmevo.migration.base.AppDataSelectBean
import com.ixnelia.obmevo.migration.base.FileBean
import com.ixnelia.obmevo.migration.base.MigrationCallback
import com.ixnelia.obmevo.migration.base.TaskInfo
import com.meizu.datamigration.device.Screen
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import providers.SystemProviders
import report.BoxingViewModel
import link.LinkStatus
import token.TransToken
import java.io.File
import java.util.concurrent.CompletableFuture

/**
 * Sending and restoring as one: the old phone's ExSenderActivity sends the kinds it exported over the link and
 * the new phone's ExReceiverActivity receives them and restores them. Both phones are this program
 * in one JVM, linked over loopback; each screen binds its own phone's MigrationService.
 */
@RunWith(RobolectricTestRunner::class)
class ExchangeTest {

    @get:Rule
    val ports = LinkFixtures.FixedPorts()

    private val app: Application = RuntimeEnvironment.getApplication()
    private val phones = ArrayList<ServiceController<MigrationService>>()
    private val screens = ArrayList<ActivityController<out Activity>>()

    @Before
    fun start() {
        AppStart.start(app)
        SystemProviders.registerAll()
        LinkFixtures.setUpPhone(app)
        // The new phone's messages app role, which writing messages needs.
        shadowOf(Services.roleMgr).addHeldRole(RoleManager.ROLE_SMS)
        // The one RestoreService of the new phone, which its receive screen binds.
        val restore = Robolectric.buildService(RestoreService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            Intent(app, RestoreService::class.java), ComponentName(app, RestoreService::class.java),
            restore.onBind(Intent())
        )
    }

    @After
    fun stop() {
        // Leaving the screens clears their view models (kept process-wide), which stops the data
        // sessions.
        clearViewModel(ExReceiverViewModel::class.java)
        clearViewModel(ExSenderViewModel::class.java)
        screens.forEach { runCatching { it.pause().stop().destroy() } }
        phones.forEach { runCatching { it.destroy() } }
        LinkFixtures.awaitReleased(phones.map { it.get() })
        MigrationManager.reset()
    }

    private fun phone(): MigrationService =
        Robolectric.buildService(MigrationService::class.java).create().also { phones += it }.get()

    private fun <T : Activity> open(cls: Class<T>): T {
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(cls.name, intent.component!!.className)
        return Robolectric.buildActivity(cls, intent).setup().also { screens += it }.get()
    }

    private fun addSms(i: Int) =
        SystemProviders.addSms(app.contentResolver, "+861380000000$i", "message $i", 1_700_000_000_000L + i)

    private fun messages(): List<String> {
        val bodies = mutableListOf<String>()
        app.contentResolver.query(Telephony.Sms.CONTENT_URI, arrayOf("body"), null, null, "date")!!.use {
            while (it.moveToNext()) bodies += it.getString(0)
        }
        return bodies
    }

    /** What the type screen collects for a kind on the old phone: MigrationManager's export. */
    private fun export(type: Int): List<TransGroup<FileBean>> {
        val done = CompletableFuture<List<TransGroup<FileBean>>>()
        MigrationManager.startTask(type, object : MigrationCallback {
            override fun onBackupFinished(taskInfo: TaskInfo) {
                done.complete(ArrayList(taskInfo.collectItems))
            }

            override fun onError(code: Int, msg: String) {
                done.completeExceptionally(AssertionError("export $type failed: $code $msg"))
            }
        })
        return done.get(20, java.util.concurrent.TimeUnit.SECONDS)
    }

    /**
     * The two phones link (the new phone's hotspot, the old phone joins from its QR payload) and
     * each side notes itself and its peer, as the link screens do; then the new phone opens its
     * receive screen and listens for the data session.
     */
    private fun linkAndReceive(newPhone: MigrationService, oldPhone: MigrationService): ExReceiverActivity {
        LinkFixtures.link(app, LinkFixtures.freePorts(), newPhone, oldPhone, LinkFixtures.device("old"))
        BoxingViewModel.deviceInfoLiveData.value = LinkFixtures.device("old")
        BoxingViewModel.postCallLiveData.value = LinkFixtures.device("new")

        LinkFixtures.bindTo(app, newPhone)
        RouterNavigator.openExReceive(app, "AP", "new", "127.0.0.1", TransToken("old", "new", 5))
        val receiver = open(ExReceiverActivity::class.java)
        assertTrue(LinkFixtures.until(10) { receiver.activityViewModel(ExReceiverViewModel::class.java).isBound() })
        LinkFixtures.awaitListening(20000)
        return receiver
    }

    /** The old phone's send, as the type screen hands it to ExSenderActivity. */
    private fun send(oldPhone: MigrationService, groups: List<TransGroup<FileBean>>): ExSenderActivity {
        LinkFixtures.bindTo(app, oldPhone)
        val extras = Bundle().apply {
            putString("serverIp", "127.0.0.1")
            putSerializable("transToken", TransToken("old", "new", 5, "127.0.0.1"))
        }
        RouterNavigator.openExSender(
            app, DataBinder(groups), DataBinder(emptyList<AppDataSelectBean>()), extras,
            DataBinder(emptyList<TypeSelectBean>())
        )
        return open(ExSenderActivity::class.java)
    }

    @Test
    fun messagesSentFromTheOldPhoneAreRestoredOnTheNewPhone() {
        val newPhone = phone()
        val oldPhone = phone()
        (1..3).forEach { addSms(it) }
        val sms = export(3)
        // The new phone's inbox is empty (both phones share this machine's provider).
        app.contentResolver.delete(Telephony.Sms.CONTENT_URI, null, null)

        val receiver = linkAndReceive(newPhone, oldPhone)
        // On a device each phone's screens see only its own link's status; here both phones share
        // BoxingViewModel's, so the new phone's release of its link once it has received all (its
        // hotspot closes: FAILED) would fail the old phone's send before it handled its last reply.
        newPhone.transferManager.linkService.setLinkStatusListener(null)
        val sender = send(oldPhone, sms)

        val receiving = receiver.activityViewModel(ExReceiverViewModel::class.java)
        val sending = sender.activityViewModel(ExSenderViewModel::class.java)
        assertTrue(
            "receive ${receiving.getStateSnapshot()}, restore ${receiving.restoreState}",
            LinkFixtures.until(60) {
                receiving.getStateSnapshot() == RestoreState.SUCCESS && receiving.restoreState == RestoreState.SUCCESS
            }
        )
        assertEquals(listOf("message 1", "message 2", "message 3"), messages())
        assertTrue(LinkFixtures.until(10) { sending.getStateSnapshot() == RestoreState.SUCCESS })
        val done = app.getString(R.string.send_or_resume_title, app.getString(R.string.str_resume), app.getString(R.string.finish))
        val texts = Screen.texts(receiver)
        assertTrue(texts.toString(), texts.contains(done))
    }

    /** A photo of the given size in the old phone's camera folder, listed by the media store. */
    private fun photo(name: String, bytes: Int) {
        val dir = File(app.getExternalFilesDir(null)!!.parentFile, "DCIM").apply { mkdirs() }
        SystemProviders.addPhoto(app.contentResolver, LinkFixtures.randomFile(dir, name, bytes))
    }

    /**
     * The link drops while the new phone receives: the link service tells both screens (FAILED);
     * the new phone stops its session and ends the transfer through its error path, so the receive
     * screen shows the broken transfer, and what had arrived is restored.
     */
    @Test
    fun linkDroppedMidTransferShowsTheBrokenReceive() {
        val newPhone = phone()
        val oldPhone = phone()
        photo("big.jpg", 64 shl 20)
        val photos = export(41)

        val receiver = linkAndReceive(newPhone, oldPhone)
        send(oldPhone, photos)
        val receiving = receiver.activityViewModel(ExReceiverViewModel::class.java)
        assertTrue(LinkFixtures.until(20) { receiving.getStateSnapshot() == RestoreState.GOING })
        LinkServiceManager.StatusRelay().onStatusChanged(LinkStatus.FAILED)

        assertTrue(
            "receive ${receiving.getStateSnapshot()}, restore ${receiving.restoreState}",
            LinkFixtures.until(20) {
                receiving.getStateSnapshot() == RestoreState.FAILURE && receiving.restoreState == RestoreState.SUCCESS
            }
        )
        assertEquals(RestoreState.GOING, receiving.getPreviousState())
        val texts = Screen.texts(receiver)
        assertTrue(texts.toString(), texts.contains(app.getString(R.string.receive_broken)))
    }

    /** A messages file whose name holds more digits than a Long (a date and a count) still gets its restore weight. */
    @Test
    fun messagesFileWithALongNumberInItsNameIsWeighed() {
        val progress = RestoreProgress()
        progress.calculateSubCount(BoxingFileItem(FileBean("/sdcard/sms_20240101120000_000150.xml", 10L, "sms", 3), 1, 1, "sms"))
        assertEquals(50L, progress.getSubmitCount())
    }

    /** The progress tracker reports its rate in bytes per millisecond: 10,000 bytes to go at 2 bytes/ms take 5 s. */
    @Test
    fun remainingTimeIsReckonedFromTheTrackersRate() {
        val process = ExProcess().apply {
            processedSize = 2
            typeProgress[FileType.PIC] = TypeProgress().apply { displaySize = 10_000 }
        }
        val receiving = ExReceiverViewModel()
        receiving.onTransferPrepared(process)
        assertEquals("00:05", receiving.getRemainingTimeText())
    }
}
