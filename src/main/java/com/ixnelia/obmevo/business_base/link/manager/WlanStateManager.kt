/*
 * Runs Wi-Fi and hotspot changes one at a time on a single background HandlerThread: saving a
 * snapshot of the current WLAN and hotspot state, clearing the station connection, preparing the
 * radios for an external link, and restoring the snapshot. Public methods only post messages (0
 * save, 1 clear, 2 restore, 3 prepare), so the work always runs in queue order on that thread.
 * Blocking steps lock a BlockingLock, request the system change, and wait up to 60000 ms for a
 * broadcast receiver to unlock it when the matching state arrives. wlanInfo holds the snapshot
 * from save until restore, which sets it back to null.
 */
package com.ixnelia.obmevo.business_base.link.manager

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.wifi.WifiManager
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import com.ixnelia.obmevo.base.common.base.Services
import com.ixnelia.obmevo.base.common.utils.BlockingLock
import com.ixnelia.obmevo.base.common.utils.SysUtils
import com.ixnelia.obmevo.base.common.utils.registerReceiverExport
import com.ixnelia.obmevo.wifi_ap.wifi.StateCallback
import com.ixnelia.obmevo.wifi_ap.wifi.WifiApStateReceiver
import obmevo.device.LinkState
import logging.BaseLogger
import app.wifi.WifiHelper
import app.wifi.WifiUtilsNew
import app.wifi.state.WifiState
import java.util.concurrent.atomic.AtomicBoolean

object WlanStateManager : BaseLogger("BX-BIZ_LINK", "WlanStateManager") {

    /**
     * Started in init; every message is handled here, so the long waits below block only this
     * thread and never the caller.
     */
    private val wlanActionThread = HandlerThread("wlanActionJob")

    /**
     * WifiStateReceiver unlocks closeWifiLock on WIFI_STATE_DISABLED and openWifiLock on
     * WIFI_STATE_ENABLED; cancelPrepareEnv also unlocks both. closeApLock is unlocked by the
     * hotspot receiver in disableWifiAp.
     */
    private val closeWifiLock = BlockingLock("closeWifiLock")
    private val openWifiLock = BlockingLock("openWifiLock")
    private val closeApLock = BlockingLock("closeAPLock")
    /**
     * isClearing is true only while clearConnectionInternal is working on a snapshot.
     * clearConnection reads it to raise clearPending, and clearPending is handed to
     * clearStationConnection.
     */
    private var isClearing = AtomicBoolean(false)
    private var clearPending = AtomicBoolean(false)
    /**
     * Snapshot taken by saveInternal; while it is non-null, later saves are skipped.
     */
    private var wlanInfo: WifiState? = null
    /**
     * Set to false by a save and to true by a clear. Restore then forgets the connection and
     * re-enables the station connection only when a clear ran on this snapshot.
     */
    private var needRestore = false
    private var handler: Handler? = null


    init {
        logInfo("init, isSys: ${Services.isSysApp()}")
        wlanActionThread.start()
        // Maps message codes to work. Code 3 must carry a WifiJob in obj, or the cast throws on
        // the handler thread.
        handler = Handler(wlanActionThread.looper) {
            when (it.what) {
                0 -> {
                    saveInternal()
                }

                1 -> {
                    clearConnectionInternal()
                }

                2 -> {
                    restoreInternal()
                }

                3 -> {
                    prepareEnvInternal(it.obj as WifiJob)
                }
            }
            false
        }
    }

    /**
     * 直接后台保存现有热点配置，不需要等待
     */
    fun saveWlanInfo() {
        logInfo("saveWlanInfo")
        // Drops any pending delayed restore, so the current snapshot is kept rather than applied
        // and cleared later.
        handler?.removeMessages(2)
        handler?.sendEmptyMessage(0)
    }

