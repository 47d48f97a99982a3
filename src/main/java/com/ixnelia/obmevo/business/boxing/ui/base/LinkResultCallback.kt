/*
 * Handles the outcome of a connection attempt and posts both outcomes to the activity's handler. A
 * failure reports an unsuccessful connect and passes the mapped link error to the activity. A
 * success reports the device info, publishes it to the view model and stores the device name.
 */
package com.ixnelia.obmevo.business.boxing.ui.base

import listener.ConnectionListener
import device.DeviceInfo
import link.LinkError
import obmevo.device.LinkState
import app.analytics.TransferEventReporter
import report.BoxingViewModel

class LinkResultCallback(private val activity: BaseLinkingActivity) :
    ConnectionListener<DeviceInfo> {
    override fun onFailure(code: Int, extra: String) {
        activity.logError("onFailed with $code,$extra")
        activity.handler.post {
            TransferEventReporter.reportConnectDevice(false)
            activity.onErrorHandle(LinkError.fromCode(code))
        }
    }

    override fun onSuccess(result: DeviceInfo?) {
        activity.logInfo("on connection success with result $result")
        activity.handler.post {
            // A null result throws here, inside the posted block, not in the listener call.
            val info = result!!.deviceInfo
            TransferEventReporter.reportConnectDevice(true, info)
            // Setting value is only allowed on the main thread under LiveData rules, so the
            // handler must run there.
            BoxingViewModel.eventLiveData.value = result
            BoxingViewModel.postCallLiveData.value = info
            activity.linkChange.setDeviceName(result.name)
            activity.logInfo("doLink2Server clinkName:${activity.linkChange.getDeviceName()}")
            activity.logInfo("onSuccess with device:$result with link status ${result.status}")
            activity.logInfo(
                "onLinkedSuccess mode:${LinkState.mode}, server: ${BoxingViewModel.eventLiveData.value}"
            )
        }
    }
}
