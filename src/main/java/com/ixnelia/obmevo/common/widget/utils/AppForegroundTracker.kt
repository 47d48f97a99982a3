/*
 * Tells foreground from background by counting activities that are started but not yet stopped,
 * and keeps every created, not yet destroyed activity for finishAll. After register installs this
 * singleton as the lifecycle callbacks, start and stop events change the count, and listeners hear
 * only when it crosses zero. Lifecycle callbacks arrive on the main thread.
 */
package com.ixnelia.obmevo.common.widget.utils

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import kotlin.system.exitProcess

object AppForegroundTracker : Application.ActivityLifecycleCallbacks {

    /**
     * Starting A (1), then B (2), then stopping A (1) keeps the app in the foreground.
     */
    private var foregroundCount = 0
    private val listeners = ArrayList<ForegroundListener>()
    private val activities = ArrayList<Activity>()
    private val mainHandler = Handler(Looper.getMainLooper())

    private fun killProcess() {
        runCatching { exitProcess(0) }
    }

    fun addListener(listener: ForegroundListener) {
        // Removing first keeps each listener in the list at most once, and a listener that is
        // added again moves to the end of the notification order.
        listeners.remove(listener)
        listeners.add(listener)
    }

    fun register(application: Application) {
        application.registerActivityLifecycleCallbacks(this)
    }

    fun finishAll(delay: Long = 200, kill: Boolean = false) {
        // runCatching means a failing finish does not stop the remaining activities from being
        // finished.
        activities.forEach { it.runCatching { finish() } }
        if (kill) {
            // The delay, 200 ms by default, gives the finish calls time to run before the process
            // exits.
            mainHandler.postDelayed(::killProcess, delay)
        }
    }

    fun isForeground(): Boolean = foregroundCount > 0

    private fun logForegroundState() {
        val message = if (isForeground()) "app in foreground" else "app in background"

        Log.i("mmmDebug", message)
    }

    fun removeListener(listener: ForegroundListener) {
        listeners.remove(listener)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        activities.add(activity)
        Log.i("mmmDebug", "add $activity, list: ${activities.size}")
    }

    override fun onActivityStarted(activity: Activity) {
        val wasForeground = isForeground()
        foregroundCount++
        logForegroundState()
        val nowForeground = isForeground()
        // Only a change from 0 to 1 notifies listeners. A change from 1 to 2 does nothing.
        if (wasForeground != nowForeground) {
            listeners.forEach {
                if (nowForeground) it.onForeground() else it.onBackground()
            }
        }
    }

    override fun onActivityResumed(activity: Activity) {
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
        val wasForeground = isForeground()
        foregroundCount--
        logForegroundState()
        val nowForeground = isForeground()
        // A change from 1 to 0 calls onBackground on each listener.
        if (wasForeground != nowForeground) {
            listeners.forEach {
                if (nowForeground) it.onForeground() else it.onBackground()
            }
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
        activities.remove(activity)
        Log.i("mmmDebug", "remove $activity, list: ${activities.size}")
    }
}
