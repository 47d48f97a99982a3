/*
 * Runs the client side of pairing: it shows a linking screen, finds a peer by device list, scanned
 * code or manual Wi-Fi hookup, connects to it through the migration service, then opens the
 * type-selection screen and finishes. Discovery results arrive through deviceCallback, which is
 * added only in P2P mode and removed on restore, retry and destroy. Scan results come back through
 * onActivityResult, are parsed into a DeviceInfo and passed to startApConnect, which connects
 * directly in AP mode or switches the link channel first. linkChange holds the shown state,
 * including a device-id string that records which path started the connection.
 */
package com.ixnelia.obmevo.business.boxing.widget.link.oldphone

import android.content.Context
import android.content.Intent
import android.media.MediaScannerConnection
import android.os.Bundle
import android.os.Environment
import android.provider.Settings
import androidx.compose.runtime.Composable
import androidx.lifecycle.lifecycleScope
import app.analytics.TransferEventReporter
import screen.UpdateStage
import app.result.MigrationManager
import app.router.RouterNavigator
import app.transfer.group.counter
import obmevo.device.LinkMode
import obmevo.device.LinkState
import obmevo.device.DeviceInfo as PeerInfo
import com.ixnelia.obmevo.base.logger.core.Logger
import com.ixnelia.obmevo.business.boxing.service.MigrationService
import com.ixnelia.obmevo.business.boxing.ui.base.BaseLinkingActivity
import com.ixnelia.obmevo.common.widget.base.setBxContent
import com.ixnelia.obmevo.business.boxing.widget.update.UpdateSuccessWidget
import com.ixnelia.obmevo.business.boxing.widget.update.UpdateTransferWidget
import com.ixnelia.obmevo.business_base.link.service.DeviceListListener
import com.ixnelia.obmevo.common.widget.base.throttleClick
import com.ixnelia.obmevo.common.widget.utils.componentViewModel
import com.ixnelia.obmevo.wifi_ap.wifi.WifiConnectManager
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject
import report.BoxingViewModel
import token.TransToken
import link.LinkError
import link.LinkStatus
import device.DeviceInfo

class ClientLinkingActivity : BaseLinkingActivity(false) {
    /**
     * Last list reported by onDevicesFound; pushConnectionInfo searches it by name, and it is
     * updated even when the shown list is not.
     */
    var devices: MutableList<DeviceInfo> = ArrayList()
    /**
     * Single lazily built placeholder named "manualConnect"; both manual paths pass this same
     * instance to startApConnect.
     */
    private val manualDevice by lazy {
        DeviceInfo("", "manualConnect",
            "", status = LinkStatus.AVAILABLE)
    }
    lateinit var viewModel: OldPhoneLinkViewModel

    /**
     * Registered by openManualWifiSettings; once the phone joins a network it marks the path as
     * "2" and starts an AP connect to the placeholder.
     */
    private val wifiListener = object : WifiConnectManager.ConnectCallback() {
        override fun onConnected(ssid: String, hostIP: String) {
            linkChange.setDeviceId("2")
            startApConnect(getManualDevice())
        }
    }

    private val deviceCallback = object : DeviceListListener{
        // A null list is ignored, so neither the stored list nor the UI changes.
        override fun onDevicesFound(devices: List<DeviceInfo>?) {
            if (devices != null) {
                logDebug("devices ${devices.size} and current page state:${viewModel.currentLinkMode()}")
                this@ClientLinkingActivity.devices = devices.toMutableList()
                // The shown list is not replaced while the link step is 1.
                if(viewModel.currentLinkMode() == 1){
                    return
                }
                // The shown list and the discovery report only get lists that arrive while the
                // link step is not 1.
                linkChange.updateDevices(devices)
                TransferEventReporter.reportFindDevices(devices)
            }
        }

        override fun onError(code: Int, msg: String) {
            // Routes discovery errors through onErrorHandle, so a P2P connect timeout also
            // triggers restoreLinkWhenSettingChanged.
            val error = LinkError.fromCode(code)
            onErrorHandle(error)
        }
    }

    @Composable
    fun ShowLinkingWidget(context: Context) {
        ClientLinkContent(
            linkChange,
            onBackPressed = { onBackPressed() },
            onScanningClick = throttleClick(context, 1500) {
                TransferEventReporter.onEventPage("old_phone_click_scan_connect")
                startLinking()
            },
            onHandClick = { openManualWifiSettings() },
            onDeviceSelect = { device ->
                selectDevice(device)
            })
    }

