package com.ixnelia.obmevo.link

import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import app.transfer.group.TransEntity
import app.transfer.group.TransGroup
import com.ixnelia.obmevo.business.boxing.service.MigrationService
import com.ixnelia.obmevo.business_base.link.service.DeviceListListener
import com.ixnelia.obmevo.business.boxing.widget.exchange.transfer.base.server.BoxingTransferServer
import com.ixnelia.obmevo.business_base.link.transmgr.TransferSum
import com.ixnelia.obmevo.business_base.link.transmgr.TransferSummary
import com.ixnelia.obmevo.migration.base.FileBean
import com.ixnelia.obmevo.wifi_ap.wifi.WifiApConnector
import com.meizu.datamigration.device.Device
import com.ixnelia.obmevo.link.LinkFixtures.Result
import com.ixnelia.obmevo.link.LinkFixtures.await
import com.ixnelia.obmevo.link.LinkFixtures.awaitReleased
import com.ixnelia.obmevo.link.LinkFixtures.until
import device.DeviceInfo
import link.LinkStatus
import message.PushMessage
import listener.ConnectionListener
import obmevo.device.LinkMode
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import protocol.HandShake
import protocol.TransferSlice
import report.BoxingViewModel
import task.TaskState
import token.TransToken
import transfer2.ServerTransListener
import java.io.File
import java.util.Collections
import java.util.Vector
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.math.abs

/**
 * Linking through the service the link screens bind: two MigrationService instances (the new
 * phone and the old phone of this program) link over loopback and move files with their data
 * sessions.
 */
@RunWith(RobolectricTestRunner::class)
class MigrationServiceTest {

    @get:Rule
    val ports = LinkFixtures.FixedPorts()

    @get:Rule
    val tmp = TemporaryFolder()

    private val app = RuntimeEnvironment.getApplication()
    private val controllers = ArrayList<ServiceController<MigrationService>>()

    private open class Receiving : ServerTransListener {
        val finished = CountDownLatch(1)
        val errors: MutableList<Int> = Collections.synchronizedList(ArrayList())
        override fun onStart() {}
        override fun onHandShake(handShake: HandShake) {}
        override fun onTransItemFinished(item: TransGroup<TransEntity>) {}
        override fun onTransItemProceed(item: TransGroup<TransEntity>) {}
        override fun onTransItemChildProceed(child: TransEntity, groupId: Int) {}
        override fun onTransItemChildFinished(child: TransEntity) {}
        override fun onSliceTransferred(slice: TransferSlice, proceed: Long) {}
        override fun onSliceProceed(slice: TransferSlice, pendingCount: Int?, allFinished: Boolean?) {}
        override fun onTransFinished() = finished.countDown()
        override fun onTransferSummary(summary: TransferSummary?) {}
        override fun onError(code: Int, msg: String, errorReason: String) {
            errors += code
        }
    }

    @Before
    fun setUp() {
        Device.startProviders(app)
        LinkFixtures.setUpPhone(app)
    }

    @After
    fun tearDown() {
        controllers.forEach { runCatching { it.destroy() } }
        // the services release their links on their link threads, to the end
        awaitReleased(controllers.map { it.get() })
    }

    private fun phone(): MigrationService =
        Robolectric.buildService(MigrationService::class.java).create().also { controllers += it }.get()

