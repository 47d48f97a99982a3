package com.ixnelia.obmevo.business.boxing

import android.app.Application
import android.os.Looper
import android.view.View
import com.ixnelia.obmevo.business.boxing.utils.PrivacyPolicyHelper
import com.ixnelia.obmevo.business.boxing.widget.home.HomeActivity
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

/**
 * On a phone where the app is a system app, Home offers "New phone", which opens the choice
 * of the old phone's kind; the iPhone choice opens the download QR screen for iOS.
 */
@RunWith(RobolectricTestRunner::class)
class NewPhoneFlowTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @Before
    fun start() {
        // A phone that finished its setup wizard.
        android.provider.Settings.Global.putInt(app.contentResolver, android.provider.Settings.Global.DEVICE_PROVISIONED, 1)
        android.provider.Settings.Secure.putInt(app.contentResolver, "user_setup_complete", 1)
        AppStart.start(app)
        // Runs as a system app, as on the phones that ship it.
        com.ixnelia.obmevo.base.common.base.Services.setSysApp(true)
        PrivacyPolicyHelper.setPrivacyAgreed(true)
        AppStart.grantLinkPermissions(app)
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    @Test
    fun newPhoneOpensTheOldPhoneChoice() {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        idle()
        assertTrue(home.findViewById<View>(R.id.bx_btn_new)!!.isShown)
        assertTrue(Screen.tap(home, app.getString(R.string.new_phone)))
        idle()
        val selectIntent = shadowOf(home).nextStartedActivity
        assertEquals(OldPhoneTypeSelectActivity::class.java.name, selectIntent?.component?.className)
    }

    @Test
    fun iphoneChoiceShowsIosDownloadQr() {
        val select = Robolectric.buildActivity(OldPhoneTypeSelectActivity::class.java).setup().get()
        idle()
        assertTrue(Screen.texts(select).toString(), Screen.tap(select, app.getString(R.string.apple)))
        val next = shadowOf(select).nextStartedActivityForResult
        assertEquals(InstallQrActivity::class.java.name, next.intent.component!!.className)
        assertTrue(next.intent.getBooleanExtra("isIos", false))

        val qr = Robolectric.buildActivity(InstallQrActivity::class.java, next.intent).setup().get()
        val texts = Screen.texts(qr)
        assertTrue(texts.toString(), texts.any { it.startsWith(app.getString(R.string.install_ios_tip1)) })
    }
}
