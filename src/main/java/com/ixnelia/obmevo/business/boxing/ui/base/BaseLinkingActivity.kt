/*
 * Runs the linking screen that connects this phone to a peer, checks that both run the same
 * protocol version, and moves an update APK from the newer phone to the older one. Link work is
 * serialized on a main-thread Handler. Message 8 resets the transfer manager, 9 prepares the WiFi
 * environment, 10 starts the link channel and 11 applies a debounced link status. The bound
 * MigrationService is shared state: most link steps expect it to be bound and set. Once LINKED,
 * autoSyncVersion picks sending, receiving or no update, and collectUpdateStates turns the update
 * manager's states into linkState changes and dialogs.
 */
package com.ixnelia.obmevo.business.boxing.ui.base

import android.app.Dialog
import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.provider.Settings
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.core.content.FileProvider
import androidx.lifecycle.lifecycleScope
import app.analytics.TransferEventReporter
import app.battery.BatteryReceiver
import com.ixnelia.obmevo.base.common.app.BinderImpl
import com.ixnelia.obmevo.base.common.base.Services
import com.ixnelia.obmevo.base.common.utils.ToastUtils
import com.ixnelia.obmevo.business.boxing.R
import com.ixnelia.obmevo.business.boxing.app.AppFlags
import com.ixnelia.obmevo.business.boxing.app.MessageTemplates
import com.ixnelia.obmevo.business.boxing.app.BxConfigManager
import com.ixnelia.obmevo.business.boxing.service.MigrationService
import com.ixnelia.obmevo.business.boxing.utils.AppExitHelper
import com.ixnelia.obmevo.business.boxing.utils.DeviceIdentity
import com.ixnelia.obmevo.business.boxing.widget.link.LinkDialogs
import com.ixnelia.obmevo.business.boxing.widget.typeselect.sender.PermissionSender
import com.ixnelia.obmevo.business.boxing.widget.typeselect.sender.isTypeGranted
import com.ixnelia.obmevo.business.boxing.widget.update.UpdateDialogs
import com.ixnelia.obmevo.business_base.link.manager.PusherManager
import com.ixnelia.obmevo.business_base.link.manager.WifiJob
import com.ixnelia.obmevo.business_base.link.manager.WlanStateManager
import com.ixnelia.obmevo.update.UpdateConstants
import com.ixnelia.obmevo.update.UpdateManager
import com.ixnelia.obmevo.update.UpdateOption
import com.ixnelia.obmevo.update.UpdateState
import com.ixnelia.obmevo.update.utils.LogHelper
import app.result.AppConfig2
import obmevo.device.DeviceInfo
import obmevo.device.LinkMode
import obmevo.device.LinkState
import link.LinkError
import link.LinkStatus
import listener.ConnectionListener
import device.DeviceInfo as PeerDevice
import report.BoxingViewModel
import app.fileselect.DeviceScreenState
import screen.UpdateStage
import token.ConnectionPhase
import java.io.File
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.retry
import kotlinx.coroutines.launch

/**
 * isServer is fixed per subclass. It decides whether linked-side hooks run, whether the AP loading
 * dialog shows and whether the WiFi environment is prepared in AP mode.
 */
