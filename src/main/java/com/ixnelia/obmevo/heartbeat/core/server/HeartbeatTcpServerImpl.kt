package com.ixnelia.obmevo.heartbeat.core.server

import app.heartbeat.ClientJoinStrategy
import app.heartbeat.HeartbeatConfig
import logging.BaseLogger
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.thread

/**
 * The TCP heartbeat server (config.isUdpHeartbeat false): accepts clients on config.tcpPort and
 * answers their beats through one ServerConnection each.
 */
internal class HeartbeatTcpServerImpl(private val config: HeartbeatConfig) :
    BaseLogger("BX-HEARTBEAT", "HeartbeatTcpServerImpl"), HeartbeatServer {

    private val listeners = CopyOnWriteArrayList<HeartbeatServer.ServerListener>()
    private val connections = CopyOnWriteArrayList<ServerConnection>()

    @Volatile
    private var serverSocket: ServerSocket? = null

    override fun start() {
        logInfo("start on ${config.tcpPort}")
        if (serverSocket != null) stop()
        val socket = ServerSocket().apply {
            reuseAddress = true
            bind(InetSocketAddress(config.tcpPort))
        }
        serverSocket = socket
        listeners.forEach { it.onStart() }
        thread(name = "heartbeat-tcp") {
            try {
                while (!socket.isClosed) {
                    val client = socket.accept()
                    if (config.clientJoinStrategy == ClientJoinStrategy.DisconnectWhenNewJoin) {
                        connections.forEach { it.disconnect() }
                    }
                    connections += ServerConnection.createConnection(client, config, { connection ->
                        connections.remove(connection)
                        listeners.forEach { it.onTimeout() }
                    }, { connection ->
                        connections.remove(connection)
                        listeners.forEach { it.onPeerReset() }
                    })
                    listeners.forEach { it.onConnect() }
                }
            } catch (e: Exception) {
                logError("accept ended: $e")
                if (!socket.isClosed) listeners.forEach { it.onError(e) }
            }
        }
    }

    override fun stop() {
        logInfo("stop")
        serverSocket?.close()
        serverSocket = null
        connections.forEach { it.disconnect() }
        connections.clear()
        listeners.forEach { it.onStop() }
    }

    override fun addServerListener(serverListener: HeartbeatServer.ServerListener) {
        listeners += serverListener
    }
}
