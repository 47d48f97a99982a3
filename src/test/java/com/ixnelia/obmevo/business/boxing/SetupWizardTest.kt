package com.ixnelia.obmevo.business.boxing

import android.app.Activity
import android.content.Intent
import com.ixnelia.obmevo.business.boxing.app.AppFlags
import com.ixnelia.obmevo.business.boxing.utils.PrivacyPolicyHelper
import com.ixnelia.obmevo.business.boxing.widget.exchange.receiver.ExReceiverViewModel
import com.ixnelia.obmevo.business.boxing.widget.home.HomeActivity
import com.ixnelia.obmevo.business.boxing.widget.oldselect.OldPhoneTypeSelectActivity
import com.meizu.datamigration.device.Screen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The setup wizard's action opens the new-phone choice, and the end of the receiving transfer
 * hands control back to the wizard.
 */
@RunWith(RobolectricTestRunner::class)
class SetupWizardTest {
    private val app = RuntimeEnvironment.getApplication()
    private val wizardAction = "com.meizu.datamigration.action.BOOT_UP_INSTALL_ACTIVITY"

    @Before
    fun start() {
        AppStart.start(app)
        PrivacyPolicyHelper.setPrivacyAgreed(true)
        AppFlags.setSyncEnabled(false)
    }

    /** Starts the activity the system resolves [intent] to. */
    private fun startResolved(intent: Intent): Activity {
        val info = app.packageManager.resolveActivity(intent, 0)!!.activityInfo
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(info.name) as Class<out Activity>
        return Robolectric.buildActivity(cls, intent.setClassName(app, info.name)).setup().get()
    }

    private fun nextStarted(): Intent? = shadowOf(app).nextStartedActivity

    @Test
    fun wizardActionOpensNewPhoneChoiceAndItsEndNotifiesTheWizard() {
        val select = startResolved(Intent(wizardAction))
        assertTrue(select is OldPhoneTypeSelectActivity)
        val texts = Screen.texts(select)
        assertTrue(texts.toString(), "Old select title" in texts && "Others android" in texts)
        assertTrue(AppFlags.isSyncEnabled())

        // The receiving side's transfer ends with nothing left to restore.
        ExReceiverViewModel().onTransferSuccess()
        val notice = nextStarted()!!
        assertEquals("com.meizu.setup", notice.component!!.packageName)
        assertEquals("com.meizu.setup.activity.SetupServiceActivity", notice.component!!.className)
    }

    @Test
    fun withoutTheWizardTheEndNotifiesNoOne() {
        val select = Robolectric.buildActivity(OldPhoneTypeSelectActivity::class.java).setup().get()
        assertFalse(AppFlags.isSyncEnabled())
        shadowOf(app).clearNextStartedActivities()
        ExReceiverViewModel().onTransferSuccess()
        assertNull(nextStarted())
        assertFalse(select.isFinishing)
    }

    @Test
    fun wizardWithoutItsScreenIsToldByBroadcast() {
        startResolved(Intent(wizardAction))
        shadowOf(app).checkActivities(true)
        ExReceiverViewModel().onTransferSuccess()
        assertTrue(shadowOf(app).broadcastIntents.any { it.action == "com.meizu.setup.IMPORT_FINISH" })
    }

    @Test
    fun leavingTheFlowFromTheWizardReturnsOkInsteadOfHome() {
        val select = startResolved(Intent(wizardAction)) as OldPhoneTypeSelectActivity
        shadowOf(app).clearNextStartedActivities()
        select.onUserFinishToHome()
        assertEquals(Activity.RESULT_OK, shadowOf(select).resultCode)
        assertTrue(select.isFinishing)
        assertNull(nextStarted())

        AppFlags.setSyncEnabled(false)
        val plain = Robolectric.buildActivity(OldPhoneTypeSelectActivity::class.java).setup().get()
        plain.onUserFinishToHome()
        assertEquals(HomeActivity::class.java.name, shadowOf(plain).nextStartedActivity.component!!.className)
    }
}