    /**
     * 外联准备环境， 可以取消
     */
    fun prepareEnv(wifiJob: WifiJob) {
        logInfo("prepareEnv")
        handler?.sendMessage(Message.obtain().apply {
            what = 3
            obj = wifiJob
        })
    }

    /**
     * 取消前面的环境准备操作
     */
    fun cancelPrepareEnv() {
        logInfo("cancelPrepareEnv, ${openWifiLock}, $closeWifiLock")
        // Removes only queued prepare jobs. A job that is already running is released by unlocking
        // the two Wi-Fi locks it may be waiting on.
        handler?.removeMessages(3)
        openWifiLock.unLock()
        closeWifiLock.unLock()
    }

    /**
     * 恢复关闭的WLAN
     *
     */
    fun restoreDelayed(delay: Long = 5000) {
        logInfo("restoreDelayed, delay=$delay")
        // Each call replaces any earlier pending restore, so only the latest schedule runs; with
        // the default, the restore runs 5000 ms after the call.
        handler?.removeMessages(2)
        handler?.sendEmptyMessageDelayed(2, delay)
    }

    /**
     * 取消前面的恢复 WLAN操作。
     *
     */
    fun cancelRestore() {
        logInfo("cancelRestore")
        handler?.removeMessages(2)
    }

    fun clearConnection() {
        logInfo("clearConnection, isClearing=${isClearing.get()}")
        // When a clear is already running, clearPending is raised for it. A new message is still
        // queued, so one more clear runs after it.
        if (isClearing.get()) {
            clearPending.set(true)
        }
        handler?.sendEmptyMessage(1)
    }

    /**
     * WLAN状态改变广播接收器,
     * callback 状态通知, true for opened, false for closed
     */
    class WifiStateReceiver(private val callback: ((Boolean) -> Unit)?) : BroadcastReceiver() {
        /**
         * Reads the live state from WifiManager, not from the intent. Only ENABLED and DISABLED
         * unlock a lock and notify; ENABLING, DISABLING and UNKNOWN are ignored.
         */
        override fun onReceive(context: Context?, intent: Intent?) {
            intent?.let {
                val action = it.action
                logDebug("WifiStateReceiver action $action")
                if (WifiManager.WIFI_STATE_CHANGED_ACTION == action) {
                    printWifiState("WifiStateReceiver")
                    logDebug("WifiStateReceiver, $openWifiLock, $closeWifiLock")
                    val state: Int = Services.wifiMgr.wifiState
                    when (state) {
                        WifiManager.WIFI_STATE_ENABLED -> {
                            openWifiLock.unLock()
                            callback?.invoke(true)
                        }

                        WifiManager.WIFI_STATE_DISABLED -> {
                            closeWifiLock.unLock()
                            callback?.invoke(false)
                        }

                    }
                }
            }
        }
    }

    /**
     * Passed to WifiStateReceiver by setWifiEnabled; it only logs the new state.
     */
    object SetWifiCallback : (Boolean) -> Unit {
        private fun logState(opened: Boolean) {
            logDebug("setWifiEnabled, state = ${if (opened) "opened" else "closed"}, $openWifiLock, $closeWifiLock")
        }

        override fun invoke(p1: Boolean) {
           logState(p1)
        }
    }

    /**
     * Passed to WifiStateReceiver by restartWifi; it only logs.
     */
    object RestartWifiCallback : (Boolean) -> Unit {

        private fun logState(opened: Boolean) {
            logDebug("restartWifi, state = ${if (opened) "opened" else "closed"}, $openWifiLock, $closeWifiLock")
        }
        override fun invoke(p1: Boolean) {
            logState(p1)
        }
    }

