/*
 * Keeps transfer data in a file at path, using RandomAccessFile or channel handles opened and
 * closed within each call. When zeroCopy is set, copies between files and streams go through
 * FileChannel.transferTo; otherwise they loop through a heap ByteBuffer sized to a twentieth of
 * limit. dataPos tracks where putBytes appends next, while dataSize reports the file's real
 * length. clear() deletes and recreates the file and resets dataPos, so earlier offsets no longer
 * hold data.
 */
package com.ixnelia.obmevo.components.transfer.buffer

import chunk.ChunkWriter
import com.ixnelia.obmevo.base.common.utils.IOUtils
import com.ixnelia.obmevo.base.common.utils.Md5Util
import logging.BaseLogger
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.OutputStream
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.nio.channels.Channels

class DiskBuffer(
    val path: String,
    limit: Int,
    private val zeroCopy: Boolean = false
) : BaseLogger("BX-TRANSFER", "DiskBuffer"), ChunkWriter {

    /**
     * Created lazily on first access; createNewFile leaves an existing file alone, so old contents
     * at path stay until clear().
     */
    private val diskFile by lazy {
        File(path).apply {
            createNewFile()
        }
    }
    private val byteBuffer by lazy {
        // With zeroCopy the buffer is never used for copying, so it gets zero capacity; otherwise
        // a limit of 2000 gives 100 bytes per chunk.
        ByteBuffer.allocate(if (zeroCopy) 0 else (limit / 20))
    }

    /**
     * Next write offset for putBytes; putFile also advances it by its length even though it writes
     * at its own offset.
     */
    private var dataPos = 0L

    init {
        logInfo("init buffer@$path with hashcode:@${hashCode()},id:${System.identityHashCode(this)}")
    }

    override fun byteArray(): ByteArray {
        TODO("Not yet implemented")
    }

    override fun putBytes(from: ByteArray, start: Int, length: Int) {
        // A new handle is opened for each call and closed in the finally block, so no handle stays
        // open between writes.
        val tempRAFPayload = RandomAccessFile(diskFile, "rw")
        try {
            tempRAFPayload.seek(dataPos)
            tempRAFPayload.write(from, start, length)
            dataPos += length
        } finally {
            IOUtils.closeQuietly(tempRAFPayload)
        }
    }

    override fun copyToFile(to: File, toStart: Long, toLength: Int) {
        System.currentTimeMillis()
        if (zeroCopy){
            val tempFileChannel = FileInputStream(this.diskFile)
            val tempFileChannelPayload = RandomAccessFile(to, "rw")
            tempFileChannelPayload.channel.position(toStart)
            // Reads from offset 0 of this file, not from a start offset; the returned count,
            // logged below, may be smaller than toLength.
            val length = tempFileChannel.channel
                .transferTo(
                    0L,
                    toLength.toLong(),
                    tempFileChannelPayload.channel
                )
            logInfo("transfer $length bytes ")
            IOUtils.closeQuietly(tempFileChannel)
            IOUtils.closeQuietly(tempFileChannelPayload)
        }else{
            val tempRAF = RandomAccessFile(to, "rw")
            var tempRAFPayload: RandomAccessFile? = null
            try {
                tempRAF.seek(toStart)
                // This handle is never seeked, so the copy always begins at byte 0 of this file.
                tempRAFPayload = RandomAccessFile(diskFile, "r")
                val cap = byteBuffer.clear().capacity()
                var index = 0L
                // copy in chunks of at most the buffer's capacity
                while (index < toLength){
                    // over is how far a full chunk would pass toLength; for example, cap 100 and
                    // toLength 250 copy 100, 100, then 50 bytes as index goes 0, 100, 200, 250.
                    var over = index + cap - toLength
                    over = if (over > 0) over else 0
                    val start = index + cap - over
                    tempRAFPayload.read(byteBuffer.array(), 0, (cap - over).toInt())
                    tempRAF.write(byteBuffer.array(), 0, (cap - over).toInt())
                    index = start
                    byteBuffer.clear()
                }
            } finally {
                IOUtils.closeQuietly(tempRAFPayload)
                IOUtils.closeQuietly(tempRAF)
            }
        }
    }

    override fun copyToStream(to: OutputStream, start: Int, length: Long) {
        System.currentTimeMillis()
        if (zeroCopy){
            val tempFileChannel = FileInputStream(this.diskFile)
            tempFileChannel.channel
                .transferTo(start.toLong(), length, Channels.newChannel(to))
            IOUtils.closeQuietly(tempFileChannel)
        }else{
            val cap = byteBuffer.capacity()
            val tempPayloadRAF = RandomAccessFile(diskFile, "r")
            try {
                tempPayloadRAF.seek(start.toLong())
                var index = 0L
                while (index < length){
                    var over = index + cap - length
                    over = if (over > 0) over else 0
                    // This local start shadows the parameter and is only the next index, that is,
                    // index plus the bytes just copied.
                    val start = index + cap - over
                    tempPayloadRAF.read(byteBuffer.array(), 0, (cap - over).toInt())
                    to.write(byteBuffer.array(), 0, (cap - over).toInt())
                    index = start
                    byteBuffer.clear()
                }
            } finally {
                IOUtils.closeQuietly(tempPayloadRAF)
            }
        }
    }

    override fun putFile(from: File, start: Long, length: Long, toStartOffset: Int) {
        // Advanced before copying, by length only, not to toStartOffset plus length.
        dataPos += length

        if (zeroCopy){
            val tempFileChannel = FileInputStream(from)
            val fileChanelOut = RandomAccessFile(diskFile, "rw")
            val channelOut = fileChanelOut.channel
            channelOut.position(toStartOffset.toLong())
            tempFileChannel.channel
                .transferTo(start, length, channelOut)

            IOUtils.closeQuietly(tempFileChannel)
            IOUtils.closeQuietly(fileChanelOut)
        }else{
            val tempRAF = RandomAccessFile(from, "r")
            var tempRAFPayload: RandomAccessFile? = null
            try {
                tempRAF.seek(start)
                tempRAFPayload = RandomAccessFile(diskFile, "rw")
                tempRAFPayload.seek(toStartOffset.toLong())
                val cap = byteBuffer.capacity()
                var index = 0L
                while (index < length){
                    var over = index + cap - length
                    over = if (over > 0) over else 0
                    val start = index + cap - over
                    tempRAF.read(byteBuffer.array(), 0, (cap - over).toInt())
                    tempRAFPayload.write(byteBuffer.array(), 0, (cap - over).toInt())
                    index = start
                    byteBuffer.clear()
                }
            } finally {
                IOUtils.closeQuietly(tempRAF)
                IOUtils.closeQuietly(tempRAFPayload)
            }
        }
    }

    /**
     * Only this method is synchronized; deleting and recreating the file makes dataSize drop to
     * zero.
     */
    @Synchronized
    override fun clear() {
        val delete = diskFile.delete()
        val createNewFile = diskFile.createNewFile()
        byteBuffer.clear()
        dataPos = 0L
        logInfo("buffer@${diskFile.name} clear,delete:$delete,recreated:$createNewFile ,dataPos:$dataPos")
    }

    override fun md5(): String {
        // Falls back to an empty string when Md5Util returns null.
        return Md5Util.encode(diskFile) ?: ""
    }

    /**
     * Uses the file length, which includes bytes putFile wrote at any offset, so it can differ
     * from dataPos.
     */
    override fun dataSize(): Long = diskFile.length()
}
