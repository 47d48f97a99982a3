package com.ixnelia.obmevo.business.boxing.utils

import android.app.Activity
import com.ixnelia.obmevo.business.boxing.permission.RejectPermissionDialog

object PermissionUtils2 {
    /** The dialog that sends the user to the settings for permissions denied for good. */
    fun buildSettingsDialog(activity: Activity, deniedList: List<String>) =
        RejectPermissionDialog(activity, deniedList, null, null)
}
