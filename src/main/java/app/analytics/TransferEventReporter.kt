/*
 * Turns user actions in the transfer flows into named analytics events sent through StatsTracker,
 * and keeps per-flow state in this object between a start call and its matching report. Start
 * methods stamp System.currentTimeMillis() and fill a parameter map. Report methods add results
 * and elapsed time and send the event, and several of them reset the start time to 0 so that a
 * repeated report is skipped. setReceiveMode chooses between the sending and receiving event names
 * and codes, so it has to be set before the flows run. Background time is counted between
 * onTransferStart and reportTransferDone.
 */
package app.analytics

import obmevo.device.DeviceInfo
import obmevo.device.LinkState
import app.wifi.WifiUtilsNew
import boxing.progress.BoxingFileGroup
import boxing.progress.BoxingFileItem
import com.ixnelia.obmevo.base.common.utils.toSizeUnit
import com.ixnelia.obmevo.business.boxing.widget.exchange.restore.RestoreFile
import com.ixnelia.obmevo.business.boxing.widget.exchange.restore.isSupportedFile
import com.ixnelia.obmevo.business.boxing.widget.exchange.restore.isSupportedGroup
import com.ixnelia.obmevo.business.boxing.widget.typeselect.TypeSelectBean
import device.DeviceInfo as XfDeviceInfo

object TransferEventReporter {
    /**
     * 下载引导页
     */
    private var stayStartTime = 0L
    /**
     * Filled by startDownloadGuide and not cleared after the report; only stayStartTime is reset,
     * and that reset is what blocks a second report.
     */
    private val stayParams = hashMapOf<String, String>()

    /**
     * 创建连接
     */
    private var createConnectStartTime = 0L
    private val createConnectParams = hashMapOf<String, String>()

    /**
     * 连接设备
     */
    private var connectStartTime = 0L
    private val connectParams = hashMapOf<String, String>()

    /**
     * 扫码
     */
    private var scanStartTime = 0L

    /**
     * 发送和接收
     */
    private var translationStartTime = 0L
    /**
     * 0 means no background period is open. onBackground sets it, and accumulateBackgroundTime or
     * resetBackground clears it.
     */
    private var backgroundStartTime = 0L
    /**
     * Number of onBackground calls since the last reset; reportBackgroundChange sends nothing
     * while it is 0.
     */
    private var backgroundCount = 0
    /**
     * Milliseconds summed from closed background periods, converted to whole seconds when
     * reported.
     */
    private var backgroundTotalTime = 0L

    /**
     * 数据恢复
     */
    private var recoveryStartTime = 0L

    /**
     * 历史设备
     */
    private val historyDeviceParams = hashMapOf<String, String>()

    /**
     * Set only by setReceiveMode. It picks the receive or send variant of events and makes
     * deviceType return "0".
     */
    private var isReceiving = false

    /**
     * Snapshot of LinkState.isP2pMode taken in startCreateConnect and read later in
     * reportCreateConnect.
     */
    private var isLanMode = false

    /**
     * These two flags change only in refreshNetworkState, so reportCreateConnect sends whatever
     * state was last refreshed.
     */
    private var isWlanOn = false
    private var isHotspotOn = false

    /**
     * Set by reportTransferDone and cleared by onTransferStart; while it is true, onBackground
     * ignores background changes.
     */
    private var isFinished = false

    //region [下载引导页]
    fun startDownloadGuide(position: String) {
        stayParams.clear()
        stayParams["call_up_position"] = position
        stayStartTime = System.currentTimeMillis()
    }

    fun reportDownloadGuideStay(result: String) {
        // Skips the report unless startDownloadGuide has run since the last report, because the
        // start time is reset to 0 below.
        if (stayStartTime == 0L || stayParams.isEmpty()) {
            return
        }
        stayParams["stay_result"] = result
        stayParams["length_of_stay"] = elapsedMillisText(stayStartTime)
        StatsTracker.onEventWithMap("app_download_guide", null, stayParams)
        stayStartTime = 0L
    }
    //endregion

