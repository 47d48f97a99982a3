package com.ixnelia.obmevo.base.common.crash

import android.app.Application
import android.os.Looper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BXCrashHandlerTest {

    private val saved = Thread.getDefaultUncaughtExceptionHandler()

    @After
    fun restore() {
        Thread.setDefaultUncaughtExceptionHandler(saved)
    }

    @Test
    fun diskFullCrashRunsTheCleanUpThenGoesToThePreviousHandler() {
        val handedOn = ArrayList<Throwable>()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> handedOn.add(e) }
        var cleanUps = 0
        val handler = BXCrashHandler.instance
        handler.init(RuntimeEnvironment.getApplication()) { cleanUps++ }
        assertSame(handler, Thread.getDefaultUncaughtExceptionHandler())

        val crash = IOException("write failed: ENOSPC (No space left on device)")
        handler.uncaughtException(Thread.currentThread(), crash)
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(1, cleanUps)
        assertEquals(listOf<Throwable>(crash), handedOn)
        assertTrue(ShadowToast.showedToast("当前设备空间不足，当前任务中止，请清理后重试"))
    }
}
