/*
 * Defines one brand's resource set: its strings, logo, title bar icon, page backgrounds and raw
 * animations, with the title bar hidden.
 */
package com.ixnelia.obmevo.common.widget.theme

import com.ixnelia.obmevo.common.widget.R

/**
 * This brand has a single set, using the light page backgrounds and the unsuffixed animations.
 */
val hongqi = AppResources(
    name = R.string.brand_hongqi, desc = R.string.brand_hongqi_desc,
    logo = R.drawable.icon_logo_hongqi,
    supportTitlebarShow = false,
    titlebarBack = R.drawable.icon_titilebar_back,
    pageCommonBg = R.drawable.img_wait_select_light,
    pageConnectBg = R.drawable.img_manual_connect_poster_light,
    triggerViewAnimResId = R.raw.link_p2p_client_new,
    logoAnimShortResId = R.raw.link_p2p_server_bg,
    logoAnimLongResId = R.raw.link_p2p_server_long
)
