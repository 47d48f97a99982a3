package com.ixnelia.obmevo.business.boxing

import android.app.Application
import android.content.pm.PermissionGroupInfo
import org.robolectric.Shadows.shadowOf

/**
 * The platform's runtime permission groups, as a device declares them; Robolectric's package
 * manager has none, and the permission explain popup looks their labels up. Also the package of
 * this app's uid and the shared storage volume.
 */
object SystemPermissionGroups {
    private val groups = listOf(
        "CALENDAR", "CALL_LOG", "CAMERA", "CONTACTS", "LOCATION", "READ_MEDIA_AURAL",
        "READ_MEDIA_VISUAL", "SMS", "STORAGE", "NEARBY_DEVICES", "NOTIFICATIONS", "PHONE",
    )

    fun install(app: Application) {
        // The package of this app's uid, which the storage-manager check reads.
        shadowOf(app.packageManager).setPackagesForUid(android.os.Process.myUid(), app.packageName)
        // The shared storage volume.
        org.robolectric.shadows.ShadowEnvironment.addExternalDir("emulated")
        groups.forEach { g ->
            shadowOf(app.packageManager).addPermissionGroupInfo(PermissionGroupInfo().apply {
                name = "android.permission-group.$g"
                packageName = "android"
                labelRes = android.R.string.unknownName
            })
        }
    }
}
