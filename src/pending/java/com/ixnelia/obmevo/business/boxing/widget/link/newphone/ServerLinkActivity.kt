package com.ixnelia.obmevo.business.boxing.widget.link.newphone

import android.os.Bundle
import androidx.compose.runtime.Composable
import com.alibaba.android.arouter.facade.annotation.Route
import com.ixnelia.obmevo.business.boxing.ui.base.BaseLinkingActivity
import com.ixnelia.obmevo.business.boxing.widget.link.LinkDialogs
import com.ixnelia.obmevo.common.widget.base.setBxContent
import com.ixnelia.obmevo.business.boxing.widget.update.UpdateSuccessWidget
import com.ixnelia.obmevo.business.boxing.widget.update.UpdateTransferWidget
import com.ixnelia.obmevo.common.widget.utils.componentViewModel
import device.DeviceInfo
import link.LinkState
import report.BoxingViewModel
import app.router.RouterNavigator
import token.TransToken
import update.UpdateApkStatus

@Route(path = "/boxing/serverLink")
class ServerLinkActivity : BaseLinkingActivity(true) {

   private val viewModel: NewPhoneLinkViewModel by componentViewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        resetLinkMode()
        BoxingViewModel.postCallLiveData.m(null)
        viewModel.setOnModeSelected { mode ->
            switchLinkMode(mode)
        }
        viewModel.observeDevices(isIos(), this)
        setBxContent {
            // Other update statuses render no content.
            when (updateApkStatus.value) {
                UpdateApkStatus.INIT, UpdateApkStatus.READY -> {
                    ShowLinkingWidget()
                }

                UpdateApkStatus.TRANSFER -> {
                    UpdateTransferWidget(isUpdateReceive = isUpdateReceive())
                }

                UpdateApkStatus.SUCCESS -> {
                    UpdateSuccessWidget(
                        isUpdateReceive = isUpdateReceive(),
                        onDoneClick = {
                            onUpdateSuccessClick()
                        })
                }

                else -> Unit
            }
        }
        // On iOS links, onCreate stops here, so the old-link dialog is never shown.
        if (viewModel.isIos()) {
            return
        }
        // The extra defaults to true, so the dialog appears unless the caller passes false.
        if (intent.getBooleanExtra("is_show_old_link_toast_dialog", true)) {
            showOldLinkDialog()
        }
    }

    @Composable
    fun ShowLinkingWidget() {
        LinkingScreen(onOldClick = {
            stopMigrationService()
        }, onBackClick = {
            onBackPressed()
        })
    }

    override fun doPublishLinkChannel(remoteDevice: DeviceInfo) {
        logInfo("doPublishLinkChannel:${BoxingViewModel.currentState}")
        // Throws if transferService is null. The service must be bound before a channel is
        // published.
        transferService!!.prepareLink()
        val devInfo = createDeviceInfo()

        BoxingViewModel.deviceInfoLiveData.m(devInfo)
        // Both callbacks are registered before the local device info is set.
        transferService!!.transferManager.linkStatusCallbacks.add(linkStatusCallback)
        transferService!!.transferManager.channelCallbacks.add(channelCallback)
        transferService!!.setLocalDeviceInfo(devInfo)
    }

    override val isErrorDialogEnabled get() = false

    override fun onLinkedSuccess() {
        val linkMode = linkChange.linkMode
        logInfo("onLinkedSuccess() with $linkMode,${BoxingViewModel.postCallLiveData.value.toString()}")
        with(BoxingViewModel) {
            val remoteEvent = eventLiveData.value
            val remoteId = remoteEvent?.id
            // Throws if deviceInfoLiveData or postCallLiveData has no value when the link
            // succeeds.
            val token = TransToken(
                transId = deviceInfoLiveData.value!!.transId,
                appId = postCallLiveData.value!!.deviceId,
                deviceId = deviceInfoLiveData.value!!.deviceId,
                extra = postCallLiveData.value!!.extra
            )
            // remoteId!! throws if eventLiveData holds no event.
            RouterNavigator.openExReceive(
                this@ServerLinkActivity, linkChange.linkMode, linkChange.linkType, remoteId!!, token
            )
        }
        // Finishes so that back from the receive screen skips this linking screen.
        finish()
    }

    private fun showOldLinkDialog() {
        LinkDialogs.showLinkDialog(this,
            clickCodeLink = {
                stopMigrationService()
                RouterNavigator.notifyLinkTypeChange(this, true)
            },
            clickInstall = {
                viewModel.openConnectPage(this)
            }
        )
    }

    override fun onBackPressed() {
        // Back is intercepted only in AP mode when the mode differs from the default. What happens
        // then depends on the update status.
        if (LinkState.isApMode()) {
            if (LinkState.mode !== LinkState.defaultMode) {
                when (updateApkStatus.value) {
                    UpdateApkStatus.INIT -> {
                        viewModel.switchToP2p()
                    }

                    UpdateApkStatus.READY -> {
                        dialogState.loadingVisible.value = true
                    }

                    UpdateApkStatus.TRANSFER -> {
                        showUpdateBreakDialog(isUpdateReceive())
                    }

                    UpdateApkStatus.SUCCESS -> {
                        finishUpdateFlow()
                    }

                    else -> Unit
                }
            } else {
                super.onBackPressed()
            }
        } else {
            super.onBackPressed()
        }
    }

    override fun onLinkReady() {

        if (LinkState.isApMode()) {
            // In AP mode the QR code is refreshed before the mode switch.
            viewModel.refreshQrCodeEarlier()
        }
        switchLinkMode(LinkState.mode, forceSwitch = true)
    }

    override val isDoBackAction: Boolean get() {
        logInfo("isUpdateReceive:${isUpdateReceive()} and updateApkStatus.value:${updateApkStatus.value.name}")
        // Always returns false. The call only logs the current state.
        return false
    }

    override fun onServerLinked() {
        viewModel.unregisterLinkListener()

    }

}
