/*
 * Drives a selection screen by wiring several view models together in onCreate. Intent extras go
 * into the shared view models, and a loadAction is installed that builds a BoxingSender and opens
 * the next screen once it yields groups or types. Permission-sync callbacks are also installed,
 * and items load last. A JobTimer runs an idle job that finishes the screen and clears it. The job
 * first starts when all data has loaded, and touches and resumes restart it at most once per
 * second.
 */
package com.ixnelia.obmevo.business.boxing.widget.typeselect

import android.os.Bundle
import android.os.SystemClock
import android.view.MotionEvent
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.analytics.TransferEventReporter
import com.alibaba.android.arouter.facade.annotation.Route
import com.ixnelia.obmevo.base.common.base.Services
import com.ixnelia.obmevo.business.boxing.app.MessageTemplates
import com.ixnelia.obmevo.business.boxing.ui.base.BaseLinkingActivity
import com.ixnelia.obmevo.business.boxing.utils.JobTimer
import com.ixnelia.obmevo.common.widget.base.setBxContent
import com.ixnelia.obmevo.business.boxing.widget.typeselect.sender.BoxingSender
import com.ixnelia.obmevo.business.boxing.widget.typeselect.sender.BoxingSenderViewModel
import com.ixnelia.obmevo.business.boxing.widget.typeselect.sender.IpCheckSendAction
import com.ixnelia.obmevo.business.boxing.widget.typeselect.sender.PermissionSyncViewModel
import com.ixnelia.obmevo.business.boxing.widget.typeselect.sender.SpaceCheckViewModel
import com.ixnelia.obmevo.business_base.link.manager.PusherManager
import com.ixnelia.obmevo.common.widget.utils.componentViewModel
import com.ixnelia.obmevo.common.widget.viewmodel.ShareVmManager
import device.DeviceInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.router.RouterNavigator
import screen.ScreenOnHelper
import app.fileselect.DataBinder

@Route(path = "/boxing/typeSelect")
class TypeSelectActivity : BaseLinkingActivity(false) {

    // Shared store keyed by the view model's class name
    private val selectSenderViewModel by lazy {
        val key = SpaceCheckViewModel::class.java.canonicalName!!
        val store = ShareVmManager.getViewModel(key)
        store.bind(this)
        ViewModelProvider(
            store,
            ViewModelProvider.AndroidViewModelFactory.getInstance(ShareVmManager.application)
        ).get(SpaceCheckViewModel::class.java)
    }

    private val mainViewModel by lazy {
        componentViewModel(TypeSelectViewModel2::class.java)
    }

    private val remoteSender by lazy {
        componentViewModel(BoxingSenderViewModel::class.java)
    }

    private val cSender by lazy {
        componentViewModel(PermissionSyncViewModel::class.java)
    }

    private val timerHelper by lazy {
        // The job's final steps run on the main dispatcher, so onUserFinish and the screen clear
        // happen on the main thread whatever dispatcher the job itself uses.
        JobTimer {
            logInfo("Services.isSysApp:" + Services.isSysApp())
            withContext(Dispatchers.Main) {
                logInfo("do clear screen and  break call onUserFinish")
                onUserFinish()
                ScreenOnHelper.clearScreen(this@TypeSelectActivity)
            }
        }
    }

    /**
     * The elapsedRealtime of the last accepted restart; it stays 0 until the first one.
     */
    private var lastBreakTime = 0L

    override fun onRemoteDeviceChanged(remoteDevice: DeviceInfo?) {
    }

    private fun resetTimerBreak() {
        logInfo("resetTimerBreak:" + timerHelper.hasJob())
        // Restarts only if timerHelper.hasJob() is true; the first start comes from finishCallback
        // through timerBreak.
        if (timerHelper.hasJob()) {
            timerBreak()
        }
    }

    private fun timerBreak() {
        logInfo("timerBreak")
        val now = SystemClock.elapsedRealtime()
        // Debounce on a monotonic clock. With last=5000, a call at now=5600 gives 600<1000 and is
        // ignored, while a call at now=6100 restarts the job.
        if (now - lastBreakTime < 1000L) {
            logInfo("timerBreak return now:${now},last:${lastBreakTime}")
            return
        }
        lastBreakTime = now
        // Tied to lifecycleScope, so the job also stops with the activity; onDestroy cancels it as
        // well.
        timerHelper.startJob(scope = lifecycleScope)
    }