    //region [创建连接时调用的]
    /**
     * 创建连接
     */
    fun startCreateConnect() {
        // Cleared first so keys from a previous attempt do not leak into this event; deviceType
        // reads isReceiving, so setReceiveMode must already be set.
        createConnectParams.clear()
        isLanMode = LinkState.isP2pMode
        createConnectParams["device_type"] = deviceType()
        createConnectStartTime = System.currentTimeMillis()
    }

    /**
     * 创建连接时上报
     */
    fun reportCreateConnect(isSucceed: Boolean) {
        if (createConnectStartTime == 0L || createConnectParams.isEmpty()) {
            return
        }
        createConnectParams["create_connect_result"] = resultCode(isSucceed)
        createConnectParams["create_times"] = elapsedMillisText(createConnectStartTime)
        // In this encoding, WLAN or hotspot being on gives "0", and connect_type is "0" when
        // isLanMode holds.
        createConnectParams["wlan_state"] = if (isWlanOn) "0" else "1"
        createConnectParams["hotspot_state"] = if (isHotspotOn) "0" else "1"
        createConnectParams["connect_type"] = if (isLanMode) "0" else "1"

        StatsTracker.onEventWithMap("create_connect", null, createConnectParams)
        createConnectStartTime = 0L
    }
    //endregion

    //region [连接设备页面]
    /**
     * 选择手机品牌
     */
    fun reportPhoneBrand(brand: String) {
        StatsTracker.onEventWithKey("select_phone_brand", null, "phone_brand", brand)
    }

    fun onEventPage(eventName: String, pageName: String? = null) {
        StatsTracker.onEvent(eventName, pageName)
    }

    fun onPageStart(pageName: String) {
        StatsTracker.onPageStart(pageName)
    }

    fun onPageStop(pageName: String) {
        StatsTracker.onPageStop(pageName)
    }
    //endregion

    //region [连接设备时调用的]
    fun startConnect(connectType: String) {
        connectParams.clear()
        connectParams["connect_type"] = connectTypeCode(connectType)

        connectStartTime = System.currentTimeMillis()
    }

    /**
     * 接收端只记录历史设备
     */
    fun reportConnectDevice(isSucceed: Boolean, device: DeviceInfo? = null) {
        // On the receiving side only the peer is stored, for the later hj_history_dev event; no
        // connect_device event is sent and connectStartTime is left untouched.
        if (isReceiving) {
            fillHistoryDevice(device)
        } else {
            // Nothing is sent without a prior startConnect, or after an earlier report has already
            // reset the time.
            if (connectStartTime == 0L) return

            // A null device still produces these keys, with empty values.
            connectParams["connect_device_name"] = device?.deviceBrand ?: ""
            connectParams["connect_device_macid"] = device?.deviceId ?: ""
            connectParams["connect_result"] = resultCode(isSucceed)
            connectParams["connect_times"] = elapsedMillisText(connectStartTime)

            StatsTracker.onEventWithMap("connect_device", null, connectParams)
            connectStartTime = 0L
        }
    }
    //endregion

    //region [手动搜索到设备时]
    fun startScanTimer() {
        scanStartTime = System.currentTimeMillis()
    }

    fun reportFindDevices(devices: List<XfDeviceInfo>) {
        if (devices.isEmpty()) return

        val params = hashMapOf<String, String>()
        params["find_device_count"] = devices.size.toString()

        val deviceName = StringBuilder()
        val deviceMac = StringBuilder()

        // Names and addresses are each joined with commas. For example, devices A and B give
        // "A,B,", which becomes "A,B" after the trailing separator is trimmed.
        devices.forEach {
            deviceName.append(it.name).append(',')
            deviceMac.append(it.address).append(',')
        }
        params["find_device_name"] = deviceName.trimTrailingSeparator()
        params["find_device_macid"] = deviceMac.trimTrailingSeparator()

        StatsTracker.onEventWithMap("find_device", null, params)
    }
    //endregion

