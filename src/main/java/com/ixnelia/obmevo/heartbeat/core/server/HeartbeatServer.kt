/*
 * Declares the server side of the heartbeat, its listener callbacks and a factory that picks the
 * UDP or TCP implementation from the config.
 */
package com.ixnelia.obmevo.heartbeat.core.server

import app.heartbeat.HeartbeatConfig

/**
 * @Description Server端心跳检测类
 */
interface HeartbeatServer {
    /**
     * 开始心跳
     */
    fun start()

    /**
     * 关闭心跳
     */
    fun stop()

    fun addServerListener(serverListener: ServerListener)

    /**
     * Every callback defaults to a no-op, so a listener overrides only the events it needs.
     */
    open class ServerListener {
        open fun onStart() {}
        open fun onStop() {}
        open fun onConnect() {}
        open fun onTimeout() {}
        open fun onPeerReset() {}
        open fun onError(e: Exception) {}
    }

    companion object ServerFactory {
        fun create(config: HeartbeatConfig = HeartbeatConfig()): HeartbeatServer {
            // Any config with isUdpHeartbeat false gets HeartbeatTcpServerImpl.
            return if (config.isUdpHeartbeat)
                HeartbeatUdpServerImpl(config)
            else
                HeartbeatTcpServerImpl(config)
        }
    }
}
