/*
 * Runs the receiving side of a transfer and the app restore that follows it, exposing Compose
 * state and LiveData for the UI. bind wires a restore controller, a progress tracker and two
 * actions into the transfer and restore callback chains, so transfer events reach the restore
 * logic and restore events reach this view model. Progress comes from two sources, a
 * submit/complete count and a thread percent, which are blended into one value that only rises.
 * Once the transfer and restore both reach an end state, the setup wizard is notified and the app
 * exits. A main-thread handler drives a repeating 10-second waiting cycle that changes the Wi-Fi
 * tip text.
 */
package com.ixnelia.obmevo.business.boxing.widget.exchange.receiver

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Handler
import android.os.Looper
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.MutableLiveData
import app.boxing.RestoreState
import app.action.AutoRestoreAction
import app.action.RestoreCallbackAction
import app.result.AppConfig2
import com.ixnelia.obmevo.base.common.base.Services
import com.ixnelia.obmevo.base.common.utils.PackageUtils
import com.ixnelia.obmevo.base.common.utils.ResourceUtils
import com.ixnelia.obmevo.base.common.utils.SysUtils
import com.ixnelia.obmevo.business.boxing.R
import com.ixnelia.obmevo.business.boxing.app.AppFlags
import com.ixnelia.obmevo.business.boxing.ui.base.BaseTransActivity
import com.ixnelia.obmevo.business.boxing.widget.exchange.restore.ProgressCallback
import com.ixnelia.obmevo.business.boxing.widget.exchange.restore.RestoreController
import com.ixnelia.obmevo.business.boxing.widget.exchange.restore.RestoreListener2
import com.ixnelia.obmevo.business.boxing.widget.exchange.restore.RestoreProgressTracker
import com.ixnelia.obmevo.business.boxing.widget.exchange.restore.RestoreSession
import com.ixnelia.obmevo.business.boxing.widget.exchange.transfer.TransferViewModel
import com.ixnelia.obmevo.business.boxing.widget.exchange.transfer.base.adapter.TransferCallback
import com.ixnelia.obmevo.migration.appData.split.PmsSliceUtils
import java.util.UUID
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * Receiver transfer view model
 */
class ExReceiverViewModel : TransferViewModel<ReceiveSession>(false), RestoreListener2, ProgressCallback {

    companion object

    /**
     * Bound to the server in bind and released in onCleared; restoreState reads its live state.
     */
    private val restoreController: RestoreSession = RestoreController()
    /**
     * Set only by checkAndMarkLoading when the snapshot state is INIT.
     */
    private val initNeeded = mutableStateOf(false)
    private val reinstallFlag = mutableStateOf(false)
    /**
     * Set only by checkAndMarkLoading when loading fails while the restore is still GOING.
     */
    private val goingFlag = mutableStateOf(false)
    /**
     * Toggled by the beginWait cycle and read by getMigrationWifiTip to pick the waiting text.
     */
    private val waitingFlag = mutableStateOf(false)

    /**
     * Every delayed post for the wait cycle goes here, so removing its messages in cancelWaiting
     * or onCleared stops the cycle.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    val initNeededState: MutableState<Boolean>
        get() = initNeeded
    val goingState: MutableState<Boolean>
        get() = goingFlag
    val reinstallState: MutableState<Boolean>
        get() = reinstallFlag
    /**
     * Written only by refreshProgress, which never lowers it.
     */
    var progressState = mutableIntStateOf(0)
    val progressValue: Int
        get() = progressState.intValue
    val transferSuccessLiveData = MutableLiveData<Boolean>()

    /**
     * Capped percent from updateProgress; it supplies 70% of the blended progress.
     */
    var transferPercent = 0L
    /**
     * Percent last reported through onPercent; it supplies 30% of the blended progress.
     */
    var threadProgress = 0
    /**
     * Complete count recorded while the snapshot is not yet SUCCESS or FAILURE, used as the
     * baseline for later progress.
     */
    var lastCompleteCount = 0L

    val restoreState: RestoreState
        get() = restoreController.state

    override fun getBrokenTip(): String = ResourceUtils.getString(R.string.receive_broken)

    override fun getConnectErrorTip(): String = if (getStateSnapshot() == RestoreState.FAILURE) {
            ResourceUtils.getString(R.string.broken_and_reinstall)
        } else {
            super.getConnectErrorTip()
        }