    //region [扫码也要上报]
    fun reportScanCode(isSucceed: Boolean) {
        val params = hashMapOf<String, String>()
        params["scan_code_result"] = resultCode(isSucceed)
        // scanStartTime is neither checked nor reset here, so the value is measured from the most
        // recent startScanTimer call.
        params["scan_code_exposure_time"] = elapsedMillisText(scanStartTime)

        StatsTracker.onEventWithMap("scan_code", null, params)
    }
    //endregion

    //region [选择数据页面调用的方法]
    fun reportSelectData(typeList: List<TypeSelectBean>) {
        if (typeList.isEmpty()) return

        // Sends one select_data event per type, then one select_data_size event with the summed
        // size after the loop.
        typeList.forEach {
            val params = hashMapOf<String, String>()
            params["select_data_item"] = it.selectCount.value.toInt().toString()
            params["all_data_count"] = it.count.value.toInt().toString()
            params["select_data_count"] = it.selectCount.value.toInt().toString()
            // enter_child_page is "0" when the type reports isSelected().
            params["enter_child_page"] = if (it.isSelected()) "0" else "1"
            params["select_data_size"] = it.selectSize.value.toString()
            params["data_type"] = it.displayType.ordinal.toString()

            StatsTracker.onEventWithMap("select_data", null, params)
        }

        val params = hashMapOf<String, String>()
        var totalBytes = 0L
        typeList.forEach {
            totalBytes += it.selectSize.value
        }
        params["select_data_size"] = sizeText(totalBytes)
        // The estimate is totalBytes / 30720, and secondsString then divides by 1000. For example,
        // 61,440,000 bytes gives 2000, which becomes "2".
        val speed = 30 * 1024 //实际是30MB/S
        params["time_translation"] = secondsString(totalBytes / speed)
        StatsTracker.onEventWithMap("select_data_size", null, params)
    }

    fun reportCancelWait(isStop: Boolean) {
        // The event name follows isReceiving, while the parameter is the same in both cases.
        val event = if (isReceiving) {
            //接收
            "click_cancel_button_wait_translation_page"
        } else {
            //发送
            "click_cancel_button_wait_select_data_page"
        }
        val params = hashMapOf<String, String>()
        params["click_cancel_button_result"] = stopFlag(isStop)
        StatsTracker.onEventWithMap(event, null, params)
    }
    //endregion

    //region [传送和接收页面调用的方法]
    /**
     * 按钮停止
     */
    fun reportStopTransfer(isStop: Boolean) {
        if (isReceiving) {
            StatsTracker.onEventWithKey(
                "click_stop_receive_data",
                null,
                "result_click_stop_receive_data",
                stopFlag(isStop)
            )
        } else {
            StatsTracker.onEventWithKey(
                "click_stop_send_data",
                null,
                "result_click_stop_send_data",
                stopFlag(isStop)
            )
        }
    }

    fun reportStopRecovery(isStop: Boolean) {
        StatsTracker.onEventWithKey(
            "click_stop_recovery_data",
            null,
            "result_click_stop_recovery_data",
            stopFlag(isStop)
        )
    }

    /**
     * 无wifi时弹窗确认或取消
     */
    fun reportWlanClosed(action: String) {
        val params = hashMapOf<String, String>()
        params["device_type"] = deviceType()
        params["click_wlan_closed_pop"] = action

        StatsTracker.onEventWithMap("wlan_closed", null, params)
    }
    //endregion

    //region [后台]
    fun onBackground() {
        // Once reportTransferDone has set isFinished, going to the background neither opens a
        // period nor raises the count.
        if (isFinished) return

        // A second onBackground without an accumulate call in between overwrites this start, so
        // only the latest period is measured.
        backgroundStartTime = System.currentTimeMillis()
        backgroundCount += 1
    }

    fun reportBackgroundChange() {
        // No event is sent for a transfer that never went to the background.
        if (backgroundCount == 0) {
            return
        }
        // Closes a period that is still open so that time up to now is included.
        if (backgroundStartTime != 0L) {
            accumulateBackgroundTime()
        }
        val event = if (isReceiving) {
            "background_receive"
        } else {
            "background_send"
        }
        val params = hashMapOf<String, String>()
        params["change_background_times"] = backgroundCount.toString()
        params["background_transfer_time"] = secondsString(backgroundTotalTime)
        StatsTracker.onEventWithMap(event, null, params)

        // Reset after sending so the next transfer counts from zero.
        resetBackground()
    }
    //endregion

