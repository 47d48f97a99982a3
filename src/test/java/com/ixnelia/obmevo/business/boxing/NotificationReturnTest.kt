package com.ixnelia.obmevo.business.boxing

import android.app.ActivityManager
import android.content.ComponentName
import android.content.Intent
import app.notification.TransferNotificationManager
import com.ixnelia.obmevo.business.boxing.app.AppFlags
import com.ixnelia.obmevo.business.boxing.widget.home.HomeActivity
import com.ixnelia.obmevo.business.boxing.widget.notification.BxNotificationActivity
import com.ixnelia.obmevo.business.boxing.widget.oldselect.OldPhoneTypeSelectActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A tap on the transfer notification brings the running transfer forward, or opens the app's first page. */
@RunWith(RobolectricTestRunner::class)
class NotificationReturnTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun start() {
        AppStart.start(app)
        AppFlags.setSyncEnabled(false)
    }

    /** Taps the notification the transfer posts: starts what its content intent names. */
    private fun tapNotification(): BxNotificationActivity {
        val tap = shadowOf(TransferNotificationManager.buildNotification("Sending").contentIntent).savedIntent
        assertEquals(BxNotificationActivity::class.java.name, tap.component!!.className)
        return Robolectric.buildActivity(BxNotificationActivity::class.java, tap).setup().get()
    }

    private fun runningTask(id: Int, base: Class<*>, top: String) = ActivityManager.RunningTaskInfo().apply {
        taskId = id
        baseActivity = ComponentName(app, base)
        topActivity = ComponentName(app.packageName, top)
    }

    @Test
    fun runningTransferIsBroughtForward() {
        val am = app.getSystemService(ActivityManager::class.java)
        shadowOf(am).setTasks(listOf(
            runningTask(7, BxNotificationActivity::class.java, BxNotificationActivity::class.java.name),
            runningTask(3, HomeActivity::class.java, "com.ixnelia.obmevo.business.boxing.widget.exchange.sender.ExSenderActivity"),
        ))
        val tapped = tapNotification()
        assertTrue(tapped.isFinishing)
        assertNull(shadowOf(tapped).nextStartedActivity)
    }

    @Test
    fun withoutARunningTaskTheFirstPageOpens() {
        val tapped = tapNotification()
        assertTrue(tapped.isFinishing)
        val page = shadowOf(tapped).nextStartedActivity
        assertEquals(HomeActivity::class.java.name, page.component!!.className)
        assertEquals(Intent.ACTION_MAIN, page.action)

        AppFlags.setSyncEnabled(true)
        val fromWizard = tapNotification()
        assertEquals(OldPhoneTypeSelectActivity::class.java.name, shadowOf(fromWizard).nextStartedActivity.component!!.className)
    }
}
