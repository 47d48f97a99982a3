package com.ixnelia.obmevo.heartbeat.core.client

import app.heartbeat.HeartbeatConfig

/**
 * 心跳client抽象接口
 */
interface HeartbeatClient {
    /**
     * 建立到指定地址的心跳连接
     * @param ip 服务端地址
     */
    fun connect(ip: String)

    /**
     * 重新连接
     */
    fun reconnect()

    /**
     * 增加监听器
     * @param listener 监听器
     */
    fun addListener(listener: HeartbeatListener)

    /**
     * 启动连接
     */
    fun start()

    /**
     * 停止连接
     */
    fun stop()

    /**
     * Every callback has an empty default, so a listener overrides only the events it needs.
     */
    open class HeartbeatListener {
        /**
         * 连接中
         */
        open fun onConnecting() {}

        /**
         * 已连接
         */
        open fun onConnected() {}

        /**
         * 连接断开
         * @param isQuit 连接断开原因，true：为主动断开。false：被动断开
         */
        open fun onDisconnected(isQuit: Boolean) {}

        /**
         * 连接异常
         * @param error 异常信息
         */
        open fun onError(error: String) {}

        /**
         * 心跳超时
         */
        open fun onTimeout() {}

        /**
         * 尝试重连
         * @param count 重连次数
         */
        open fun onRetry(count: Int) {}

        /**
         * 已重连
         */
        open fun onReconnected() {}
    }

    companion object ClientFactory {

        /**
         * Returns the UDP client when config.isUdpHeartbeat is set, otherwise the default client.
         * With no argument, a new HeartbeatConfig() makes that choice.
         */
        fun create(config: HeartbeatConfig = HeartbeatConfig()): HeartbeatClient {
            return if (config.isUdpHeartbeat) {
                UdpHeartbeatClient(config)
            } else {
                HeartbeatClient2(config)
            }

        }
    }
}
