/*
 * Defines the start and close lifecycle of an update socket and gives default helpers for copying
 * a stream and exchanging delimited UpdateMessage codes.
 */
package com.ixnelia.obmevo.update

import com.ixnelia.obmevo.update.utils.LogHelper
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

interface IUpdateSocket {
    suspend fun start()
    fun close()

    @Throws(IOException::class)
    fun readAndWrite(
        input: InputStream,
        out: OutputStream,
        fileSize: Long,
        bufferSize: Int = 1024
    ) {
        LogHelper.logInfo(" readAndWrite start:${fileSize}")
        val bytes = ByteArray(bufferSize)
        // Starting count at bufferSize rather than -1 makes the loop run at least once.
        var count = bufferSize
        var readAll = 0L
        while (count != -1) {
            // With a known size, each read asks for at most the bytes still missing, so nothing
            // past the file is consumed; fileSize 2500 with a 1024 buffer reads 1024, 1024, then
            // 452 and stops. A size of 0 or less copies until end of stream.
            count = if (fileSize > 0) {
                input.read(bytes, 0, minOf(bytes.size.toLong(), fileSize - readAll).toInt())
            } else {
                input.read(bytes)
            }
            if (count > 0) {
                out.write(bytes, 0, count)
                out.flush()
                readAll += count
                if (readAll == fileSize) {
                    LogHelper.logInfo(" readAllsize:${fileSize}")
                    break
                }
            }
        }
        LogHelper.logInfo(" readAndWrite total byte:${readAll}")
    }

    @Throws(IOException::class)
    fun receiveUpdateMessage(input: InputStream): UpdateMessage? {
        LogHelper.logInfo("receiveUpdateMessage")
        return UpdateMessage.parseDelimitedFrom(input)?.apply {
            LogHelper.logInfo("receiveUpdateMessage code:${code}")
            return this
        }
    }

    fun sendCode(code: Int, out: OutputStream, data: String? = null) {
        LogHelper.logInfo(" sendCode code:${code}")
        // data is set only when it is non-null; the message is written delimited, and out is not
        // flushed here.
        UpdateMessage.newBuilder().setCode(code).apply {
            data?.let {
                setData(data)
            }
        }.build().apply {
            writeDelimitedTo(out)
        }
        LogHelper.logInfo(" sendCode code:${code} over")
    }

}
