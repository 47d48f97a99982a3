/*
 * Wraps a caller-supplied byte array as a ChunkWriter, reading stream copies and the hash straight
 * from it while a counter tracks the data size.
 */
package com.ixnelia.obmevo.components.transfer.buffer

import chunk.ChunkWriter
import com.ixnelia.obmevo.base.common.utils.Md5Util
import java.io.File
import java.io.OutputStream

class ByteArrayPayload(
    private val buffer: ByteArray
) : ChunkWriter {

    /**
     * Starts at the array length, so a fresh payload reports its whole array as data; clear() sets
     * it to zero without touching the bytes.
     */
    private var written = buffer.size

    override fun byteArray(): ByteArray = buffer

    override fun putBytes(from: ByteArray, start: Int, length: Int) {
        for (i in 0 until length){
            buffer[written] = from[start + i]
            written++
        }
    }

    override fun copyToFile(to: File, toStart: Long, toLength: Int) {
        //do nothing
    }

    override fun copyToStream(to: OutputStream, start: Int, length: Long) {
        to.write(buffer, start, length.toInt())
    }

    override fun putFile(from: File, start: Long, length: Long, toStartOffset: Int) {
        //do nothing
    }

    override fun clear() {
       written = 0
    }

    override fun md5(): String = Md5Util.encode(buffer)

    override fun dataSize(): Long = written.toLong()
}
