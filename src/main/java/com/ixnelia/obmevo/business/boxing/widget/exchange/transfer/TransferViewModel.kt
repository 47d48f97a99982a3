/*
 * Tracks a file transfer, on either the sending or the receiving side, and exposes its progress as
 * Compose state for the screen. bind wires the transfer server to an ExTransferDispatcher, which
 * then passes transfer events to the callbacks registered on it, including this view model. When a
 * transfer is prepared, a row is built for each file type, and every progress event refreshes
 * those rows and the byte and speed totals. The text getters turn that state into labels. bind
 * must run before any events arrive, and onCleared undoes what bind set up.
 */
package com.ixnelia.obmevo.business.boxing.widget.exchange.transfer

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.MutableLiveData

import com.ixnelia.obmevo.base.common.utils.NetWorkUtils
import com.ixnelia.obmevo.base.common.utils.ResourceUtils
import com.ixnelia.obmevo.base.common.utils.toSizeUnit
import com.ixnelia.obmevo.business.boxing.R
import com.ixnelia.obmevo.business.boxing.ui.base.BaseTransActivity
import com.ixnelia.obmevo.business.boxing.widget.exchange.transfer.base.adapter.ExTransferDispatcher
import com.ixnelia.obmevo.business.boxing.widget.exchange.transfer.base.adapter.TransferCallback
import com.ixnelia.obmevo.business.boxing.widget.exchange.transfer.base.adapter.TransferObserver
import com.ixnelia.obmevo.business.boxing.widget.exchange.transfer.base.server.TransferServer
import com.ixnelia.obmevo.business.boxing.widget.typeselect.FileType
import com.ixnelia.obmevo.business.boxing.widget.typeselect.TypeSelectBean
import com.ixnelia.obmevo.business.boxing.app.MessageTemplates
import com.ixnelia.obmevo.business_base.link.manager.PusherManager
import com.ixnelia.obmevo.common.widget.thumbnail.ThumbnailLoader

import app.boxing.BoxingViewModel
import app.boxing.RestoreState
import app.notification.TransferNotificationManager

import boxing.progress.ExListener
import boxing.progress.ExProcess
import boxing.progress.TransferManager

import callback.ServerTransferCallback
import time.toMs

import kotlin.math.max
import kotlin.math.min

