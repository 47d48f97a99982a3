package com.ixnelia.obmevo.business.boxing

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import androidx.camera.lifecycle.ProcessCameraProvider
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.ixnelia.obmevo.business.boxing.ui.capture.ScanningQrCodeActivity
import com.ixnelia.obmevo.business.boxing.service.LinkServiceManager
import com.ixnelia.obmevo.business.boxing.utils.PrivacyPolicyHelper
import com.ixnelia.obmevo.business.boxing.widget.link.oldphone.ClientLinkingActivity
import com.ixnelia.obmevo.link.LinkFixtures
import com.meizu.datamigration.device.Screen
import java.awt.image.BufferedImage
import java.io.File
import java.time.Duration
import javax.imageio.ImageIO
import link.LinkStatus
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowLog

/**
 * QR scan: the old phone's linking screen opens the scanner, whose camera sees the new phone's
 * QR code; the scanner decodes it and hands the payload back, and the linking screen joins the
 * hotspot it names and, once linked, opens the type screen for the new phone's address.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ScanQrTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @Before
    fun start() {
        // A bind creates the service it names (MigrationService), as on a device.
        System.setProperty("robolectric.bindRealServices", "true")
        AppStart.start(app)
        PrivacyPolicyHelper.setPrivacyAgreed(true)
        AppStart.grantLinkPermissions(app)
    }

    @After
    fun camera() {
        System.clearProperty(ProcessCameraProvider.IMAGE_PROPERTY)
        System.clearProperty("robolectric.bindRealServices")
    }

    /** The new phone's code: its hotspot's name and key with the link's check code, as a QR PNG. */
    private fun newPhoneCode(payload: String): File {
        val matrix = QRCodeWriter().encode(payload, BarcodeFormat.QR_CODE, 618, 618)
        val image = BufferedImage(matrix.width, matrix.height, BufferedImage.TYPE_INT_RGB)
        for (y in 0 until matrix.height) for (x in 0 until matrix.width) {
            image.setRGB(x, y, if (matrix.get(x, y)) 0x000000 else 0xFFFFFF)
        }
        return File.createTempFile("new-phone-qr", ".png").also { ImageIO.write(image, "png", it); it.deleteOnExit() }
    }

    private fun idleUntil(seconds: Long, done: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
    }

    @Test
    fun scanHandsTheNewPhonesCodeToTheLink() {
        val payload = JSONObject().put("ssid", "AndroidShare_4821").put("pwd", "q7kd2m9x")
            .put("checkCode", "89e3uf08sd61@30nfnjfj").toString()
        System.setProperty(ProcessCameraProvider.IMAGE_PROPERTY, newPhoneCode(payload).path)

        val linking = Robolectric.buildActivity(ClientLinkingActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertTrue(Screen.tap(linking, app.getString(R.string.qr_link)))
        val scanning = shadowOf(linking).nextStartedActivityForResult
        assertEquals(ScanningQrCodeActivity::class.java.name, scanning.intent.component!!.className)

        // The scan frame's sweep animates for as long as the screen shows: frames come with the clock.
        ShadowChoreographer.setPaused(true)
        val scanner = Robolectric.buildActivity(ScanningQrCodeActivity::class.java, scanning.intent).setup().get()
        idleUntil(20) { scanner.isFinishing }
        assertTrue(scanner.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).resultCode)
        val result = shadowOf(scanner).resultIntent
        assertEquals(payload, result.getStringExtra("SCANNING_RESULT"))

        // The linking screen takes the scanned hotspot and the link service joins it.
        shadowOf(linking).receiveResult(scanning.intent, Activity.RESULT_OK, result)
        val joining = "connect, ssid = [AndroidShare_4821]"
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end && ShadowLog.getLogsForTag("BX-AP").none { it.msg.contains(joining) }) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue(ShadowLog.getLogsForTag("BX-AP").any { it.msg.contains(joining) })
        // It shows the phone it joins.
        val joined = app.getString(R.string.ap_new_phone)
        idleUntil(5) { Screen.texts(linking).contains(joined) }
        assertTrue(Screen.texts(linking).contains(joined))

        // The link reports the new phone at the address it reached it on and comes up; both phones
        // have one protocol, so the old phone goes on to pick what it sends there.
        shadowOf(linking).clearNextStartedActivities()
        linking.linkStatusCallback.onSuccess(device.DeviceInfo("AndroidShare_4821", "AndroidShare_4821",
            address = "127.0.0.1", status = LinkStatus.LINKED, deviceInfo = LinkFixtures.device("new")))
        LinkServiceManager.StatusRelay().onStatusChanged(LinkStatus.LINKED)
        idleUntil(5) { shadowOf(linking).peekNextStartedActivity() != null }
        assertEquals("127.0.0.1", shadowOf(linking).nextStartedActivity?.getStringExtra("serverIp"))
    }
}
