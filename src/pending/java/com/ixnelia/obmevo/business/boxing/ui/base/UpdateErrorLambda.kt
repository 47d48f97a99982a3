/*
 * Suspend handler that logs the thread, client flag and error, then shows the update-break dialog.
 */
package com.ixnelia.obmevo.business.boxing.ui.base

internal val updateErrorHandler: suspend (BaseLinkingActivity, Boolean, Throwable) -> Unit = { activity, isClient, e ->
    activity.callLogInfo(" ${Thread.currentThread().name} " + " $isClient" + " update cause error:$e")
    activity.showUpdateBreakDialog(activity.isUpdateToInstall)
}