    override fun getMigrationWifiTip(): String {
            return if (waitingFlag.value) {
                ResourceUtils.getString(R.string.wchat_wait)
            } else {
                super.getMigrationWifiTip()
            }
        }
    /**
     * Only a GOING snapshot offers stopping the receive; every other state offers going back home.
     */
    override fun getStopButtonText(): String = when (getStateSnapshot()) {
            RestoreState.GOING -> {
                ResourceUtils.getString(R.string.stop_receive)
            }
            else -> {
                ResourceUtils.getString(R.string.back_home)
            }
        }

    /**
     * server is nullable, so the summary request is skipped when no server is bound; the finish
     * hook runs either way.
     */
    fun cancelTransfer() {
        server?.requestSummary()
        handleRestoreFinish()
    }


    fun handleRestoreFinish() {
        if (AppConfig2.debugMode) {
            PmsSliceUtils.shrinkLog()
        }
    }

    override fun bind(bind: ReceiveSession) {
        super.bind(bind)
        // The controller gets this view model and the notification sender as restore callbacks and
        // is itself added as a transfer callback, so transfer events reach it.
        restoreController.bindServer(bind.restoreServer)
        restoreController.addCallback(this)
        restoreController.addCallback(bind.notificationSender)
        addCallback(restoreController)
        // The tracker reports its percent back through onPercent via setProgressCallback.
        RestoreProgressTracker(restoreController).apply {
            setProgressCallback(this@ExReceiverViewModel)
            addJoiner(this)
            addCallback(this)
            addListener(this)
        }
        AutoRestoreAction(true, restoreController).apply {
            restoreController.addCallback(this)
            addJoiner(this)
            addCallback(this)
        }
        // When this action fires it sets stateEvent to true.
        RestoreCallbackAction(false) {
            stateEvent.value = true
        }.apply {
            addCallback(this)
            restoreController.addCallback(this)
        }

        registerTransferListener()
    }

    /**
     * Example: submit 200, complete 50 gives 25, then capped by maxThPgs 100 to 25; a zero
     * complete count gives 0 whatever submit is.
     */
    fun updateProgress(submit: Long, complete: Long, maxThPgs: Long) {
        transferPercent = if (complete == 0L) {
            0
        } else {
            ((complete.toFloat() / submit) * 100).toLong()
        }
        transferPercent = min(maxThPgs, transferPercent)
        refreshProgress()
    }

    fun refreshProgress() {
        // Weighted mix of transfer and thread progress; the shown value never goes back
        val progress = (transferPercent * 0.7f + threadProgress * 0.3f).toInt()
        // Example: transferPercent 25 and threadProgress 50 give 17.5 + 15 = 32; if the state
        // already holds 40 it stays 40.
        progressState.intValue = max(progressState.intValue, progress)
    }

    override fun isAvailable(): Boolean {
        return true
    }

    /**
     * INIT short-circuits to true without asking super. Otherwise super decides, and a failed
     * check still counts as success only if the live restore state is GOING.
     */
    override fun checkAndMarkLoading(): Boolean {
        if (getStateSnapshot() == RestoreState.INIT) {
            initNeeded.value = true
            return true
        } else {
            val errorFlag = !super.checkAndMarkLoading()
            if (errorFlag) {
                if (getStateSnapshot() == RestoreState.FAILURE) {
                    return false
                }

                // Uses the controller's live state here, not the snapshot checked above.
                if (restoreState == RestoreState.GOING) {
                    goingFlag.value = true
                    return true
                }

                return false
            }

            return true
        }
    }

    /**
     * A GOING restore is skipped here; onStateChanged notifies once the restore reaches SUCCESS.
     */
    override fun onTransferSuccess() {
        super.onTransferSuccess()
        val state = restoreState
        when (state) {
            RestoreState.SUCCESS, RestoreState.FAILURE, RestoreState.INIT -> {
                logInfo("onTransferSuccess $state")
                notifySetupWizard()
            }

            else -> Unit
        }
    }

