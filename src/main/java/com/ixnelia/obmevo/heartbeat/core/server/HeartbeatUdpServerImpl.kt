/*
 * Runs a UDP echo loop on one worker thread and feeds every received datagram into a heartbeat
 * detector, which reports start and stop events to the registered listeners. start() discards any
 * existing worker, then submits a new UdpEchoWorker to the single-thread executor and starts the
 * detector. stop() closes the worker's socket and stops the detector. For each datagram, the
 * worker calls onPacketReceived, which calls detector.onBeat, and then echoes one byte back to the
 * sender. The listener list is a plain mutable list shared by the caller, the worker's init and
 * run, and the detector callbacks.
 */
package com.ixnelia.obmevo.heartbeat.core.server

import android.annotation.SuppressLint
import android.net.TrafficStats
import app.heartbeat.HeartBeatManager
import app.heartbeat.HeartbeatConfig
import logging.BaseLogger
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.SocketException
import java.util.concurrent.Executors

/**
 * UDP心跳检测服务器实现类
 * 使用UDP协议实现客户端与服务器之间的心跳检测功能，通过数据包的收发来判断连接状态
 *
 * @param config 心跳配置参数
 */
class HeartbeatUdpServerImpl(
    private val config: HeartbeatConfig
) : BaseLogger("BX-HEARTBEAT", "HeartbeatUdpServerImpl"), HeartbeatServer {
    // 线程池，用于运行UDP回显工作线程
    private val executor = Executors.newFixedThreadPool(1)

    // 服务器监听器列表，用于通知心跳状态变化
    private val listeners = mutableListOf<HeartbeatServer.ServerListener>()

    // UDP回显工作线程实例
    private var worker: UdpEchoWorker? = null

    // 心跳管理器，实际执行心跳检测的组件
    private val detector = object : HeartBeatManager(
        classTag = "ServerDetector",
    ) {
        /**
         * 刷新任务实现，每次休眠2秒
         */
        override fun refreshTask() {
            try {
                // An interrupt or other exception during the sleep is only logged, so the refresh
                // cycle still returns normally.
                Thread.sleep(2000)
            } catch (e: Exception) {
                logError("beat exception: $e")
            }
        }

        /**
         * 获取传输字节数统计
         *
         * @return 接收到的总字节数
         */

        @SuppressLint("ObsoleteSdkInt")
        override fun getBytesTransferred(): Long =
            TrafficStats.getTotalRxBytes()

        /**
         * 心跳开始回调
         */
        override fun startBeat() {
            logError("onConnected")
            listeners.forEach {
                it.onStart()
            }
        }

        /**
         * 连接断开回调
         */
        override fun sendBeat() {
            // Despite its name, this callback reports a lost connection: every listener gets
            // onStop.
            logError("onDeath")
            listeners.forEach {
                it.onStop()
            }
        }

        override fun onBeatMissed(misses: Int) {
            logWarn("onMiss times $misses")
        }

        override fun switchToTcpHeartbeat() {
            logWarn("udp heart is missing switching to tcp heart")
            // Here only a log entry is written and the miss count is reset; no transport is
            // switched in this class.
            resetMissCount()
        }
    }


    /**
     * 添加服务器监听器
     *
     * @param serverListener 要添加的服务器监听器
     */
    override fun addServerListener(serverListener: HeartbeatServer.ServerListener) {
        listeners.add(serverListener)
    }

    /**
     * 数据包接收事件处理
     * 当接收到心跳数据包时，通知心跳管理器刷新计时
     */
    fun onPacketReceived() {
        // This is called from the worker thread once per received datagram, before the echo is
        // sent.
        detector.onBeat()
    }

    /**
     * 启动UDP心跳检测服务
     */
    override fun start() {
        logInfo("start")
        // Stopping first closes the old socket, so the new worker built on the next line can bind
        // config.udpPort again.
        if (worker != null) {
            stop()
        }
        worker = UdpEchoWorker()
        executor.submit(worker)
        detector.start()
    }

    /**
     * 停止UDP心跳检测服务
     */
    override fun stop() {
        logInfo("stop")
        // Closing the socket also unblocks a receive that is waiting in run().
        worker?.close()
        worker = null
        detector.stop()
    }

    /**
     * UDP回显工作线程
     *
     * @constructor 创建UDP回显工作实例
     */
    private inner class UdpEchoWorker : Runnable {
        // 运行状态标志
        @Volatile
        private var running = false
        // 用于回显的缓冲区，只需要一个字节
        private val buffer = ByteArray(1)
        // 数据包对象，用于接收客户端发送的数据
        private val packet: DatagramPacket
        // UDP套接字对象
        private var socket: DatagramSocket? = null

        init {
            // 初始化数据包，缓冲区大小根据配置设定
            val bufferSize = config.byteSize
            // The receive buffer size comes from config.byteSize; longer datagrams are cut to
            // that length, and only the first byte is echoed.
            packet = DatagramPacket(ByteArray(bufferSize), bufferSize)

            try {
                // 创建UDP套接字并绑定到配置的端口
                val datagramSocket = DatagramSocket(config.udpPort)
                // 允许地址重用
                datagramSocket.reuseAddress = true
                // 设置流量类别
                datagramSocket.trafficClass = config.trafficClass
                socket = datagramSocket
            } catch (e: SocketException) {
                logError("HeartBeatServerImp exception: $e")
                listeners.forEach {
                    it.onError(e)
                }
            }
        }

        /**
         * 关闭UDP套接字
         */
        fun close() {
            // The flag is set before closing, so the exception thrown by the blocked receive is
            // logged once and the loop then exits.
            running = true
            socket?.close()
        }

        /**
         * 运行UDP数据包回显循环
         * 接收客户端发送的数据包，并将其回显给客户端
         */
        override fun run() {
            socket?.let {
                while (!running) {
                    try {
                        it.receive(packet)
                        onPacketReceived()
                        // Only the first byte is echoed: an 8-byte datagram gets a 1-byte reply
                        // sent to its source address and port.
                        buffer[0] = packet.data[0]

                        it.send(
                            DatagramPacket(
                                buffer,
                                buffer.size,
                                packet.address,
                                packet.port
                            )
                        )
                    } catch (e: Exception) {
                        // A failure on one packet is logged and the loop goes on to the next
                        // receive.
                        logError("server exception: $e")
                    }
                }
                logInfo("socket closed")
                it.close()
            }
        }


    }
}
