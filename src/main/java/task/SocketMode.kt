package task

/**
 * Whether a transfer task waits on its socket: not at all, for an incoming message, or for the
 * reply to what it sent.
 */
enum class SocketMode {
    NONE_BLOCKING,
    BLOCKING_RECEIVE,
    BLOCKING_REPLY
}