    /**
     * The exchange screens' data session: each phone binds its MigrationService through
     * BoxingTransferServer; the new phone waits for the summary, the old phone hands its files and
     * the summary over.
     */
    private fun send(newPhone: MigrationService, oldPhone: MigrationService, files: List<File>): Receiving {
        val summaries = CompletableFuture<TransferSummary>()
        val receiving = object : Receiving() {
            override fun onTransferSummary(summary: TransferSummary?) {
                summaries.complete(summary)
            }
        }
        LinkFixtures.bindTo(app, newPhone)
        BoxingTransferServer.startServer(app, 1, true, "127.0.0.1", TransToken("old", "new", 5)) { server, _ ->
            server.setTransferListener(receiving)
            server.requestSummary()
        }
        shadowOf(Looper.getMainLooper()).idle()
        LinkFixtures.awaitListening(20000)
        LinkFixtures.bindTo(app, oldPhone)
        BoxingTransferServer.startServer(app, 1, false, "127.0.0.1", TransToken("old", "new", 5, "127.0.0.1")) { server, _ ->
            server.setTransferListener(Receiving())
            val group = TransGroup<FileBean>(1, "docs", 0L, Vector(files.map { FileBean(it.path, it.length(), it.name) }))
            server.sendFiles(listOf(group), true)
            server.sendSummary(TransferSummary(listOf(TransferSum(5, files.sumOf { it.length() }, 0L, files.size))))
        }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(files.size, await(summaries)!!.transferSums!!.single().displayCount)
        return receiving
    }

    @Test
    fun oldPhoneJoinsFromTheQrPayloadAndFilesArriveWhole() {
        val newPhone = phone()
        val oldPhone = phone()
        val port = LinkFixtures.freePorts()
        val (s, c) = LinkFixtures.link(app, port, newPhone, oldPhone, LinkFixtures.device("old"))
        assertEquals("old", (s as DeviceInfo).deviceInfo!!.deviceId)
        assertEquals("new", (c as DeviceInfo).deviceInfo!!.deviceId)
        assertTrue(newPhone.isRunning() && oldPhone.isRunning())

        val src = tmp.newFolder("phone", "backup", "docs")
        val files = listOf(
            LinkFixtures.randomFile(src, "photo.jpg", 150_000),
            LinkFixtures.randomFile(src, "note.txt", 2_000)
        )
        val receiving = send(newPhone, oldPhone, files)
        assertTrue(receiving.finished.await(20, TimeUnit.SECONDS))
        assertTrue(receiving.errors.isEmpty())
        val out = File(tmp.root, "phone/restore/docs")
        files.forEach {
            val copy = File(out, it.name)
            assertEquals(it.name, it.length(), copy.length())
            assertEquals(it.name, LinkFixtures.md5(it), LinkFixtures.md5(copy))
        }
    }

    /** The summary carries the time it was sent, in seconds (its field has 32 bits). */
    @Test
    fun summaryCarriesTheTimeItWasSent() {
        val newPhone = phone()
        val oldPhone = phone()
        LinkFixtures.link(app, LinkFixtures.freePorts(), newPhone, oldPhone, LinkFixtures.device("old"))
        val sent = CompletableFuture<PushMessage>()
        LinkFixtures.bindTo(app, newPhone)
        BoxingTransferServer.startServer(app, 1, true, "127.0.0.1", TransToken("old", "new", 5)) { _, service ->
            service.sendMessage {
                if (it.state == TaskState.RECEIVED && it.data?.action == "summary") sent.complete(it.data)
                PushMessage.newBuilder().build()
            }
        }
        shadowOf(Looper.getMainLooper()).idle()
        LinkFixtures.awaitListening(20000)
        LinkFixtures.bindTo(app, oldPhone)
        BoxingTransferServer.startServer(app, 1, false, "127.0.0.1", TransToken("old", "new", 5, "127.0.0.1")) { server, _ ->
            server.sendSummary(TransferSummary(listOf(TransferSum(5, 0L, 0L, 0))))
        }
        shadowOf(Looper.getMainLooper()).idle()
        val timestamp = await(sent)!!.timestamp.toLong()
        assertTrue("$timestamp", abs(System.currentTimeMillis() / 1000 - timestamp) < 60)
    }