    //region [发送和接收]
    fun setReceiveMode(isReceiving: Boolean) {
        this.isReceiving = isReceiving
    }

    fun onTransferStart() {
        translationStartTime = System.currentTimeMillis()
        isFinished = false
        // Clears any background state left over from a previous transfer before timing starts.
        resetBackground()
    }

    fun reportTransferDone(totalSent: Long, isSucceed: Boolean) {
        // Marked finished before the event so that onBackground stops counting; the background
        // summary is then sent last and reset.
        isFinished = true
        val event = if (isReceiving) {
            "receive_data"
        } else {
            "send_data"
        }
        val params = hashMapOf<String, String>()
        params["select_data_size"] = sizeText(totalSent)
        params["time_translation"] = elapsedSecondsText(translationStartTime)
        params["result_translation_data"] = resultCode(isSucceed)

        StatsTracker.onEventWithMap(event, null, params)

        reportBackgroundChange()
    }
    //endregion

    //region 数据恢复
    fun reportHistoryDevices() {
        // Sends whatever fillHistoryDevice last stored; the map is empty if no receive-side
        // connect was reported.
        StatsTracker.onEventWithMap("hj_history_dev", null, historyDeviceParams)
    }

    fun startRecovery() {
        recoveryStartTime = System.currentTimeMillis()
    }

    fun reportRecovery(restoreFailedFiles: List<RestoreFile>?) {
        reportHistoryDevices()

        // Success means there are no failed files, so a null or empty list gives result "0" and no
        // failure breakdown is sent.
        val result = restoreFailedFiles.isNullOrEmpty()
        val params = hashMapOf<String, String>()
        params["result_recovery_data"] = resultCode(result)
        params["time_recovery_data"] = elapsedSecondsText(recoveryStartTime)

        StatsTracker.onEventWithMap("recovery_data", null, params)

        if (!restoreFailedFiles.isNullOrEmpty()) {
            reportRecoveryFailures(restoreFailedFiles)
        }
    }

    /**
     * 成功了就不会记录任何信息,失败了才会记录
     *
     * 这里统计的是BoxingFileItem和BoxingFileGroup的数量
     */
    fun reportRecoveryFailures(restoreFailedFiles: List<RestoreFile>) {
        var applicationRecoveryFail = StringBuilder()
        var contactRecoveryFail = 0
        var smsRecoveryFail = 0
        var callRecoveryFail = 0

        //数据类
        var photoRecoveryFail = 0
        var audioRecoveryFail = 0
        var videoRecoveryFail = 0
        var documentRecoveryFail = 0
        var systemRecoveryFail = 0

        restoreFailedFiles.forEach {
            // RestoreFile values that are neither BoxingFileItem nor BoxingFileGroup match no
            // branch and are ignored.
            when (it) {
                is BoxingFileItem -> {
                    //文件
                    when (it.file.type) {
                        1 -> contactRecoveryFail = it.percent
                        2 -> callRecoveryFail = it.percent
                        3 -> smsRecoveryFail = it.percent
                        30 -> {
                            applicationRecoveryFail.append(it.groupName).append(',')
                        }

                        40 -> documentRecoveryFail++
                        41 -> photoRecoveryFail++
                        42 -> audioRecoveryFail++
                        43 -> videoRecoveryFail++
                    }

                    // This check is separate from the type switch, so one item can add to both a
                    // type count and systemRecoveryFail.
                    if (it.isSupportedFile()) {
                        systemRecoveryFail++
                    }
                }

                is BoxingFileGroup -> {
                    if (it.isSupportedGroup()) {
                        systemRecoveryFail++
                    }
                }
            }
        }

        val eventParams = hashMapOf<String, String>()
        // Group names arrive comma-joined, with the trailing separator removed.
        eventParams["application_recovery_fail"] = applicationRecoveryFail.trimTrailingSeparator()
        eventParams["contact_recovery_fail"] = contactRecoveryFail.toString()
        eventParams["sms_recovery_fail"] = smsRecoveryFail.toString()
        eventParams["call_recovery_fail"] = callRecoveryFail.toString()
        eventParams["photo_recovery_fail"] = photoRecoveryFail.toString()
        eventParams["audio_recovery_fail"] = audioRecoveryFail.toString()
        eventParams["video_recovery_fail"] = videoRecoveryFail.toString()
        eventParams["document_recovery_fail"] = documentRecoveryFail.toString()
        eventParams["system_recovery_fail"] = systemRecoveryFail.toString()

        StatsTracker.onEventWithMap("fail_data_recovery", null, eventParams)
    }
    //endregion

