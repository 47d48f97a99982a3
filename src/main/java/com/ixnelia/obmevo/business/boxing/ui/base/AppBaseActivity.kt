/*
 * Base activity for the boxing screens. From onCreate to onDestroy it listens to BoxingViewModel
 * link states and raises the link-error or back-home flags in dialogState. It also pins the font
 * scale to 1.0, forces the app theme, and offers helpers for the link broadcast receiver and
 * MigrationService. Subclasses change its behaviour through isDoBackAction, isErrorDialogEnabled
 * and the onUserFinish and onReleaseInForeground hooks. The foreground state sampled in onStop
 * decides in onDestroy whether onReleaseInForeground runs.
 */
package com.ixnelia.obmevo.business.boxing.ui.base

import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.ixnelia.obmevo.base.common.app.BaseActivity
import com.ixnelia.obmevo.base.logger.core.Logger2
import com.ixnelia.obmevo.business.boxing.app.AppFlags
import com.ixnelia.obmevo.business.boxing.service.MigrationService
import com.ixnelia.obmevo.business.boxing.utils.AppExitHelper
import com.ixnelia.obmevo.business.boxing.utils.UiRefreshHelper
import com.ixnelia.obmevo.business.boxing.widget.WidgetState
import com.ixnelia.obmevo.common.widget.theme.*
import com.ixnelia.obmevo.common.widget.utils.AppForegroundTracker
import com.ixnelia.obmevo.common.widget.viewmodel.ShareVmUser
import app.link.LinkStatusReceiver
import link.LinkStatus
import report.BoxingViewModel
import report.StateListener

abstract class AppBaseActivity : BaseActivity("BX-BOXING"), StateListener, ShareVmUser {
    private var inForeground: Boolean = false

    private var uiRefreshHelper: UiRefreshHelper? = null

    /**
     * The receiver is built on the first registerLinkReceiver call. By then linkStatusListener,
     * which is declared further down, has already been initialised during construction.
     */
    private val linkReceiverLazy = lazy { LinkStatusReceiver(linkStatusListener, BoxingViewModel) }
    private val linkReceiver: LinkStatusReceiver by linkReceiverLazy

    private val broadcastManagerLazy = lazy { LocalBroadcastManager.getInstance(this) }
    protected val broadcastManager: LocalBroadcastManager by broadcastManagerLazy

    /**
     * Holds the Compose flags that show the link-error and back-home dialogs.
     */
    val dialogState = WidgetState()

    /**
     * Always true, so every configuration change refreshes the UI mode.
     */
    protected val isConfigHandled: Boolean
        get() = true

    protected open val isDoBackAction: Boolean
        get() = true

    open val isErrorDialogEnabled: Boolean
        get() = true

    private val linkStatusListener: (LinkStatus) -> Unit = {
        logInfo("on linked status changed with $it")
        handleLinkStatus(it)
    }

    override val key: String
        get() = this.javaClass.canonicalName!!

    protected fun keepScreenOn() {
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    protected fun handleLinkStatus(status: LinkStatus) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycle.addObserver(this)
        registerEvents()
        // The helper starts from the current configuration. onConfigurationChanged reaches it
        // through a safe call, so a change before this point is ignored.
        uiRefreshHelper = UiRefreshHelper().also { helper ->
            helper.updateUiMode(resources?.configuration)
        }
    }

    fun registerEvents() {
        BoxingViewModel.addListener(this)
    }

    override fun onDestroy() {
        // The listener is removed and the progress dialog dismissed before super.onDestroy(). The
        // foreground branch then uses the value recorded by the last onStop.
        BoxingViewModel.removeListener(this)
        dismissProgressDialog()
        Logger2.release()
        super.onDestroy()
        if (inForeground) {
            logInfo("release in foreground")
            onReleaseInForeground()
        } else {
            logInfo("release in background")
        }
    }

