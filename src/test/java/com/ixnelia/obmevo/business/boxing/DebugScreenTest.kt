package com.ixnelia.obmevo.business.boxing

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import com.alibaba.android.arouter.launcher.ARouter
import com.ixnelia.obmevo.base.logger.core.AndroidLogger
import com.ixnelia.obmevo.base.logger.core.Logger3
import com.ixnelia.obmevo.business.boxing.ui.debug.MainDebugActivity
import com.meizu.datamigration.device.Screen
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import java.time.Duration

/** The debug screen at /boxing/debug: its log switch turns the program's log sink off. */
@RunWith(RobolectricTestRunner::class)
// a phone's height: the default 470dp leaves no room below the last category to expand it
@Config(qualifiers = "w360dp-h800dp")
class DebugScreenTest {
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun restore() {
        AndroidLogger.isEnabled = true
    }

    @Test
    fun logSwitchStopsTheProgramsLogging() {
        AppStart.start(app)
        ARouter.getInstance().build("/boxing/debug").navigation(app)
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(MainDebugActivity::class.java.name, intent.component!!.className)
        val debug = Robolectric.buildActivity(MainDebugActivity::class.java, intent).setup().get()

        Logger3.d("DebugScreenTest", "before", "shown")
        assertTrue(ShadowLog.getLogsForTag("DebugScreenTest").any { it.msg.contains("shown") })

        assertTrue(Screen.tap(debug, "utils"))
        settle(debug)
        assertTrue(Screen.tap(debug, "LOG_ENABLE"))
        assertFalse(AndroidLogger.isEnabled)
        assertTrue(Screen.texts(debug).toString(), "打开日志" in Screen.texts(debug))

        Logger3.d("DebugScreenTest", "after", "hidden")
        assertFalse(ShadowLog.getLogsForTag("DebugScreenTest").any { it.msg.contains("hidden") })
    }

    /**
     * Lets the section's expand animation run to its end. The host draws no frames, and Compose
     * measures (and so composes a lazy list's rows) on a frame's draw: measure on each tick instead.
     */
    private fun settle(activity: Activity) {
        fun root(v: View): ViewRootForTest? = v as? ViewRootForTest
            ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { root(g.getChildAt(it)) } }
        val compose = root(activity.window.decorView)!!
        repeat(40) {
            compose.measureAndLayoutForTest()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        }
    }
}
