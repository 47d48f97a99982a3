/*
 * Application entry point: once the base class has started up it calls initialize, and it logs the
 * low-memory, trim and terminate callbacks as warnings under the BX-BOXING tag.
 */
package com.ixnelia.obmevo.business.boxing.app

import com.ixnelia.obmevo.base.common.app.BaseApplication
import com.ixnelia.obmevo.base.logger.core.Logger3

class BXApplication : BaseApplication() {

    private val TAG = "BXApplication"

    override fun onCreate() {
        super.onCreate()
        initialize()
    }

    fun initialize() {

    }

    override fun onLowMemory() {
        super.onLowMemory()
        Logger3.w("BX-BOXING", TAG, "on low mem")

    }

    override fun onTerminate() {
        super.onTerminate()
        Logger3.w("BX-BOXING", TAG, "on app terminated")

    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        // The trim level is logged as the raw integer the platform passes in.
        Logger3.w("BX-BOXING", TAG, "on trim mem, level=$level")
    }
}
