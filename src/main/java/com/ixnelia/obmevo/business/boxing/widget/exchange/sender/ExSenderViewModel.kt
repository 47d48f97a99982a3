/*
 * Runs the sending side of a transfer and tracks how far app data loading has progressed. bind
 * registers a progress callback, an auto-restore action and a data loader with the base transfer
 * view model. startSending queues work on workQueue that sends file groups, creates or fetches a
 * continuation record, streams app-data groups as they load, then sends a summary built from the
 * record. Loading progress sits in a Compose int state, which drives the Wi-Fi tip text and pushes
 * start and end messages.
 */
package com.ixnelia.obmevo.business.boxing.widget.exchange.sender

import androidx.compose.runtime.mutableIntStateOf
import androidx.lifecycle.viewModelScope
import app.action.AutoRestoreAction
import app.action.RestoreCallbackAction
import app.boxing.RestoreState
import link.LinkStatus
import app.result.MigrationManager
import app.result.StoragePaths
import app.transfer.db.RecordEntity
import app.transfer.group.TransGroup
import com.ixnelia.obmevo.base.common.utils.DebugUtils
import com.ixnelia.obmevo.base.common.utils.FileUtils
import com.ixnelia.obmevo.base.common.utils.ResourceUtils
import com.ixnelia.obmevo.business.boxing.R
import com.ixnelia.obmevo.business.boxing.app.MessageTemplates
import com.ixnelia.obmevo.business.boxing.utils.continuation.ContinuationRecorder
import com.ixnelia.obmevo.business.boxing.utils.continuation.toAppDataList
import com.ixnelia.obmevo.business.boxing.utils.continuation.toTransferSummary
import com.ixnelia.obmevo.business.boxing.utils.continuation.toTransferTaskGroups
import com.ixnelia.obmevo.business.boxing.widget.exchange.transfer.TransferViewModel
import com.ixnelia.obmevo.business_base.link.manager.PusherManager
import com.ixnelia.obmevo.common.widget.utils.TimeoutWorkHandler
import com.ixnelia.obmevo.migration.base.AppDataSelectBean
import com.ixnelia.obmevo.migration.base.FileBean
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import report.BoxingViewModel
import java.util.concurrent.atomic.AtomicInteger

class ExSenderViewModel : TransferViewModel<ExSenderTransfer>(true) {
    /**
     * Lazy, so the value is read on first use. The `!!` throws if the live data has no value by
     * then.
     */
    private val localDeviceName by lazy {
        BoxingViewModel.deviceInfoLiveData.value!!.deviceId
    }

    private val remoteDeviceName by lazy {
        BoxingViewModel.postCallLiveData.value!!.deviceId
    }

    private val progressState = mutableIntStateOf(0)
    val progress: Int
        get() = progressState.intValue

    private val progressTracker = ExSenderCallback()
    private val dataLoader = ExSenderDataLoader()
    private val workQueue = TimeoutWorkHandler(threadName = TAG)

    /**
     * The same AutoRestoreAction is added as both joiner and callback, and dataLoader as both
     * joiner and listener. The extra restore callback sets stateEvent to true.
     */
    override fun bind(bind: ExSenderTransfer) {
        super.bind(bind)

        val autoRestore = AutoRestoreAction(false, null)

        addJoiner(progressTracker)
        addJoiner(autoRestore)
        addJoiner(dataLoader)

        addCallback(autoRestore)
        addListener(dataLoader)
        addCallback(RestoreCallbackAction(true) { stateEvent.value = true })
    }

