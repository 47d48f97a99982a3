package com.ixnelia.obmevo.business.boxing

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import com.ixnelia.obmevo.business.boxing.utils.PrivacyPolicyHelper
import com.ixnelia.obmevo.business.boxing.widget.about.AboutActivity
import com.ixnelia.obmevo.business.boxing.widget.home.HomeActivity
import com.meizu.datamigration.device.Screen
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** About, reached from the home screen's menu, opens the policy pages and withdraws the consent. */
@RunWith(RobolectricTestRunner::class)
class AboutTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var web: LoopbackWeb

    @Before
    fun start() {
        web = LoopbackWeb()
        AppStart.start(app)
        PrivacyPolicyHelper.setPrivacyAgreed(true)
        // Taps within 400 ms of the clock's start are dropped by the double-tap guards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    @After
    fun stop() = web.close()

    private fun openAbout(): AboutActivity {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        home.findViewById<View>(R.id.bx_home_menu)!!.performClick()
        val intent = shadowOf(home).nextStartedActivity
        assertEquals(AboutActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(AboutActivity::class.java, intent).setup().get()
    }

    /** Clicks the About list row of the preference [key], as a tap on it does. */
    private fun tapPreference(about: AboutActivity, key: String) {
        val list = about.aboutFragment.view!!.findViewById<ListView>(android.R.id.list)!!
        val position = (0 until list.adapter.count).first {
            (list.adapter.getItem(it) as android.preference.Preference).key == key
        }
        list.performItemClick(null, position, 0)
        Screen.idle()
    }

    @Test
    fun aboutOpensThePolicyPageFromTheLoopbackServer() {
        val about = openAbout()
        val texts = Screen.texts(about)
        listOf("User agreement", "Privacy policy", "Child privacy policy", "Open source code agreement").forEach { assertTrue(texts.toString(), it in texts) }

        tapPreference(about, "key_privacy_policy")
        val page = shadowOf(about).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, page.action)
        assertEquals("${web.base}/policy/pp.html", page.dataString)

        tapPreference(about, "key_child_policy")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals("${web.base}/policy/pcpi.html", shadowOf(about).nextStartedActivity.dataString)
    }

    @Test
    fun withdrawingTheConsentClearsItAndClosesTheApp() {
        val about = openAbout()
        tapPreference(about, "key_recall_privacy")
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        Screen.idle()
        assertTrue(PrivacyPolicyHelper.isPrivacyAgreed())
        assertFalse(about.isFinishing)

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        tapPreference(about, "key_recall_privacy")
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        Screen.idle()
        assertFalse(PrivacyPolicyHelper.isPrivacyAgreed())
        assertTrue(about.isFinishing)
    }
}