abstract class BaseLinkingActivity(val isServer: Boolean) : PermissionActivity() {
    /**
     * Compose state of the update flow. This class only ever sets INIT, READY, TRANSFER and
     * SUCCESS, and onBackPressed branches on it.
     */
    val linkState: MutableState<UpdateStage> = mutableStateOf(UpdateStage.INIT)
    /**
     * Messages are handled on the main looper in the order they were queued. Returning false lets
     * Handler.handleMessage also run, which does nothing by default.
     */
    val handler: Handler = Handler(Looper.getMainLooper()) {
        logDebug("switchChannel, msg = ${it.what}")
        when (it.what) {
            // refresh service
            8 -> {
                // Expects the service to be bound already; the !! throws if a message arrives
                // before onServiceConnected or after a disconnect.
                migrationService!!.resetTransferManager()
            }

            // prepare wlan env
            9 -> {
                val wiFiEnv = it.obj as WiFiEnv
                // The callback keeps the whole WiFiEnv, so the delay and remote device sent by
                // doSwitchLinkChannel travel on past this step.
                prepareWiFiEnv(wiFiEnv.mode, wiFiEnv.needRestart, WiFiEnvCallback(this, wiFiEnv))
            }

            // switch link channel
            10 -> {
                // Registers the device callback and starts the link before subclasses react to the
                // new remote device, which may be null when sent from the unsupported-update
                // dialog.
                doInitLinkChannel()
                val remoteDevice = it.obj as PeerDevice?
                onRemoteDeviceChanged(remoteDevice)
            }

            // refresh link status
            11 -> {
                // A message without a LinkStatus payload is dropped.
                val status = it.obj as? LinkStatus ?: return@Handler false
                logInfo("refresh status $status")
                linkChange.setConnectionState(status)

                when (status) {
                    LinkStatus.LINKED -> {
                        logInfo("linked, isServer: $isServer")
                        if (isServer) {
                            onServerLinked()
                        }
                        BxConfigManager.configAll(isServer)
                        val autoSyncVersion = true
                        logInfo("linked, autoSyncVersion: $autoSyncVersion, isIos: $isIos")
                        // Only non-iOS peers go through the version comparison; with iOS peers the
                        // subclass is told right away that sync is done.
                        if (!isIos) {
                            autoSyncVersion()
                        } else {
                            onAutoSyncDone()
                        }
                    }

                    else -> {}
                }
                // Runs for every status, not only LINKED, although only LINKED has an effect
                // there.
                dispatchLinkStatus(status)
            }
        }
        return@Handler false
    }
    /**
     * Lazy keeps one lambda instance, so the add in doInitLinkChannel and the remove in
     * removeServiceCallbacks refer to the same object.
     */
    val deviceInfoCallback: (PeerDevice) -> Unit by lazy { DeviceInfoCallback(this) }
    /**
     * Lazy for the same reason as deviceInfoCallback: removeServiceCallbacks removes by identity
     * from the transfer manager's listener lists.
     */
    val channelCallback: (PeerDevice) -> Unit by lazy { SelfDeviceCallback(this) }
    val linkStatusCallback: ConnectionListener<PeerDevice> by lazy { LinkResultCallback(this) }
    /**
     * Must be set before any status message 11 or channel switch runs; onCreate creates it before
     * the service is bound.
     */
    lateinit var linkChange: DeviceScreenState
    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected; null between those points.
     */
    var migrationService: MigrationService? = null
    private var serviceConnection: ServiceConnection? = null
    private var loadingDialog: Dialog? = null
    /**
     * Read once from the launching intent's "isIos" extra (false by default). It picks AP versus
     * P2P in resetLinkMode and skips version sync.
     */
    var isIos = false
        private set

    /**
     * 是否需要更新手机
     */
    var updateToInstall = false
        /**
         * True when this phone is the older side and receives the APK; false when it sends.
         * onBackPressed, showUpdateDialog and onUpdateSuccessClick read it.
         */
        private set
    /**
     * Filled only by ReceiveFileSuccess; onUpdateSuccessClick installs from it.
     */
    private var apkPath: String? = null
    /**
     * Holds the manager from the latest collectUpdateStates run.
     */
    var updateManager: UpdateManager? = null
    /**
     * Counts P2P busy or internal-error retries. It is reset when linked, on create and after
     * giving up.
     */
    private val retryCount = AtomicInteger(0)

    open fun onServerLinked() {
        // Override in subclass if server-specific logic is needed
    }

    open fun prepareRetry() {
        // Override in subclass if preparation logic is needed before retry
    }

