package com.ixnelia.obmevo.business.boxing

import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.net.wifi.WifiManager
import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.ixnelia.obmevo.base.common.base.Services
import com.ixnelia.obmevo.business.boxing.service.MigrationService
import com.ixnelia.obmevo.business.boxing.utils.PrivacyPolicyHelper
import com.ixnelia.obmevo.business.boxing.widget.exchange.receiver.ExReceiverActivity
import com.ixnelia.obmevo.business.boxing.widget.link.newphone.NewPhoneLinkViewModel
import com.ixnelia.obmevo.business.boxing.widget.link.newphone.ServerLinkActivity
import com.ixnelia.obmevo.business.boxing.widget.oldselect.OldPhoneTypeSelectActivity
import com.ixnelia.obmevo.business_base.link.manager.WlanStateManager
import com.ixnelia.obmevo.link.LinkFixtures
import com.meizu.datamigration.device.Screen
import device.DeviceInfo
import link.LinkStatus
import obmevo.device.LinkMode
import obmevo.device.LinkState
import org.json.JSONObject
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
import org.robolectric.annotation.GraphicsMode
import report.BoxingViewModel
import token.TransToken

/**
 * The new phone's link screen: from the choice of the old phone's kind into ServerLinkActivity,
 * which publishes the link, shows the hotspot's QR code and goes on to the receive screen when an
 * old phone (another MigrationService of this program, over loopback) joins from that code.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ServerLinkTest {

    @get:Rule
    val ports = LinkFixtures.FixedPorts()

    private val app: Application = RuntimeEnvironment.getApplication()
    private var server: ActivityController<ServerLinkActivity>? = null
    private val services = ArrayList<MigrationService>()

    @Before
    fun start() {
        // a bind creates the service it names, as on a device
        System.setProperty("robolectric.bindRealServices", "true")
        android.provider.Settings.Global.putInt(app.contentResolver, android.provider.Settings.Global.DEVICE_PROVISIONED, 1)
        android.provider.Settings.Secure.putInt(app.contentResolver, "user_setup_complete", 1)
        AppStart.start(app)
        Services.setSysApp(true)
        PrivacyPolicyHelper.setPrivacyAgreed(true)
        AppStart.grantLinkPermissions(app)
    }

    @After
    fun stop() {
        server?.get()?.migrationService?.let { services += it }
        runCatching { server?.destroy() }
        services.forEach { runCatching { it.onDestroy() } }
        LinkFixtures.awaitReleased(services, 10)
        // a Wi-Fi switch still waiting for the system's broadcast would hold up the next test
        WlanStateManager.cancelPrepareEnv()
        System.clearProperty("robolectric.bindRealServices")
    }

    /** The system's broadcast of the Wi-Fi state, which the phone sends when it switches Wi-Fi on or off. */
    private fun systemWifiBroadcast() = app.sendBroadcast(
        Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, Services.wifiMgr.wifiState)
    )

    /** Opens the new phone's link screen as the user does: the phone's own brand as the old phone. */
    private fun openServerLink(): ServerLinkActivity {
        val controller = Robolectric.buildActivity(OldPhoneTypeSelectActivity::class.java).setup()
        val select = controller.get()
        Screen.idle()
        assertTrue(Screen.tap(select, app.getString(R.string.brand_meizu)))
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        val next: Intent = shadowOf(select).nextStartedActivity
        // the choice finishes itself as the link screen opens
        assertTrue(select.isFinishing)
        controller.pause().stop().destroy()
        assertEquals(ServerLinkActivity::class.java.name, next.component!!.className)
        server = Robolectric.buildActivity(ServerLinkActivity::class.java, next).setup()
        val activity = server!!.get()
        // the old-link notice comes first
        assertTrue(Screen.tap(activity, app.getString(R.string.bx_already_know)))
        return activity
    }

    /** What a camera reads off the screen's QR code (a white border stands for the screen around it). */
    private fun scan(bitmap: Bitmap): String {
        val pad = 40
        val w = bitmap.width + 2 * pad
        val h = bitmap.height + 2 * pad
        val pixels = IntArray(w * h) { -1 }
        val code = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(code, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        for (y in 0 until bitmap.height) System.arraycopy(code, y * bitmap.width, pixels, (y + pad) * w + pad, bitmap.width)
        return QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(w, h, pixels)))).text
    }

    /**
     * Wi-Fi Direct first, as ServerLinkActivity starts; then the user asks for the QR code and the
     * screen shows the code of the hotspot the link published. Returns what a camera reads off it.
     */
    private fun openQrCode(activity: ServerLinkActivity): JSONObject {
        assertTrue(LinkFixtures.until(30) { LinkState.mode == LinkMode.P2P && activity.migrationService?.isRunning() == true })
        assertTrue(Screen.tap(activity, app.getString(R.string.qr_link)))
        val viewModel = ViewModelProvider(activity)[NewPhoneLinkViewModel::class.java]
        var payload: JSONObject? = null
        // until the hotspot is up, the Wi-Fi Direct group ("DIRECT-...") is still the published network
        // and its code may be drawn
        assertTrue(LinkFixtures.until(15) {
            systemWifiBroadcast()
            val published = BoxingViewModel.eventLiveData.value
            payload = viewModel.qrInfo.bitmap?.let { runCatching { JSONObject(scan(it)) }.getOrNull() }
            LinkState.mode == LinkMode.AP && published != null && !published.ssid.startsWith("DIRECT-") &&
                viewModel.qrInfo.text == published.ssid && payload?.getString("ssid") == published.ssid
        })
        LinkFixtures.awaitListening(19000)
        assertTrue(LinkFixtures.until(5) { Screen.texts(activity).contains(app.getString(R.string.choose_qr_link)) })
        return payload!!
    }

    /** The old phone (another MigrationService here) joins from the scanned code, as ClientLinkingActivity does. */
    private fun join(payload: JSONObject, old: obmevo.device.DeviceInfo) {
        val oldPhone = Robolectric.buildService(MigrationService::class.java).create().get().also { services += it }
        oldPhone.startLink(LinkMode.AP, false, 19000, false)
        oldPhone.connectToDevice(
            old, DeviceInfo(payload.getString("ssid"), payload.getString("ssid"), payload.getString("pwd"), status = LinkStatus.AVAILABLE)
        )
        Thread.sleep(200)
        LinkFixtures.joinHotspot(app, payload.getString("ssid"))
    }

    @Test
    fun qrCodeLinkShowsTheHotspotAndGoesOnWhenTheOldPhoneJoins() {
        val activity = openServerLink()
        val payload = openQrCode(activity)
        assertEquals("89e3uf08sd61@30nfnjfj", payload.getString("checkCode"))

        join(payload, LinkFixtures.device("old"))

        var receive: Intent? = null
        assertTrue(LinkFixtures.until(20) { receive = shadowOf(activity).nextStartedActivity; receive != null })
        assertEquals(ExReceiverActivity::class.java.name, receive!!.component!!.className)
        assertEquals("old", (receive!!.getSerializableExtra("transToken") as TransToken).deviceIdClient)
        assertTrue(activity.isFinishing)
    }

    /** Back on the QR code returns to the Wi-Fi Direct link the screen started with; it does not leave. */
    @Test
    fun backFromTheQrCodeReturnsToWifiDirect() {
        val activity = openServerLink()
        openQrCode(activity)
        @Suppress("DEPRECATION") activity.onBackPressed()
        // Wi-Fi comes back on for Wi-Fi Direct; the system's broadcast ends the wait for it
        assertTrue(LinkFixtures.until(10) {
            systemWifiBroadcast()
            LinkState.mode == LinkMode.P2P && BoxingViewModel.eventLiveData.value?.ssid?.startsWith("DIRECT-") == true
        })
        assertTrue(!activity.isFinishing)
        assertTrue(LinkFixtures.until(5) { Screen.texts(activity).contains(app.getString(R.string.qr_link)) })
    }

    /** An old phone with an older app is offered this phone's app first; the receive screen waits. */
    @Test
    fun olderPeerIsOfferedTheUpdateInsteadOfTheReceiveScreen() {
        val activity = openServerLink()
        join(openQrCode(activity), LinkFixtures.device("old", protocolVersion = LinkState.versionCode - 10))
        assertTrue(LinkFixtures.until(20) { Screen.texts(activity).contains(app.getString(R.string.bx_tip_update_send)) })
        assertEquals(null, shadowOf(activity).nextStartedActivity)
        assertTrue(!activity.isFinishing)
    }
}
