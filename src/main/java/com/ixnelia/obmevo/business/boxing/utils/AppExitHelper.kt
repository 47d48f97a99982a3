package com.ixnelia.obmevo.business.boxing.utils

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import app.router.RouterNavigator
import com.ixnelia.obmevo.base.common.crash.BXActivityManager
import com.ixnelia.obmevo.business.boxing.widget.home.HomeActivity
import logging.BaseLogger

/**
 * Leaving a flow: back to the home screen, or out of the app. Started from the setup wizard, the end
 * of a flow hands RESULT_OK back to the wizard instead of opening the home screen.
 */
object AppExitHelper : BaseLogger("BX-BOXING", "AppExitHelper") {

    val instance get() = this

    /** Closes every screen of the app. */
    fun exitApp() {
        logInfo("exitApp")
        BXActivityManager.getInstance().removeAllActivities()
    }

    fun exitApp(activity: Activity, fromWizard: Boolean = false) {
        logInfo("exitApp, fromWizard=$fromWizard")
        if (fromWizard) {
            activity.setResult(Activity.RESULT_OK)
        }
        activity.finishAffinity()
    }

    fun exitApp(activity: Activity, resultCode: Int) {
        logInfo("exitApp, resultCode=$resultCode")
        activity.setResult(resultCode)
        activity.finishAffinity()
    }

    fun exitToHome(activity: Activity, fromWizard: Boolean = false) {
        logInfo("exitToHome, fromWizard=$fromWizard")
        if (fromWizard) {
            exitApp(activity, true)
            return
        }
        activity.startActivity(
            Intent(activity, HomeActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        )
        activity.finish()
    }

    /** Opens the QR scanner; its result comes back under requestCode. */
    fun openCapture(activity: Activity, requestCode: Int, isHand: Boolean) {
        RouterNavigator.openQrCapture(activity, requestCode, isHand)
    }

    /** Opens this app's page in the system settings (e.g. to change the default SMS app). */
    fun openSettingsForResult(activity: Activity, requestCode: Int) {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            .setData(Uri.fromParts("package", activity.packageName, null))
        runCatching { activity.startActivityForResult(intent, requestCode) }
            .onFailure { logError("openSettingsForResult failed: $it") }
    }
}