    /**
     * Above Q the soft AP configuration is stored, otherwise the legacy AP configuration. A system
     * app also forgets the current connection after its network id has been recorded.
     */
    private fun saveInternal() {
        if (wlanInfo != null) {
            logWarn("saveInternal, return with exist config")
            return
        }
        wlanInfo = WifiState().apply {
            if (SysUtils.isBiggerThanQ) {
                softApConfiguration = WifiUtilsNew.getSoftApConfiguration()
            } else {
                wifiConfiguration = WifiUtilsNew.getWifiApConfiguration()
            }

            frequencyBand = WifiUtilsNew.getFrequencyBand()
            softApEnabled = WifiUtilsNew.isTetheringActive()
            wifiEnabled = WifiUtilsNew.isWifiOnOrTurningOn()
            netWorkId = WifiUtilsNew.getCurrentNetworkId()
            dualWifiEnabled = WifiUtilsNew.isDualWifiEnabled(Services.context)
            if (Services.isSysApp()) {
                WifiUtilsNew.forgetConnection()
            }
        }
        needRestore = false
        logInfo("saveInternal, $wlanInfo")
    }

    /**
     * Does work only for a system app in P2P mode with a snapshot present; otherwise it just logs
     * the elapsed time. The auto-join result is stored in the snapshot so restoreInternal can turn
     * auto-join back on.
     */
    private fun clearConnectionInternal() {
        logInfo("clearConnectionInternal, isP2PMode: ${LinkState.isP2pMode}")
        val startTs = System.currentTimeMillis()
        if (Services.isSysApp() && LinkState.isP2pMode) {
            wlanInfo?.run {
                isClearing.set(true)
                WifiUtilsNew.clearStationConnection(clearPending)
                needAutoJoinEnabled = WifiUtilsNew.disconnectCurrentNetwork()
                needRestore = true
                isClearing.set(false)
            }
        }
        logInfo("clearConnectionInternal, completed cost = ${System.currentTimeMillis() - startTs}ms")
    }

    @SuppressLint("MissingPermission")
    private fun prepareEnvInternal(wifiJob: WifiJob) {
        logInfo("prepareEnvInternal")
        try {
            // If an earlier open or close is still locked, this job first waits up to 60000 ms for
            // that lock before it starts its own changes.
            findLockingLock()?.run {
                logWarn("prepareEnvInternal, lastLock=$this")
                waitForResult(60000)
            }
            // If doWifiJob throws, the catch below logs the error and still invokes
            // wifiJob.onComplete.
            doWifiJob(wifiJob)
        } catch (e: Exception) {
            logError("prepareEnvInternal error=$e")
            wifiJob.onComplete.invoke()
        }
    }

    private fun findLockingLock(): BlockingLock? {
        // When both locks are held, openWifiLock is returned because it is checked first.
        return if (openWifiLock.isLocking()) openWifiLock
        else if (closeWifiLock.isLocking()) closeWifiLock
        else null
    }

    private fun doWifiJob(wifiJob: WifiJob) {
        logInfo("doWifiJob start, wifiJob = $wifiJob")
        val startTs = System.currentTimeMillis()

        // The hotspot is stopped before Wi-Fi is touched. For example, needRestart=false with
        // needClose=true stops the hotspot and then turns Wi-Fi off; dual Wi-Fi is switched off
        // last.
        disableWifiAp(Services.context)

        if (wifiJob.needRestart) {
            restartWifi(Services.context, wifiJob.needClose)
        } else {
            setWifiEnabled(Services.context, !wifiJob.needClose)
        }

        //手机双Wifi需要关闭
        if (WifiUtilsNew.isDualWifiEnabled(Services.context)) {
            logInfo("doWifiJob, disable dual wifi")
            WifiUtilsNew.setDualWifiEnabled(Services.context, false)
        }
        logInfo("doWifiJob end, cost: ${System.currentTimeMillis() - startTs}ms")
        // Called only after every step has returned, including any step that gave up after its
        // 60000 ms wait.
        wifiJob.onComplete.invoke()
    }

