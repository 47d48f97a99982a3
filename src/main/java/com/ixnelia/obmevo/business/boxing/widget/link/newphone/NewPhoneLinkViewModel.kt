/*
 * Backs the new-phone link screen by building a Wi-Fi QR code and tracking which link mode the
 * user picks. The QR is built from locally created hotspot credentials or from a remote device's
 * SSID and password. Its text, password and bitmap go into the shared qrInfo state from IO
 * coroutines. Mode choices are passed out through the onModeSelected callback. A push-message
 * handler marks the shared BoxingViewModel state FAILED when the peer cancels a transfer.
 */
package com.ixnelia.obmevo.business.boxing.widget.link.newphone

import app.analytics.TransferEventReporter
import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.viewModelScope
import com.ixnelia.obmevo.base.common.app.BaseViewModel
import com.ixnelia.obmevo.base.common.base.Services
import com.ixnelia.obmevo.business.boxing.app.MessageTemplates
import com.ixnelia.obmevo.business.boxing.utils.QrCodeHelper
import com.ixnelia.obmevo.business_base.link.manager.PusherManager
import link.LinkStatus
import device.DeviceInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import obmevo.device.LinkMode
import obmevo.device.LinkState
import message.PushMessage
import org.json.JSONObject
import push.MessageHandler
import report.BoxingViewModel
import app.router.RouterNavigator
import app.wifi.WifiHelper

class NewPhoneLinkViewModel : BaseViewModel("BX-BOXING") {

    /**
     * Set only by observeDevices; openConnectPage later forwards it to the install-QR route.
     */
    var isIos = false
        private set

    /**
     * Holds the SSID, the password and the QR bitmap; each is reset by clearQrState and written by
     * both QR builders.
     */
    val qrInfo = LinkUiState()
    private val manualMode = mutableStateOf(false)
    /**
     * Defaults to a no-op, so mode choices are dropped until the owner assigns a handler.
     */
    var onModeSelected: (LinkMode) -> Unit = {}
    private val linkListener = FailureMessageListener()

    /**
     * The manual flag is stored even when AP mode is already active. Otherwise the old QR is
     * cleared before a new one is requested, so stale credentials never stay on screen while the
     * new bitmap is built.
     */
    fun switchToAp(manual: Boolean = false) {
        manualMode.value = manual
        logInfo("changeToAp, currentLinkMode: ${LinkState.mode}, preferredLinkMode: ${LinkState.secondaryMode}")
        TransferEventReporter.onEventPage("new_phone_click_scan_connect")
        if (!LinkState.isApMode) {
            clearQrState()
            refreshQrCodeEarlier()
            onModeSelected(LinkMode.AP)
        }
    }

    /**
     * Unlike switchToAp, this has no current-mode check and always notifies the handler.
     */
    fun switchToP2p() {
        logInfo("changeToP2p, currentLinkMode: ${LinkState.mode}, preferredLinkMode: ${LinkState.secondaryMode}")
        onModeSelected(LinkMode.P2P)
    }

    private fun clearQrState() {
        qrInfo.text = ""
        qrInfo.plainText = ""
        qrInfo.bitmap = null
    }

    /**
     * Detaches linkListener from PusherManager so the handler does not outlive this ViewModel.
     */
    override fun onCleared() {
        PusherManager.removeMsgCallback(linkListener)
        super.onCleared()
    }

    /**
     * Encodes a JSON object with ssid, pwd and a fixed checkCode, plus ip only when one is given,
     * into a 618-sized QR. For example, refreshQrCodeEarlier passes no ip, so its payload has
     * three keys.
     */
    private fun createQrBitmap(ssid: String, pwd: String, ip: String? = null): Bitmap {
        logDebug("createQRBitmap, start,$ssid,$ip")
        val json = JSONObject()
        json.put("ssid", ssid)
        json.put("pwd", pwd)
        json.put("checkCode", "89e3uf08sd61@30nfnjfj")
        if (ip != null) {
            json.put("ip", ip)
        }
        val bitmap = QrCodeHelper.createQrCode(json.toString(), 618)
        logDebug("createQRBitmap, end")
        return bitmap
    }

    fun isManualMode(): Boolean = manualMode.value

    /**
     * The observer lives as long as the owner's lifecycle. A null event makes the !! throw.
     */
    fun observeDevices(isIos: Boolean, owner: LifecycleOwner) {
        this.isIos = isIos
        BoxingViewModel.eventLiveData
            .observe(owner) { onRemoteDeviceChanged(it!!) }
    }

    /**
     * Acts only in AP mode and only for devices not yet LINKED. The password must be non-null, or
     * the !! throws inside the coroutine.
     */
    private fun onRemoteDeviceChanged(remoteDevice: DeviceInfo) {
        if (!LinkState.isApMode || remoteDevice.status == LinkStatus.LINKED) {
            return
        }
        viewModelScope.launch(Dispatchers.IO) {
            qrInfo.text = remoteDevice.ssid
            qrInfo.plainText = remoteDevice.password!!

            val qrBitmap = createQrBitmap(
                remoteDevice.ssid, remoteDevice.password!!, WifiHelper.dhcpIpFormatted
            )
            qrInfo.bitmap = qrBitmap
        }
    }

    /**
     * Does nothing unless Services.isSysApp() is true. The credentials are created on the calling
     * thread, and only QR rendering moves to IO.
     */
    fun refreshQrCodeEarlier() {
        logDebug("refreshQRCodeEarlier")
        if (Services.isSysApp()) {
            val credentials = WifiHelper.createHotspotCredentials()
            viewModelScope.launch(Dispatchers.IO) {
                qrInfo.text = credentials.ssid
                qrInfo.plainText = credentials.password
                val qrBitmap =
                    createQrBitmap(credentials.ssid, credentials.password)
                qrInfo.bitmap = qrBitmap
            }
        }
    }

    /**
     * Sets the shared BoxingViewModel.currentState to FAILED when a cancel-transfer message
     * arrives.
     */
    class FailureMessageListener : MessageHandler {
        override fun handle(msg: PushMessage): ByteArray? {
            // Both code and type must match cancelTransferMessage. Every message returns null, so no
            // reply payload is ever sent.
            if (msg.code == MessageTemplates.cancelTransferMessage.code &&
                msg.type == MessageTemplates.cancelTransferMessage.type
            ) {
                BoxingViewModel.currentState = LinkStatus.FAILED
            }
            return null
        }
    }

    fun unregisterLinkListener() {
        PusherManager.registerMsgCallback(linkListener)
    }

    /**
     * Reports "1" for P2P mode and "2" for any other mode. The context must be an Activity, or the
     * cast throws.
     */
    fun openConnectPage(context: Context) {
        TransferEventReporter.startDownloadGuide(if (LinkState.isP2pMode) "1" else "2")
        RouterNavigator.openInstallQr(context as Activity, isIos, true)
    }
}
