/*
 * Sends UDP heartbeats to one server and reports each outcome to its listeners. A HeartBeatManager
 * subclass drives it: its refreshTask hook calls the private sendBeat, which opens a fresh socket,
 * sends a one-byte sequence number and blocks for a reply. A reply clears the manager's miss count
 * and signals onBeat, and any exception reaches listeners as onError. connect must run before
 * start so that serverAddress is set.
 */
package com.ixnelia.obmevo.heartbeat.core.client

import android.annotation.SuppressLint
import android.net.TrafficStats
import app.heartbeat.HeartBeatManager
import app.heartbeat.HeartbeatConfig
import logging.BaseLogger
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.UnknownHostException

internal class UdpHeartbeatClient(private val config: HeartbeatConfig) :
    HeartbeatClient, BaseLogger("BX-HEARTBEAT", "HeartbeatUdpClientImpl") {

    /**
     * Resolves the host once; on UnknownHostException the error is only logged and serverAddress
     * keeps its earlier value, which is null on first use.
     */
    override fun connect(ip: String) {
        logInfo("setIP, $ip")
        serverIp = ip
        try {
            serverAddress = InetAddress.getByName(ip)
        } catch (e: UnknownHostException) {
            logError("client get server host($ip) error: $e")
        }
    }

    override fun reconnect() {
        logInfo("disConnectToServer")
    }

    override fun addListener(listener: HeartbeatClient.HeartbeatListener) {
        listeners += listener
    }

    private var serverIp: String? = null
    private var serverAddress: InetAddress? = null
    /**
     * Must stay declared above sendBuffer, whose initializer reads it; as a Byte it wraps from 127
     * to -128 after enough beats.
     */
    private var beatSequence = 0.toByte()
    private var sentPacket: DatagramPacket? = null

    //region Heartbeat
    private val sendBuffer = byteArrayOf(beatSequence)
    /**
     * Reused for every receive; only the arrival of a reply matters, and its contents are never
     * examined.
     */
    private val receivePacket = DatagramPacket(ByteArray(config.byteSize), config.byteSize)

    private val listeners = mutableListOf<HeartbeatClient.HeartbeatListener>()

    //endregion

    //region HeartBeatManager
    private val detector = object : HeartBeatManager("ClientDetector") {
        override fun refreshTask() {
            this@UdpHeartbeatClient.sendBeat()
        }

        @SuppressLint("ObsoleteSdkInt")
        override fun getBytesTransferred(): Long {
            return TrafficStats.getTotalTxBytes()
        }

        override fun startBeat() {
            logError("onConnected")
            listeners.forEach {
                it.onConnected()
            }
        }

        // This overrides the manager's sendBeat hook, which differs from the outer private
        // sendBeat, and reports onTimeout to every listener.
        override fun sendBeat() {
            logError("onDeath")
            listeners.forEach {
                it.onTimeout()
            }
        }

        override fun onBeatMissed(number: Int) {
            logWarn("onMiss times $number")
        }

        // Only logs and clears the miss count; nothing here starts a TCP heartbeat.
        override fun switchToTcpHeartbeat() {
            logWarn("udp heart is missing switching to tcp heart")
            resetMissCount()
        }
    }

    //endregion

    private fun sendBeat() {
        // Each beat gets a new socket, and a positive soTimeout bounds the blocking receive, so a
        // lost reply surfaces as an exception.
        var socket: DatagramSocket? = null
        try {
            socket = DatagramSocket()
            socket.reuseAddress = true
            socket.soTimeout = config.udpSoTimeout
            socket.trafficClass = config.trafficClass

            // 发送操作
            beatSequence++
            sendBuffer[0] = beatSequence
            sentPacket = DatagramPacket(
                sendBuffer,
                sendBuffer.size,
                serverAddress,
                config.udpPort
            )

            socket.send(sentPacket)

            // 读取操作
            socket.receive(receivePacket)
            onReply()
            socket.close()
            return
        } catch (e: Exception) {
            // Send errors and receive timeouts both land here: listeners get onError with the
            // exception text, and the miss count is left unchanged.
            logError("beat failed $serverAddress:${config.udpPort}, exception: $e.")
            listeners.forEach {
                it.onError(e.toString())
            }

            logInfo("socket closed")
            socket?.close()
        }
    }

    private fun onReply() {
        detector.resetMissCount()
        detector.onBeat()
    }

    override fun start() {
        logInfo("start")
        detector.start()
    }

    override fun stop() {
        logInfo("stop")
        detector.stop()
    }
}