    /**
     * Marks the path as "0" and calls viewModel.connect before connecting straight to the chosen
     * device, without switching the link channel.
     */
    private fun selectDevice(remoteDevice: DeviceInfo) {
        viewModel.connect()
        linkChange.setDeviceName(remoteDevice.name)
        linkChange.setDeviceId("0")
        logInfo("onSelectDevice clinkName:${linkChange.getDeviceName()}")
        connectToServer(remoteDevice)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Setup order matters: postCallLiveData is cleared so onAutoSyncDone cannot read a value
        // from an earlier session, and viewModel must exist before setBxContent, whose widgets and
        // callbacks read it.
        counter.set(1)
        LinkingState.linkingState.value = true
        MediaScannerConnection.scanFile(
            this,
            arrayOf(Environment.getExternalStorageDirectory().path),
            null
        ) { path, uri -> Logger.d("BX-BOXING", "BxAutoAppInitiator|onAppInit()", "on media updated $path ,url $uri ") }
        MigrationManager.release()
        BoxingViewModel.postCallLiveData.value = null
        viewModel = componentViewModel(OldPhoneLinkViewModel::class.java)
        viewModel.linkChange = linkChange
        setBxContent {
            // INIT and READY show the linking screen, TRANSFER and SUCCESS show the update
            // widgets, and any other stage shows nothing.
            when (linkState.value) {
                UpdateStage.INIT, UpdateStage.READY -> {
                    ShowLinkingWidget(this@ClientLinkingActivity)
                }

                UpdateStage.TRANSFER -> {
                    UpdateTransferWidget(
                        isReceive = updateToInstall,
                    )
                }

                UpdateStage.SUCCESS -> {
                    UpdateSuccessWidget(updateToInstall, this@ClientLinkingActivity::onUpdateSuccessClick)
                }

                else -> {}
            }
        }
    }

    /**
     * Connects to the given device now and to any device the service reports later, then starts
     * device discovery if in P2P mode.
     */
    override fun onRemoteDeviceChanged(remoteDevice: DeviceInfo?){
        logInfo("doPublishLinkChannel")
        remoteDevice?.let {
            pushConnectionInfo(it)
        }
        migrationService?.setDeviceInfoCallback {
            pushConnectionInfo(it)
        }
        registerDeviceCallback()
    }

    override val isDoBackAction: Boolean get() {
        // Back is handled here once either linkChange or viewModel reports a link.
        return if(linkChange.getConnectionState() == LinkStatus.LINKED || viewModel.isLinked()){
            true
        }else {
            false
        }
    }

    override val isErrorDialogEnabled: Boolean get() {
        logInfo("viewModel.isLinkingPage:${viewModel.isLinked()} and updateApkStatus.value:${linkState.value}")
        // Error dialogs appear only for a linked attempt or the manual Wi-Fi path "2", and never
        // while an update is transferring or has succeeded.
        return if(viewModel.isLinked() || linkChange.getDeviceId() == "2") {
            linkState.value != UpdateStage.SUCCESS && linkState.value != UpdateStage.TRANSFER
        }else {
            false
        }
    }

    override fun showBackDialog() {
        // The back dialog is shown only when restorePage takes its action branch; if it resets the
        // link instead, the dialog is skipped.
        restorePage {
            super.showBackDialog()
        }
    }

    override fun stayCurrentPage() {
        super.stayCurrentPage()
        restorePage()
    }

    override fun onDestroy() {
        // Both listeners are removed so neither the device service nor the Wi-Fi manager calls
        // back into a destroyed activity.
        migrationService?.transferManager?.linkDeviceListeners?.remove(deviceCallback)
        WifiConnectManager.removeCallback(wifiListener)
        super.onDestroy()
    }

    override fun prepareRetry() {
        // Same teardown as restorePage, but without switching the link channel.
        if(viewModel.isLinked() && linkState.value == UpdateStage.INIT) {
            migrationService?.transferManager?.linkDeviceListeners?.remove(deviceCallback)?.apply {
                logDebug("beforeRestore, callback size = ${migrationService?.transferManager?.linkDeviceListeners?.size}")
            }
            linkChange.clearDevices()
            viewModel.disconnect()
            LinkingState.linkingState.value = true
        }
    }

