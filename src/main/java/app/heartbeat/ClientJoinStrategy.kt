package app.heartbeat

/**
 * What the TCP heartbeat does with the connections it has when another client joins: keep them,
 * or drop them for the newcomer.
 */
enum class ClientJoinStrategy {
    KeepConnectWhenNewJoin,
    DisconnectWhenNewJoin
}
