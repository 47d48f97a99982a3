package com.ixnelia.obmevo.business.boxing

import android.Manifest
import android.app.Application
import com.ixnelia.obmevo.base.common.crash.BXActivityManager
import com.meizu.datamigration.device.Device
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/** The program's start for the boxing side-screen tests. */
object AppStart {
    /**
     * Creates the manifest's providers and waits for the start-up work BXAutoAppInitiator hands to
     * its background thread (which also resets the setup-wizard flag), as the time before a user's
     * first tap would.
     */
    fun start(app: Application) {
        // Each test is a new process with a new Application: the activity stack of the last one
        // (a singleton that registers its callbacks once per process) starts afresh.
        BXActivityManager::class.java.getDeclaredField("activityManager").apply { isAccessible = true }.set(null, null)
        Device.startProviders(app)
        Device.prepare(app)
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end &&
            ShadowLog.getLogsForTag("BX-BOXING").none { it.msg.contains("init task with thread finished") }
        ) Thread.sleep(10)
    }

    /** The grants a user gives the link screens (location, storage, media, nearby Wi-Fi, notifications). */
    fun grantLinkPermissions(app: Application) = shadowOf(app).grantPermissions(
        Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.MANAGE_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES,
        Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO,
        Manifest.permission.NEARBY_WIFI_DEVICES, Manifest.permission.POST_NOTIFICATIONS,
    )
}