    /**
     * 设置Wifi状态，
     * @param on true 打开wifi，false 关闭wifi
     */
    private fun setWifiEnabled(context: Context, on: Boolean) {
        // The receiver is registered before the state change so the broadcast that unlocks the
        // lock is not missed. It is unregistered after the wait, even when the wait timed out.
        if (Services.isSysApp()) {
            // 普通用户禁止调用
            logDebug("setWifiEnabled start, enabled = $on")
            printWifiState("setWifiEnabled")
            val receiver = WifiStateReceiver(SetWifiCallback)
            context.registerReceiverExport(receiver, intentFilter = IntentFilter().apply {
                addAction(WifiManager.WIFI_STATE_CHANGED_ACTION)
            })
            setWifiEnabledInternal(on).also {
                logDebug("setWifiEnabled, result = $it")
            }
            context.unregisterReceiver(receiver)
            logDebug("setWifiEnabled end")
        } else {
            logError("setWifiEnabled failed, not sys app")
        }
    }

    private fun getLockFor(enabled: Boolean): BlockingLock {
        return if (enabled) openWifiLock else closeWifiLock
    }

    private fun setWifiEnabledInternal(enabled: Boolean): Boolean {
        logDebug("setWifiEnabledInternal: $enabled")
        val state: Int = Services.wifiMgr.wifiState
        if (!enabled) {
            // 已经关闭, 都不需要设置
            when (state) {
                WifiManager.WIFI_STATE_ENABLED,
                WifiManager.WIFI_STATE_ENABLING -> {

                }

                else -> {
                    return true
                }
            }
        } else {
            // 已经打开， 不需要设置
            when (state) {
                // When enabling, ENABLING counts as done, so this returns true without waiting for
                // ENABLED.
                WifiManager.WIFI_STATE_ENABLED,
                WifiManager.WIFI_STATE_ENABLING -> {
                    return true
                }

                else -> {

                }
            }
        }
        val lock = getLockFor(enabled)
        logDebug("setWifiEnabledInternal, lock = $lock")
        // The lock is taken before the request so the receiver's unlock finds it held. It is
        // unlocked on both paths, so the next call starts with a free lock.
        lock.lock()
        logDebug("setWifiEnabledInternal, invoke=${Services.wifiMgr.setWifiEnabled(enabled)}")
        if (!lock.waitForResult(60000)) {
            logDebug("setWifiEnabledInternal timeout")
            lock.unLock()
            return false
        } else {
            lock.unLock()
        }
        return true
    }

    @SuppressLint("MissingPermission")
    private fun restartWifi(context: Context, needClose: Boolean) {
        logDebug("restartWifi start")
        printWifiState("restartWifi")
        val receiver = WifiStateReceiver(RestartWifiCallback)
        context.registerReceiverExport(receiver, intentFilter = IntentFilter().apply {
            addAction(WifiManager.WIFI_STATE_CHANGED_ACTION)
        })
        //关闭Wifi
        val closeWifi = setWifiEnabledInternal(false)
        logDebug("restartWifi, closeWifi = $closeWifi, needClose = $needClose")
        //不需要保持关闭时重新打开Wifi
        if (!needClose && closeWifi) {
            setWifiEnabledInternal(true)
        }
        context.unregisterReceiver(receiver)
        logDebug("restartWifi end")
    }


    /**
     * Runs only while tethering is active. It waits up to 60000 ms for the hotspot to report
     * disabled, then continues whether or not that happened.
     */
    private fun disableWifiAp(context: Context) {
        logDebug("disableWifiAp, ${WifiUtilsNew.isTetheringActive()}")
        if (WifiUtilsNew.isTetheringActive()) {
            val receiver = WifiApStateReceiver(object : StateCallback {
                override fun setApEnabled(enable: Boolean) {
                    if (!enable) {
                        closeApLock.unLock()
                        logDebug("disableWifiAp, unLock = $closeApLock")
                    }
                }
            })
            context.registerReceiverExport(
                receiver, WifiApStateReceiver.createFilter()
            )
            closeApLock.lock()
            logDebug("disableWifiAp, lock = $closeApLock")
            WifiUtilsNew.stopTethering()
            if (!closeApLock.waitForResult(60000)) {
                logDebug("disableWifiAp timeout")
                closeApLock.unLock()
            } else {
                closeApLock.unLock()
            }
            context.unregisterReceiver(receiver)
        }
    }

