/*
 * Service base that logs its lifecycle, hands out a BinderImpl pointing back at itself, and can
 * hold a partial CPU wake lock and a high-performance Wi-Fi lock for its whole life. The binder's
 * mService is set in onBind and onStartCommand and cleared in onUnbind and onDestroy. When
 * turnCpuOn is true, onCreate acquires both locks and onDestroy releases them.
 */
package com.ixnelia.obmevo.base.common.app

import android.app.Service
import android.content.Intent
import android.net.wifi.WifiManager
import android.os.IBinder
import android.os.PowerManager
import com.ixnelia.obmevo.base.logger.core.Logger3

open class BaseService(
    private val tag: String,
    private val clzName: String,
    private val turnCpuOn: Boolean = false
) : Service() {
    private var cpuWakeLock: PowerManager.WakeLock? = null
    private var wifiLock: WifiManager.WifiLock? = null
    private var binder: BinderImpl = BinderImpl()

    fun logDebug(msg: String) {
        // Debug and info lines prefix the instance hash code so logs from separate service
        // instances can be told apart.
        Logger3.d(tag, clzName, "serviceId:${this.hashCode()}," + msg)
    }

    fun logError(msg: String) {
        Logger3.e(tag, clzName, msg)
    }

    fun logInfo(msg: String) {
        Logger3.i(tag, clzName, "serviceId:${this.hashCode()}," + msg)
    }

    fun logVerbose(msg: String) {
        Logger3.v(tag, clzName, msg)
    }

    fun logWarn(msg: String) {
        Logger3.w(tag, clzName, msg)
    }

    override fun onBind(intent: Intent?): IBinder {
        logInfo("onBind")
        binder.mService = this
        return binder
    }

    override fun onCreate() {
        super.onCreate()
        if (turnCpuOn) {
            turnOnCpu()
        }

        logInfo("onCreate")
    }

    override fun onDestroy() {
        binder.mService = null
        super.onDestroy()
        if (turnCpuOn) {
            turnOffCpu()
        }

        logInfo("onDestroy ")
    }

    override fun onLowMemory() {
        super.onLowMemory()
        logDebug("onLowMemory ")
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        logInfo("onStartCommand")
        binder.mService = this
        // The bitwise OR of these flags equals START_REDELIVER_INTENT, so a killed service is
        // restarted and its last intent delivered again.
        return Service.START_REDELIVER_INTENT or Service.START_STICKY
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        super.onTaskRemoved(rootIntent)
        logInfo("onTaskRemoved ")
    }

    override fun onUnbind(intent: Intent?): Boolean {
        logInfo("onUnbind")
        binder.mService = null
        return super.onUnbind(intent)
    }

    fun turnOffCpu() {
        logError("going to release wakelock ....")
        // Release happens on a new thread, so the locks may still be held briefly after this
        // returns.
        Thread {
            cpuWakeLock?.release()
            wifiLock?.release()
            logError("release wakelock finished")
        }.start()
    }

    fun turnOnCpu() {
        logError("going to acquire wakelock ....")
        // Old locks are released first so a repeated call replaces them rather than stacking them;
        // with reference counting off, one release frees each lock.
        wifiLock?.release()
        cpuWakeLock?.release()
        val pm = getSystemService(POWER_SERVICE) as PowerManager
        cpuWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,tag)
        cpuWakeLock!!.setReferenceCounted(false)
        // The timeout is 100 × 60 × 1000 = 6,000,000 ms, after which the CPU lock lapses even if
        // turnOffCpu is never called.
        cpuWakeLock!!.acquire(100 * 60 * 1000L /*100 minutes*/) // 100分钟 timeout
        
        val wifiManager = applicationContext.getSystemService(WIFI_SERVICE) as WifiManager
        wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "bx-wifilock")
        wifiLock!!.setReferenceCounted(false)
        wifiLock!!.acquire()
        
        logError("wakeLock is held: ${cpuWakeLock!!.isHeld},wifilock is held ${wifiLock!!.isHeld}")
    }
}
