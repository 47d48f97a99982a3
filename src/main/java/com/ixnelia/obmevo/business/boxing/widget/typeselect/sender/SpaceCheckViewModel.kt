/*
 * Checks whether the chosen transfer fits in storage on both phones before sending goes on, and
 * shows a dialog through Compose state when it does not. A pushed message carrying the other
 * phone's free space is stored in remoteSpaceVolume. computeStorageModel later copies that value
 * into the shared StorageModel, so it should arrive before execute runs, or the new phone counts
 * as having 0 bytes free. A separate background loop polls local free storage and reports once
 * when it falls below a threshold.
 */
package com.ixnelia.obmevo.business.boxing.widget.typeselect.sender

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.viewModelScope
import app.result.AppConfig2
import app.result.StorageConfig
import message.PushMessage
import com.ixnelia.obmevo.base.common.app.BaseViewModel
import com.ixnelia.obmevo.base.common.perf.BxPerf
import com.ixnelia.obmevo.base.common.utils.BaseTypeUtils
import com.ixnelia.obmevo.base.common.utils.ResourceUtils
import com.ixnelia.obmevo.base.common.utils.StorageUtils
import com.ixnelia.obmevo.base.common.utils.toSizeUnit
import com.ixnelia.obmevo.business.boxing.R
import com.ixnelia.obmevo.business.boxing.app.MessageTemplates
import com.ixnelia.obmevo.business_base.link.manager.PusherManager
import com.ixnelia.obmevo.migration.base.containsName
import push.MessageHandler
import logging.BaseLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SpaceCheckViewModel : BaseViewModel("BX-BOXING"), SendAction {

    /**
     * Written by VolumeMessageListener and read only in computeStorageModel; it stays 0 until a
     * matching message arrives.
     */
    var remoteSpaceVolume = 0L
    /**
     * Called at most once per polling loop, from a Dispatchers.Default coroutine rather than the
     * main thread.
     */
    var lowStorageListener: FreeStorageListener? = null
    /**
     * These three states are set together by the show methods; the private setters leave only
     * hideDialog and the show methods able to change them.
     */
    var dialogVisible = mutableStateOf(false)
        private set
    var dialogTitle = mutableStateOf("")
        private set
    var dialogContent = mutableStateOf("")
        private set

    private var storageModel = StorageModel()
    /**
     * Once the loop clears this, it is never set back, so a later startLowStorageCheck starts a
     * loop that exits at once.
     */
    private var running = true

    // Receives the free storage reported by the other phone
    private inner class VolumeMessageListener : MessageHandler {

        /**
         * Always returns null; it only records the value when both code and id match the
         * space-volume template.
         */
        override fun handle(msg: PushMessage): ByteArray? {
            val volumeMessage = MessageTemplates.spaceVolumeMessage
            if (msg.code == volumeMessage.code && msg.id == volumeMessage.id) {
                val space = BaseTypeUtils.bytes2Long(msg.payload.toByteArray())
                this@SpaceCheckViewModel.remoteSpaceVolume = space
                logError("push space volume:$space")
            }
            return null
        }

    }

    /**
     * The old phone is checked first, and only one dialog is shown per call; proceedNext runs only
     * when neither need exceeds free space, so equal values pass.
     */
    override suspend fun execute(sender: BoxingSender) {
        computeStorageModel(sender.transferState)
        if (storageModel.oldPhoneMinNeedStorage > storageModel.oldPhoneAvailableStorage) {
            showNoEnoughStorageDialog(
                ResourceUtils.getString(R.string.old_phone),
                storageModel.oldPhoneMinNeedStorage
            )
            return
        }

        if (storageModel.newPhoneMinNeedStorage > storageModel.newPhoneAvailableStorage) {
            showNoEnoughStorageDialog(
                ResourceUtils.getString(R.string.new_phone),
                storageModel.newPhoneMinNeedStorage
            )
            return
        }

        sender.proceedNext()
    }

    fun startLowStorageCheck(
        interval: Long = 5 * 1000,
        lowThreshold: Long = StorageConfig.MEDIUM_FILE_LIMIT_500M,
    ) {
        logDebug("checkLow, $storageModel")
        viewModelScope.launch(Dispatchers.Default) {
            while (running) {
                val free = StorageUtils.getFreeStorage()
                logDebug("checkLow, free: $free(${free.toSizeUnit()})")
                // running is cleared before the listener is called, so the listener fires once;
                // the loop still waits one more interval before it exits.
                if (free < lowThreshold) {
                    running = false
                    lowStorageListener?.onFreeStorage(free)
                }
                delay(interval)
            }
        }
    }

    /**
     * Must stay declared above the init block, because initializers run in source order and
     * registering earlier would pass an unset listener.
     */
    private val volumeListener = VolumeMessageListener()

    init {
        PusherManager.registerMsgCallback(volumeListener)
    }

    override fun onCleared() {
        // Unregisters the listener so PusherManager no longer calls into a cleared ViewModel.
        PusherManager.removeMsgCallback(volumeListener)
        super.onCleared()
    }

    fun showNoEnoughStorageDialog(phoneVal: String, minNeedStoreVolumeVal: Long) {
        logDebug("showNoEnoughStorageDialog")
        val title1 = ResourceUtils.getString(R.string.device_space_not_enough)
        val content1 = ResourceUtils.getString(R.string.no_enough_space_tip1)
        val content2 = ResourceUtils.getString(R.string.no_enough_space_tip2)
        val content3 = ResourceUtils.getString(R.string.no_enough_space_tip3)

        dialogTitle.value = "$phoneVal$title1"
        dialogContent.value = "$content1${minNeedStoreVolumeVal.toSizeUnit()}$content2$phoneVal$content3"
        dialogVisible.value = true
    }

    fun showSysLowStorageDialog() {
        logDebug("showSysLowStorageDialog")
        dialogTitle.value = ResourceUtils.getString(R.string.low_storage_tip_title)
        dialogContent.value = ResourceUtils.getString(R.string.low_storage_tip_content)
        dialogVisible.value = true
    }

    fun hideDialog() {
        dialogVisible.value = false
    }

    /**
     * Mutates the single storageModel in place, so the values from the previous call are
     * overwritten field by field.
     */
    fun computeStorageModel(transfer: SendModel) {
        val model = this@SpaceCheckViewModel.storageModel

        // Types with nothing selected are skipped; an empty list gives 0.
        model.totalTransSize = transfer.typeList.filter {
            it.hasSelectedItems()
        }.sumOf {
            it.selectSize.value
        }

        model.totalApkSize = transfer.apps.sumOf {
            it.fileBean.size
        }

        model.totalApkCodeSize = transfer.apps.sumOf {
            // The !! here and below throws if any app entry has no app info.
            it.fileBean.app!!.codeSize
        }

        model.totalAppDataSize = transfer.apps.sumOf {
            it.fileBean.app!!.getTotalDataSize()
        }

        // Takes the largest per-app data size among apps whose package is listed in appList, using
        // total data size in debug mode and dataDataSize otherwise; no match gives 0.
        model.maxAppDataSize = transfer.apps.filter {
            containsName(transfer.appList, it.fileBean.pkgName)
        }.fold(null as Long?) { acc: Long?, item ->
            val value = if (AppConfig2.debugMode) {
                item.fileBean.app!!.getTotalDataSize()
            } else {
                item.fileBean.app!!.dataDataSize
            }
            if (acc == null || acc < value) {
                value
            } else {
                acc
            }
        } ?: 0L
        // 10% safety margin on top of the largest app data size
        model.maxAppDataFloatSize = (model.maxAppDataSize * 0.1).toLong()
        // Example: maxAppDataSize 2,000 MB gives a float of 200 MB and a total of 2,200 MB.
        model.maxAppDataTotalSize = model.maxAppDataSize + model.maxAppDataFloatSize

        model.newPhoneAvailableStorage = remoteSpaceVolume

        // Fills the slice sizes, the running minimum and both required sizes from the fields set
        // above.
        model.refreshStorage()

        model.logStorage()
    }

    data class StorageModel(
        var minRunningStorage: Long = 0,
         var minPreservedStorage: Long = StorageConfig.MEDIUM_FILE_LIMIT_500M,
        var totalTransSize: Long = 0,
         var totalApkSize : Long= 0,
         var totalApkCodeSize: Long = 0,
        var totalAppDataSize: Long = 0,
        var oldPhoneAppDataSliceSize: Long = 0,
        var newPhoneAppDataSliceSize: Long = 0,
        var maxAppDataSize: Long = 0,
        var maxAppDataFloatSize: Long = 0,
        var maxAppDataTotalSize: Long = 0,
        var oldPhoneMinNeedStorage: Long = 0,
        var oldPhoneAvailableStorage: Long= 0,
        var newPhoneMinNeedStorage: Long = 0,
        var newPhoneAvailableStorage: Long = 0,
    ) : BaseLogger("BX-MIGRATION", "StorageModel") {

        /**
         * Adds the data volume, running minimum and preserved minimum; the new phone also adds the
         * selected size and the app code size. Example outside debug: 2,200 + 300 + 500 MB = 3,000
         * MB for the old phone.
         */
        fun computeRequiredStorage(isNewPhone: Boolean = false): Long {
            val maxDataVolume = if (AppConfig2.debugMode) {
                if (isNewPhone) {
                    newPhoneAppDataSliceSize
                } else {
                    oldPhoneAppDataSliceSize
                }
            } else {
                maxAppDataTotalSize
            }
            return (if (isNewPhone) {
                totalTransSize + totalApkCodeSize
            } else {
                0
            }) +  maxDataVolume + minRunningStorage + minPreservedStorage
        }

        fun refreshStorage() {
            with(StorageConfig) {
                oldPhoneAppDataSliceSize = computeChunkBytesWithType()
                newPhoneAppDataSliceSize = computeChunkBytes()
                // Must be set before the two computeRequiredStorage calls below, which read
                // minRunningStorage.
                minRunningStorage = computeTransferSize(totalTransSize)
                oldPhoneMinNeedStorage = computeRequiredStorage(false)
                // Read from this device, unlike the new phone's free space, which comes from the
                // pushed message.
                oldPhoneAvailableStorage = StorageUtils.getFreeStorage()

                newPhoneMinNeedStorage = computeRequiredStorage(true)
            }
        }

        fun logStorage() {
            logDebug("updateStorage, $this")
            // Also records the full field dump in the BxPerf log.
            BxPerf.recordLog("# 检测存储信息\r\n$this")
        }

        /**
         * Every size is formatted with toSizeUnit, one field per line, for the two logs above.
         */
        override fun toString(): String {
            return """StorageModel：
选择数据总大小： ${totalTransSize.toSizeUnit()} 
迁移功能使用的最低存储大小： ${minRunningStorage.toSizeUnit()} 
应用程序安装包总大小： ${totalApkSize.toSizeUnit()} 
应用程序安装后总大小： ${totalApkCodeSize.toSizeUnit()} 
应用程序数据总大小： ${totalAppDataSize.toSizeUnit()} 
最大应用程序data数据大小： ${maxAppDataSize.toSizeUnit()} 
最大应用程序data数据上浮大小： ${maxAppDataFloatSize.toSizeUnit()} 
最大应用程序data数据总大小： ${maxAppDataTotalSize.toSizeUnit()} 
旧手机应用程序数据切片缓存大小： ${oldPhoneAppDataSliceSize.toSizeUnit()} 
旧手机需要存储大小： ${oldPhoneMinNeedStorage.toSizeUnit()} 
旧手机可用存储大小： ${oldPhoneAvailableStorage.toSizeUnit()} 
新手机应用程序数据切片缓存大小： ${newPhoneAppDataSliceSize.toSizeUnit()} 
新手机需要存储大小： ${newPhoneMinNeedStorage.toSizeUnit()} 
新手机可用存储大小： ${newPhoneAvailableStorage.toSizeUnit()}"""
        }


    }

}
