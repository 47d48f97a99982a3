/*
 * Sends this app's installed APK to a server over TCP, answering the server's requests one at a
 * time. start connects to the option's host and port, emits Connected, then waitServerMessage
 * reads length-delimited UpdateMessages and dispatches each one. A file-info request is answered
 * with the APK size, MD5 and highVersionCode. A file request streams the APK body. Completion
 * closes the socket and emits SendFileSuccess. fileSize is shared state: writeFileInfo sets it and
 * writeFile reads it, so the server must ask for file info before asking for the file, or
 * writeFile passes -1.
 */
package com.ixnelia.obmevo.update.client

import android.text.TextUtils
import com.ixnelia.obmevo.base.common.utils.Md5Util
import com.ixnelia.obmevo.update.FileInfo
import com.ixnelia.obmevo.update.IUpdateSocket
import com.ixnelia.obmevo.update.UpdateConstants.CONNECT_TIME_OUT
import com.ixnelia.obmevo.update.UpdateConstants.ERROR_HOST_NULL
import com.ixnelia.obmevo.update.UpdateConstants.ERROR_SOCKET
import com.ixnelia.obmevo.update.UpdateConstants.TIME_OUT
import com.ixnelia.obmevo.update.UpdateConstants.UPDATE_CODE_COMPLETE
import com.ixnelia.obmevo.update.UpdateConstants.UPDATE_CODE_FILE_ERROR
import com.ixnelia.obmevo.update.UpdateConstants.UPDATE_CODE_FILE_INFO
import com.ixnelia.obmevo.update.UpdateConstants.UPDATE_CODE_NEED_FILE
import com.ixnelia.obmevo.update.UpdateConstants.UPDATE_CODE_NEED_FILE_INFO
import com.ixnelia.obmevo.update.UpdateError
import com.ixnelia.obmevo.update.UpdateMessage
import com.ixnelia.obmevo.update.UpdateOption
import com.ixnelia.obmevo.update.UpdateState
import com.ixnelia.obmevo.update.utils.LogHelper
import com.ixnelia.obmevo.update.utils.closeStream
import java.io.EOFException
import java.io.File
import java.io.InputStream
import java.io.OutputStream
import java.net.InetSocketAddress
import java.net.Socket

class UpdateClientSocket(val updateOption: UpdateOption) : IUpdateSocket {

    /**
     * Created in start and set back to null by close.
     */
    var socket: Socket? = null

    /**
     * Stays -1 until writeFileInfo stores the APK length.
     */
    private var fileSize: Long = -1

    private suspend fun onReceiveServerMessage(
        updateMessage: UpdateMessage,
        input: InputStream,
        out: OutputStream
    ) {
        LogHelper.logInfo("  receiveClient :" + updateMessage.code)
        // 6: send file info, 5: send file body, 3: server finished receiving
        when (updateMessage.code) {
            // No branch handles other codes, so the exchange stops without further reads and start
            // returns normally, leaving the socket open.
            UPDATE_CODE_NEED_FILE_INFO -> writeFileInfo(input, out)
            UPDATE_CODE_NEED_FILE -> writeFile(input, out)
            UPDATE_CODE_COMPLETE -> {
                // This branch does not call waitServerMessage, so the recursion ends here; the
                // socket is already closed by the time collectors see SendFileSuccess.
                close()
                updateOption.flow?.emit(UpdateState.SendFileSuccess)
            }
        }
    }

    private suspend fun waitServerMessage(input: InputStream, out: OutputStream) {
        LogHelper.logInfo("waitServerMessage")
        // Each handler calls back here, so the protocol runs as recursion until code 3. A server
        // that ends the exchange before code 3 (it gave up, or its link dropped) throws here,
        // which start reports as error 11.
        val updateMessage = UpdateMessage.parseDelimitedFrom(input)
            ?: throw EOFException("server ended the exchange")
        onReceiveServerMessage(updateMessage, input, out)
    }

