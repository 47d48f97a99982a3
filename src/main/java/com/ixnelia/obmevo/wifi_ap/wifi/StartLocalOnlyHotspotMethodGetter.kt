/*
 * Looks up, by reflection, the declared WifiManager method startLocalOnlyHotspot that takes a
 * SoftApConfiguration, an Executor and a LocalOnlyHotspotCallback, and returns it as a Method.
 */
package com.ixnelia.obmevo.wifi_ap.wifi

import android.net.wifi.SoftApConfiguration
import android.net.wifi.WifiManager
import java.lang.reflect.Method
import java.util.concurrent.Executor

object StartLocalOnlyHotspotMethodGetter : () -> Method {

    override fun invoke(): Method {
        return WifiManager::class.java.getDeclaredMethod(
            "startLocalOnlyHotspot",
            SoftApConfiguration::class.java,
            Executor::class.java,
            WifiManager.LocalOnlyHotspotCallback::class.java
        )
    }
}