    override fun onStop() {
        super.onStop()
        // This is sampled after super.onStop(), so onDestroy can tell whether the app was still in
        // the foreground when this activity stopped.
        inForeground = AppForegroundTracker.isForeground()
    }

    open fun onReleaseInForeground() {
    }

    override fun onStateChanged(fromState: LinkStatus?, toState: LinkStatus?) {
        if (toState === LinkStatus.FAILED) {
            logDebug("listenLinkErrorDialog activity = $this")
            // With isErrorDialogEnabled false, a FAILED state is only logged.
            if (isErrorDialogEnabled) {
                dialogState.linkErrorDialogShown.value = true
            }
        }
    }

    fun startCapturePage(isHand: Boolean = false) {
        logDebug("startCapturePage = $this")
        AppExitHelper.openCapture(this, 2, isHand)
    }

    protected open fun onUserFinish() {
        logInfo("onUserFinish")
    }

    open fun onUserFinishToHome() {
        logInfo("onUserFinishToHome :${AppFlags.isSyncEnabled()}")
        // The second log reports the milliseconds spent in onUserFinish plus exitToHome.
        val start = System.currentTimeMillis()
        onUserFinish()
        AppExitHelper.exitToHome(this, AppFlags.isSyncEnabled())
        logInfo("onUserFinishToHome case:${System.currentTimeMillis() - start}")
    }

    open fun stayCurrentPage() {
        logInfo("stayCurrentPage")
    }

    override fun setTheme(resId: Int) {
        // The requested resId is ignored, so every activity uses getThemeResId().
        super.setTheme(com.ixnelia.obmevo.common.widget.theme.getThemeResId()) // not the hidden ContextThemeWrapper.getThemeResId()
    }

    override fun onBackPressed() {
        logInfo("onBackPressed")
        logInfo("doBackAction:${isDoBackAction}")
        // When isDoBackAction is true, the default, a back press only raises the dialog flag and
        // does not finish the activity. Otherwise onUserFinish runs before the default back
        // handling.
        if (isDoBackAction) {
            showBackDialog()
        } else {
            onUserFinish()
            super.onBackPressed()
        }
    }

    protected open fun showBackDialog() {
        logInfo("showBackDialog")
        dialogState.backHomeDialogShown.value = true
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (isConfigHandled) {
            uiRefreshHelper?.refreshUiMode(this, newConfig)
        }
    }

    override fun getResources(): Resources {
        val value = super.getResources()
        // Any scale other than 1.0 is reset on the configuration and applied with
        // updateConfiguration, so text ignores the system font size. For example, a scale of 1.3
        // becomes 1.0.
        if (value.configuration.fontScale != 1.0f) {
            value.configuration.fontScale = 1.0f
            value.updateConfiguration(value.configuration, value.displayMetrics)
        }
        return value
    }

    //region Link receiver
    protected fun registerLinkReceiver() {
        logDebug("registerLinkBroadcast()")
        val intentFilter = IntentFilter()
        // Only broadcasts with action "link_status", sent through this LocalBroadcastManager,
        // reach linkReceiver.
        intentFilter.addAction("link_status")
        broadcastManager.registerReceiver(linkReceiver, intentFilter)
    }

    protected fun unregisterLinkReceiver() {
        logDebug("unregisterLinkBroadcast()")
        broadcastManager.unregisterReceiver(linkReceiver)
    }
    //endregion

    //region Migration service
    protected fun startMigrationService() {
        logInfo("start services")
        // Keeps the screen on while migration runs.
        keepScreenOn()
        // From Android O onward, the service is started with startForegroundService. The platform
        // then requires the service to call startForeground shortly after it starts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(Intent(this, MigrationService::class.java))
        } else {
            startService(Intent(this, MigrationService::class.java))
        }
    }

    fun stopMigrationService() {
        logInfo("stop MigrationService")
        stopService(Intent(this, MigrationService::class.java))
    }
    //endregion
}