    /**
     * Restore success notifies the wizard only if the snapshot state is already SUCCESS or
     * FAILURE.
     */
    override fun onStateChanged(from: RestoreState, to: RestoreState) {
        super.onStateChanged(from, to)
        if (to == RestoreState.SUCCESS) {
            when (getStateSnapshot()) {
                RestoreState.SUCCESS, RestoreState.FAILURE -> {
                    logInfo("onRestoreStateChanged to ${getStateSnapshot()}")
                    notifySetupWizard()
                }

                else -> Unit
            }
        }
    }

    /**
     * Before the end state, the complete count is stored as a baseline; afterwards progress is
     * measured from it. Example: baseline 40, submit 140, complete 90 give 100 and 50, so 50%.
     */
    override fun onProgress(submitCount: Long, completeCount: Long) {
        super.onProgress(submitCount, completeCount)
        when (getStateSnapshot()) {
            RestoreState.SUCCESS, RestoreState.FAILURE -> {
                updateProgress(
                    abs(submitCount - lastCompleteCount),
                    abs(completeCount - lastCompleteCount),
                    100
                )
            }

            else -> {
                lastCompleteCount = completeCount
            }
        }
    }

    override fun onPercent(pgs: Int) {
        threadProgress = pgs
        refreshProgress()
    }

    override fun onCancelTransfer(activity: BaseTransActivity) {
        super.onCancelTransfer(activity)
        notifyViewStart()
    }

    override fun onTransferFailure() {
        super.onTransferFailure()
    }

    /**
     * Releases the controller and drops any pending wait posts so none run after the view model is
     * cleared.
     */
    override fun onCleared() {
        super.onCleared()
        restoreController.release()
        mainHandler.removeCallbacksAndMessages(null)
    }

    private fun repeatWait() {
        beginWait()
    }

    /**
     * Second half of the cycle: the flag goes off, and 10 seconds later beginWait runs again.
     */
    private fun endWaitAndRepost() {
        waitingFlag.value = false
        mainHandler.postDelayed({ repeatWait() }, 10000)
    }

    /**
     * Sets the flag and clears it after 10 seconds, so it is on for 10 seconds, then off for 10
     * seconds, repeating until cancelWaiting or onCleared.
     */
    fun beginWait() {
        waitingFlag.value = true
        mainHandler.postDelayed({ endWaitAndRepost() }, 10000)
    }

    /**
     * Clears the slice log only in debug mode; otherwise does nothing.
     */
    fun flushMigrationData() {
        if (AppConfig2.debugMode) {
            PmsSliceUtils.clearPmsLog()
        }
    }

    fun cancelWaiting() {
        mainHandler.removeCallbacksAndMessages(null)
        waitingFlag.value = false
    }

    /**
     * Adds a transfer callback that posts true to transferSuccessLiveData when the transfer
     * succeeds.
     */
    private fun registerTransferListener() {
        addCallback(object : TransferCallback {
            override fun onTransferSuccess() {
                logInfo("listenerTranSuccess:onTransferSuccess")
                transferSuccessLiveData.value = true
            }
        })
    }


    @SuppressLint("WrongConstant")
    private fun notifySetupWizard() {
        val fromWizard = AppFlags.isSyncEnabled()
        logInfo("onAllFinished, fromWizard=$fromWizard, isCTA=${SysUtils.isCta}")
        if (AppFlags.isSyncEnabled()) {
            try {
                logInfo("try notify setup direct")
                if (SysUtils.isCta) {
                    val intent = Intent()
                    intent.action = "com.meizu.setup.AFTER_IMPORT"
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    Services.context.startActivity(intent)
                } else {
                    val intent = Intent()
                    intent.setClassName(
                        "com.meizu.setup",
                        "com.meizu.setup.activity.SetupServiceActivity"
                    )
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    Services.context.startActivity(intent)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                logInfo("notify setup direct failed, try sendBroadcast")
                try {
                    logInfo("notify setup ${UUID.randomUUID()}")
                    val intent = Intent("com.meizu.setup.IMPORT_FINISH")
                    // Hidden flag that also delivers the broadcast to background receivers
                    intent.addFlags(0x01000000)
                    Services.context.sendBroadcast(intent)
                } catch (e: Exception) {
                    e.printStackTrace()
                    logInfo("notify setup error, ${e.message}")
                }
            } finally {
                logInfo("exit app")
                PackageUtils.exitApp()
            }
        }
        // Reached in both branches, including when sync is off and nothing is notified.
        flushMigrationData()
    }
}
