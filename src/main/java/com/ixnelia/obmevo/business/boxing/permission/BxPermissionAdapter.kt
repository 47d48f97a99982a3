/*
 * Runs runtime permission requests through PermissionX, one at a time across all adapter
 * instances. requestPermissions sets the shared processing flag, registers a destroy observer and
 * builds the request with reason and settings dialogs, then hands it to the doRequest extension.
 * doRequest may show the ExplainUtils popup and may defer the request by 300 ms. When PermissionX
 * reports the result, the popup is dismissed, the observer is removed, the flag is cleared and
 * onFinished receives the granted and denied lists.
 */
package com.ixnelia.obmevo.business.boxing.permission

import android.app.Activity
import android.os.Handler
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.permissionx.guolindev.PermissionX
import com.permissionx.guolindev.callback.RequestCallback
import com.permissionx.guolindev.request.PermissionBuilder
import com.ixnelia.obmevo.base.common.utils.SysUtils
import com.ixnelia.obmevo.base.logger.core.Logger3
import com.ixnelia.obmevo.business.boxing.utils.PermissionUtils2
import logging.BaseLogger

/**
 * The processing flag lives in the companion object, so it is shared by every adapter instance and
 * only one request runs at a time. The result callback, or the activity's destroy, clears it.
 */
class BxPermissionAdapter : BaseLogger("BX-BOXING", "BxPermissionAdapter") {

    companion object {

        private var processing = false

        /**
         * Logs the old and new value before assigning it; both paths in requestPermissions that
         * end a request call this with false.
         */
        fun updateProcessing(value: Boolean) {
            Logger3.i("BX-BOXING", "BxPermissionAdapter", "setProcessing: $processing -> $value")
            processing = value
        }
    }

    private val pendingRequests: MutableList<Any> = ArrayList()

    private val results: MutableList<Any> = ArrayList()

    private val callbacks: MutableList<Any> = ArrayList()

    private val permissionList: MutableList<String> = ArrayList()

    // The explain popup is used everywhere except on Meizu devices running Flyme 10.A.3 or newer.
    private fun shouldDelayRequest(): Boolean {
        return !SysUtils.isMeizu || SysUtils.compareFlymeVersion("10.A.3") < 0
    }

    /**
     * The explain popup covers only the given permissions, not any optional ones added to the
     * builder. The popup is dismissed before the callback runs, so it is gone by the time the
     * caller sees the result.
     */
    private fun PermissionBuilder.doRequest(activity: Activity, permissions: List<String>, callback: RequestCallback?) {
        val explainUtils = if (shouldDelayRequest()) {
            ExplainUtils.getInstance()
        } else {
            null
        }

        // Kept as a lambda so the same popup-then-request sequence can run either at once or from
        // the delayed post.
        val doRequest = {
            explainUtils?.showExplainPopup(activity, permissions)
            request { allGranted, grantedList, deniedList ->
                explainUtils?.dismissPopup()
                callback?.onResult(allGranted, grantedList, deniedList)
            }
        }

        if (explainUtils != null) {
            // Focus is checked once. Without focus, or while the activity is finishing, the popup
            // and request are posted 300 ms later on the main looper. The delayed call is skipped
            // if the activity is finishing or destroyed by then.
            if (!activity.hasWindowFocus() || activity.isFinishing) {
                Handler(Looper.getMainLooper()).postDelayed({
                    // When the delayed call is skipped no result ever arrives, and the ON_DESTROY
                    // observer registered by requestPermissions is what clears processing.
                    if (!activity.isFinishing && !activity.isDestroyed) {
                        doRequest()
                    }
                }, 300L)
            } else {
                doRequest()
            }
        } else {
            doRequest()
        }
    }


    fun requestPermissions(
        activity: FragmentActivity,
        permissions: List<String>,
        notNecessary: List<String>? = null,
        onFinished: (Boolean, List<String>, List<String>) -> Unit
    ) {
        logDebug("requestPermissions, begin: $processing")
        // A call made while another request is in flight returns here without ever invoking its
        // onFinished.
        if (processing) {
            logWarn("processing, skip")
            return
        }
        updateProcessing(true)
        // Clears the flag if the activity is destroyed before PermissionX answers, so later
        // requests are not skipped.
        val destroyObserver = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) {
                updateProcessing(false)
            }
        }
        activity.lifecycle.addObserver(destroyObserver)

        // Optional permissions are requested together with the required ones, so the result lists
        // cover both.
        PermissionX.init(activity)
            .permissions(permissions + notNecessary.orEmpty())
            .explainReasonBeforeRequest()
            .onExplainRequestReason { scope, deniedList ->
                logDebug("requestPermissions, onExplainRequestReason, deniedList: $deniedList")
                // The reason dialog is built from the first denied permission only.
                val message = deniedList.first()
                val requestDialog = PermissionRequestDialog(activity, message)
                scope.showRequestReasonDialog(requestDialog)
            }
            .onForwardToSettings { scope, deniedList ->
                logDebug("requestPermissions, onForwardToSettings, deniedList: $deniedList")
                scope.showForwardToSettingsDialog(PermissionUtils2.buildSettingsDialog(activity, deniedList))
            }
            .doRequest(activity, permissions) { allGranted, grantedList, deniedList ->
                logDebug("requestPermissions, request, allGranted: $allGranted, grantedList: $grantedList, deniedList: $deniedList")
                logDebug("requestPermissions, end: $processing")
                // The observer is removed before the flag is cleared, so a later destroy of this
                // activity does not reset a flag that a newer request may have set.
                activity.lifecycle.removeObserver(destroyObserver)
                updateProcessing(false)
                onFinished(allGranted, grantedList, deniedList)
            }
    }
}