    /**
     * The order matters: isIos is read before anything else uses it, a pending WLAN restore is
     * cancelled before linking starts, and linkChange exists before binding can trigger status
     * messages.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        BxConfigManager.configFeatures()
        this.isIos = intent.getBooleanExtra("isIos", false)
        WlanStateManager.cancelRestore()
        resetRetryCount()
        registerLinkReceiver()
        linkChange = DeviceScreenState()
        startMigrationService()
        bindLinkService()
        showLinkWidget()
    }

    override fun onDestroy() {
        logInfo("onDestroy")
        // Drops every queued link message first, so none runs against a finished activity or an
        // unbound service.
        handler.removeCallbacksAndMessages(null)
        // Callbacks are removed while migrationService is still set; after unbinding there would
        // be no reference left to remove them from.
        removeServiceCallbacks()
        // runCatching is needed because onUserFinish may already have unbound this connection, and
        // unbinding an unregistered connection throws IllegalArgumentException.
        runCatching { serviceConnection?.let { unbindService(it) } }
        hideProgressDialog()
        dismissLoading()
        unregisterLinkReceiver()
        super.onDestroy()
    }

    override fun onBackPressed() {
        logInfo("onBackPressed:${linkState.value.name},${BoxingViewModel.currentState}")
        when (linkState.value) {
            // During transfer, back asks for confirmation. After success it leaves the flow
            // directly, and in any other stage the default back handling applies.
            UpdateStage.TRANSFER -> {
                // 中断更新
                UpdateDialogs.showStopDialog(this, updateToInstall) {
                    finishUpdateFlow()
                }
            }

            UpdateStage.SUCCESS -> {
                finishUpdateFlow()
            }

            else -> {
                super.onBackPressed()
            }
        }
    }

    override fun onStateChanged(fromState: LinkStatus?, toState: LinkStatus?) {
        super.onStateChanged(fromState, toState)
        logInfo("observer on status change $toState")
        // UNAVAILABLE is only logged; it still goes through the debounced refresh like any other
        // status.
        if (toState == LinkStatus.UNAVAILABLE) {
            logError("connection unavailable")
        }
        toState?.let {
            refreshLinkChange(it)
        }
    }

    abstract fun onRemoteDeviceChanged(remoteDevice: PeerDevice?)

    /**
     * Debounces status changes. Any pending status message is removed before the new one is
     * queued, so with the default 250 ms, LINKING followed by LINKED 100 ms later results in only
     * LINKED being handled.
     */
    fun refreshLinkChange(
        status: LinkStatus, delayTime: Long = 250L
    ) {
        handler.removeMessages(11)
        val msg = Message.obtain(handler)
        msg.what = 11
        msg.obj = status
        handler.sendMessageDelayed(msg, delayTime)
    }

    /**
     * Launched on Main, so it runs after the current handler message finishes. On LINKED it hides
     * the P2P loading dialog and clears the retry count.
     */
    fun dispatchLinkStatus(toState: LinkStatus) {
        lifecycleScope.launch(Dispatchers.Main) {
            if (toState == LinkStatus.LINKED) {
                dismissLoading()
                resetRetryCount()
            }
        }
    }

    open fun onErrorHandle(error: LinkError) {
        logError("onErrorHandle, error: $error")
        when (error) {
            // Auth failures only mark the shared state FAILED; the UI reacts elsewhere.
            LinkError.AUTH_SERVER_BUSY, LinkError.AUTH_NO_SERVER_ID -> {
                BoxingViewModel.currentState = LinkStatus.FAILED
            }

            LinkError.P2P_INTERNAL, LinkError.P2P_ENABLED, LinkError.P2P_DISABLED, LinkError.P2P_ACTION_BUSY,
            LinkError.P2P_WLAN_NOT_ENABLE, LinkError.P2P_LOCATION_DISABLED, LinkError.P2P_LOCATION_ENABLED,
            LinkError.P2P_AP_ENABLED, LinkError.P2P_AP_DISABLED, LinkError.P2P_NO_PERMISSION_ACCESS_FINE_LOCATION -> {
                // Dialog flags are cleared before P2P handling so its dialogs can be shown again.
                dialogState.resetAll()
                onP2pErrorHandle(error)
            }

            LinkError.UPDATE_APK_UNKNOW_SUPPORT -> {
                lifecycleScope.launch(Dispatchers.Main) {
                    UpdateDialogs.showNotSupportUpdateDialog(this@BaseLinkingActivity) {
                        // Confirming the unsupported-update dialog re-initializes the link channel
                        // right away, with no remote device.
                        handler.sendEmptyMessage(10)
                    }
                }
            }

            else -> {
                logDebug("onErrorHandle, don't handle $error")
            }
        }
    }

    /**
     * 展示热点开启
     */
    fun showLinkWidget() {
        // Skipped while finishing or destroyed, since a dialog cannot be attached to a window that
        // is going away.
        if (isFinishing || isDestroyed) {
            return
        }
        LinkDialogs.showDataLimitDialog(this)
    }

