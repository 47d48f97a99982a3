package tg

import android.net.wifi.p2p.WifiP2pConfig
import androidx.annotation.RequiresApi

/**
 * Builder of a client config that names the group and its passphrase (Android Q and later).
 */
object P2pConfigBuilderFactory {
    @RequiresApi(29)
    fun newBuilder(): WifiP2pConfig.Builder = WifiP2pConfig.Builder()
}
