/*
 * Holds the selection page's state and the actions its buttons trigger. showDialog and isIos are
 * Compose state that the activity also writes on back press. onAgree is supplied by the activity
 * and runs only from applyAgreement. The Android and iOS flows report a brand code, set isIos, and
 * open the install QR screen. startServerLink asks for permissions first, and navigates only after
 * they are granted.
 */
package com.ixnelia.obmevo.business.boxing.widget.oldselect

import android.app.Activity
import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import app.analytics.TransferEventReporter
import app.router.RouterNavigator
import com.alibaba.android.arouter.launcher.ARouter
import com.ixnelia.obmevo.business.boxing.R
import com.ixnelia.obmevo.business.boxing.ui.base.PermissionActivity
import com.ixnelia.obmevo.business.boxing.utils.PrivacyPolicyHelper

class OldPhoneTypeViewModel : ViewModel() {

    val showDialog: MutableState<Boolean> = mutableStateOf(false)
    var iconRes: Int = R.mipmap.icon_home_download_qrcode
    val isIos: MutableState<Boolean> = mutableStateOf(false)
    var showLinkToast = true
    var onAgree: () -> Unit = {}

    /**
     * The choice is stored before the callback runs. A refusal is stored too but triggers nothing.
     */
    fun applyAgreement(isAgree: Boolean) {
        PrivacyPolicyHelper.setPrivacyAgreed(isAgree)
        if (isAgree) {
            onAgree()
        }
    }

    /**
     * Reports brand "1", while startIosFlow reports "2" and startServerLink reports "0". The
     * context must be an Activity, or the cast throws.
     */
    fun startAndroidFlow(context: Context) {
        TransferEventReporter.apply {
            reportPhoneBrand("1")
            startDownloadGuide("0")
        }
        isIos.value = false
        iconRes = R.mipmap.icon_home_download_qrcode
        RouterNavigator.openInstallQr(context as Activity, isIos.value, true, false, 1)
    }

    fun startIosFlow(context: Context) {
        TransferEventReporter.apply {
            reportPhoneBrand("2")
            startDownloadGuide("0")
        }
        // isIos is set first, so the openInstallQr call below receives true.
        isIos.value = true
        iconRes = R.mipmap.icon_home_download_qrcode
        RouterNavigator.openInstallQr(context as Activity, isIos.value, true, false, 1)
    }

    fun startServerLink(context: Context) {
        TransferEventReporter.reportPhoneBrand("0")
        // The cast throws unless the context is a PermissionActivity. The route is built inside
        // the callback, so navigation and finish happen only when requestNecessaryPermissions
        // invokes it.
        val permissionWall = context as PermissionActivity
        permissionWall.requestNecessaryPermissions {
            ARouter.getInstance()
                .build("/boxing/serverLink")
                .withBoolean("isIos", isIos.value)
                .withBoolean("is_show_old_link_toast_dialog", true)
                .navigation(context)
            (context as? Activity)?.finish()
        }
    }
}
