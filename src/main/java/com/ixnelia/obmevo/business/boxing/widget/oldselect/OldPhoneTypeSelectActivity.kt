/*
 * Selection page for the old phone. onCreate works in a fixed order: it records the sync flag,
 * sets viewModel.onAgree, and may show the privacy dialog. It then sets the Compose content.
 * onAgree must be assigned before showAgreementIfNeeded, because the dialog's callback goes
 * through applyAgreement, which invokes onAgree. The activity and OldPhoneTypeViewModel share
 * showDialog, isIos and showLinkToast. onResume resets the transfer state each time the page comes
 * back.
 */
package com.ixnelia.obmevo.business.boxing.widget.oldselect

import android.content.Intent
import android.os.Bundle
import android.os.Looper
import app.result.MigrationManager
import com.alibaba.android.arouter.facade.annotation.Route
import com.ixnelia.obmevo.business.boxing.app.AppFlags
import com.ixnelia.obmevo.business.boxing.utils.PrivacyPolicyHelper
import com.ixnelia.obmevo.business.boxing.widget.exchange.receiver.ExReceiverViewModel
import com.ixnelia.obmevo.business.boxing.widget.exchange.sender.ExSenderViewModel
import com.ixnelia.obmevo.business.boxing.widget.home.HomeBaseActivity
import com.ixnelia.obmevo.common.widget.base.setBxContent
import com.ixnelia.obmevo.business_base.link.manager.WlanStateManager
import com.ixnelia.obmevo.common.widget.utils.clearViewModel
import com.ixnelia.obmevo.common.widget.utils.componentViewModel

@Route(path = "/boxing/oldSelect")
class OldPhoneTypeSelectActivity : HomeBaseActivity() {

    /**
     * Lazy, so the view model is first created when onCreate touches it after super.onCreate.
     */
    private val viewModel by lazy {
        componentViewModel(OldPhoneTypeViewModel::class.java)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the pair requestCode 1 and resultCode 1 closes this page. Any other result leaves
        // it open.
        if (requestCode == 1 && resultCode == 1) {
            finish()
        }
    }

    override fun onBackPressed() {
        // When the dialog is open, back closes it and clears the iOS choice instead of leaving the
        // page.
        if (viewModel.showDialog.value) {
            viewModel.showDialog.value = false
            viewModel.isIos.value = false
            return
        }
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        logInfo("intent action:${intent.action}")
        // The flag is only ever raised here and never cleared. It becomes true only when the
        // launch action equals the boot-up install action string.
        if (!AppFlags.isSyncEnabled()) {
            AppFlags.setSyncEnabled("com.meizu.datamigration.action.BOOT_UP_INSTALL_ACTIVITY" == intent.action)
            logInfo("reset fromWizard in oldPhonePage = ${AppFlags.isSyncEnabled()}")
        }
        viewModel.onAgree = {
            // Defer the post-agreement work until the main thread is idle
            Looper.myQueue().addIdleHandler {
                requestPermissionsAndPrompt()
                false
            }
        }
        showAgreementIfNeeded()
        // The extra defaults to true when the launching intent does not carry it.
        viewModel.showLinkToast = intent.getBooleanExtra("is_show_old_link_toast_dialog", true)
        setBxContent {
            OldSelectContent {
                onBackPressed()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        WlanStateManager.cancelRestore()
        MigrationManager.release()
        // Any exception from clearing either view model is dropped, so onResume still completes.
        runCatching {
            clearViewModel(ExSenderViewModel::class.java)
            clearViewModel(ExReceiverViewModel::class.java)
        }
    }

    private fun showAgreementIfNeeded() {
        if (!PrivacyPolicyHelper.isPrivacyAgreed()) {
            showFirstPolicyDialog(this) {
                viewModel.applyAgreement(true)
            }
        }
    }
}
