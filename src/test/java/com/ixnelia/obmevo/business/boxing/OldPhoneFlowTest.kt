package com.ixnelia.obmevo.business.boxing

import android.Manifest
import android.app.Application
import android.os.Looper
import com.ixnelia.obmevo.business.boxing.utils.PrivacyPolicyHelper
import com.ixnelia.obmevo.business.boxing.widget.home.HomeActivity
import com.ixnelia.obmevo.business.boxing.widget.link.oldphone.ClientLinkingActivity
import com.meizu.datamigration.device.Device
import com.meizu.datamigration.device.Screen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** From the home screen the old phone reaches the linking screen; a refused permission stops it there. */
@RunWith(RobolectricTestRunner::class)
class OldPhoneFlowTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @Before
    fun start() {
        Device.startProviders(app)
        Device.prepare(app)
        PrivacyPolicyHelper.setPrivacyAgreed(true)
    }

    private val necessary = arrayOf(
        Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.MANAGE_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES,
        Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO,
        Manifest.permission.NEARBY_WIFI_DEVICES, Manifest.permission.POST_NOTIFICATIONS,
    )

    @Test
    fun oldPhoneOpensLinking() {
        shadowOf(app).grantPermissions(*necessary)
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        Screen.tap(home, "Old phone")
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        assertEquals(ClientLinkingActivity::class.java.name, shadowOf(home).nextStartedActivity?.component?.className)
    }

    @Test
    fun refusedLocationKeepsHome() {
        shadowOf(app).grantPermissions(*necessary)
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        Screen.tap(home, "Old phone")
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        assertNull(shadowOf(home).nextStartedActivity)
    }
}
