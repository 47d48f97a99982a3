package com.ixnelia.obmevo.base.logger.utils

/**
 * How LogArchiver packs a full log: NORMAL zips it beside the older archives.
 */
enum class ZipPolicy {
    NORMAL
}
