package chunk

import java.io.File
import java.io.OutputStream

/**
 * A buffer that holds the payload of one transfer frame (a push message, or the bytes of the
 * segments of one slice): filled from bytes or file ranges, written out to a stream or a file.
 */
interface ChunkWriter {
    fun byteArray(): ByteArray

    fun putBytes(from: ByteArray, start: Int, length: Int)

    fun copyToFile(to: File, toStart: Long, toLength: Int)

    fun copyToStream(to: OutputStream, start: Int, length: Long)

    fun putFile(from: File, start: Long, length: Long, toStartOffset: Int)

    fun clear()

    fun md5(): String

    fun dataSize(): Long
}
