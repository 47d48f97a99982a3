/*
 * Handles the choice made in the withdrawal dialog. Every click is logged. When the user allows
 * it, the privacy agreement flag is set to false and the app exits. Any other choice changes
 * nothing.
 */
package com.ixnelia.obmevo.business.boxing.widget.about

import android.content.DialogInterface
import com.ixnelia.obmevo.base.logger.core.Logger3
import com.ixnelia.obmevo.business.boxing.utils.AppExitHelper
import com.ixnelia.obmevo.business.boxing.utils.PrivacyPolicyHelper
import flyme.support.v7.app.PermissionDialogBuilder

class RecallPermissionListener : PermissionDialogBuilder.OnPermissionClickListener {
    override fun onPermissionClick(dialog: DialogInterface?, alwaysDeny: Boolean, allow: Boolean) {
        Logger3.debug("About", "About", "$allow $alwaysDeny")
        if (allow) {
            PrivacyPolicyHelper.setPrivacyAgreed(false)
            AppExitHelper.exitApp()
        }
    }
}
