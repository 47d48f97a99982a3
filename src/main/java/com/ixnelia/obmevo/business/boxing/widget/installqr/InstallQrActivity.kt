/*
 * Shows the install-QR screen through Compose, reading its flags from the launching intent. The
 * Next button only continues when `action` is 1; any other value just closes the screen.
 * Continuing first reports a phone-brand event and requests permissions. Only when they are
 * granted does the screen return `action` as its result, finish, and route to "/boxing/serverLink"
 * with the iOS flag and the toast flag.
 */
package com.ixnelia.obmevo.business.boxing.widget.installqr

import android.os.Bundle
import app.analytics.TransferEventReporter
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.ixnelia.obmevo.business.boxing.ui.base.PermissionActivity
import com.ixnelia.obmevo.business.boxing.widget.link.newphone.InstallQrcodeContent
import com.ixnelia.obmevo.common.widget.base.setBxContent

@Route(path = "/boxing/installQr")
class InstallQrActivity : PermissionActivity() {

    /**
     * Each extra is read lazily on first use and is not read again. A missing extra falls back to
     * false, or 0 for `action`, so by default Next closes the screen.
     */
    private val isIos: Boolean by lazy { intent.getBooleanExtra("isIos", false) }
    private val isNew: Boolean by lazy { intent.getBooleanExtra("isNew", false) }
    private val isToastCodeDialog: Boolean by lazy {
        intent.getBooleanExtra("isToastCodeDialog", false)
    }
    private val action: Int by lazy { intent.getIntExtra("action", 0) }

    override val isDoBackAction: Boolean get() = false

    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        setBxContent {
            InstallQrcodeContent(
                isIos = isIos,
                isNew = isNew,
                onBackPressed = ::finish,
                onNext = {
                    // action 1 continues to the server link page, anything else just closes
                    val shouldContinue = action == 1
                    if (shouldContinue) {
                        onNextClicked()
                    } else {
                        finish()
                    }
                }
            )
        }
    }

    /**
     * This is only called when `action` is 1, so the result code set here is always 1, which
     * equals Activity.RESULT_FIRST_USER. If permissions are not granted, no result is set and the
     * screen stays open.
     */
    private fun onNextClicked() {
        TransferEventReporter.reportPhoneBrand("0")
        requestNecessaryPermissions(
            onGranted = {
                setResult(action)
                finish()

                ARouter.getInstance().build("/boxing/serverLink")
                    .withBoolean("isIos", isIos)
                    .withBoolean("is_show_old_link_toast_dialog", isToastCodeDialog)
                    .navigation(this)
            }
        )
    }

    companion object
}
