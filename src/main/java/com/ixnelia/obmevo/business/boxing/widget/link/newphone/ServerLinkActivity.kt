/*
 * Runs the server side of a device link at the route "/boxing/serverLink". onCreate resets the
 * link mode and clears the post-call value. It then points the view model's mode selection at
 * doSwitchLinkChannel, starts device observation and sets Compose content chosen by the current
 * update stage. Base-class callbacks drive the rest of the flow: onRemoteDeviceChanged publishes
 * the local device info, onLinkReady switches the channel, and onAutoSyncDone builds a TransToken
 * from BoxingViewModel data, navigates on and finishes. What back does depends on AP mode and the
 * current stage.
 */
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
import obmevo.device.LinkMode
import obmevo.device.LinkState
import report.BoxingViewModel
import app.router.RouterNavigator
import token.TransToken
import screen.UpdateStage

@Route(path = "/boxing/serverLink")
class ServerLinkActivity : BaseLinkingActivity(true) {

   /**
    * Created lazily on first use, which happens in onCreate.
    */
   private val viewModel: NewPhoneLinkViewModel by lazy { componentViewModel(NewPhoneLinkViewModel::class.java) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        resetLinkMode()
        // Cleared here, but onAutoSyncDone reads it with !!, so a new value must be posted before
        // that callback runs.
        BoxingViewModel.postCallLiveData.value = null
        // The handler is assigned before observeDevices is called.
        viewModel.onModeSelected = { mode: LinkMode ->
            doSwitchLinkChannel(mode)
        }
        viewModel.observeDevices(isIos, this)
        setBxContent {
            // INIT and READY show the linking screen, TRANSFER and SUCCESS show the update
            // widgets, and any other stage renders nothing.
            when (linkState.value) {
                UpdateStage.INIT, UpdateStage.READY -> {
                    ShowLinkingWidget()
                }

                UpdateStage.TRANSFER -> {
                    UpdateTransferWidget(isReceive = updateToInstall)
                }

                UpdateStage.SUCCESS -> {
                    UpdateSuccessWidget(
                        isReceiver = updateToInstall,
                        onBottomClick = {
                            onUpdateSuccessClick()
                        })
                }

                else -> Unit
            }
        }
        // On iOS, onCreate returns early, so the old-link dialog is never shown there; otherwise
        // it appears unless the extra is explicitly false.
        if (viewModel.isIos) {
            return
        }
        if (intent.getBooleanExtra("is_show_old_link_toast_dialog", true)) {
            showOldLinkDialog()
        }
    }

    @Composable
    fun ShowLinkingWidget() {
        ServerLinkContent(stopService = {
            stopMigrationService()
        }, onBackPressed = {
            onBackPressed()
        })
    }

    /**
     * Publishes a new local device info and registers both callbacks with the transfer manager.
     * migrationService must be non-null here or the !! throws.
     */
    override fun onRemoteDeviceChanged(remoteDevice: DeviceInfo?) {
        logInfo("doPublishLinkChannel:${BoxingViewModel.currentState}")
        val devInfo = createDeviceInfo()

        BoxingViewModel.deviceInfoLiveData.value = devInfo
        migrationService!!.transferManager.connectionListeners.add(linkStatusCallback)
        migrationService!!.transferManager.deviceFoundListeners.add(channelCallback)
        migrationService!!.setLocalDeviceInfo(devInfo)
    }

    override val isErrorDialogEnabled get() = false

    /**
     * deviceInfoLiveData, postCallLiveData, eventLiveData and its ssid must all be non-null. The
     * token takes transId and the server id from the local device info, and the client id and
     * remote host from the post-call value.
     */
    override fun onAutoSyncDone() {
        val linkMode = linkChange.getDeviceName()
        logInfo("onLinkedSuccess() with $linkMode,${BoxingViewModel.postCallLiveData.value.toString()}")
        with(BoxingViewModel) {
            val remoteEvent = eventLiveData.value
            val remoteId = remoteEvent?.ssid
            val token = TransToken(
                transId = deviceInfoLiveData.value!!.transId,
                deviceIdClient = postCallLiveData.value!!.deviceId,
                deviceIdServer = deviceInfoLiveData.value!!.deviceId,
                remoteHost = postCallLiveData.value!!.extra
            )
            RouterNavigator.openExReceive(
                this@ServerLinkActivity, linkChange.getDeviceName(), linkChange.getStatusMessage(), remoteId!!, token
            )
        }
        // Finishing after navigation removes this screen from the back stack.
        finish()
    }

    private fun showOldLinkDialog() {
        // The code link stops the migration service before it reports the link-type change; the
        // install link opens the connect page.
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

    /**
     * Custom handling applies only in AP mode when the current mode is not the same object as
     * secondaryMode. INIT switches to P2P, READY raises the back-home dialog flag, TRANSFER asks
     * before breaking the update and SUCCESS ends the flow. Any other stage ignores back.
     */
    override fun onBackPressed() {
        if (LinkState.isApMode) {
            if (LinkState.mode !== LinkState.secondaryMode) {
                when (linkState.value) {
                    UpdateStage.INIT -> {
                        viewModel.switchToP2p()
                    }

                    UpdateStage.READY -> {
                        dialogState.backHomeDialogShown.value = true
                    }

                    UpdateStage.TRANSFER -> {
                        showUpdateBreakDialog(updateToInstall)
                    }

                    UpdateStage.SUCCESS -> {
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

    /**
     * In AP mode the QR code is refreshed first; after that, a forced switch to the current mode
     * always runs.
     */
    override fun onLinkReady() {

        if (LinkState.isApMode) {
            viewModel.refreshQrCodeEarlier()
        }
        doSwitchLinkChannel(LinkState.mode, force = true)
    }

    /**
     * Only logs and always returns false.
     */
    override val isDoBackAction: Boolean get() {
        logInfo("isUpdateReceive:${updateToInstall} and updateApkStatus.value:${linkState.value.name}")
        return false
    }

    /**
     * Once the server side is linked, the view model's link listener is removed.
     */
    override fun onServerLinked() {
        viewModel.unregisterLinkListener()

    }

}