    override fun onErrorHandle(error: LinkError) {
        // The base handling runs first; only these two errors get extra recovery here.
        super.onErrorHandle(error)
        when (error) {
            LinkError.P2P_CONNECT_TIMEOUT -> {
                restoreLinkWhenSettingChanged(0)
            }
            LinkError.AP_CONNECT_UNAVAILABLE -> {
                restorePage()
            }
            else -> {}
        }
    }

    /**
     * dialogState is reset in every case. Example: viewModel linked, connection state not LINKED,
     * stage INIT, so the listener is removed, devices cleared, the view model disconnected and a
     * forced switch to secondaryMode made, and action is dropped; in any other case only action
     * runs.
     */
    private fun restorePage(action: (() -> Unit)? = null) {
        logDebug("restorePage:${viewModel.isLinked()},${linkState.value == UpdateStage.INIT}")
        dialogState.resetAll()
        if(viewModel.isLinked() && linkChange.getConnectionState() != LinkStatus.LINKED && linkState.value == UpdateStage.INIT) {
            migrationService?.transferManager?.linkDeviceListeners?.remove(deviceCallback)?.apply {
                logDebug("restorePage, callback size = ${migrationService?.transferManager?.linkDeviceListeners?.size}")
            }
            linkChange.clearDevices()
            viewModel.disconnect()
            LinkingState.linkingState.value = true
            doSwitchLinkChannel(LinkState.secondaryMode, force = true)
        }else{
            action?.invoke()
        }
    }

    private fun registerDeviceCallback(){
        // Only P2P mode clears the list, listens for devices and cancels any pending connection.
        if(LinkState.isP2pMode) {
            linkChange.clearDevices()
            migrationService?.transferManager?.linkDeviceListeners?.add(deviceCallback)
            migrationService?.cancelConnection()
        }
    }

    /**
     * Path "1" calls viewModel.connect here, since selectDevice already did it for path "0"; path
     * "2" never does. The server device is passed on to doSwitchLinkChannel so the connect can
     * follow once AP mode is active.
     */
    private fun startApConnect(serverDevice: DeviceInfo) {
        logInfo("doAPConnect, $serverDevice")
        dialogState.resetAll()
        if(linkChange.getDeviceId() == "1") {
            viewModel.connect()
        }
        if(LinkState.isApMode) {
            connectToServer(serverDevice)
        }
        else{
            doSwitchLinkChannel(LinkMode.AP, remoteDevice = serverDevice)
        }
    }

    override fun onLinkReady() {
        // Forces a switch into the mode already recorded in LinkState.
        doSwitchLinkChannel(LinkState.mode, force = true)
    }

    fun startLinking(isHand: Boolean = false) {
        startCapturePage(isHand)
    }

    /**
     * The scanned ssid is used as both the device id and its name, and pwd as its password.
     */
    private fun parseScanData(data: String?): DeviceInfo? {
        val maskCode = parseScanJson(data) ?: return null
        val ssid = maskCode.optString("ssid")
        val pwd = maskCode.optString("pwd")

        return DeviceInfo(ssid, ssid, pwd, status = LinkStatus.AVAILABLE)
    }


    /**
     * Returns null for empty input, for content lacking the fixed marker substring, or for text
     * that is not valid JSON.
     */
    private fun parseScanJson(content: String?): JSONObject? {
        if (content == null || content.isEmpty()) {
            return null
        }
        if(!content.contains("89e3uf08sd61@30nfnjfj")){
            return null
        }
        return try {
            JSONObject(content)
        } catch (e: JSONException) {
            null
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            super.onActivityResult(requestCode, resultCode, data)
            // Request code 2 carries the scan result; any other request only restores the page.
            if (requestCode == 2) {
                if (data == null || data.extras == null) {
                    restorePage()
                    return
                }
                val scanResult = data.extras!!.getString("SCANNING_RESULT")
                logInfo("parse result :"+ scanResult)
                if (scanResult == null || scanResult.isEmpty()) {
                    restorePage()
                } else {
                    // If the scanned text does not parse into a device, nothing runs and the page
                    // stays as it is.
                    runIfEnvReady {
                        if ("manualConnect" == scanResult) {
                            // Unregistering first stops wifiListener from starting a second
                            // connect to the same placeholder.
                            WifiConnectManager.unregister()
                            linkChange.setDeviceId("2")
                            startApConnect(getManualDevice())
                        } else {
                            val device= parseScanData(scanResult)
                            if(device != null){
                                linkChange.setDeviceId("1")
                                startApConnect(device)
                            }
                        }
                    }
                }
            }else{
                restorePage()
            }
        } catch (ex: Exception) {
            // Failures are logged, and the page is restored.
            ex.printStackTrace()
            // Failures are logged and the page is restored instead of the exception propagating.
            logError("onActivityResult, $ex")
            restorePage()
        }
    }

