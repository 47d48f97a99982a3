package com.ixnelia.obmevo.business.boxing

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Handler
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.ixnelia.obmevo.business.boxing.utils.PrivacyPolicyHelper
import com.ixnelia.obmevo.business.boxing.widget.home.HomeActivity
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
import org.robolectric.shadows.ShadowToast
import store.UpdateStore

/**
 * The first-run privacy consent on the home screen, the consent asked again when the policy
 * page changed, and the update check that follows the consent (update server and policy pages on
 * loopback).
 */
@RunWith(RobolectricTestRunner::class)
class PrivacyUpdateTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var web: LoopbackWeb

    @Before
    fun start() {
        web = LoopbackWeb()
        AppStart.start(app)
    }

    @After
    fun stop() = web.close()

    private fun waitUntil(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(20)
            // A device's main thread keeps getting messages, after which its idle handlers run.
            Handler(Looper.getMainLooper()).post {}
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    private fun shownDialogs(): List<Dialog> = ShadowDialog.getShownDialogs().filter { it.isShowing }

    private fun message(dialog: Dialog) = dialog.findViewById<TextView>(android.R.id.message)?.text?.toString()

    private fun answer(dialog: Dialog, which: Int) {
        (dialog as AlertDialog).getButton(which).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun refusingTheFirstConsentLeavesWithoutAskingTheUpdateServer() {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val consent = shownDialogs().single()
        answer(consent, DialogInterface.BUTTON_NEGATIVE)
        assertTrue(home.isFinishing)
        assertFalse(PrivacyPolicyHelper.isPrivacyAgreed())
        Thread.sleep(200)
        assertFalse(web.requests.toString(), "/update" in web.requests)
    }

    @Test
    fun agreeingChecksForUpdateAndOffersTheNewVersion() {
        web.update = """{"existsUpdate":true,"versionName":"10.9.0","updateUrl":"${web.base}/new.apk"}"""
        Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        answer(shownDialogs().single(), DialogInterface.BUTTON_POSITIVE)
        assertTrue(PrivacyPolicyHelper.isPrivacyAgreed())
        waitUntil("the update offer") { shownDialogs().any { message(it) == "10.9.0" } }

        // "Download now" fetches the new version and the home screen announces it.
        answer(shownDialogs().first { message(it) == "10.9.0" }, DialogInterface.BUTTON_POSITIVE)
        waitUntil("the download") { ShadowToast.getTextOfLatestToast() == "Mzuc manual install new version" }
        assertEquals("new version package", UpdateStore.apkFile(app).readText())
    }

    @Test
    fun noNewVersionOffersNothing() {
        PrivacyPolicyHelper.setPrivacyAgreed(true)
        Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        waitUntil("the update check") { "/update" in web.requests }
        Thread.sleep(200)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(emptyList<Dialog>(), shownDialogs())
    }

    @Test
    fun changedPolicyIsAskedAgainAndRefusalClosesTheApp() {
        Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        answer(shownDialogs().single(), DialogInterface.BUTTON_POSITIVE)
        val agreed = app.getSharedPreferences("policy_sdk", Context.MODE_PRIVATE)
        waitUntil("the agreed policy version") { agreed.contains("pp") }

        // Same page: nothing asked again.
        ShadowDialog.reset()
        Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(PrivacyPolicyHelper.isPrivacyAgreed())

        web.policyVersion = 2
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        waitUntil("the changed policy consent") { !PrivacyPolicyHelper.isPrivacyAgreed() && shownDialogs().isNotEmpty() }
        answer(shownDialogs().last(), DialogInterface.BUTTON_NEGATIVE)
        assertTrue(home.isFinishing)
        assertFalse(PrivacyPolicyHelper.isPrivacyAgreed())
    }
}
