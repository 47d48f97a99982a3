/*
 * Binds a MigrationService, initialises its transfer session once it connects, and hands the
 * caller a TransferServer wrapping that bound service. startServer threads a callback through
 * bindMigrationService into MigrationConnection; on connection, initSession runs, then the
 * callback builds the wrapper and delivers it along with the raw service. After that, listener
 * registration, file batches and summary exchange all delegate to the service. stopServer tears
 * the session down on a separate thread and finally unbinds using the same connection object that
 * was bound.
 */
package com.ixnelia.obmevo.business.boxing.widget.exchange.transfer.base.server

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import com.google.gson.Gson
import com.google.protobuf.ByteString
import com.ixnelia.obmevo.base.common.app.BinderImpl
import com.ixnelia.obmevo.base.common.base.Services
import com.ixnelia.obmevo.business.boxing.service.MigrationService
import com.ixnelia.obmevo.business_base.link.manager.WlanStateManager
import com.ixnelia.obmevo.business_base.link.transmgr.TransferSummary
import com.ixnelia.obmevo.migration.base.FileBean
import obmevo.device.LinkState
import message.PushMessage
import task.TaskState
import token.TransToken
import app.transfer.group.TransGroup
import logging.BaseLogger
import kotlin.concurrent.thread
import transfer2.ServerTransListener

/**
 * Wraps a bound MigrationService. Instances come only from startServer(), after the service has
 * connected and its session is initialised.
 */
class BoxingTransferServer(
    private val context: Context,
    private val migrationConnection: ServiceConnection,
    private val migrationService: MigrationService,
) : BaseLogger("BX-BOXING-EX"), TransferServer {

    companion object {

        /**
         * Returns nothing; the server arrives only through onBind after the service connects, so
         * if it never connects, onBind never runs.
         */
        fun startServer(
            context: Context,
            taskId: Int,
            isServer: Boolean,
            serverIp: String,
            transToken: TransToken,
            onBind: (server: TransferServer, transapi: MigrationService) -> Unit
        ) {
            var migrationService: MigrationService? = null
            var migrationConnect: ServiceConnection? = null

            /**
             * 调用回调,创建BoxingTransferServer
             */
            fun invokeCallback() {
                // Both variables are set together in the bind callback; the !! is needed because
                // Kotlin cannot smart-cast local vars that a lambda captures and modifies.
                if (migrationService != null && migrationConnect != null) {
                    onBind(
                        BoxingTransferServer(
                            context,
                            migrationConnect!!,
                            migrationService!!
                        ), migrationService!!
                    )
                }
            }

            bindMigrationService(
                context,
                taskId,
                isServer,
                serverIp,
                transToken
            ) { connection, service ->
                migrationConnect = connection
                migrationService = service
                invokeCallback()
            }
        }

        private fun bindMigrationService(
            context: Context,
            taskId: Int,
            isServer: Boolean,
            serverIp: String,
            transToken: TransToken,
            onBind: (ServiceConnection, MigrationService) -> Unit,
        ) {
            val mIntent = Intent(context, MigrationService::class.java)
            mIntent.putExtra("isServer", isServer)
            mIntent.putExtra("taskId", taskId)
            // BIND_AUTO_CREATE creates the service if it is not running; the MigrationConnection
            // instance becomes the handle later passed to unbindService.
            context.bindService(
                mIntent,
                MigrationConnection(
                    isServer,
                    serverIp,
                    transToken,
                    onBind
                ),
                Context.BIND_AUTO_CREATE
            )
        }
    }

    /**
     * Volatile so that a listener set or cleared by setTransferListener is seen by reads in
     * sendSummary and in the requestSummary reply handler, which may run on other threads.
     */
    @Volatile
    private var listener: ServerTransListener? = null

    override fun stopServer(removeListener: Boolean, terminate: Boolean, reason: String) {
        logInfo("stopServer, removeListener=$removeListener, terminate=$terminate, reason = $reason")
        // The listener is cleared locally and in the service before any teardown starts.
        if (removeListener) {
            setTransferListener(null)
        }
        // A non-daemon thread lets stopServer return at once while keeping the process alive until
        // the steps finish in order: reset, release, CPU off, unbind, then WLAN restore after 1000
        // ms.
        thread(isDaemon = false, name = "stopServer") {
            migrationService.resetTransferManager()
            migrationService.releaseSession(removeListener, terminate)
            migrationService.turnOffCpu()
            // unbindService throws IllegalArgumentException if the connection is not registered,
            // so failures are swallowed to let the WLAN restore still run.
            runCatching {
                context.unbindService(migrationConnection)
            }
            WlanStateManager.restoreDelayed(1000L)
        }
    }

    override fun setTransferListener(transferListener: ServerTransListener?) {
        listener = transferListener
        migrationService.registerListener(transferListener)
    }

    override fun sendFiles(fileList: List<TransGroup<FileBean>>, lastFlag: Boolean) {
        return migrationService.sendFileBatch(fileList, lastFlag)
    }

    override fun sendSummary(summary: TransferSummary) {
        // The local listener receives the summary before it is sent, whatever the send outcome.
        listener?.onTransferSummary(summary)
        val message = PushMessage.newBuilder().apply {
            action = "summary"
            // Seconds since the epoch, truncated to Int.
            timestamp = (System.currentTimeMillis() / 1000).toInt()
            // JSON bytes, which requestSummary decodes with toStringUtf8 into TransferSummary.
            payload = ByteString.copyFrom(Gson().toJson(summary).toByteArray())
        }.build()
        migrationService.sendMessage(message) {
            // The session ends only when the peer reports RECEIVED; the empty message is the
            // handler's required return value.
            if (it.state == TaskState.RECEIVED) {
                migrationService.endSession()
            }
            PushMessage.newBuilder().build()
        }
    }

    override fun requestSummary() {
        // The handler acts only on a RECEIVED state with data whose action is "summary"; every
        // other case is ignored but still answered with "summary reply".
        migrationService.sendMessage {
            logError("summary reciced $it")
            val msg = it.data
            if (it.state == TaskState.RECEIVED && msg != null) {
                if (msg.action == "summary") {
                    listener?.onTransferSummary(
                        Gson().fromJson(
                            msg.payload.toStringUtf8(),
                            TransferSummary::class.java
                        )
                    )
                    // A new session starts only after the received summary has been passed to the
                    // listener.
                    migrationService.startSession()
                }
            }
            PushMessage.newBuilder().apply {
                setMsg("summary reply")
            }.build()
        }
    }

    /**
     * Holds the initSession arguments until the system delivers the binder.
     */
    private class MigrationConnection(
        private val isServer: Boolean,
        private val serverIp: String,
        private val transToken: TransToken,
        private val onBind: (ServiceConnection, MigrationService) -> Unit
    ) : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            // Assumes the binder is a BinderImpl whose mService is a MigrationService; otherwise
            // the casts throw ClassCastException.
            val api =
                ((service as BinderImpl).mService as MigrationService).apply {
                    // Fixed port 20000; the slice buffer is 20971520 bytes, that is 20 × 1024 ×
                    // 1024 = 20 MiB.
                    initSession(
                        isServer,
                        serverIp,
                        Services.context,
                        port = 20000,
                        concurrency = LinkState.pollInterval,
                        sliceBufferCapacity = 20971520L,
                        transToken = transToken
                    )
                }
            // Passes itself so the wrapper can unbind with the exact object that was bound.
            onBind(this, api)
        }

        /**
         * Disconnection is ignored, so the wrapper is not told that the service has gone.
         */
        override fun onServiceDisconnected(name: ComponentName?) {
        }
    }
}