    private fun showLoadingDialog() {
        // loadingDialog stays null if the activity is going away, so dismissLoading and
        // isLoadingDialogShowing treat it as not showing.
        loadingDialog = if (isFinishing || isDestroyed) {
            null
        } else {
            LinkDialogs.showSwitchP2PLoading(this)
        }
    }

    abstract fun onLinkReady()

    abstract fun onAutoSyncDone()

    fun showUpdateDialog() {
        UpdateDialogs.showSendDialog(this, {
            val linkStatus = BoxingViewModel.currentState
            // The link state is checked again when the user confirms, because the link may have
            // dropped while the dialog was open.
            if (LinkStatus.LINKED != linkStatus) {
                //未连接上
                logInfo("updatePeerPhone:$linkStatus")
                showUpdateBreakDialog(updateToInstall)
            } else {
                // isClient = true makes an update error report isReceive = false to the break
                // dialog, because this phone is the sender.
                collectUpdateStates(true) { manager, collector ->
                    val remoteCode = BoxingViewModel.getDeviceProtocolVersion(BoxingViewModel.postCallLiveData)
                    val selfCode = BoxingViewModel.getDeviceProtocolVersion(BoxingViewModel.deviceInfoLiveData)
                    // This phone is the newer one (VERSION_HIGH, 32767): it connects to the older peer's update
                    // server and sends its APK. The peer is at the address it linked from (on the link's server)
                    // or at the server's address (on the link's client).
                    val option = UpdateOption(
                        this.applicationContext, UpdateConstants.VERSION_HIGH, selfCode.toLong(), remoteCode.toLong(),
                        host = BoxingViewModel.postCallLiveData.value?.host ?: BoxingViewModel.eventLiveData.value?.address,
                        flow = collector
                    )
                    manager.start(option)
                }
            }
        }, InvokeLinkAction(this))
    }

    /**
     * The isReceive flag passes straight through to the break dialog.
     */
    private fun showInterruptDialog(isReceive: Boolean) {
        logInfo("展示中断弹框")
        showUpdateBreakDialog(isReceive)
    }

    fun showUpdateBreakDialog(isReceive: Boolean) {
        // The service is stopped and WLAN restored on every call, even when the dialog is then
        // skipped.
        stopServiceAndRestoreWlan()
        if (linkState.value == UpdateStage.SUCCESS) {
            logInfo("showUpdateBreakDialog is success return ")
            return
        }
        val dialogShow = dialogState.breakDialogShown.value
        // breakDialogShown keeps repeated errors from stacking several break dialogs; it is only
        // cleared by dialogState.resetAll in onErrorHandle.
        if (dialogShow) {
            logInfo("已经展示了中断弹框,不重复提示")
            return
        }
        dialogState.breakDialogShown.value = true
        // Both the confirm and cancel actions exit the app the same way.
        UpdateDialogs.showBreakDialog(this, isReceive, {
            AppExitHelper.exitApp(
                this, AppFlags.isSyncEnabled()
            )
        }, {
            AppExitHelper.exitApp(
                this, AppFlags.isSyncEnabled()
            )
        })
    }

    private fun autoSyncVersion() {
        val versionDiff = BoxingViewModel.getVersionGap()
        logInfo("autoSyncVersion, self=${BoxingViewModel.deviceInfoLiveData.value?.protocolVersion}, remote=${BoxingViewModel.postCallLiveData.value?.protocolVersion}")
        logInfo("autoSyncVersion, diff=$versionDiff")
        // A positive gap leads this phone to send its APK, a negative gap to receive one, and zero
        // skips updating. Sending is offered only if the peer's version is at least
        // MIN_SUPPORT_VERSION; otherwise sync simply ends. A missing peer version counts as 0
        // here.
        if (versionDiff > 0) {
            val remoteVersionCode =
                BoxingViewModel.postCallLiveData.value?.protocolVersion ?: 0
            logInfo("remoteVersionCode:$remoteVersionCode")
            updateToInstall = false
            linkState.value = UpdateStage.READY
            if (remoteVersionCode >= UpdateConstants.MIN_SUPPORT_VERSION) {
                showUpdateDialog()
            } else {
                onAutoSyncDone()
            }
        } else if (versionDiff < 0) {
            updateToInstall = true
            linkState.value = UpdateStage.READY
            updateSelfPhone()
        } else {
            onAutoSyncDone()
        }
    }

