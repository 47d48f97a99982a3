package com.ixnelia.obmevo.business.boxing

import android.app.Application
import com.meizu.datamigration.device.Device
import org.robolectric.shadows.ShadowLog

/** The program's start for the boxing side-screen tests. */
object AppStart {
    /**
     * Creates the manifest's providers and waits for the start-up work BXAutoAppInitiator hands to
     * its background thread (which also resets the setup-wizard flag), as the time before a user's
     * first tap would.
     */
    fun start(app: Application) {
        Device.startProviders(app)
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end &&
            ShadowLog.getLogsForTag("BX-BOXING").none { it.msg.contains("init task with thread finished") }
        ) Thread.sleep(10)
    }
}
