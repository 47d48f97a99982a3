/*
 * Keeps one shared PushManager connection for the whole process. start creates it and runs its
 * start and listen loop on a new thread. push and terminate run on a single-thread dispatcher and
 * block the caller until that work finishes. registerReceiver throws if start has not run, while
 * the other forwarding methods then do nothing.
 */
package com.ixnelia.obmevo.business_base.link.manager

import message.PushMessage
import kotlinx.coroutines.launch
import kotlinx.coroutines.newFixedThreadPoolContext
import kotlinx.coroutines.runBlocking
import logging.BaseLogger
import push.MessageHandler
import push.PushManager

object PusherManager : BaseLogger("BX-COMMON", "Pusher") {
    /**
     * A single thread, so sends and terminate calls never overlap one another.
     */
    private val dispatcher by lazy { newFixedThreadPoolContext(1, "pusher") }

    private var connection: PushManager? = null

    fun start(host: String?, port: Int) {
        logInfo("start()")
        // Each call replaces the connection without terminating the earlier one.
        connection = PushManager()
        Thread {
            // The push channel runs 1999 ports above the given base port.
            connection!!.start(host, port + 1999)
            connection!!.listenLoop()
        }.apply {
            name = "pusher"
        }.start()
    }

    fun terminate() = runBlocking {
        logInfo("terminate()")
        launch(dispatcher) {
            connection?.terminate()
        }.join()
        logInfo("terminated!!")
    }

    fun unregisterCode(code: Int) {
        connection?.unregisterHandler(code)
    }

    fun registerReceiver(code: Int, receiver: MessageHandler) {
        connection!!.registerHandler(code, receiver)
    }

    fun push(cmd: PushMessage) = runBlocking {
        logInfo("push(${cmd.code})")
        launch(dispatcher) {
            connection?.send(cmd)
        }.join()
        logInfo("push ${cmd.code} finished")
    }

    fun registerMsgCallback(onMsg: MessageHandler) {
        logInfo("registerMsgCallback()")
        connection?.addCallback(onMsg)
    }

    fun removeMsgCallback(callback: MessageHandler) {
        logInfo("removeMsgCallback()")
        connection?.removeCallback(callback)
    }
}
