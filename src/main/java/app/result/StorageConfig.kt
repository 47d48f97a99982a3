/*
 * Holds size limits and derives chunk and buffer byte totals for transfers from a fixed chunk size
 * of 2 MB and the mutable chunkCount. computeTransferSize scales the buffer with the total data
 * volume, using two bands split at 200 MB.
 */
package app.result

import com.ixnelia.obmevo.base.common.utils.ceilMe
import com.ixnelia.obmevo.base.logger.core.Logger2
import logging.BaseLogger

object StorageConfig : BaseLogger("BX-MIGRATION", "StorageConfig") {
    // 200M
    val SMALL_FILE_LIMIT_200M = 200 * 1024 * 1024L
    // 500M
    val MEDIUM_FILE_LIMIT_500M = 50 * 10 * 1024 * 1024L
    // 5G
    val LARGE_FILE_LIMIT_5G = 5 * 1024 * 1024 * 1024L
    // 传输数据量阈值：200 MB
    private val TRANSFER_SIZE_200 = 200 * 1024 * 1024L
    // 传输缓冲区大小上限：内存上限的两倍
    private val MAX_TRANSFER_SIZE = Logger2.memoryLimit() * 2L
    // 单次传输 chunk 数量
    var chunkCount = 500
    // chunk 大小，单位MB
    val chunkSize = 2

    // 全部 chunk 的总字节数
    fun computeChunkBytes(): Long = (chunkSize * 1024 * 1024L) * chunkCount

    /**
     * Like computeChunkBytes, but each chunk gets 2 extra MB when the default archive type is
     * TAR_FILE and 1 otherwise; with 500 chunks that is 4 × 500 = 2000 MB or 3 × 500 = 1500 MB.
     */
    fun computeChunkBytesWithType(): Long {
        val extra = if (AppConfig2.defaultArchiveType == ArchiveType.TAR_FILE) 2 else 1
        return ((chunkSize + extra) * 1024 * 1024L) * chunkCount
    }

    /**
     * 根据总数据量大小计算自适应的缓冲区大小
     * @param totalTransSize 总数据量大小
     * @return 自适应的缓冲区大小（字节）
     */
    fun computeTransferSize(totalTransSize: Long): Long {
        // Small totals round up to a multiple of 20 MB plus 3 MB: 50 MB gives 3 × 20 + 3 = 63 MB,
        // and 0 gives just 3 MB.
        return if (totalTransSize <= TRANSFER_SIZE_200) {
            // <=200M 时，取 20M 整数倍，并额外增加 3M
            val multiples20M = ((totalTransSize + (20 * 1024 * 1024) - 1) / (20 * 1024 * 1024)).ceilMe()
            multiples20M * (20 * 1024 * 1024) + (3 * 1024 * 1024)
        } else {
            // >200M 时，每 1G 对应 3M（不超过上限），再额外增加 200M
            var multiples1G = ((totalTransSize + (1024 * 1024 * 1024) - 1) / (1024 * 1024 * 1024)).ceilMe()
            // Large totals add 3 MB per started GB, capped by MAX_TRANSFER_SIZE, on top of 200 MB:
            // 3 GB gives 200 + 9 = 209 MB.
            multiples1G *= (3 * 1024 * 1024)
            multiples1G = minOf(multiples1G, MAX_TRANSFER_SIZE)
            (TRANSFER_SIZE_200 + multiples1G)
        }
    }
}
