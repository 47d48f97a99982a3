/*
 * Helpers for length-prefixed protobuf framing over streams. writeHeaderAndData sends a four-byte
 * little-endian size and then the serialized bytes, and readHead with ByteArray.toInt gives that
 * size back on the reading side. Int.toByteArray and ByteArray.toInt undo each other for four-byte
 * arrays. closeStream shuts a socket down in both directions.
 */
package com.ixnelia.obmevo.update.utils

import com.google.protobuf.MessageLite
import java.io.InputStream
import java.io.OutputStream
import java.net.Socket

/**
 * Shuts down input, then output, without closing the socket itself; any exception is only logged.
 */
public fun Socket.closeStream() {
    try {
        LogHelper.logInfo("closeStream start")
        if (!isInputShutdown) {
            shutdownInput()
        }
        if (!isOutputShutdown) {
            shutdownOutput()
        }
        LogHelper.logInfo("closeStream over")
    } catch (ex: Throwable) {
        LogHelper.logInfo("${Result::class.java.name},logCatch error:$ex")
    }
}

/**
 * One read call may fill fewer than headSize bytes. The count is only logged, and unfilled slots
 * stay zero.
 */
public fun InputStream.readHead(headSize: Int = 4): ByteArray {
    val headBuff = ByteArray(headSize)
    val read = this.read(headBuff)
    LogHelper.logInfo("readHead :$read and $headSize")
    return headBuff
}

public fun MessageLite.readHeaderAndData(inputStream: InputStream) {
    val size = inputStream.readHead().toInt()
}

/**
 * Little-endian: byte i holds bits 8*i to 8*i+7, so 258 becomes [2, 1, 0, 0].
 */
public fun Int.toByteArray(): ByteArray {
    val result = ByteArray(4)
    for (i in 0 until 4) {
        result[i] = (this shr 8 * i).toByte()
    }
    return result
}

/**
 * Masking with 0xFF stops negative bytes from sign-extending, so [2, 1, 0, 0] gives 258.
 */
public fun ByteArray.toInt(): Int {
    var result = 0
    for (i in this.indices) {
        result = result or ((this[i].toInt() and 0xFF) shl 8 * i)
    }
    return result
}

/**
 * The header is the length of the serialized bytes, so the reader knows how many bytes follow.
 */
public fun MessageLite.writeHeaderAndData(outputStream: OutputStream) {
    val byteArray = toByteArray()
    // 写入文件大小，包头
    outputStream.write(byteArray.size.toByteArray())
    // 写入文件内容
    outputStream.write(byteArray)
    outputStream.flush()
}
