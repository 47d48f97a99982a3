/*
 * Wraps one heartbeat endpoint and turns its events into LinkStatus callbacks. The endpoint is a
 * server or a client, chosen by isServer at construction. startServer or startClient attaches a
 * listener that maps events to LINKED or FAILED, then starts the endpoint. stop shuts down
 * whichever side exists.
 */
package com.ixnelia.obmevo.business_base.link.manager

import com.ixnelia.obmevo.heartbeat.core.client.HeartbeatClient
import com.ixnelia.obmevo.heartbeat.core.server.HeartbeatServer
import logging.BaseLogger
import link.LinkStatus

class HeartbeatManager(private val isServer: Boolean) : BaseLogger("BX-HEARTBEAT") {

    /**
     * Set only when isServer is true and null otherwise, so startServer on a client instance
     * throws NullPointerException at the !!.
     */
    private var server: HeartbeatServer? = null

    /**
     * Set only when isServer is false, so startClient on a server instance fails the same way.
     */
    private var client: HeartbeatClient? = null

    init {
        logDebug("init, $this, isServer: $isServer")
        if (isServer) {
            server = HeartbeatServer.create()
        } else {
            client = HeartbeatClient.create()
        }
    }

    fun startClient(ip: String, onLinkStatusChange: (LinkStatus) -> Unit) {
        logInfo("startClient, $this")
        // The target address is set and the listener added before start() runs.
        client!!.connect(ip)
        client!!.addListener(ClientLinkListener(onLinkStatusChange))
        client!!.start()
        logInfo("startClient, $client")
    }

    fun startServer(onLinkStatusChange: (LinkStatus) -> Unit) {
        logInfo("startServer, $this")
        server!!.addServerListener(ServerLinkListener(onLinkStatusChange))
        server!!.start()
        logInfo("startServer, $server")
    }

    fun stop() {
        logDebug("stop, $this, isServer: $isServer")
        if (isServer) {
            logDebug("stop server: $server")
            server!!.stop()
        } else {
            logDebug("stop client: $client")
            client!!.reconnect()
            client!!.stop()
        }
    }


    /**
     * Client events: a connection reports LINKED and a timeout reports FAILED, each after the base
     * handler runs.
     */
    class ClientLinkListener(private val onLinkStatusChange: (LinkStatus) -> Unit) :
        HeartbeatClient.HeartbeatListener() {
        override fun onConnected() {
            super.onConnected()
            onLinkStatusChange.invoke(LinkStatus.LINKED)
        }

        override fun onTimeout() {
            super.onTimeout()
            onLinkStatusChange.invoke(LinkStatus.FAILED)
        }
    }

    /**
     * Server events: start reports LINKED and stop reports FAILED, each after the base handler
     * runs.
     */
    class ServerLinkListener(
        private val onLinkStatusChange: (LinkStatus) -> Unit
    ) : HeartbeatServer.ServerListener() {
        override fun onStart() {
            super.onStart()
            onLinkStatusChange.invoke(LinkStatus.LINKED)
        }

        override fun onStop() {
            super.onStop()
            onLinkStatusChange.invoke(LinkStatus.FAILED)
        }
    }

}
