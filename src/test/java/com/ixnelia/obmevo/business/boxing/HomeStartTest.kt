package com.ixnelia.obmevo.business.boxing

import android.view.View
import com.ixnelia.obmevo.business.boxing.widget.home.HomeActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import com.meizu.datamigration.device.Device

/**
 * Start: the home screen comes up through the app's own application and shows the old-phone
 * button.
 */
@RunWith(RobolectricTestRunner::class)
class HomeStartTest {
    @Test
    fun homeShowsOldPhoneButton() {
        Device.startProviders(RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        assertTrue(activity.findViewById<View>(R.id.bx_btn_old)!!.isShown)
    }
}