    /**
     * Publishes the local device to deviceInfoLiveData, which onAutoSyncDone later reads, and adds
     * linkStatusCallback before the connect call so status changes from that connect can reach it.
     */
    private fun connectToServer(serverDevice: DeviceInfo) {
        val localDevice = createDeviceInfo()
        TransferEventReporter.startConnect(linkChange.getDeviceId())
        BoxingViewModel.deviceInfoLiveData.value = localDevice
        migrationService?.transferManager?.connectionListeners?.add(linkStatusCallback)
        migrationService?.connectToDevice(localDevice, serverDevice)
    }

    override fun onAutoSyncDone(){
        // Relies on connectToServer having set deviceInfoLiveData and on postCallLiveData being
        // filled after onCreate cleared it.
        var localDeviceInfo = BoxingViewModel.deviceInfoLiveData.value!!
        var remoteDeviceInfo = BoxingViewModel.postCallLiveData.value!!
        launchDelayedConnect(localDeviceInfo, remoteDeviceInfo)
    }

    private fun launchDelayedConnect(localDeviceInfo : PeerInfo, remoteDeviceInfo : PeerInfo){
        // On the manual path "2" it waits 300 ms first. If the back dialog is showing by then,
        // nothing opens; otherwise a TransToken is built from both device ids, the remote transId
        // and the event address, passed to the type-selection screen, and this activity finishes.
        lifecycleScope.launch {
            val coolDownTime = 300L
            if (linkChange.getDeviceId() == "2") {
                delay(coolDownTime)
            }
            if(dialogState.backHomeDialogShown.value){
                logInfo("onBackPressed and showBackDialog, do not start activity")
                return@launch
            }
            val localDeviceId = localDeviceInfo.deviceId
            val remoteDeviceId = remoteDeviceInfo.deviceId
            val transId = remoteDeviceInfo.transId
            val transToken = TransToken(
                localDeviceId,
                remoteDeviceId,
                transId,
                BoxingViewModel.eventLiveData.value!!.address!!
            )
            RouterNavigator.openTypeSelect(
                this@ClientLinkingActivity, remoteDeviceInfo.storage, remoteDeviceInfo.hasWechatOrQQ, BoxingViewModel.eventLiveData.value!!.address!!, transToken
            )
            finish()
        }
    }


    /**
     * Unregistering before registering keeps only one Wi-Fi watcher active; the settings screen is
     * opened in a new task.
     */
    private fun openManualWifiSettings() {
        TransferEventReporter.onEventPage("old_phone_click_manual_connect")
        WifiConnectManager.unregister()
        WifiConnectManager.register(needDetect = true, callback = wifiListener)
        val intent = Intent(Settings.ACTION_WIFI_SETTINGS)
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
    }

    /**
     * Returns the same lazy placeholder every time, under the JVM name manualDeviceOrNew.
     */
    @JvmName("manualDeviceOrNew") private fun getManualDevice() = manualDevice

    /**
     * In P2P mode a device whose name is not yet in the list is retried every 2000 ms on the
     * handler, with no limit in this code, until a discovery result contains it; in other modes it
     * connects at once.
     */
    private fun pushConnectionInfo(serverDevice: DeviceInfo) {
        logDebug("onPushConnectionInfo with $serverDevice, list ${devices.size}")
        // In P2P mode only a device already in the list is connected; otherwise retry later
        if(LinkState.isP2pMode) {
            val toConnectDevice = devices.firstOrNull {
                it.name == serverDevice.name
            }
            if (toConnectDevice == null) {
                logWarn("onPushConnectionInfo no matched")
                handler.postDelayed({
                    pushConnectionInfo(serverDevice)
                }, 2000L)
            } else
                connectToServer(toConnectDevice)
        }else{
            connectToServer(serverDevice)
        }
    }

    companion object
}