    override fun onLinkReady() {
    }

    override fun onAutoSyncDone() {
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // super is not called, so back press does not close the activity here; markFinished
        // handles it.
        mainViewModel.markFinished()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        keepScreenOn()
        setBxContent {
            TypeSelectContent()
        }
        // The remote free space comes from the launching intent and falls back to 0 when the extra
        // is absent.
        selectSenderViewModel.remoteSpaceVolume =
            intent.getLongExtra(
                "remoteFreeStorage",
                0L
            )
        remoteSender.promptEnabled = intent.getBooleanExtra("hasWechatOrQQ", false)
        // Fetched through the same shared-store pattern, and set before loadAction because
        // BoxingSender receives it.
        mainViewModel.sourceViewModel =
            run {
                val key = TypeSelectViewModel::class.java.canonicalName!!
                val store = ShareVmManager.getViewModel(key)
                store.bind(this)
                ViewModelProvider(
                    store,
                    ViewModelProvider.AndroidViewModelFactory.getInstance(ShareVmManager.application)
                ).get(TypeSelectViewModel::class.java)
            }
        // The sender gets the items and three actions in this order, plus a result callback.
        // Selected data is reported and a space message is pushed before the transfer runs.
        mainViewModel.loadAction = {
            val sender = BoxingSender(
                mainViewModel.items,
                listOf(
                    IpCheckSendAction(),
                    selectSenderViewModel,
                    remoteSender
                ),
                {
                    // Navigates only when groups or typeList has entries, so a result with only
                    // appList keeps this screen open. finish() removes this screen once the next
                    // one opens.
                    if (it.groups.isNotEmpty() || it.typeList.isNotEmpty()) {
                        RouterNavigator.openExSender(
                            this@TypeSelectActivity,
                            DataBinder(it.groups),
                            DataBinder(it.appList),
                            intent.extras,
                            DataBinder(it.typeList)
                        )
                        finish()
                    }
                },
                mainViewModel.sourceViewModel
            )
            TransferEventReporter.reportSelectData(
                mainViewModel.items
            )
            PusherManager.push(MessageTemplates.spaceVolumeMessage)
            sender.runTransfer()
        }
        // The idle timer's first start happens once all data has loaded.
        mainViewModel.finishCallback = {
            logInfo("所有数据加载完毕，开始定时灭屏任务")
            timerBreak()
        }
        // Local path: the type's permissions are requested first, then grantLocal runs, then the
        // view model is told.
        cSender.beanCheckedCallback = { select ->
            logInfo("permissionSync, requestLocal")
            requestListedPermissions(select.type.permissions) {
                select.grantLocal {
                    mainViewModel.onPermissionSync(select)
                }
            }
        }
        // Remote path: no local permission request, only grantRemote before notifying.
        cSender.requestDataCallback = { select ->
            logInfo("permissionSync, receiveRemote")
            select.grantRemote {
                mainViewModel.onPermissionSync(select)
            }
        }
        // Called after every callback above is assigned, so any callback it triggers is already
        // set.
        mainViewModel.initItems()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels any pending idle job so it cannot run after destruction.
        timerHelper.cancelJob()
    }

    override fun onPause() {
        super.onPause()
        // Any dialog from the space check is hidden whenever the screen loses focus.
        selectSenderViewModel.hideDialog()
    }

    override fun onResume() {
        super.onResume()
        // Refreshes items from cache, then restarts a running idle timer.
        mainViewModel.updateAllFromCache()
        resetTimerBreak()
    }

    override fun onStart() {
        super.onStart()
        TransferEventReporter.onPageStart("activity_select_data")
    }

    override fun onStop() {
        super.onStop()
        TransferEventReporter.onPageStop("activity_select_data")
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        logInfo("activity receive touch")
        // Activity.onTouchEvent only sees touches no view consumed, so touches handled by child
        // views do not reset the timer here.
        resetTimerBreak()
        return super.onTouchEvent(event)
    }
}