    /**
     * 切换通道
     */
    fun doSwitchLinkChannel(
        mode: LinkMode,
        delayTime: Long = 0L,
        remoteDevice: PeerDevice? = null,
        force: Boolean = false,
        restartWifi: Boolean = false
    ) {
        // Runs as a coroutine on the activity's lifecycle scope, so it is cancelled with the
        // activity.
        lifecycleScope.launch {
            val fromWizard = AppFlags.isSyncEnabled()
            logInfo("doSwitchLinkChannel, fromWizard: $fromWizard, force: $force, delay: $delayTime, mode: ${LinkState.mode} -> $mode")
            // Outside the sync flow, a repeat request for the running mode is ignored unless force
            // is set. This is why restoreLinkWhenSettingChanged passes force = true.
            if (!AppFlags.isSyncEnabled()) {
                val service = migrationService!!
                if (service.isRunning() && LinkState.mode == mode && !force) {
                    logError("doSwitchLinkChannel, mode not changed")
                    return@launch
                }
            }
            removeServiceCallbacks()
            linkChange.reset()
            // Checked before LinkState.mode is updated, so it reflects the AP mode being left.
            if (LinkState.isApMode && isServer) {
                showLoadingDialog()
            }
            LinkState.mode = mode
            // The refresh is queued before the WiFi step. Both go to the same main-looper queue,
            // so the transfer manager is reset before the environment is prepared.
            sendServiceRefresh()
            sendWifiEnvMessage(WiFiEnv(mode, delayTime, restartWifi, remoteDevice))
        }
    }

    /**
     * Replaces any pending switch, so only the last requested delay and remote device take effect.
     */
    fun sendSwitchChannelDelayed(delay: Long, remoteDevice: PeerDevice?) {
        val msg = Message.obtain(handler)
        msg.what = 10
        msg.obj = remoteDevice
        handler.removeMessages(10)
        handler.sendMessageDelayed(msg, delay)
    }

    fun stopServiceAndRestoreWlan(delay: Long = 0) {
        logInfo("stopServiceAndRestoreWlan")
        onUserFinish()
        WlanStateManager.restoreDelayed(delay)
    }

    /**
     * The terminate message is pushed only while LINKED, before the service is unbound and
     * stopped, so the peer can still be reached.
     */
    override fun onUserFinish() {
        super.onUserFinish()
        val currentTimeMillis = System.currentTimeMillis()
        WlanStateManager.clearConnection()
        val status = BoxingViewModel.currentState
        logInfo("onUserFinish:${status?.name}")
        if (LinkStatus.LINKED == BoxingViewModel.currentState) {
            PusherManager.push(MessageTemplates.terminateSyncSignMessage)
        }
        runCatching { serviceConnection?.let { unbindService(it) } }
        stopMigrationService()
        logInfo("onUserFinish stop service")
        logInfo("onUserFinish case:${System.currentTimeMillis() - currentTimeMillis}")
    }

    /**
     * Runs once the service binding is live. It records the current WLAN info so it can be
     * restored later, then hands control to the subclass.
     */
    private fun onBindLinkService() {
        logDebug("onBindLinkService")
        TransferEventReporter.refreshNetworkState()
        WlanStateManager.saveWlanInfo()
        logInfo("onBindLinkService, currentLinkMode: ${LinkState.mode}")
        onLinkReady()
    }

    private fun bindLinkService() {
        logDebug("bindLinkService, isServer: $isServer")
        TransferEventReporter.setReceiveMode(isServer)
        bindServiceInternal()
    }

    private fun bindServiceInternal() {
        logDebug("bindServiceInternal, isServer: $isServer")
        val intent = Intent(this, MigrationService::class.java)
        serviceConnection = object : ServiceConnection {
            override fun onServiceConnected(
                name: ComponentName?, service: IBinder?
            ) {
                logDebug("onServiceBind")
                // Assumes the service returns a BinderImpl wrapping a MigrationService; any other
                // binder makes this cast throw.
                migrationService = (service as BinderImpl).mService as MigrationService
                onBindLinkService()
                hideProgressDialog()
            }

            override fun onServiceDisconnected(name: ComponentName?) {
                logInfo("onServiceDisconnected")
                migrationService = null
                // Clearing the connection makes later unbind attempts skip it.
                serviceConnection = null
            }
        }
        // BIND_AUTO_CREATE keeps the service created for as long as this binding exists.
        bindService(intent, serviceConnection!!, BIND_AUTO_CREATE)
    }