    //region 工具方法
    /**
     * 0=接收,1=发送
     */
    fun deviceType(): String {
        return if (isReceiving) "0" else "1"
    }

    fun sizeText(size: Long): String {
        return size.toSizeUnit().toString()
    }

    /**
     * 秒为单位
     */
    fun secondsString(time: Long): String {
        // Integer division truncates: 1999 ms gives "1", and 61000 gives "61".
        return (time / 1000).toInt().toString()
    }

    /**
     * 秒为单位
     */
    fun elapsedSecondsText(startTime: Long): String {
        return secondsString(System.currentTimeMillis() - startTime)
    }

    /**
     * 毫秒为单位
     */
    fun elapsedMillisText(startTime: Long): String {
        // Milliseconds since startTime, narrowed with toInt. For example, a start 1500 ms ago
        // gives "1500".
        return (System.currentTimeMillis() - startTime).toInt().toString()
    }

    /**
     * 成功返回0,失败返回1
     */
    fun resultCode(isSucceed: Boolean): String {
        return if (isSucceed) "0" else "1"
    }

    fun stopFlag(isStop: Boolean): String {
        // Same encoding as resultCode: "0" when isStop is true.
        return if (isStop) "0" else "1"
    }

    /**
     * "1"和"2"原样返回,其余返回"0"
     */
    fun connectTypeCode(type: String): String {
        return when (type) {
            "1" -> "1"
            "2" -> "2"
            else -> "0"
        }
    }

    /**
     * Replaces the whole map, so only the most recent receive-side device is reported.
     */
    fun fillHistoryDevice(device: DeviceInfo?) {
        historyDeviceParams.clear()
        historyDeviceParams["history_brand"] = device?.deviceBrand ?: ""
        historyDeviceParams["history_device"] = device?.deviceModel ?: ""
        historyDeviceParams["history_os"] = device?.osName ?: ""
        historyDeviceParams["history_os_version"] = device?.osVer ?: ""
    }

    fun accumulateBackgroundTime() {
        // The guard keeps a closed or never-opened period from being added again.
        if (backgroundStartTime == 0L || backgroundCount == 0) return

        val times = System.currentTimeMillis() - backgroundStartTime
        // Differences that are not positive are dropped instead of lowering the total.
        if (times > 0) {
            backgroundTotalTime += times
        }
        // Closing the period here makes a repeated call a no-op.
        backgroundStartTime = 0L
    }

    fun resetBackground() {
        backgroundStartTime = 0
        backgroundCount = 0
        backgroundTotalTime = 0
    }

    /**
     * Must run before reportCreateConnect for wlan_state and hotspot_state to reflect the current
     * network.
     */
    fun refreshNetworkState() {
        // 刷新 WLAN
        isWlanOn = WifiUtilsNew.isWifiOnOrTurningOn()

        // 刷新热点
        isHotspotOn = WifiUtilsNew.isTetheringActive()
    }
    //endregion

    //region [扩展]
    fun StringBuilder.trimTrailingSeparator(separator: Char = ','): String {
        val string = toString()
        // Scans backwards to the last character that is not a separator. "a,b,," gives "a,b", and
        // an empty or all-separator builder gives "".
        for (i in string.indices.reversed()) {
            if (string[i] != separator) {
                return string.substring(0, i + 1)
            }
        }
        return ""
    }
    //endregion
}