    /**
     * Only logs the current state for the given tag; it changes nothing.
     */
    private fun printWifiState(tag: String) {
        when (Services.wifiMgr.wifiState) {
            WifiManager.WIFI_STATE_DISABLING -> {
                logInfo("printWifiState: $tag, state: WiFi is closing...")
            }

            WifiManager.WIFI_STATE_DISABLED -> {
                logInfo("printWifiState: $tag, state: WiFi is closed")
            }

            WifiManager.WIFI_STATE_ENABLING -> {
                logInfo("printWifiState: $tag, state: WiFi is opening...")
            }

            WifiManager.WIFI_STATE_ENABLED -> {
                logInfo("printWifiState: $tag, state: WiFi is opened")
            }

            WifiManager.WIFI_STATE_UNKNOWN -> {
                logInfo("printWifiState: $tag, state: WiFi unknown")
            }

            else -> {
                logError("default = ${Services.wifiMgr.wifiState}")
            }
        }
    }

    /**
     * Applies the snapshot in order: hotspot configuration and on/off state, a 300 ms pause above
     * O_MR1, then the Wi-Fi toggle, which may block up to 60000 ms. After that come dual Wi-Fi,
     * auto-join, band, station re-enable after a clear, and reconnecting to the saved network id.
     */
    private fun restoreInternal() {
        logInfo("restoreInternal, wlanInfo = $wlanInfo")
        wlanInfo?.run {
            val startTs = System.currentTimeMillis()

            if (wifiConfiguration != null) {
                WifiUtilsNew.setWifiApConfiguration(wifiConfiguration)
                if (softApEnabled) {
                    WifiUtilsNew.setWifiApEnabled(Services.context, wifiConfiguration, true)
                } else {
                    WifiUtilsNew.setWifiApEnabled(Services.context, wifiConfiguration, false)
                }
            }

            // The soft AP configuration is applied only above Q, matching how saveInternal stored
            // it.
            if (softApConfiguration != null && SysUtils.isBiggerThanQ) {
                WifiUtilsNew.setSoftApConfiguration(softApConfiguration!!)
                if (softApEnabled) {
                    WifiUtilsNew.setWifiApEnabled(Services.context, null, true)
                } else {
                    WifiUtilsNew.setWifiApEnabled(Services.context, null, false)
                }
            }

            if (SysUtils.isBiggerThanO_MR1) {
                try {
                    Thread.sleep(300)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
            }

            setWifiEnabled(Services.context, wifiEnabled)

            if (dualWifiEnabled != WifiUtilsNew.isDualWifiEnabled(Services.context)) {
                WifiUtilsNew.setDualWifiEnabled(Services.context, dualWifiEnabled)
            }

            if (needAutoJoinEnabled) {
                WifiUtilsNew.setAutoJoinEnabled(true)
            }

            if (frequencyBand != WifiUtilsNew.getAutoFrequencyBand()) {
                WifiHelper.setFrequencyBand(frequencyBand, true)
            }

            if (Services.isSysApp() && needRestore) {
                WifiUtilsNew.forgetConnection()
                WifiUtilsNew.enableStationConnection()
            }

            WifiUtilsNew.connect(netWorkId)
            logInfo("restoreInternal, completed cost = ${System.currentTimeMillis() - startTs}ms")
        }

        // Runs even when no snapshot exists, so every restore starts a scan while Wi-Fi is on.
        if (Services.wifiMgr.isWifiEnabled) {
            logInfo("startScan")
            Services.wifiMgr.startScan()
        }

        // Cleared so the next saveWlanInfo takes a fresh snapshot instead of returning early.
        wlanInfo = null
    }

}