    fun finishUpdateFlow() {
        onUserFinishToHome()
    }

    fun resetRetryCount() {
        retryCount.set(0)
    }

    /**
     * Each removal uses the lazily created instance, so it matches the one that was added. With no
     * bound service this does nothing.
     */
    private fun removeServiceCallbacks() {
        migrationService?.transferManager?.deviceFoundListeners?.remove(channelCallback)
        migrationService?.transferManager?.connectionListeners?.remove(linkStatusCallback)
        migrationService?.transferManager?.deviceLostListeners?.let { listeners ->
            val result = listeners.remove(deviceInfoCallback)
            logError("removed initDeviceInfo $result,size: ${migrationService?.transferManager?.deviceLostListeners!!.size}")
        }
    }

    private fun sendServiceRefresh() {
        // Collapses repeated refresh requests into a single reset.
        handler.removeMessages(8)
        handler.sendEmptyMessage(8)
    }

    fun dismissLoading() {
        logDebug("dismissLoading")
        if (loadingDialog?.isShowing == true) {
            loadingDialog?.dismiss()
        }
    }

    fun doInitLinkChannel() {
        logInfo("doInitLinkChannel()")
        // The same callback instance is added on every channel start; removeServiceCallbacks must
        // run before this to avoid duplicate registration.
        val result = migrationService!!.transferManager.deviceLostListeners.add(deviceInfoCallback)
        logError("add initDeviceInfoCallback with  $result ,with size ${migrationService!!.transferManager.deviceLostListeners.size}")
        TransferEventReporter.startCreateConnect()
        // Uses the mode stored by doSwitchLinkChannel or resetLinkMode, and fixed values for the
        // last two arguments.
        migrationService!!.startLink(
            LinkState.mode,
            isServer,
            19000,
            false
        )
    }

    fun createDeviceInfo(): DeviceInfo {
        // toInt keeps only the low 32 bits of the millisecond clock, so the value can be negative
        // and wraps around over time.
        val transId = System.currentTimeMillis().toInt()
        logError("======transId>>${transId}====")
        val androidId = Settings.System.getString(contentResolver, Settings.Secure.ANDROID_ID)
        val jsonString = DeviceInfo.toJsonFromFields(
            LinkStatus.AVAILABLE,
            androidId!!,
            ConnectionPhase.INIT,
            BatteryReceiver.getBatteryLevel(this),
            transId,
            Services.isSysApp(),
            DeviceIdentity.deviceBrand(),
            DeviceIdentity.osName(),
            AppConfig2.cacheEnabled,
            AppConfig2.encrypted,
            AppConfig2.verbose,
            PermissionSender.CONTACT.isTypeGranted(),
            PermissionSender.SMS.isTypeGranted(),
            PermissionSender.CALL.isTypeGranted(),
            PermissionSender.CALENDAR.isTypeGranted(),
        ).toString()
        // The fields are serialized to JSON and parsed back, so the result is built the same way
        // as a DeviceInfo read from JSON.
        return DeviceInfo.fromJson(jsonString)
    }

    fun isLoadingDialogShowing(): Boolean {
        return loadingDialog?.isShowing == true
    }

    fun onP2pErrorHandle(error: LinkError) {
        // These errors are acted on only while linking over P2P.
        if (!LinkState.isP2pMode) {
            return
        }
        logError("onP2pErrorHandle, error: $error")
        when (error) {
            // A conflicting setting shows the WLAN conflict prompt, unless the switch loading
            // dialog is already up. Settings that became compatible restore the link after 1 s. A
            // busy or internal error retries after 10 s or 3 s.
            LinkError.P2P_WLAN_NOT_ENABLE, LinkError.P2P_LOCATION_DISABLED, LinkError.P2P_AP_ENABLED, LinkError.P2P_DISABLED -> {
                if (!isLoadingDialogShowing()) {
                    runIfEnvReady {
                        showWlanConflictIfNeeded()
                    }
                }
            }

            LinkError.P2P_ENABLED, LinkError.P2P_LOCATION_ENABLED, LinkError.P2P_AP_DISABLED -> {
                restoreLinkWhenSettingChanged(1000)
            }

            LinkError.P2P_ACTION_BUSY -> {
                retryRestoreLink(10 * 1000)
            }

            LinkError.P2P_INTERNAL -> {
                retryRestoreLink(3 * 1000)
            }

            else -> {
                logDebug("onP2pErrorHandle, relax")
            }
        }
    }

