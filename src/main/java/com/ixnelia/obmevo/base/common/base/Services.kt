/*
 * Keeps the Application context in a process-wide singleton and hands out Android system service
 * managers built lazily from it. init must run before any manager or context is touched, because
 * each lazy getter reads the lateinit context on first access and would throw otherwise. The
 * system-app flag combines a PermissionUtils check with a caller hint, and setSysApp can override
 * it later.
 */
package com.ixnelia.obmevo.base.common.base

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.app.Application
import android.app.role.RoleManager
import android.app.usage.StorageStatsManager
import android.net.ConnectivityManager
import android.net.NetworkRequest
import android.net.wifi.WifiManager
import android.os.storage.StorageManager
import androidx.core.content.ContextCompat
import com.ixnelia.obmevo.base.common.utils.PermissionUtils
import com.ixnelia.obmevo.base.common.utils.SysUtils

object Services {
    lateinit var context: Application

    private var isSysApp = false

    fun init(ctx: Application, sysAppSuggestion: Boolean = false) {
        context = ctx
        // Either source is enough to mark a system app, so a false hint never clears a true check
        // result.
        isSysApp = PermissionUtils.isSysApp(context) || sysAppSuggestion
    }

    /**
     * True only for a system app where SysUtils.isBiggerOverR also holds.
     */
    fun isBiggerThanF8(): Boolean {
        return isSysApp && SysUtils.isBiggerOverR
    }

    /**
     * The !! throws on first access if getSystemService returns null; otherwise the manager is
     * cached for the life of the process.
     */
    val activityMgr by lazy {
        ContextCompat.getSystemService(context, ActivityManager::class.java)!!
    }

    val connectivityManager by lazy {
        ContextCompat.getSystemService(context, ConnectivityManager::class.java)!!
    }

    val wifiMgr by lazy {
        ContextCompat.getSystemService(context, WifiManager::class.java)!!
    }

    val roleMgr by lazy {
        ContextCompat.getSystemService(context, RoleManager::class.java)!!
    }

    val storageManager by lazy {
        ContextCompat.getSystemService(context, StorageManager::class.java)!!
    }

    val storageStatsManager by lazy {
        ContextCompat.getSystemService(context, StorageStatsManager::class.java)!!
    }

    @SuppressLint("MissingPermission")
    fun registerNetworkCallbackCompat(
        request: NetworkRequest,
        networkCallback: ConnectivityManager.NetworkCallback
    ) {
        connectivityManager.registerNetworkCallback(request, networkCallback)
    }

    fun unRegisterNetworkCallback(networkCallback: ConnectivityManager.NetworkCallback) {
        connectivityManager.unregisterNetworkCallback(networkCallback)
    }

    fun isSysApp(): Boolean {
        return isSysApp
    }

    /**
     * Overrides the value computed by init until init is called again.
     */
    fun setSysApp(isSysApp: Boolean) {
        this.isSysApp = isSysApp
    }


}
