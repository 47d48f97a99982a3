/*
 * Starts one update transfer in either the client or the server role, chosen from the option's
 * versionType, and keeps the single active IUpdateSocket in a field. Problems found here are
 * emitted as UpdateState.Error on the option's flow instead of thrown, and a null flow drops them.
 * start suspends until the socket's own start returns. close, which is also called on lifecycle
 * destroy, shuts the socket and forgets it.
 */
package com.ixnelia.obmevo.update

import android.text.TextUtils
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.ixnelia.obmevo.update.UpdateConstants.ERROR_HOST_NULL
import com.ixnelia.obmevo.update.UpdateConstants.ERROR_SOCKET
import com.ixnelia.obmevo.update.UpdateConstants.ERROR_UNKNOW_TYPE
import com.ixnelia.obmevo.update.UpdateConstants.VERSION_HIGH
import com.ixnelia.obmevo.update.UpdateConstants.VERSION_LOW
import com.ixnelia.obmevo.update.client.UpdateClientSocket
import com.ixnelia.obmevo.update.server.UpdateServerSocket
import com.ixnelia.obmevo.update.utils.LogHelper

class UpdateManager : DefaultLifecycleObserver {
    private var socket: IUpdateSocket? = null

    private suspend fun startClient(updateOption: UpdateOption) {
        LogHelper.logInfo(" startClient:${updateOption.host}:${updateOption.port}")
        if (TextUtils.isEmpty(updateOption.host)) {
            updateOption.flow?.emit(UpdateState.Error(UpdateError(ERROR_HOST_NULL, RuntimeException("client host is null "))))
            return
        }
        // A leftover socket is closed and replaced for the client role, whereas startServer
        // refuses to start while one exists.
        if (socket != null) {
            LogHelper.logInfo("client socket not null ,close before")
            close()
        }
        LogHelper.logInfo("new UpdateClientSocket")

        // The field is set before start so that close can reach the socket while start is still
        // suspended.
        socket = UpdateClientSocket(updateOption)
        socket!!.start()
    }

    private suspend fun startServer(updateOption: UpdateOption) {
        LogHelper.logInfo(" startServer:${updateOption.port}")
        if (socket != null) {
            updateOption.flow?.emit(UpdateState.Error(UpdateError(ERROR_SOCKET, RuntimeException("socket exits need close before"))))
            return
        }
        socket = UpdateServerSocket(updateOption)
        socket!!.start()
    }

    fun close(): Unit {
        LogHelper.logInfo(" close")
        socket?.close()
        // Clearing the field lets startServer run again after close.
        socket = null
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        LogHelper.logInfo("onDestroy auto close")
        // Exceptions from close are caught and only logged, so lifecycle teardown continues.
        runCatching {
            close()
        }.also {
            if (it.isFailure) {
                LogHelper.logInfo("${it.javaClass.name},logCatch error:${it.exceptionOrNull()}")
            }
        }
    }

    suspend fun start(updateOption: UpdateOption) {
        LogHelper.logInfo(" start:${updateOption.versionType} --- $VERSION_HIGH ----- $VERSION_LOW ----- 255")
        LogHelper.logInfo("highVersionCode:${updateOption.highVersionCode} lowVersionCode:${updateOption.lowVersionCode}")
        // Any versionType besides these two, including VERSION_EQUAL, gets ERROR_UNKNOW_TYPE.
        when (updateOption.versionType) {
            UpdateConstants.VERSION_HIGH -> startClient(updateOption)
            UpdateConstants.VERSION_LOW -> startServer(updateOption)
            else -> {
                updateOption.flow?.emit(
                    UpdateState.Error(
                        UpdateError(
                            ERROR_UNKNOW_TYPE,
                            RuntimeException("UnKnowType: ${updateOption.versionType}")
                        )
                    )
                )
                return
            }
        }
    }

}
