/*
 * Lets a server close a client connection and builds ServerConnectionImpl instances from an
 * accepted socket.
 */
package com.ixnelia.obmevo.heartbeat.core.server

import app.heartbeat.HeartbeatConfig
import java.net.Socket

interface ServerConnection {

    fun disconnect()

    companion object ConnectionFactory {
        // Each callback is given the affected connection as its argument.
        fun createConnection(
            socket: Socket,
            config: HeartbeatConfig,
            onTimeout: (ServerConnection) -> Unit,
            onPeerReset: (ServerConnection) -> Unit
        ): ServerConnectionImpl {
            return ServerConnectionImpl(socket, config, onTimeout, onPeerReset)
        }
    }
}