    /**
     * Restarts the current mode with force = true, so the unchanged-mode check in
     * doSwitchLinkChannel does not block it.
     */
    fun restoreLinkWhenSettingChanged(delay: Long, needRestart: Boolean = false) {
        logDebug("restoreLinkWhenSettingChanged, delay=$delay")
        runIfEnvReady {
            doSwitchLinkChannel(LinkState.mode, delay, force = true, restartWifi = needRestart)
        }
    }

    private fun retryRestoreLink(delay: Long) {
        logError("retryRestoreLink, retry count=${retryCount.get()}")
        // The count starts at 0, so errors seen at counts 0 to 3 retry (four retries). The fifth
        // error, seen at count 4, reports a failed connect, asks to restart WLAN and starts
        // counting over.
        if (retryCount.get() > 3) {
            TransferEventReporter.reportCreateConnect(false)
            showRestartWlanDialog()
            resetRetryCount()
        } else {
            prepareRetry()
            // For system apps the restart flag is set, so the WiFi job also restarts WiFi.
            restoreLinkWhenSettingChanged(delay, Services.isSysApp())
            retryCount.getAndIncrement()
        }
    }

    fun resetLinkMode() {
        // iOS peers link over AP and all others over P2P. The choice is stored as both the
        // secondary and current mode.
        val mode = if (isIos) {
            LinkMode.AP
        } else {
            LinkMode.P2P
        }
        LinkState.secondaryMode = mode
        LinkState.mode = LinkState.secondaryMode
        logInfo("resetLinkMode, currentLinkMode: ${LinkState.mode}")
    }

    private fun prepareWiFiEnv(mode: LinkMode, needRestart: Boolean, onComplete: (LinkMode) -> Unit) {
        logInfo("prepareWiFiEnv, mode = $mode, isServer = $isServer")
        // The server always prepares WiFi. A client prepares it only for P2P; an AP client
        // completes right away with the mode unchanged.
        if (isServer || mode == LinkMode.P2P) {
            WlanStateManager.prepareEnv(WifiJob(needRestart, mode == LinkMode.AP) {
                onComplete(mode)
            })
        } else {
            logInfo("prepareWiFiEnv, do nothing")
            onComplete(mode)
        }
    }

    fun updateSelfPhone() {
        logInfo(" updateSelfPhone")
        collectUpdateStates(isClient = false) { manager, collector ->
            val remoteCode = BoxingViewModel.getDeviceProtocolVersion(BoxingViewModel.postCallLiveData)
            val selfCode = BoxingViewModel.getDeviceProtocolVersion(BoxingViewModel.deviceInfoLiveData)
            // In both update calls the first version code belongs to the sending phone, which here
            // is the peer, paired with VERSION_LOW.
            val option = UpdateOption(
                this.applicationContext, UpdateConstants.VERSION_LOW, remoteCode.toLong(), selfCode.toLong(), flow = collector
            )
            manager.start(option)
        }
    }

    private fun collectUpdateStates(
        isClient: Boolean,
        doEmit: suspend (UpdateManager, FlowCollector<UpdateState>) -> Unit,
    ) {
        // Collected on Main; flowOn moves only doEmit onto IO. onStart and onCompletion sit before
        // retry, so they run once per attempt: on a failure the manager is closed and doEmit runs
        // one more time. A second failure is only logged by catch.
        lifecycleScope.launch(Dispatchers.Main) {
            // Stored in updateManager, and registered by AddObserverTask before any state is
            // emitted.
            val manager = UpdateManager().also { updateManager = it }
            AddObserverTask(this@BaseLinkingActivity, manager).run()

            val startTime = System.currentTimeMillis()
            flow<UpdateState> {
                doEmit(manager, this)
            }.flowOn(Dispatchers.IO).onStart {
                logInfo("collectUpdateStates start, isClient: $isClient")
            }.onCompletion {
                val expendTime = System.currentTimeMillis() - startTime
                logInfo("collectUpdateStates completion, isClient: $isClient, cost: $expendTime")
                closeUpdateManager(manager)
            }.retry(1) {
                logError("collectUpdateStates retry, isClient: $isClient, error: $it")
                true
            }.catch {
                logError("collectUpdateStates error, isClient: $isClient, error: $it")
            }.collect { state ->
                onReceiveUpdateState(isClient, state)
            }
        }
    }

