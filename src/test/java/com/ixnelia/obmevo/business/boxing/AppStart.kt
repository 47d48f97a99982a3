package com.ixnelia.obmevo.business.boxing

import android.Manifest
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import com.ixnelia.obmevo.base.common.crash.BXActivityManager
import com.ixnelia.obmevo.business.boxing.service.MigrationService
import com.ixnelia.obmevo.business.boxing.utils.PrivacyPolicyHelper
import com.meizu.datamigration.device.Device
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import providers.SystemProviders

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

    /**
     * The old phone for the selection screens: its providers and data, the privacy consent given,
     * and a bind to MigrationService answered by a created service. Each test is a fresh start of
     * the app: the process-wide source holds no buffer from an earlier test's send.
     */
    fun oldPhoneWithService(app: Application) {
        Device.startProviders(app)
        SystemProviders.registerAll()
        Device.prepare(app)
        PrivacyPolicyHelper.setPrivacyAgreed(true)
        com.ixnelia.obmevo.business.boxing.widget.typeselect.TypeSourceViewModel.flushPending()
        val service = Robolectric.buildService(MigrationService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, MigrationService::class.java), service.onBind(Intent())
        )
    }
}
