package link

/**
 * Why a link could not be made or was lost. code travels through the connection callbacks
 * (onFailure(code, message)) and fromCode maps it back.
 */
enum class LinkError(val code: Int, val message: String) {
    NONE(0, "none"),
    LOGIC_ERROR(1, "logic error"),
    AUTH_SERVER_BUSY(100, "server is busy"),
    AUTH_NO_SERVER_ID(101, "no server answered"),
    AUTH_CLIENT_LIMIT(102, "only one device may link"),
    UPDATE_APK_UNKNOW_SUPPORT(103, "peer can not check the app version"),
    AP_CONNECT_TIMEOUT(200, "hotspot connect timeout"),
    AP_CONNECT_UNAVAILABLE(201, "hotspot unavailable"),
    AP_CONNECTION_LOST(202, "hotspot connection lost"),
    P2P_INTERNAL(300, "p2p internal error"),
    P2P_ENABLED(301, "p2p enabled"),
    P2P_DISABLED(302, "p2p disabled"),
    P2P_ACTION_BUSY(303, "p2p busy"),
    P2P_WLAN_NOT_ENABLE(304, "wlan not enabled"),
    P2P_LOCATION_DISABLED(305, "location disabled"),
    P2P_LOCATION_ENABLED(306, "location enabled"),
    P2P_AP_ENABLED(307, "hotspot enabled"),
    P2P_AP_DISABLED(308, "hotspot disabled"),
    P2P_NO_PERMISSION_ACCESS_FINE_LOCATION(309, "no fine location permission"),
    P2P_DISCONNECT(310, "p2p disconnected"),
    P2P_CONNECT_TIMEOUT(311, "p2p connect timeout");

    companion object {
        fun fromCode(code: Int): LinkError {
            return values().firstOrNull { it.code == code } ?: NONE
        }
    }
}
