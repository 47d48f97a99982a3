package com.ixnelia.obmevo.business.boxing

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import com.ixnelia.obmevo.business.boxing.utils.PrivacyPolicyHelper
import com.ixnelia.obmevo.business.boxing.widget.installqr.InstallQrActivity
import com.ixnelia.obmevo.business.boxing.widget.oldselect.OldPhoneTypeSelectActivity
import com.meizu.datamigration.device.Screen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The new phone's "other Android" choice opens the download QR screen, whose Next closes it. */
@RunWith(RobolectricTestRunner::class)
class InstallQrTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun start() {
        AppStart.start(app)
        PrivacyPolicyHelper.setPrivacyAgreed(true)
        // The cards ignore taps within 400 ms of the clock's start (their double-tap guard).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    @Test
    fun otherAndroidShowsDownloadQr() {
        val select = Robolectric.buildActivity(OldPhoneTypeSelectActivity::class.java).setup().get()
        assertTrue(Screen.tap(select, "Others android"))
        val next = shadowOf(select).nextStartedActivityForResult
        assertEquals(InstallQrActivity::class.java.name, next.intent.component!!.className)
        assertEquals(1, next.requestCode)

        val qr = Robolectric.buildActivity(InstallQrActivity::class.java, next.intent).setup().get()
        val texts = Screen.texts(qr)
        assertTrue(texts.toString(), "Install qr android tip" in texts)
        assertTrue(texts.toString(), "Installed mover" in texts)
    }

    @Test
    fun nextWithoutActionOnlyCloses() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val qr = Robolectric.buildActivity(InstallQrActivity::class.java, Intent(app, InstallQrActivity::class.java))
            .setup().get()
        assertTrue(Screen.tap(qr, "Installed mover"))
        assertTrue(qr.isFinishing)
        assertEquals(null, shadowOf(qr).nextStartedActivity)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(qr).resultCode)
    }
}
