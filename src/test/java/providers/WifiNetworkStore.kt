package providers

import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowWifiManager

/**
 * The device's store of saved Wi-Fi networks as the system side of the hidden
 * WifiManager.save(config, listener) keeps it, which Robolectric's WifiManager lacks: a saved
 * network joins the configured networks. Tests name it in @Config(shadows = ...).
 */
@Implements(WifiManager::class)
class WifiNetworkStore : ShadowWifiManager() {
    @Implementation
    protected fun save(config: WifiConfiguration, listener: WifiManager.ActionListener?) {
        addNetwork(config)
    }
}
