package com.ixnelia.obmevo.business.boxing

import android.app.Application
import android.content.pm.PermissionGroupInfo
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
        addPermissionGroups(app)
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end &&
            ShadowLog.getLogsForTag("BX-BOXING").none { it.msg.contains("init task with thread finished") }
        ) Thread.sleep(10)
    }

    /**
     * The platform's permission groups, which a device's package manager knows and Robolectric's
     * lacks; the permission explanation looks up the label of a requested permission's group.
     */
    private fun addPermissionGroups(app: Application) {
        listOf("CALENDAR", "CALL_LOG", "CAMERA", "CONTACTS", "LOCATION", "NEARBY_DEVICES", "NOTIFICATIONS",
            "PHONE", "READ_MEDIA_AURAL", "READ_MEDIA_VISUAL", "SMS", "STORAGE").forEach {
            shadowOf(app.packageManager).addPermissionGroupInfo(PermissionGroupInfo().apply {
                name = "android.permission-group.$it"
                packageName = "android"
                labelRes = android.R.string.unknownName
            })
        }
    }
}
