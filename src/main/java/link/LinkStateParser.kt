package link

/**
 * Maps an ordinal received from the peer back to its LinkStatus; an unknown value reads as
 * UNAVAILABLE.
 */
object LinkStateParser {
    fun parse(status: Int): LinkStatus {
        return LinkStatus.values().getOrNull(status) ?: LinkStatus.UNAVAILABLE
    }
}
