package device

import link.LinkStatus
import java.io.Serializable

/**
 * A peer on the link as the connection layers see it: its network name, display name, the
 * password or address used to join it, and its link status.
 */
data class DeviceInfo(
    var ssid: String? = null,
    var name: String = "",
    var password: String? = null,
    var port: Int = -1,
    var status: LinkStatus = LinkStatus.UNAVAILABLE,
    var address: String? = null,
    var host: String? = null,
    var info: String? = null
) : Serializable