    private suspend fun writeFileInfo(input: InputStream, out: OutputStream) {
        LogHelper.logInfo("writeFileInfo")
        // sourceDir is the path of the installed base APK, and that file is what gets sent.
        val sourceDir = updateOption.context.applicationContext.applicationInfo.sourceDir
        val file = File(sourceDir)
        if (!file.exists()) {
            // After reporting the missing file, the client still waits for the server's next
            // message instead of ending the exchange.
            sendCode(UPDATE_CODE_FILE_ERROR, out, "file not exits")
        } else {
            // The length is stored so that writeFile can later pass the same size to readAndWrite.
            val length = file.length().also { fileSize = it }
            val md5 = Md5Util.encode(file)
            val updateMessage =
                UpdateMessage.newBuilder().setCode(UPDATE_CODE_FILE_INFO)
                    .setFileInfo(
                        FileInfo.newBuilder().setMd5(md5).setSize(length)
                            .setVersion(updateOption.highVersionCode).build()
                    ).build()
            // The length prefix matches the parseDelimitedFrom reads on the receiving side.
            updateMessage.writeDelimitedTo(out)
            //发送文件长度 以及 md5
        }
        waitServerMessage(input, out)
    }

    private suspend fun writeFile(input: InputStream, out: OutputStream) {
        val sourceDir = updateOption.context.applicationContext.applicationInfo.sourceDir
        val file = File(sourceDir)
        // use closes only the file stream; the socket's output stays open for later messages.
        file.inputStream().use { readAndWrite(it, out, fileSize) }
        waitServerMessage(input, out)
    }

    override fun close() {
        LogHelper.logInfo("client close")
        try {
            // Errors while closing are logged and swallowed, and socket becomes null, so a second
            // close does nothing.
            socket?.closeStream()
            socket?.close()
        } catch (e: Throwable) {
            LogHelper.logInfo("client close error:" + e)
        }
        socket = null
    }

    /**
     * Only adds logging of the socket's read timeout before the shared copy loop runs.
     */
    override fun readAndWrite(input: InputStream, out: OutputStream, fileSize: Long, buffer: Int) {
        LogHelper.logInfo("readAndWrite:" + socket?.soTimeout)
        super.readAndWrite(input, out, fileSize, buffer)
    }

    override suspend fun start() {
        // The socket is created before the host check, so an empty host leaves an unconnected
        // socket in the field.
        socket = Socket()
        val host = updateOption.host
        // isEmpty is true for both null and an empty host, which is why the !! on the host below
        // cannot fail.
        if (TextUtils.isEmpty(host)) {
            updateOption.flow?.emit(
                UpdateState.Error(
                    UpdateError(
                        ERROR_HOST_NULL,
                        RuntimeException("host null")
                    )
                )
            )
            return
        }

        socket?.run {
            LogHelper.logInfo(" connect before")
            this.tcpNoDelay = true
            // Any blocking read that waits longer than TIME_OUT throws, and the catch below
            // reports that as an error.
            this.soTimeout = TIME_OUT
            // connect sits outside the try, so a failure to connect propagates out of start
            // without closing the socket or emitting Error.
            connect(InetSocketAddress(updateOption.host!!, updateOption.port), CONNECT_TIME_OUT)
            LogHelper.logInfo(" connect complete")
            updateOption.flow?.emit(UpdateState.Connected)
            try {
                val input = getInputStream()
                val out = getOutputStream()
                LogHelper.logInfo(" input:" + (input == null) + " and out " + (out == null))
                // The whole protocol, including every file transfer, runs inside this one call.
                waitServerMessage(input!!, out!!)
            } catch (e: Throwable) {
                // The qualifier is needed because a bare close() inside run would resolve to
                // Socket.close and skip closeStream and clearing the field.
                this@UpdateClientSocket.close()
                updateOption.flow?.emit(
                    UpdateState.Error(
                        UpdateError(
                            ERROR_SOCKET,
                            e
                        )
                    )
                )
            }
        }
    }
}
