/*
 * Application base that runs every ApplicationInitSpi found by ServiceLoader and tracks the most
 * recently created activity. Implementations are loaded when the object is constructed, then each
 * receives onInit(this, true) after super.onCreate, in the loader's iteration order. Memory and
 * termination callbacks only log a warning.
 */
package com.ixnelia.obmevo.base.common.app

import android.app.Activity
import android.app.Application
import android.os.Build
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatDelegate
import com.ixnelia.obmevo.base.common.app.interfaces.ApplicationInitSpi
import com.ixnelia.obmevo.base.logger.core.Logger3
import java.lang.ref.WeakReference
import java.util.ServiceLoader

open class BaseApplication : Application() {
    companion object {
        /**
         * Held weakly so the activity can still be collected; it is set on every activity creation
         * and cleared on any activity destruction, even of an activity other than the one it
         * holds.
         */
        var currentActivityRef: WeakReference<Activity>? = null
    }

    private val mApplicationInitSpiList = mutableListOf<ApplicationInitSpi>()

    init {

        val serviceLoader = ServiceLoader.load(ApplicationInitSpi::class.java)
        // All implementations are added at once; with none on the classpath the list stays empty
        // and onCreate goes straight to registering the callbacks.
        mApplicationInitSpiList.addAll(serviceLoader)
    }

    fun mzNightModeUseOf() : Int{
        // Below Android 10 this returns MODE_NIGHT_FOLLOW_SYSTEM; on Android 10 and above it
        // returns the literal 0, and either way the chosen value is logged.
        val lastInitNightMode = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
        } else {
            0
        }

        Log.w("BX-COMMON", "F11 initNightMode = ${lastInitNightMode}")
        return lastInitNightMode
    }

    override fun onCreate() {
        super.onCreate()
        mApplicationInitSpiList.forEach {
            it.onInit(this, true)
        }

        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                currentActivityRef = WeakReference(activity)
            }

            override fun onActivityDestroyed(activity: Activity) {
                currentActivityRef = null
            }

            override fun onActivityPaused(activity: Activity) {
            }

            override fun onActivityResumed(activity: Activity) {
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
            }

            override fun onActivityStarted(activity: Activity) {
            }

            override fun onActivityStopped(activity: Activity) {
            }
        })
    }

    override fun onLowMemory() {
        super.onLowMemory()
        Logger3.w("BX-COMMON", this::class.java.name, "on low mem")
    }

    override fun onTerminate() {
        super.onTerminate()
        Logger3.w("BX-COMMON", this::class.java.name, "on app terminated")
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        Logger3.w("BX-COMMON", this::class.java.name, "on trim mem")
    }
}
