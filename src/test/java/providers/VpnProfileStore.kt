package providers

import android.os.IBinder
import android.os.INetworkManagementServiceFlyme
import android.os.RemoteException
import org.robolectric.shadows.ShadowServiceManager

/**
 * The vendor network-management service's VPN profile store (service "networkmanagement_service_flyme"),
 * which needs system rights on a device: profiles by key, as the VPN kind reads and writes them.
 * One store for the whole run, since the app keeps the service it found.
 */
object VpnProfileStore : INetworkManagementServiceFlyme {
    val profiles = sortedMapOf<String, ByteArray>()

    /** Keys the store refuses to take, as a device's store may. */
    val refused = mutableSetOf<String>()

    /** Lets ServiceManager hand the store out, as the device's service manager would. */
    fun register() = ShadowServiceManager.addBinderService(
        "networkmanagement_service_flyme", INetworkManagementServiceFlyme::class.java, this
    )

    override fun getVpnProfile(key: String, withSecrets: Boolean): ByteArray? = profiles[key]

    override fun putVpnProfile(key: String, value: ByteArray) {
        if (key in refused) throw RemoteException("refused $key")
        profiles[key] = value
    }

    override fun getAllVpnKeys(): Array<String> = profiles.keys.toTypedArray()

    override fun getUidLocalPermission(uid: Int): Int = 0

    override fun setUidLocalPermission(uids: IntArray, mode: Int) = Unit

    override fun asBinder(): IBinder? = null
}
