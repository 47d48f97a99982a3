package com.ixnelia.obmevo.link

import android.app.Application
import app.heartbeat.HeartbeatConfig
import com.ixnelia.obmevo.business_base.link.manager.HeartbeatManager
import com.ixnelia.obmevo.heartbeat.core.client.HeartbeatClient
import com.ixnelia.obmevo.heartbeat.core.client.HeartbeatClient2
import link.LinkStatus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.net.InetAddress
import java.net.ServerSocket
import java.util.Collections
import java.util.concurrent.atomic.AtomicInteger

/**
 * The heartbeat keeps the link: the old phone sees LINKED once the new phone answers its beats,
 * and FAILED once the new phone goes away.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HeartbeatTest {

    @get:Rule
    val ports = LinkFixtures.FixedPorts()

    private fun await(statuses: List<LinkStatus>, status: LinkStatus, seconds: Int): Boolean {
        val end = System.currentTimeMillis() + seconds * 1000L
        while (System.currentTimeMillis() < end) {
            if (status in statuses) return true
            Thread.sleep(100)
        }
        return false
    }

    @Test
    fun peerGoneIsNoticed() {
        val newPhone = HeartbeatManager(true)
        val oldPhone = HeartbeatManager(false)
        val seenByNew = Collections.synchronizedList(ArrayList<LinkStatus>())
        val seenByOld = Collections.synchronizedList(ArrayList<LinkStatus>())
        newPhone.startServer { seenByNew += it }
        oldPhone.startClient("127.0.0.1") { seenByOld += it }

        assertTrue(await(seenByOld, LinkStatus.LINKED, 15))
        assertTrue(await(seenByNew, LinkStatus.LINKED, 5))
        assertTrue(LinkStatus.FAILED !in seenByOld)

        newPhone.stop()
        assertTrue(await(seenByOld, LinkStatus.FAILED, 60))
        oldPhone.stop()
    }

    /** The TCP client, stopped while connected, lets go of its socket: the new phone reads the end. */
    @Test
    fun tcpClientStoppedWhileConnectedClosesItsSocket() {
        ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { server ->
            val client = HeartbeatClient2(HeartbeatConfig(tcpPort = server.localPort, isUdpHeartbeat = false))
            client.connect("127.0.0.1")
            client.start()
            server.accept().use { peer ->
                peer.soTimeout = 5000
                val input = peer.getInputStream()
                assertTrue(input.read() != -1)
                client.stop()
                // the rest of the first beat, then the end; a socket left open times the read out
                while (input.read() != -1) continue
            }
        }
    }

    /** The TCP client tells its listeners it is connected once its socket is, and not when it lets the link go. */
    @Test
    fun tcpClientReportsConnectedOnlyWhileConnected() {
        ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { server ->
            val client = HeartbeatClient2(HeartbeatConfig(tcpPort = server.localPort, isUdpHeartbeat = false))
            val connected = AtomicInteger()
            client.addListener(object : HeartbeatClient.HeartbeatListener() {
                override fun onConnected() {
                    connected.incrementAndGet()
                }
            })
            client.connect("127.0.0.1")
            client.start()
            server.accept().use {
                assertTrue(LinkFixtures.until(5) { connected.get() == 1 })
                client.reconnect()
                client.stop()
                assertEquals(1, connected.get())
            }
        }
    }
}
