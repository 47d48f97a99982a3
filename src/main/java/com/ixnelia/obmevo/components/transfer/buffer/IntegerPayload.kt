/*
 * Holds transfer data in a fixed-capacity heap ByteBuffer whose position serves as both the data
 * size and the end of the hashed range. putBytes and putFile advance that position, and clear()
 * resets it to zero without erasing the bytes.
 */
package com.ixnelia.obmevo.components.transfer.buffer

import chunk.ChunkWriter
import com.ixnelia.obmevo.base.common.utils.IOUtils
import com.ixnelia.obmevo.base.common.utils.Md5Util
import logging.BaseLogger
import java.io.File
import java.io.OutputStream
import java.io.RandomAccessFile
import java.nio.ByteBuffer

class IntegerPayload(
    private val capacity: Int
) : BaseLogger("BX-TRANSFER"), ChunkWriter {

    private val byteBuffer by lazy {
        ByteBuffer.allocate(capacity)
    }

    init {
        logInfo("init buffer @${hashCode()},${System.identityHashCode(this)}")
    }

    override fun byteArray(): ByteArray {
        return byteBuffer.array()
    }

    override fun putBytes(from: ByteArray, start: Int, length: Int) {
        // A relative put advances position by length; going past capacity throws
        // BufferOverflowException.
        byteBuffer.put(from, start, length)
    }

    override fun copyToFile(to: File, toStart: Long, toLength: Int) {
        val tempRAF = RandomAccessFile(to, "rw")
        try {
            tempRAF.seek(toStart)
            // Writes array bytes 0 to toLength regardless of position.
            tempRAF.write(byteBuffer.array(), 0, toLength)
        } finally {
            IOUtils.closeQuietly(tempRAF)
        }
    }

    override fun copyToStream(to: OutputStream, start: Int, length: Long) {
        to.write(byteBuffer.array(), start, length.toInt())
    }

    override fun putFile(from: File, start: Long, length: Long, toStartOffset: Int) {
        val tempRAF = RandomAccessFile(from, "r")
        try {
            tempRAF.seek(start)
            // Reads straight into the backing array at toStartOffset and bypasses the buffer, so
            // the next line moves position by length by hand.
            tempRAF.read(byteBuffer.array(), toStartOffset, length.toInt())
            byteBuffer.position((byteBuffer.position() + length).toInt())
        } finally {
            IOUtils.closeQuietly(tempRAF)
        }
    }

    override fun clear() {
        byteBuffer.clear()
        logInfo("buffer cleared()")
    }

    override fun md5(): String {
        // Hashes only bytes 0 up to position; for example, 30 bytes put gives a hash over those
        // 30, not over the whole capacity.
        return Md5Util.encode(byteBuffer.array().copyOfRange(0, byteBuffer.position()))
    }

    override fun dataSize(): Long = byteBuffer.position().toLong()
}
