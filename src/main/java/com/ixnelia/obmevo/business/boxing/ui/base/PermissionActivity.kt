/*
 * Gate for permissions and device environment used by the transfer screens. init builds the
 * permission lists once per instance from the SDK level and the system-app check. The request
 * methods hand these lists to a new BxPermissionAdapter, and each callback runs only under its own
 * grant rule. Environment checks return a Boolean and set flags in dialogState instead of acting
 * further. mainHandler holds delayed work and is cleared in onDestroy.
 */
package com.ixnelia.obmevo.business.boxing.ui.base

import android.Manifest
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import app.wifi.WifiUtilsNew
import com.ixnelia.obmevo.base.common.base.Services
import com.ixnelia.obmevo.base.common.utils.PermissionUtils
import com.ixnelia.obmevo.business.boxing.permission.BxPermissionAdapter
import com.ixnelia.obmevo.business.boxing.utils.AppExitHelper

open class PermissionActivity : AppBaseActivity() {

    /**
     * Wider set used by requestPermissionsAndPrompt; filled in init.
     */
    val basePermissions = mutableListOf<String>()
    /**
     * Starts with the two location permissions; init appends storage or media permissions by SDK
     * level.
     */
    val necessaryPermissions = mutableListOf(
        Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION
    )
    /**
     * Passed as the separate notification list in both the base and the necessary request.
     */
    val notificationPermissions = mutableListOf(Manifest.permission.POST_NOTIFICATIONS)
    /**
     * Main-thread handler for the delayed exit; onDestroy removes everything posted to it.
     */
    val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Runs at construction, before onCreate. Example: on API 30 both lists gain
     * MANAGE_EXTERNAL_STORAGE, the two legacy storage permissions and ACCESS_BACKGROUND_LOCATION.
     * On API 33 they keep MANAGE_EXTERNAL_STORAGE but gain the three READ_MEDIA permissions and
     * NEARBY_WIFI_DEVICES instead, and POST_NOTIFICATIONS goes into basePermissions only.
     */
    init {
        // Calendar permissions are added only when Services.isSysApp() is true.
        if (Services.isSysApp()) {
            basePermissions.add(Manifest.permission.READ_CALENDAR)
            basePermissions.add(Manifest.permission.WRITE_CALENDAR)
        }
        basePermissions.add(Manifest.permission.READ_CALL_LOG)
        basePermissions.add(Manifest.permission.WRITE_CALL_LOG)
        basePermissions.add(Manifest.permission.READ_CONTACTS)
        basePermissions.add(Manifest.permission.WRITE_CONTACTS)
        basePermissions.add(Manifest.permission.ACCESS_FINE_LOCATION)
        basePermissions.add(Manifest.permission.ACCESS_COARSE_LOCATION)
        basePermissions.add(Manifest.permission.READ_SMS)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            basePermissions.add(Manifest.permission.MANAGE_EXTERNAL_STORAGE)
            necessaryPermissions.add(Manifest.permission.MANAGE_EXTERNAL_STORAGE)
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            basePermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            basePermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE)
            necessaryPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            necessaryPermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE)
            // Background location is added only on API 29 to 32, because this branch already
            // excludes 33 and up.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                basePermissions.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                necessaryPermissions.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
            }
        } else {
            basePermissions.add(Manifest.permission.READ_MEDIA_IMAGES)
            basePermissions.add(Manifest.permission.READ_MEDIA_AUDIO)
            basePermissions.add(Manifest.permission.READ_MEDIA_VIDEO)
            basePermissions.add(Manifest.permission.NEARBY_WIFI_DEVICES)
            basePermissions.add(Manifest.permission.POST_NOTIFICATIONS)

            necessaryPermissions.add(Manifest.permission.READ_MEDIA_IMAGES)
            necessaryPermissions.add(Manifest.permission.READ_MEDIA_AUDIO)
            necessaryPermissions.add(Manifest.permission.READ_MEDIA_VIDEO)
            necessaryPermissions.add(Manifest.permission.NEARBY_WIFI_DEVICES)
        }
    }

    /**
     * 检查定位和WLAN是否已开启，均已开启时执行操作
     *
     * @param action 环境就绪后要执行的操作
     */
    fun runIfEnvReady(action: (() -> Unit)?) {
        // Location is checked first; when it is off, only the location dialog is flagged and Wi-Fi
        // is never checked.
        if (!ensureLocationEnabled()) {
            return
        }

        if (!ensureWifiEnabled()) {
            return
        }
        // With a null action, a ready environment does nothing.
        action?.invoke()
    }

    fun showWlanConflictIfNeeded(): Boolean {
        // While tethering is active, flags the conflict dialog and returns true, so the caller can
        // stop there.
        if (WifiUtilsNew.isTetheringActive()) {
            logDebug("showWlanConflictDialog")
            dialogState.wlanConflictDialogShown.value = true
            return true
        }
        return false
    }

    /**
     * 检查定位是否开启，如果没有则弹Dialog
     *
     * @return 是否已开启定位
     */
    fun ensureLocationEnabled(): Boolean {
        val isLocationEnable: Boolean = PermissionUtils.isLocationEnabled(this)
        if (!isLocationEnable) {
            logDebug("isLocationEnabled false")
            dialogState.locationPermissionDialogShown.value = true
            return false
        }
        return true
    }

    fun ensureWifiEnabled(): Boolean {
        val isWifiEnable = PermissionUtils.isWifiEnabled(this)
        if (!isWifiEnable) {
            logDebug("isWifiEnabled false")
            dialogState.wlanPermissionDialogShown.value = true
            return false
        }
        return true
    }

    /**
     * 申请基础权限
     */
    fun requestPermissionsAndPrompt() {
        val permissionAdapter = BxPermissionAdapter()
        permissionAdapter.requestPermissions(
            this,
            basePermissions,
            notificationPermissions
        ) { allGranted, _, _ ->
            if (allGranted && !PermissionUtils.isSysApp(this@PermissionActivity)) {
                // An exit with code 105 is scheduled 200 ms later only when every permission is
                // granted and PermissionUtils.isSysApp is false. If the activity is destroyed
                // first, removeCallbacksAndMessages in onDestroy cancels it.
                mainHandler.postDelayed({
                    AppExitHelper.exitApp(this@PermissionActivity, 105)
                }, 200)
            }
        }
    }

    /**
     * 申请必要权限，全部授权给回调
     */
    fun requestNecessaryPermissions(onGranted: () -> Unit) {
        val permissionAdapter = BxPermissionAdapter()
        permissionAdapter.requestPermissions(
            this,
            necessaryPermissions,
            notificationPermissions
        ) { allGranted, _, deniedList ->
            logInfo("requestAllPermission, allGranted: $allGranted, deniedList: $deniedList")
            // Only necessary permissions decide the outcome. For example, deniedList =
            // [POST_NOTIFICATIONS] intersects to empty, so onGranted still runs; any necessary
            // denial means no callback at all.
            val necessaryDeniedList = deniedList.intersect(necessaryPermissions.toSet())
            logInfo("requestAllPermission, necessaryDeniedList: $necessaryDeniedList")
            if (necessaryDeniedList.isEmpty()) {
                onGranted()
            }
        }
    }

    /**
     * Requests just the given list with no notification list, and calls onGranted only if all are
     * granted; otherwise nothing is called.
     */
    fun requestListedPermissions(permissions: List<String>, onGranted: () -> Unit) {
        val permissionAdapter = BxPermissionAdapter()
        permissionAdapter.requestPermissions(
            this,
            permissions
        ) { allGranted, _, _ ->
            if (allGranted) {
                onGranted()
            }
        }
    }

    fun showGuideScanDialog() {
        logDebug("showGuideScanDialog")
        // Unlike the other show methods, it calls resetAll on dialogState before raising the guide
        // flag.
        dialogState.resetAll()
        dialogState.linkGuideDialogShown.value = true
    }

    fun showRestartWlanDialog() {
        logDebug("showRestartWLANDialog")
        dialogState.restartWlanDialogShown.value = true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Clears the adapter's processing flag with updateProcessing(false) each time such an
        // activity is created.
        BxPermissionAdapter.updateProcessing(false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the pending delayed exit, if any, along with any other posted work.
        mainHandler.removeCallbacksAndMessages(null)
    }

    companion object
}
