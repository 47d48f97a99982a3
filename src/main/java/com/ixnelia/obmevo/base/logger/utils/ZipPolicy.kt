package com.ixnelia.obmevo.base.logger.utils

import java.util.zip.Deflater

/**
 * How hard LogArchiver compresses a log.
 */
enum class ZipPolicy(val level: Int) {
    FAST(Deflater.BEST_SPEED),
    NORMAL(Deflater.DEFAULT_COMPRESSION),
    SMALL(Deflater.BEST_COMPRESSION)
}
