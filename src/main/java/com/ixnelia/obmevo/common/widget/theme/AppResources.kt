/*
 * Groups the integer resources a brand supplies for its name, logo, page backgrounds and
 * animations, plus a titlebar-visibility flag.
 */
package com.ixnelia.obmevo.common.widget.theme

data class AppResources(
    // brand
    val name: Int,
    val desc: Int,
    val logo: Int,
    val supportTitlebarShow: Boolean,

    // res
    val titlebarBack: Int,
    val pageCommonBg: Int,
    val pageConnectBg: Int,
    val triggerViewAnimResId: Int,
    val logoAnimShortResId: Int,
    val logoAnimLongResId: Int
)
