package device

import link.LinkStatus
import java.io.Serializable

/**
 * A peer on the link as the connection layers see it: its network name, display name, the
 * password or address used to join it, its link status and, once validated, the device
 * description it sent (deviceInfo).
 */
data class DeviceInfo(
    var ssid: String = "",
    var name: String = "",
    var password: String? = null,
    var port: Int = -1,
    var status: LinkStatus = LinkStatus.UNAVAILABLE,
    var address: String? = null,
    var host: String? = null,
    var info: String? = null,
    var deviceInfo: obmevo.device.DeviceInfo? = null
) : Serializable
