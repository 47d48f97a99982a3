package obmevo.device

/**
 * How the two phones are joined: over a Wi-Fi hotspot the new phone opens (AP) or over Wi-Fi
 * Direct (P2P).
 */
enum class LinkMode {
    P2P,
    AP
}
