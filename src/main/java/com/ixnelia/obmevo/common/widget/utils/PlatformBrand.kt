package com.ixnelia.obmevo.common.widget.utils

/**
 * The product line the system build belongs to, read from ro.flyme.build.channel.
 */
enum class PlatformBrand {
    Meizu,
    Polestar,
    Hongqi
}
