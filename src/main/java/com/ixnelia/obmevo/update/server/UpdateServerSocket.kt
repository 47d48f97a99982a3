/*
 * Runs the receiving side of an APK transfer over one TCP connection. start binds a ServerSocket
 * on the configured port and accepts one client. The server then asks for file info and then for
 * the file, writing the bytes into an update_apk folder under the app cache. It checks size and
 * MD5 before confirming completion. Results go to updateOption.flow as Connected,
 * ReceiveFileSuccess or Error states. The socket field is shared state: close sets it to null, and
 * needFile checks it before retrying, so closing the server stops further retries.
 */
package com.ixnelia.obmevo.update.server

import com.ixnelia.obmevo.base.common.utils.Md5Util
import com.ixnelia.obmevo.update.IUpdateSocket
import com.ixnelia.obmevo.update.UpdateConstants.ERROR_FILE_GET_FAIL
import com.ixnelia.obmevo.update.UpdateConstants.ERROR_PORT_IN_USE
import com.ixnelia.obmevo.update.UpdateConstants.ERROR_SOCKET
import com.ixnelia.obmevo.update.UpdateConstants.TIME_OUT
import com.ixnelia.obmevo.update.UpdateConstants.UPDATE_CODE_COMPLETE
import com.ixnelia.obmevo.update.UpdateConstants.UPDATE_CODE_FILE_INFO
import com.ixnelia.obmevo.update.UpdateConstants.UPDATE_CODE_NEED_FILE
import com.ixnelia.obmevo.update.UpdateConstants.UPDATE_CODE_NEED_FILE_INFO
import com.ixnelia.obmevo.update.UpdateError
import com.ixnelia.obmevo.update.UpdateMessage
import com.ixnelia.obmevo.update.UpdateOption
import com.ixnelia.obmevo.update.UpdateState
import com.ixnelia.obmevo.update.utils.LogHelper.logInfo
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.net.InetSocketAddress
import java.net.ServerSocket

internal class UpdateServerSocket(val updateOption: UpdateOption) : IUpdateSocket {
    /**
     * Set only after a successful bind in start and reset to null by close; waitClientConnect
     * returns without accepting when it is null.
     */
    var socket: ServerSocket? = null

    /**
     * Both checks must pass, so a file of the expected length but with different content still
     * returns false.
     */
    private fun checkFile(md5: String, size: Long, file: File): Boolean {
        val len = file.length()
        val encode = Md5Util.encode(file)
        val result = (len == size) && (encode == md5)
        logInfo(" checkFile ${file.absolutePath}  result:${result}  size:$size md5:$md5 file size:${len} file md5:$encode")
        return (result)
    }

    /**
     * Deletes only the direct entries of the folder, and runCatching swallows any error; listFiles
     * returns null for a missing folder, so nothing happens then.
     */
    private fun deleteCache(dirFile: File) {
        kotlin.runCatching {
            dirFile.listFiles()?.forEach {
                it.delete()
            }
        }
    }

    /**
     * Each failed check sends NEED_FILE again and rereads the whole file. The guard allows
     * recursion from retryIndex 0, 1 and 2, so there are at most four reads: a failure at index 3
     * emits ERROR_FILE_GET_FAIL.
     */
    private suspend fun needFile(
        filePath: String,
        size: Long,
        md5: String,
        input: InputStream,
        out: OutputStream,
        retryIndex: Int = 0
    ) {
        logInfo(" need file:$retryIndex")
        // request the apk data from the client
        sendCode(UPDATE_CODE_NEED_FILE, out)
        val newFile = readApkFile(filePath, input, out, size)
        if (checkFile(md5, size, newFile)) {
            logInfo(" update check success")
            // the received file matched size and md5
            sendCode(UPDATE_CODE_COMPLETE, out)
            // Success is emitted only after waitClientClose returns, that is after the client ends
            // the stream or the read fails or times out.
            waitClientClose(input, out)
            updateOption.flow?.emit(UpdateState.ReceiveFileSuccess(newFile))
        } else {
            // Retries stop as soon as close has nulled or closed the server socket.
            if (retryIndex <= 2 && socket != null && socket?.isClosed == false) {
                logInfo(" update check fail:$retryIndex")
                needFile(filePath, size, md5, input, out, retryIndex + 1)
            } else {
                logInfo("needFile retryIndex:$retryIndex, ${socket?.isClosed}")
                updateOption.flow?.emit(
                    UpdateState.Error(
                        UpdateError(
                            ERROR_FILE_GET_FAIL
                        )
                    )
                )
            }
        }
    }

    private suspend fun onReceiveClientMessage(
        updateMessage: UpdateMessage,
        input: InputStream,
        out: OutputStream
    ) {
        logInfo(" onReceiveServerMessage:${updateMessage.code}")
        // Only FILE_INFO continues the exchange; any other code returns, and waitClientConnect
        // then closes the connection.
        when (updateMessage.code) {
            // the client sent the info of the file to transfer
            UPDATE_CODE_FILE_INFO -> {
                readFileInfo(updateMessage, input, out)
            }
            else -> {
                return
            }
        }
    }

