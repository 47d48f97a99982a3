// Stand-in for the Flyme policy SDK's PolicyPermissionDialogBuilder (not served): only its click listener type.
package com.meizu.flyme.policy.sdk.dialog

import android.content.DialogInterface

class PolicyPermissionDialogBuilder {
    interface OnPermissionClickListener {
        fun onPermissionClick(dialog: DialogInterface, alwaysDeny: Boolean, allow: Boolean)
    }
}
