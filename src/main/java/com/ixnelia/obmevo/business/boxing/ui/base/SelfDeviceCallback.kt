package com.ixnelia.obmevo.business.boxing.ui.base

import device.DeviceInfo
import app.analytics.TransferEventReporter
import report.BoxingViewModel

class SelfDeviceCallback(private val activity: BaseLinkingActivity) : (DeviceInfo) -> Unit {
    override fun invoke(it: DeviceInfo) {
        activity.logInfo("self device:$it")
        activity.dismissLoading()
        TransferEventReporter.reportCreateConnect(true)
        // A created connection resets the retry count before the self name and device are
        // published. The link calls this on its own thread, so the device is posted to the main
        // thread.
        activity.resetRetryCount()
        activity.linkChange.setStatusMessage(it.name)
        BoxingViewModel.eventLiveData.postValue(it)
    }
}
