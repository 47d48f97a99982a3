/*
 * Gives activities shared plumbing: status and navigation bar styling through ImmersionBar, one
 * reusable progress dialog, tagged logging through Logger3, and typed helpers for view models and
 * for starting components. The bar styling runs in onCreate and again on every configuration
 * change, so a switch between day and night redraws the icon colours. The dialog lives in
 * mProgressDialog across calls; onPause hides it and onDestroy dismisses it before the superclass
 * tears down the window.
 */
package com.ixnelia.obmevo.base.common.app

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ProgressDialog
import android.app.Service
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.LifecycleObserver
import com.gyf.immersionbar.ImmersionBar
import com.ixnelia.obmevo.base.common.utils.isNightMode
import com.ixnelia.obmevo.base.logger.core.Logger3

/**
 * Each log line carries the tag given here plus the runtime simple class name, so subclasses log
 * under their own name.
 */
open class BaseActivity(private val tag: String) : AppCompatActivity(), LifecycleObserver {
    var mProgressDialog: ProgressDialog? = null

    private fun requestPermissions(
            activity: Activity,
            permissions: Array<String>, requestCode: Int
    ) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode)
    }

    @SuppressLint("ResourceType")
    private fun setStatusColorDark(isLightMode: Boolean) {
        // Dark icons are used only in light mode on a non-transparent bar: light mode with
        // isTransparentBar false gives true, while night mode or an override returning true gives
        // false.
        val isDarkMode = isLightMode && !isTransparentBar()
        logInfo("setStatusColorDark, isDark: $isDarkMode")
        // A failure from ImmersionBar is logged and swallowed so the lifecycle callbacks that call
        // this keep running.
        try {
            ImmersionBar.with(this)
                    .transparentStatusBar()
                    .statusBarDarkFont(isDarkMode)
                    .transparentNavigationBar()
                    .navigationBarDarkIcon(isDarkMode)
                    .init()
        } catch (e: Exception) {
            logInfo("setStatusColorDark, exception: ${e.message}")
        }
    }

    fun showProgressDialog(
            title: String? = null,
            msg: String,
            confirmBtnMsg: String? = null,
            confirmCall: (() -> Unit)? = null
    ) {
        // The dialog is created once and reused, so a title or button set on an earlier call stays
        // when a later call passes null.
        if (mProgressDialog == null) {
            mProgressDialog = ProgressDialog(this)
        }

        if (title != null) {
            mProgressDialog!!.setTitle(title)
        }
        mProgressDialog!!.setMessage(msg)
        if (confirmBtnMsg != null) {
            mProgressDialog!!.setButton(confirmBtnMsg) { _, _ ->
                confirmCall?.invoke()
            }
        }
        mProgressDialog!!.show()
    }

    fun dismissProgressDialog() {
        mProgressDialog?.dismiss()
    }

    fun hideProgressDialog() {
        if (mProgressDialog != null) {
            if (mProgressDialog!!.isShowing) {
                mProgressDialog!!.hide()
            }
        }
    }

    fun logDebug(msg: String) {
        Logger3.d(tag, this.javaClass.simpleName, msg)
    }

    fun logError(msg: String) {
        Logger3.e(tag, this.javaClass.simpleName, msg)
    }

    fun logInfo(msg: String) {
        Logger3.i(tag, this.javaClass.simpleName, msg)
    }

    fun logVerbose(msg: String) {
        Logger3.v(tag, this.javaClass.simpleName, msg)
    }

    fun logWarn(msg: String) {
        Logger3.w(tag, this.javaClass.simpleName, msg)
    }

    /**
     * The provider is scoped to this activity, so repeated calls for the same type return the same
     * instance for as long as the activity's ViewModel store lives.
     */
    inline fun <reified D : BaseViewModel> viewModel(): D {
        return ViewModelProvider(this).get(D::class.java)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        setStatusColorDark(!isNightMode())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStatusColorDark(!isNightMode())
        logInfo("onCreate()")
    }

    override fun onDestroy() {
        dismissProgressDialog()
        super.onDestroy()
        logInfo("onDestroy")
    }

    override fun onPause() {
        super.onPause()
        hideProgressDialog()
        logInfo("onPause")
    }

    override fun onRestart() {
        super.onRestart()
        logInfo("onRestart")
    }

    override fun onResume() {
        super.onResume()
        logInfo("onResume")
    }

    override fun onStop() {
        super.onStop()
        logInfo("onStop")
    }

    /**
     * Subclasses return true to force light icons whatever the night mode.
     */
    open fun isTransparentBar(): Boolean {
        return false
    }

    fun <T : Activity> startActivity(tClass: Class<T>) {
        startActivity(Intent(this, tClass))
    }

    fun <T : Service> startService(tClass: Class<T>) {
        startService(Intent(this, tClass))
    }
}
