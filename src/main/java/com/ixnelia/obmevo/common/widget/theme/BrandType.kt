package com.ixnelia.obmevo.common.widget.theme

/**
 * The brand whose resources and colors the theme uses.
 */
enum class BrandType {
    Meizu,
    Polestar,
    HongQi
}