abstract class TransferViewModel<T : ExTransferDependencies>(private val isSender: Boolean) :
    BoxingViewModel<T>(), TransferCallback {

    /**
     * Snapshot state list, so adding, removing or reordering rows recomposes readers.
     * getTransferItems hands out this same instance.
     */
    private val transferItems = mutableStateListOf<ExGoingModel>()
    /**
     * Fans events out: the server reports to it, and it forwards to every TransferCallback and
     * TransferObserver registered through addCallback and addJoiner.
     */
    private val adapter = ExTransferDispatcher(isSender)

    private val percent = mutableIntStateOf(0)
    private val doneBytes =  mutableLongStateOf(0L)
    private val totalBytes = mutableLongStateOf(0L)
    private val currentSpeed =  mutableLongStateOf(0L)
    private val averageSpeed =  mutableLongStateOf(0L)
    private val remainingTime =  mutableLongStateOf(0L)
    private val loading = mutableStateOf(false)

    private var notificationSender: TransferNotificationManager? = null
    private val listenerHub = TransferManager()
    @JvmField protected val stateEvent = MutableLiveData<Boolean>()
    /**
     * Null until bind runs, so stopServer and getServer must tolerate its absence.
     */
    @JvmField protected var server: TransferServer? = null

    override fun onTransferSuccess() {
        changeState(RestoreState.SUCCESS)
    }

    /**
     * Rows are rebuilt from the prepared process first, so applyProcess has rows to fill in.
     */
    override fun onTransferPrepared(process: ExProcess) {
        buildTransferItems(process)
        applyProcess(process)
    }

    /**
     * Only in INIT or GOING does this set the loading flag and return true. Any other state leaves
     * loading untouched.
     */
    open fun checkAndMarkLoading(): Boolean {
        return when (getStateSnapshot()) {
            RestoreState.INIT, RestoreState.GOING -> {
                loading.value = true
                true
            }

            else -> false
        }
    }

    override fun onTransferProgress(process: ExProcess) {
        applyProcess(process)
    }

    fun notifyInterrupted() {
        // The same error path the server uses, so callbacks see this interruption like a
        // server-reported error.
        adapter.onError(
            11,
            "\u8fde\u63a5\u4e2d\u65ad",
            ""
        )
    }

    open fun getStopButtonText(): String {
        return when (getStateSnapshot()) {
            RestoreState.GOING -> {
                ResourceUtils.getString(R.string.stop_transfer)
            }

            else -> {
                ResourceUtils.getString(R.string.back_home)
            }
        }
    }

    /**
     * Releases the dispatcher, drops the network speed listener and stops the server with both
     * flags set, undoing the setup done in bind.
     */
    override fun onCleared() {
        super.onCleared()
        adapter.release()
        NetWorkUtils.unregisterSpeedListener(speedCallback)
        stopServer(true, true, "view model clear")
    }

    override fun onTransferFailure() {
        resetProgress()
        changeState(RestoreState.FAILURE)
    }

    /**
     * Registering this view model as a callback is what delivers onTransferPrepared,
     * onTransferProgress, onTransferSuccess and onTransferFailure here. The server callback and
     * the notification sender receive the same events.
     */
    override fun bind(bind: T) {
        super.bind(bind)
        this.notificationSender = bind.notificationSender
        this.server = bind.transferServer
        server?.setTransferListener(adapter)
        addJoiner(listenerHub)
        addCallback(this)
        addCallback(ServerTransferCallback(bind.transferServer, isSender))
        addCallback(bind.notificationSender)
        ThumbnailLoader.getInstance().clearAsync()
        // speedCallback is a property initialised at construction, so it already exists when bind
        // registers it.
        NetWorkUtils.registerSpeedListener(speedCallback)
        logInfo("debug version 1.0.1")
    }

    fun addCallback(callback: TransferCallback) {
        adapter.addCallback(callback)
    }

    fun addListener(callback: ExListener) {
        listenerHub.addListener(callback)
    }

    fun addJoiner(joiner: TransferObserver) {
        adapter.addJoiner(joiner)
    }

    // Current speed is the larger of the upload and download rates.
    private val speedCallback = object : NetWorkUtils.SpeedCallBack {
        override fun onSpeed(up: Long, down: Long) {
            setCurrentSpeed(up.coerceAtLeast(down))
        }
    }

    fun resetProgress() {
    }

    fun notifyViewStart() {
        notificationSender?.notifyRestoreBroken()
    }

    fun notifyViewStop() {
        notificationSender?.refreshNotification()
    }

    /**
     * Types absent from process.typeProgress keep their previous values. Totals are summed over
     * the rows, so bytes of a type with no row are not counted. Every update also forces the state
     * to GOING.
     */
    fun applyProcess(process: ExProcess) {
        transferItems.forEach { transferItem ->
            val typeProgress = process.typeProgress[transferItem.type] ?: return@forEach
            transferItem.totalSize = typeProgress.displaySize
            transferItem.updateProgress(typeProgress.processedSize)
            transferItem.totalCount = typeProgress.pendingCount
            transferItem.itemCount = transferItem.itemCount + typeProgress.displayCount
        }
        setDoneBytes(transferItems.sumOf { it.processed })
        setTotalBytes(transferItems.sumOf { it.totalSize })
        // process.processedSize carries the tracker's rate in bytes per millisecond.
        setAverageSpeed(process.processedSize * 1000)
        changeState(RestoreState.GOING)
    }

    /**
     * Orders rows by FileType declaration order, so the list is stable whatever order the map
     * yields.
     */
    class ProcessTypeComparator : Comparator<ExGoingModel> {
        override fun compare(
            o1: ExGoingModel,
            o2: ExGoingModel,
        ): Int {
            return o1.type.ordinal.compareTo(o2.type.ordinal)
        }
    }

    /**
     * Builds rows from the type selection before any transfer data exists. Types with nothing
     * selected get no row, and size and count come from the selection.
     */
    fun buildTransferItemsFromModels(typeModels: List<TypeSelectBean>) {
        transferItems.clear()
        typeModels.forEach { model ->
            if (!model.hasSelectedItems()) return@forEach
            transferItems.add(ExGoingModel(model.displayType, model.imgId,model.nameId).apply {
                totalSize = model.size.value
                totalCount = model.selectCount.value
            })
        }

        if (transferItems.size > 1) {
            transferItems.sortWith(TypeModelComparator())
        }
    }

    class TypeModelComparator : Comparator<ExGoingModel> {
        override fun compare(o1: ExGoingModel, o2: ExGoingModel): Int {
            return o1.type.ordinal.compareTo(o2.type.ordinal)
        }
    }

    /**
     * Rebuilds rows from the types present in the process, discarding any earlier rows.
     */
    fun buildTransferItems(process: ExProcess) {
        transferItems.clear()
        process.typeProgress.forEach { (type, _) ->
            val transferItem = when (type) {
                FileType.CONTACT -> ExGoingModel(
                    type, R.mipmap.icon_type_contact, R.string.contract
                )

                FileType.SMS -> ExGoingModel(type, R.mipmap.icon_type_sms, R.string.short_msg)

                FileType.CALL -> ExGoingModel(
                    type, R.mipmap.icon_type_calllog, R.string.call_record
                )

                FileType.CALENDAR -> ExGoingModel(
                    type, R.drawable.icon_type_calendar, R.string.calendar
                )

                FileType.PIC -> ExGoingModel(type, R.mipmap.icon_picture, R.string.pic)
                FileType.VIDEO -> ExGoingModel(type, R.mipmap.icon_video, R.string.video)
                FileType.AUDIO -> ExGoingModel(type, R.mipmap.icon_type_music, R.string.audio)
                FileType.DOC -> ExGoingModel(type, R.mipmap.icon_doc, R.string.document)
                FileType.APP -> ExGoingModel(type, R.mipmap.icon_type_app, R.string.app)
                FileType.SETTING -> ExGoingModel(type, R.mipmap.icon_type_setting, R.string.setting)
            }
            transferItems.add(transferItem)
        }
        if (transferItems.size > 1) {
            transferItems.sortWith(ProcessTypeComparator())
        }
    }

    open fun getBrokenTip(): String {
        return ResourceUtils.getString(R.string.transfer_broken)
    }

    open fun getConnectErrorTip(): String {
        return ResourceUtils.getString(R.string.connect_error_tip)
    }

    /**
     * Order matters: the cancel message is pushed and the state set to FAILURE while the server is
     * still up. Teardown follows, then the service stops and the screen closes.
     */
    open fun onCancelTransfer(activity: BaseTransActivity) {
        resetProgress()
        PusherManager.push(MessageTemplates.cancelTransferMessage)
        changeState(RestoreState.FAILURE)
        onCleared()
        activity.stopMigrationService()
        activity.finish()
    }

    open fun getMigrationWifiTip(): String {
        return ResourceUtils.getString(R.string.migration_wifi_tips)
    }

    /**
     * Does nothing when bind has not supplied a server.
     */
    fun stopServer(removeListener: Boolean, terminate: Boolean, reason: String) {
        this.server?.stopServer(removeListener, terminate, reason)
    }

    fun setDoneBytes(current: Long) {
        doneBytes.longValue = current
    }

    fun setAverageSpeed(speed: Long) {
        averageSpeed.longValue = speed
    }

    fun setTotalBytes(total: Long) {
        totalBytes.longValue = total
    }

    fun setCurrentSpeed(value: Long) {
        currentSpeed.longValue = value
    }

    fun getDoneBytes(): Long {
        return doneBytes.longValue
    }

    fun getAverageSpeed(): Long {
        return averageSpeed.longValue
    }

    fun getTotalBytes(): Long {
        return totalBytes.longValue
    }

    fun setPercent(value: Int) {
        percent.intValue = value
    }

    /**
     * Float division turns done and total into a percentage, then the result is clamped between
     * the stored value and 99. Example: 450 of 1000 bytes gives 45, but with 50 stored the result
     * stays 50. 100 is never reached here. With a total of 0, the quotient is NaN (0 percent) or
     * infinity (capped at 99).
     */
    fun updatePercent(): Int {
        val value = (getDoneBytes() / getTotalBytes().toFloat() * 100).toInt()
        setPercent(min(99,max(getPercent(), value)))
        return getPercent()
    }

    // The remaining time shown never grows once it has been set.
    fun getRemainingTimeText(): String {
        // Returning early avoids dividing by a zero average before any progress has arrived.
        if (getAverageSpeed() == 0L) {
            return "0 " + ResourceUtils.getString(R.string.second)
        }
        // abs keeps the estimate non-negative if done bytes ever exceed total bytes.
        val remainingSeconds = kotlin.math.abs(getTotalBytes() - getDoneBytes()) / getAverageSpeed()
        setRemainingTime(if (getRemainingTime() > 0) kotlin.math.min(remainingSeconds, getRemainingTime()) else remainingSeconds)
        // A stored 0 is treated as unset by the min above, so a finished estimate can be replaced
        // by a later larger one.
        if (getRemainingTime() == 0L) {
            return "0 " + ResourceUtils.getString(R.string.second)
        }
        return getRemainingTime().toMs(true)
    }

    fun setRemainingTime(value: Long) {
        remainingTime.longValue = value
    }

    /**
     * Reading this label also calls updatePercent, which advances the stored percent.
     */
    fun getProgressText(): String {
        return (if (isSender) ResourceUtils.getString(R.string.has_send) else ResourceUtils.getString(
            R.string.has_receiver
        )) + " " + updatePercent() + "%"
    }

    fun getPercent(): Int {
        return percent.intValue
    }

    fun getRemainingTime(): Long {
        return remainingTime.longValue
    }

    fun getCurrentSpeed(): Long {
        return currentSpeed.longValue
    }

    /**
     * Shows the instantaneous network rate from speedCallback, not the average used for the
     * remaining time.
     */
    fun getSpeedText(): String {
        return getCurrentSpeed().toSizeUnit().toString() + "/s"
    }

    fun getTotalSizeText(): String {
        return getTotalBytes().toSizeUnit().toString()
    }

    fun getTransferItems(): List<ExGoingModel> {
        return transferItems
    }

    fun getLoading(): MutableState<Boolean> {
        return loading
    }

    /**
     * True when any built row is for apps.
     */
    fun hasAppItem(): Boolean {
        return transferItems.any { it.type == FileType.APP }
    }

    abstract fun isAvailable(): Boolean

    fun getStateEvent(): MutableLiveData<Boolean> {
        return stateEvent
    }


    fun getServer(): TransferServer? {
        return server
    }
}