    private fun readApkFile(
        filePath: String,
        input: InputStream,
        out: OutputStream,
        size: Long
    ): File {
        logInfo(" readApkFile")
        // Any earlier file at this path is replaced, so a retry never appends to a failed attempt.
        val file = File(filePath)
        if (file.exists()) {
            file.delete()
        }
        file.createNewFile()
        // use closes the output stream even when reading throws, so the file can be deleted or
        // checked afterwards.
        FileOutputStream(file).use { readAndWrite(input, it, size) }
        return file
    }

    private suspend fun readFileInfo(
        updateMessage: UpdateMessage,
        input: InputStream,
        out: OutputStream
    ) {
        logInfo(" readFileInfo")
        logInfo("it code:${updateMessage.code}")
        updateMessage.fileInfo?.let {
            val md5 = it.md5
            val size = it.size
            logInfo("md5:$md5 and size:$size")
            val cacheDir = updateOption.context.cacheDir.canonicalPath + File.separator + "update_apk"
            logInfo("cache dir:$cacheDir")
            val cacheFile = File(cacheDir)
            if (!cacheFile.exists()) {
                cacheFile.mkdirs()
            }
            // The name comes from the client's version field, so it is resolved to a canonical
            // path before use.
            val apkFile = File(cacheFile, "${it.version}.apk").canonicalFile
            // Rejects names that escape the cache folder: a version of "../x" resolves to
            // cacheDir's parent, the parent paths differ, and an error is emitted instead of
            // writing.
            if (apkFile.parentFile?.path != cacheFile.canonicalPath) {
                logInfo("readFileInfo invalid file name:${apkFile.path}")
                updateOption.flow?.emit(
                    UpdateState.Error(
                        UpdateError(
                            ERROR_FILE_GET_FAIL
                        )
                    )
                )
                return
            }
            // Clears older downloads so the folder holds only the file about to be received.
            deleteCache(cacheFile)
            needFile(apkFile.path, size, md5, input, out, 0)
        }
    }

    private suspend fun waitClientClose(input: InputStream, out: OutputStream) {
        val startTime = System.currentTimeMillis()
        val isFail = kotlin.runCatching {
            // Blocks for at most the socket timeout; a read of -1 means the client closed its
            // side.
            val read = input.read()
            if (read == -1) {
                logInfo("waitClientClose read -1  case:${System.currentTimeMillis() - startTime} ")
                close()
            }
        }
        logInfo("waitClientClose read fail: ${isFail.isFailure}  case:${System.currentTimeMillis() - startTime} ")
    }

    private suspend fun waitClientConnect() {
        logInfo(" waitClientConnect")
        val client = socket ?: return
        // accept blocks until a client connects, and each start serves one client only.
        val accept = client.accept() ?: return
        try {
            updateOption.flow?.emit(UpdateState.Connected)
            // Without a timeout, a client that stalls would block every later read forever.
            accept.soTimeout = TIME_OUT
            accept.tcpNoDelay = true
            val input = accept.getInputStream()
            val out = accept.getOutputStream()
            // ask the connected client for its message
            sendCode(UPDATE_CODE_NEED_FILE_INFO, out)
            waitClientMessage(input, out)
        } finally {
            // The accepted connection is closed on every path, including exceptions from the
            // exchange.
            kotlin.runCatching {
                accept.close()
            }
        }
    }

    private suspend fun waitClientMessage(input: InputStream, out: OutputStream) {
        logInfo(" waitClientMessage")
        // A null result ends the exchange without a reply.
        val receiveMessage = UpdateMessage.parseDelimitedFrom(input)
        receiveMessage?.let {
            logInfo(" waitClientMessage receive:${it.code}")
            onReceiveClientMessage(it, input, out)
        }
    }

    /**
     * May run more than once, from waitClientClose and from start's error path; it tolerates a
     * null socket and only logs close failures.
     */
    override fun close() {
        logInfo("${Thread.currentThread()}:server close")
        kotlin.runCatching {
            socket?.close()
        }.onFailure {
            logInfo("server close error:$it")
        }
        socket = null
    }

    /**
     * The inner catch reports bind failures as ERROR_PORT_IN_USE; the outer one reports failures
     * during accept or the transfer as ERROR_SOCKET.
     */
    override suspend fun start() {
        try {
            try {
                val server = ServerSocket()
                // Must be set before bind to take effect, so the port can be rebound while an
                // earlier connection lingers.
                server.reuseAddress = true
                server.bind(InetSocketAddress(updateOption.port))
                logInfo(" bind success")
                socket = server
            } catch (e: Exception) {
                logInfo("start server socket error,绑定接口失败:$e")
                updateOption.flow?.emit(
                    UpdateState.Error(
                        UpdateError(
                            ERROR_PORT_IN_USE,
                            e
                        )
                    )
                )
                close()
                return
            }
            waitClientConnect()
        } catch (e: Throwable) {
            updateOption.flow?.emit(UpdateState.Error(UpdateError(ERROR_SOCKET, e)))
            close()
        }
    }
}
