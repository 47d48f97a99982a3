/*
 * Declares a light and a dark resource set for one brand. They share the name, logo, title bar
 * settings and animations, and differ only in the two page backgrounds. The logo comes from mipmap
 * rather than drawable.
 */
package com.ixnelia.obmevo.common.widget.theme

import com.ixnelia.obmevo.common.widget.R

/**
 * This is the light variant, which selects the _light wait-select and connect-poster images.
 */
val meizuLight = AppResources(
    name = R.string.brand_meizu, desc = R.string.brand_meizu_desc,
    logo = R.mipmap.icon_logo_meizu,
    supportTitlebarShow = false,
    titlebarBack = R.drawable.icon_titilebar_back,
    pageCommonBg = R.drawable.img_wait_select_light,
    pageConnectBg = R.drawable.img_manual_connect_poster_light,
    triggerViewAnimResId = R.raw.link_p2p_client_new,
    logoAnimShortResId = R.raw.link_p2p_server_bg,
    logoAnimLongResId = R.raw.link_p2p_server_long
)
/**
 * This is the same as meizuLight except that pageCommonBg and pageConnectBg point to the _dark
 * images.
 */
val meizuDark = AppResources(
    name = R.string.brand_meizu, desc = R.string.brand_meizu_desc,
    logo = R.mipmap.icon_logo_meizu,
    supportTitlebarShow = false,
    titlebarBack = R.drawable.icon_titilebar_back,
    pageCommonBg = R.drawable.img_wait_select_dark,
    pageConnectBg = R.drawable.img_manual_connect_poster_dark,
    triggerViewAnimResId = R.raw.link_p2p_client_new,
    logoAnimShortResId = R.raw.link_p2p_server_bg,
    logoAnimLongResId = R.raw.link_p2p_server_long
)
