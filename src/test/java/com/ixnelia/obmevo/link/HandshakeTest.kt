package com.ixnelia.obmevo.link

import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.os.Looper
import app.ble.BleConnector
import com.ixnelia.obmevo.base.common.base.Services
import com.ixnelia.obmevo.business_base.link.service.LinkService
import device.DeviceInfo
import link.LinkError
import link.LinkStatus
import listener.ConnectionListener
import obmevo.device.LinkMode
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.LooperMode
import token.ConnectionPhase
import java.util.concurrent.CompletableFuture

/**
 * Two phones on this machine: the new phone publishes its hotspot link, the old phone joins it
 * (the device's part played by LinkFixtures.joinHotspot) and both validate each other.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@LooperMode(LooperMode.Mode.PAUSED)
class HandshakeTest {

    @get:Rule
    val ports = LinkFixtures.FixedPorts()

    private val app = RuntimeEnvironment.getApplication()
    private val extra = hashMapOf("deviceBrand" to "brand", "osName" to "Flyme")
    private val services = ArrayList<LinkService>()
    /** The Wi-Fi Direct engines' threads that earlier tests left (see release). */
    private val earlierEngines = p2pEngines()

    private fun p2pEngines() = Thread.getAllStackTraces().keys.filter { it.name == "p2p-engine" }.toSet()

    private class Result : ConnectionListener<DeviceInfo> {
        val future = CompletableFuture<Any>()
        override fun onSuccess(result: DeviceInfo?) {
            future.complete(result ?: "null")
        }

        override fun onFailure(code: Int, extra: String) {
            future.complete(code)
        }

        /** Waits up to ten seconds, running the main looper meanwhile, as the phone would. */
        fun get(): Any? {
            val end = System.currentTimeMillis() + 10_000
            while (!future.isDone && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(20)
            }
            return future.getNow(null)
        }
    }

    private fun service(isServer: Boolean, port: Int, checkApk: Boolean, callback: Result) = LinkService().apply {
        setDeviceListener { }
        connectCallback = callback
        initManager(LinkMode.AP, isServer, port, checkApk, extra)
        services += this
    }

    /** Runs publish and join, returning what each side's connection callback got. */
    private fun link(
        server: obmevo.device.DeviceInfo,
        client: obmevo.device.DeviceInfo,
        checkApk: Boolean = false
    ): Triple<Any?, Any?, Pair<LinkService, LinkService>> {
        LinkFixtures.setUpPhone(app)
        val port = LinkFixtures.freePorts()
        val serverResult = Result()
        val clientResult = Result()
        val newPhone = service(true, port, checkApk, serverResult)
        var published: DeviceInfo? = null
        newPhone.deviceCallback = { published = it }
        newPhone.publishNetwork(server)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(LinkStatus.AVAILABLE, newPhone.linkStatus)
        LinkFixtures.awaitListening(port)

        val oldPhone = service(false, port, false, clientResult)
        val hotspot = DeviceInfo("obmevo_ab12", "obmevo_ab12", "12345678", status = LinkStatus.AVAILABLE)
        oldPhone.connectToServer(client, hotspot)
        LinkFixtures.joinHotspot(app, hotspot.ssid)
        val c = clientResult.get()
        val s = serverResult.get()
        assertTrue(published != null)
        return Triple(s, c, newPhone to oldPhone)
    }

    /**
     * A released Wi-Fi Direct engine ends its thread once it has run the shutdown its release
     * queued; run after the test, that finds the host's Wi-Fi P2P service reset and throws
     * (uncaught, on the next test's run), so the test waits for this test's engines (10 s at most).
     */
    @After
    fun release() {
        services.forEach { it.releaseManager() }
        (p2pEngines() - earlierEngines).forEach { it.join(10_000) }
    }

    @Test
    fun validatedPeersLinkAndLearnEachOther() {
        val (s, c, sides) = link(LinkFixtures.device("new"), LinkFixtures.device("old"))
        val serverSeen = s as DeviceInfo
        val clientSeen = c as DeviceInfo
        assertEquals("old", serverSeen.deviceInfo!!.deviceId)
        assertEquals("127.0.0.1", serverSeen.deviceInfo!!.host)
        assertEquals("new", clientSeen.deviceInfo!!.deviceId)
        assertEquals("127.0.0.1", clientSeen.address)
        assertEquals(LinkStatus.LINKED, sides.first.linkStatus)
        assertEquals(LinkStatus.LINKED, sides.second.linkStatus)
    }

    @Test
    fun wifiDirectLinkValidates() {
        LinkFixtures.setUpPhone(app)
        val port = LinkFixtures.freePorts()
        val serverResult = Result()
        val clientResult = Result()
        val newPhone = LinkService().apply {
            setDeviceListener { }
            connectCallback = serverResult
            initManager(LinkMode.P2P, true, port, false, extra)
            services += this
        }
        val published = java.util.concurrent.CompletableFuture<DeviceInfo>()
        newPhone.deviceCallback = { published.complete(it) }
        newPhone.publishNetwork(LinkFixtures.device("new"))
        val group = published.get(10, java.util.concurrent.TimeUnit.SECONDS)
        assertTrue(group.ssid.startsWith("DIRECT-"))
        LinkFixtures.awaitListening(port)

        val oldPhone = LinkService().apply {
            setDeviceListener { }
            connectCallback = clientResult
            initManager(LinkMode.P2P, false, port, false, extra)
            services += this
        }
        oldPhone.connectToServer(LinkFixtures.device("old"), group)
        assertEquals("new", (clientResult.get() as DeviceInfo).deviceInfo!!.deviceId)
        assertEquals("old", (serverResult.get() as DeviceInfo).deviceInfo!!.deviceId)
        assertEquals(LinkStatus.LINKED, oldPhone.linkStatus)
    }

    @Test
    fun busyNewPhoneIsRefused() {
        val (_, c, sides) = link(LinkFixtures.device("new", phase = ConnectionPhase.ONGOING), LinkFixtures.device("old"))
        assertEquals(LinkError.AUTH_SERVER_BUSY.code, c)
        assertTrue(sides.second.linkStatus != LinkStatus.LINKED)
    }

    @Test
    fun peerThatCannotCheckTheAppVersionIsRefused() {
        val (s, c, sides) = link(LinkFixtures.device("new"), LinkFixtures.device("old", protocolVersion = 0), checkApk = true)
        assertEquals(LinkError.UPDATE_APK_UNKNOW_SUPPORT.code, s)
        assertNull(c)
        assertTrue(sides.first.linkStatus != LinkStatus.LINKED)
    }

    /** Closing the BLE connector stops the scan its discovery started. */
    @Test
    fun bleCloseStopsTheRunningScan() {
        val ble = BleConnector(app).apply { fetchDeviceInfo { } }
        ble.discoverDevices({ }, { _, _ -> })
        val scanner = shadowOf(BluetoothAdapter.getDefaultAdapter().bluetoothLeScanner)
        assertEquals(1, scanner.scanCallbacks.size)
        ble.close()
        assertTrue(scanner.scanCallbacks.isEmpty())
    }

    /** The BLE connector connects to the device it is given, here one that no scan found. */
    @Test
    fun bleConnectGoesToTheGivenDevice() {
        val ble = BleConnector(app).apply { fetchDeviceInfo { } }
        ble.connect(DeviceInfo("bmv-old", "bmv-old", "00:11:22:33:44:55"), Result())
        val device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55")
        assertEquals(1, shadowOf(device).bluetoothGatts.size)
    }
}