    private fun onReceiveUpdateState(isClient: Boolean, state: UpdateState) {
        logInfo(" ${Thread.currentThread().name} onReceiveUpdateState isClient:$isClient stats:${state.javaClass.name}")
        // Shadows the class property. Here it means the receiving side, which feeds the break
        // dialog's isReceive flag.
        val isServer = !isClient
        when (state) {
            UpdateState.Ready -> {
                logInfo(" 接口已经准备好了")
            }

            UpdateState.Connected -> {
                logInfo(" 客户端已经连接上服务器")
                linkState.value = UpdateStage.TRANSFER
            }

            UpdateState.Transfer -> {
                logInfo(" 传输中")
            }

            is UpdateState.Progress -> {
                logInfo(" 进度:${state.i}")
            }

            is UpdateState.Error -> {
                logInfo(" 发生错误:${state.error.errorCode}:${state.error.exception}")
                // A port-in-use error also shows a toast before the interrupt dialog.
                if (state.error.errorCode == UpdateConstants.ERROR_PORT_IN_USE) {
                    ToastUtils.showShortText(getString(R.string.bx_socket_bind_fail), this)
                }
                showInterruptDialog(isServer)
            }

            UpdateState.SendFileSuccess -> {
                logInfo(" 发送成功")
                onUpdateApkSuccess()
            }

            is UpdateState.ReceiveFileSuccess -> {
                // The received APK path is kept so onUpdateSuccessClick can install it later.
                apkPath = state.file.absolutePath
                logInfo("接收到文件成功: $apkPath exists :${state.file.exists()}")
                onUpdateApkSuccess()
            }

            else -> {}
        }

    }

    /**
     * 升级成功，去做状态更新，UI更新
     */
    private fun onUpdateApkSuccess() {
        logInfo("onUpdateApkSuccess")
        linkState.value = UpdateStage.SUCCESS
        // Success is set first, so the break dialog triggered by stopping the service returns
        // early.
        stopServiceAndRestoreWlan()
    }

    private fun closeUpdateManager(manager: UpdateManager) {
        logInfo("closeUpdateManager")
        // Closing errors are only logged, so the observer is still removed.
        val result = runCatching { manager.close() }
        if (result.isFailure) {
            LogHelper.logInfo(result.javaClass.name + ",logCatch error:" + result.exceptionOrNull())
        }
        lifecycleScope.launch(Dispatchers.Main) {
            // removeObserver is posted to Main because lifecycle observer changes must happen on
            // the main thread.
            lifecycle.removeObserver(manager)
        }
    }

    fun onUpdateSuccessClick() {
        // The receiving phone installs the APK it got; a missing path or deleted file leaves the
        // screen as is. The sending phone just leaves the flow.
        if (updateToInstall) {
            logInfo("onUpdateSuccessClick path : $apkPath")
            apkPath?.let {
                val file = File(it)
                if (!file.exists()) {
                    logError("onUpdateSuccessClick error file not exit")
                    return
                }
                installApk(file)
            }
        } else {
            finishUpdateFlow()
        }
    }

    private fun installApk(file: File) {
        logInfo("跳转升级安装")
        try {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
            // The authority packageName + ".provider" must match a FileProvider declared in the
            // manifest; otherwise this throws and the catch only logs it.
            val sourceApk = FileProvider.getUriForFile(
                this, this.packageName + ".provider", file
            )
            intent.setDataAndType(
                sourceApk, "application/vnd.android.package-archive"
            )
            startActivity(intent)
        } catch (e: Exception) {
            logError("installApk, exception=$e")
        }
    }

    private fun sendWifiEnvMessage(wiFiEnv: WiFiEnv) {
        val msg = Message.obtain(handler)
        msg.what = 9
        msg.obj = wiFiEnv
        // Replaces a pending WiFi request, so only the latest environment is prepared.
        handler.removeMessages(9)
        handler.sendMessage(msg)
    }
}
