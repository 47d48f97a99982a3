/*
 * Defines one brand's resource set; it is the only set in these brand files with
 * supportTitlebarShow true.
 */
package com.ixnelia.obmevo.common.widget.theme

import com.ixnelia.obmevo.common.widget.R

/**
 * It uses its own back icon and _polestar animation raws, but reuses the light page backgrounds
 * shared with the other brands.
 */
val polestar = AppResources(
    name = R.string.brand_polestar, desc = R.string.brand_polestar_desc,
    logo = R.drawable.icon_logo_polestar,
    supportTitlebarShow = true,
    titlebarBack = R.drawable.mz_titlebar_ic_back_light_polestar,
    pageCommonBg = R.drawable.img_wait_select_light,
    pageConnectBg = R.drawable.img_manual_connect_poster_light,
    triggerViewAnimResId = R.raw.link_p2p_client_new_polestar,
    logoAnimShortResId = R.raw.link_p2p_server_bg_polestar,
    logoAnimLongResId = R.raw.link_p2p_server_long_polestar
)
