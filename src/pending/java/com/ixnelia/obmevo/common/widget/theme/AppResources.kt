package com.ixnelia.obmevo.common.widget.theme

/**
 * Theme-specific brand texts, logo, title divider flag and artwork values, as Int.
 */
data class AppResources(
    // brand
    val brandName: Int,
    val brandDesc: Int,
    val brandLogo: Int,
    val showTitleDivider: Boolean,

    // res
    val iconTitleBack: Int,
    val imgWaitSelect: Int,
    val imgManualPoster: Int,
    val clientP2PLinkBgAnimation: Int,
    val serverP2PLinkBgAnimation: Int,
    val serverP2PLinkFgAnimation: Int
)
