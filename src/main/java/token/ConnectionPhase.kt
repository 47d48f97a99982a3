package token

/**
 * Phase of a transfer session. Sent to the peer as its ordinal (see TransStatusMapper), so the
 * order of the constants is part of the wire format.
 */
enum class ConnectionPhase {
    INIT,
    PREPARED,
    ONGOING,
    FINISHED,
    ERROR,
    TERMINATED
}