    /**
     * Linking over Wi-Fi Direct, the mode ServerLinkActivity starts with: the old phone lists the
     * phones in reach, picks the new phone by name and links; the heartbeat keeps the link and the
     * old phone notices when the new phone's service goes away.
     */
    @Test
    fun wifiDirectPeerIsListedPickedAndLostWhenTheNewPhoneGoes() {
        val newPhone = phone()
        val oldPhone = phone()
        val port = LinkFixtures.freePorts()
        val published = CompletableFuture<DeviceInfo>()
        val serverResult = Result()
        newPhone.transferManager.deviceFoundListeners.add { published.complete(it) }
        newPhone.transferManager.connectionListeners.add(serverResult)
        newPhone.startLink(LinkMode.P2P, true, port, false)
        newPhone.setLocalDeviceInfo(LinkFixtures.device("new"))
        val group = await(published)!!
        LinkFixtures.awaitListening(port)

        val listed = CompletableFuture<List<DeviceInfo>>()
        oldPhone.transferManager.linkDeviceListeners.add(object : DeviceListListener {
            override fun onDevicesFound(devices: List<DeviceInfo>?) {
                if (!devices.isNullOrEmpty()) listed.complete(devices)
            }

            override fun onError(code: Int, msg: String) {}
        })
        val clientResult = Result()
        oldPhone.transferManager.connectionListeners.add(clientResult)
        oldPhone.startLink(LinkMode.P2P, false, port, false)
        oldPhone.cancelConnection()
        val picked = await(listed)!!.first { it.name == group.name }
        oldPhone.connectToDevice(LinkFixtures.device("old"), picked)
        assertEquals("new", (await(clientResult.future) as DeviceInfo).deviceInfo!!.deviceId)
        assertEquals("old", (await(serverResult.future) as DeviceInfo).deviceInfo!!.deviceId)

        val oldLink = oldPhone.transferManager.linkService
        assertTrue(until(15) { oldLink.linkStatus == LinkStatus.LINKED })
        controllers.first().destroy()
        assertTrue(until(60) { oldLink.linkStatus == LinkStatus.FAILED })
    }

    /** The manual path: the user joins the new phone's hotspot in the Wi-Fi settings. */
    @Test
    fun oldPhoneJoinsThroughTheWifiSettings() {
        val newPhone = phone()
        val oldPhone = phone()
        val (s, c) = LinkFixtures.link(app, LinkFixtures.freePorts(), newPhone, oldPhone, LinkFixtures.device("old"), manual = true)
        assertEquals("old", (s as DeviceInfo).deviceInfo!!.deviceId)
        assertEquals("new", (c as DeviceInfo).deviceInfo!!.deviceId)
        assertEquals("127.0.0.1", c.address)
    }

    /**
     * Joining again after the old phone left the hotspot (the linking screen's retry): the join
     * succeeds once the phone is on the hotspot again, not at once from the join before.
     */
    @Test
    fun hotspotJoinedAgainAfterADisconnectIsJoinedAfresh() {
        val connector = WifiApConnector(app)
        val hotspot = DeviceInfo("AndroidShare_1234", "AndroidShare_1234", "abcdefgh2345", status = LinkStatus.AVAILABLE)
        val first = Result()
        connector.connect(hotspot, first)
        LinkFixtures.joinHotspot(app, hotspot.ssid)
        assertTrue(await(first.future) is DeviceInfo)
        connector.disconnect()

        val again = Result()
        connector.connect(hotspot, again)
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(again.future.isDone)
        LinkFixtures.joinHotspot(app, hotspot.ssid)
        assertTrue(await(again.future) is DeviceInfo)
        connector.release()
    }

    /**
     * For an iPhone the new phone publishes the same hotspot link, started as
     * BaseLinkingActivity starts it (no app version check), and a peer that reports no protocol
     * version links.
     */
    @Test
    fun iphonePeerWithoutAVersionLinks() {
        val newPhone = phone()
        val oldPhone = phone()
        val (s, c) = LinkFixtures.link(app, LinkFixtures.freePorts(), newPhone, oldPhone, LinkFixtures.device("iphone", protocolVersion = null))
        assertEquals("iphone", (s as DeviceInfo).deviceInfo!!.deviceId)
        assertEquals(0, s.deviceInfo!!.protocolVersion ?: 0)
        assertEquals("new", (c as DeviceInfo).deviceInfo!!.deviceId)
    }
}
