package link

/**
 * State of the link between the two phones. Sent to the peer as its ordinal (see
 * obmevo.device.DeviceInfo), so the order of the constants is part of the wire format.
 */
enum class LinkStatus {
    UNAVAILABLE,
    AVAILABLE,
    INVITING,
    LINKED,
    FAILED
}
