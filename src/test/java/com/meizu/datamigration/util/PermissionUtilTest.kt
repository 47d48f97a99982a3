package com.meizu.datamigration.util

import android.Manifest
import android.app.AppOpsManager
import android.app.Application
import android.content.Context
import android.os.Process
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PermissionUtilTest {

    private val app: Application = RuntimeEnvironment.getApplication()

    @Test
    fun anAppOpNeedsItsPermissionAndMustNotBeIgnored() {
        // 4 = read contacts, 6 = read call log
        assertFalse(PermissionUtil.hasPermission(app, 4))
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS)
        assertTrue(PermissionUtil.hasPermission(app, 4))
        assertFalse(PermissionUtil.checkPermission(app, 6))

        val appOps = app.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        shadowOf(appOps).setMode(4, Process.myUid(), app.packageName, AppOpsManager.MODE_IGNORED)
        assertFalse(PermissionUtil.isGranted(app, 4))
    }
}
