package com.ixnelia.obmevo.common.widget.utils

/** The product line the build runs on (system property ro.flyme.build.channel). */
enum class PlatformBrand {
    Meizu, Polestar, Hongqi
}