    /**
     * There are two modes. With a task list, those files are sent and a new record is generated.
     * With null, the stored record for the same device pair is fetched and its files and apps are
     * resent. Nothing is queued while the link status is FAILED.
     */
    fun startSending(
        taskListSrc: List<TransGroup<FileBean>>?,
        appDataListSrc: List<AppDataSelectBean>?,
    ) {
        logInfo("appList = $appDataListSrc")
        if (BoxingViewModel.currentState == LinkStatus.FAILED) {
            logDebug("LinkViewModel.status is fail can not add work")
            return
        }
        viewModelScope.launch {
            workQueue.runSuspend {
                // runCatching also catches the cancellation thrown by ensureActive, so every
                // failure, cancellation included, is only logged.
                runCatching {
                    var record: RecordEntity
                    var appList: List<AppDataSelectBean>? = appDataListSrc
                    if (taskListSrc != null) {
                        // The flag passed to sendFiles marks the batch as the last one. It is true
                        // here only when no app data will follow.
                        server?.sendFiles(taskListSrc, appDataListSrc.isNullOrEmpty())
                        record = DebugUtils.suspendDebugSpendTime("add record!!") {
                            ContinuationRecorder.generateRecord(
                                localDeviceName,
                                remoteDeviceName,
                                taskListSrc,
                                appDataListSrc
                            )
                        }
                    } else {
                        record = ContinuationRecorder.fetchRecordSuspend(
                            localDeviceName,
                            remoteDeviceName
                        )
                        val fileList = record.toTransferTaskGroups()
                        appList = record.toAppDataList()
                        server?.sendFiles(fileList, appList.isNullOrEmpty())
                    }
                    // The progress tracker is given the record's uniqueId before any app data is
                    // loaded.
                    progressTracker.lastMessage = record.uniqueId

                    ensureActive()

                    // The count holds the app entries not yet consumed. With two apps and no
                    // splits, the first group takes it to 1 (not last) and the second takes it to
                    // 0 (last). A split group leaves the count unchanged, so it is last only once
                    // the count is already 0.
                    val count = AtomicInteger(appList?.size ?: 0)
                    dataLoader.loadAppData(appList, { task, split ->
                        logInfo("loadAppData, group(id=${task.id},name=${task.name}), isSplit=$split, unConsumedCount=${count.get()}")
                        // A split group does not consume one of the pending app entries
                        val lastTask = if (split) {
                            count.get() == 0
                        } else {
                            count.decrementAndGet() == 0
                        }
                        // An empty group is dropped unless it is the last one. In that case a
                        // placeholder file is added so that a batch flagged as last is still sent.
                        if (task.entries.isNullOrEmpty()) {
                            logWarn("loadAppData, group(id=${task.id},name=${task.name}) is empty")
                            if (lastTask) {
                                logInfo("loadAppData, last work with fake")
                                server?.sendFiles(createLastFileGroups(task), lastTask)
                            }
                        } else {
                            server?.sendFiles(listOf(task), lastTask)
                        }
                    }) {
                        updateLoadingProgress(it)
                    }

                    ensureActive()

                    // The summary is sent only after loadAppData returns and the coroutine is
                    // still active.
                    val summary = record.toTransferSummary()
                    logInfo("ts send transfer summary = $summary")
                    server?.sendSummary(summary)
                }.onFailure {
                    logWarn("startSending failed: $it")
                }
            }
        }
    }

    /**
     * Always false for the sender.
     */
    override fun isAvailable(): Boolean {
        return false
    }

    /**
     * Creates the file at lastFilePath and appends it to the given group's own entries, so the
     * caller's group is changed. Returns a one-element list.
     */
    fun createLastFileGroups(group: TransGroup<FileBean>): List<TransGroup<FileBean>> {
        val file = FileUtils.makefile(StoragePaths.lastFilePath)
        group.entries.add(FileBean(file.canonicalPath, 0, "lastFile.bx", 9999))
        return arrayListOf(group)
    }

    fun setProgress(progress: Int) {
        progressState.intValue = progress
    }

    fun updateLoadingProgress(currentProgress: Int) {
        logInfo("updateWechatLoadingPgs, progress -> $currentProgress")
        // This check must run before setProgress because it compares the old value; waitStartMessage is
        // pushed only on the move from 0 to positive.
        if (progress == 0 && currentProgress > 0) {
            PusherManager.push(MessageTemplates.waitStartMessage)
        }
        // waitEndMessage is pushed each time 100 is reported, even if progress is already 100.
        if (currentProgress == 100) {
            logInfo("updateWechatLoadingPgs, finished")
            PusherManager.push(MessageTemplates.waitEndMessage)
        }
        setProgress(currentProgress)
    }

    override fun getBrokenTip(): String {
        return ResourceUtils.getString(R.string.send_broken)
    }

    override fun getMigrationWifiTip(): String {
        // The tip shows a percentage only while loading is partway. At 45 it reads the prepare
        // string followed by "45%". At 0 or 100 the base tip is used.
        return if (progress > 0 && progress != 100) {
            ResourceUtils.getString(R.string.wchat_prepare) + progress + "%"
        } else {
            super.getMigrationWifiTip()
        }
    }

    override fun onCleared() {
        super.onCleared()
        // The loader and MigrationManager are released after the base cleanup.
        dataLoader.release()
        MigrationManager.release()
    }

    override fun getStopButtonText(): String {
        // Only the GOING state offers stop. Every other state shows the back-home text.
        return when (getStateSnapshot()) {
            RestoreState.GOING -> ResourceUtils.getString(R.string.send_stop)
            else -> ResourceUtils.getString(R.string.back_home)
        }
    }

    companion object {
        private const val TAG = "ExSenderViewModel"
    }
}
