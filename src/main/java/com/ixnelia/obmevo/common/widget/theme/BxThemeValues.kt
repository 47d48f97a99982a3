/*
 * Holds fixed dp sizes and maps PlatformUtil.brand to a layout variant, a BrandType, theme and
 * dialog styles, and a back icon. Each mapping is a when without else, so a new PlatformBrand
 * value fails to compile until every function handles it.
 */
package com.ixnelia.obmevo.common.widget.theme

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.ixnelia.obmevo.common.widget.R
import com.ixnelia.obmevo.common.widget.utils.PlatformBrand
import com.ixnelia.obmevo.common.widget.utils.PlatformUtil

val titleBarHeight = 64.dp

private val tabHeight = 60.dp



private val iconSize = 40.dp

val iconPadding = 25.dp

val spacing = 30.dp

private val cardHeight = 229.dp

/**
 * Meizu and Hongqi share variant 1; Polestar uses 3.
 */
fun getLayoutVariant(): Int {
    return when (PlatformUtil.brand) {
        PlatformBrand.Meizu -> 1
        PlatformBrand.Polestar -> 3
        PlatformBrand.Hongqi -> 1
    }
}

fun getBrandType(): BrandType {
    return when (PlatformUtil.brand) {
        PlatformBrand.Meizu -> BrandType.Meizu
        PlatformBrand.Polestar -> BrandType.Polestar
        PlatformBrand.Hongqi -> BrandType.HongQi
    }
}

/**
 * Hongqi has no style of its own here and reuses the Meizu theme, as it also does in
 * getDialogThemeResId.
 */
fun getThemeResId(): Int {
    return when (PlatformUtil.brand) {
        PlatformBrand.Meizu -> R.style.Theme_Meizu
        PlatformBrand.Polestar -> R.style.Theme_Polestar
        PlatformBrand.Hongqi -> R.style.Theme_Meizu
    }
}


fun getDialogThemeResId(): Int {
    return when (PlatformUtil.brand) {
        PlatformBrand.Meizu -> R.style.BxDialogTheme_Meizu
        PlatformBrand.Polestar -> R.style.BxDialogTheme_Polestar
        PlatformBrand.Hongqi -> R.style.BxDialogTheme_Meizu
    }
}

/**
 * These sizes are in dp, so inside BxComposeTheme they follow its rescaled density when converted
 * to pixels.
 */
fun getCardHeight(): Dp {
    return cardHeight
}

fun getIconSize(): Dp {
    return iconSize
}

fun getToolbarHeight(): Dp {
    return titleBarHeight
}

fun getTabHeight(): Dp {
    return tabHeight
}


/**
 * Hongqi reuses the Meizu back icon.
 */
fun getBackIconResId():Int{
    return when(PlatformUtil.brand){
        PlatformBrand.Meizu -> R.drawable.icon_titilebar_back
        PlatformBrand.Hongqi -> R.drawable.icon_titilebar_back
        PlatformBrand.Polestar -> R.drawable.mz_titlebar_ic_back_light_polestar
    }
}
