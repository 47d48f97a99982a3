/*
 * Holds the identifiers, endpoint and timing values for one transport exchange around a
 * ChunkWriter payload. The constructor copies its arguments, takes defaultFlags and the default
 * protoVersion from TaskConfig.Default, and computes timestamp and expireTime from
 * payload.dataSize(), with expireTime adding 4.
 */
package packet

import chunk.ChunkWriter
import config.TaskConfig

class TransportSession {
    val transId: Int
    var protoBytes: ByteArray?
    var sessionId: Int
    var payload: ChunkWriter
    val headerLength = 4
    val host: String?
    val port: Int?
    val timestamp: Long
    var expireTime: Long
    val defaultFlags: Int
    val protoVersion: Int

    constructor(
        transId: Int = -1,
        sessionId: Int = 0,
        payload: ChunkWriter,
        protoBytes: ByteArray? = null,
        host: String? = null,
        port: Int? = 0,
        protoVersion: Int = TaskConfig.Default.protoVersion()
    ) {
        this.transId = transId
        this.sessionId = sessionId
        this.payload = payload
        this.protoBytes = protoBytes
        this.host = host
        this.port = port
        this.protoVersion = protoVersion
        timestamp = payload.dataSize()
        defaultFlags = TaskConfig.Default.defaultFlags()
        // payload.dataSize() is called again here rather than reusing timestamp, and expireTime
        // stays writable after construction.
        expireTime = this.payload.dataSize() + 4
    }
}
