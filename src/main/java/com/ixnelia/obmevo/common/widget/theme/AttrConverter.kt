/*
 * Reads theme attributes from a Context for Compose and plain Android callers. colorAttr wraps
 * resolveColor, which may first switch the Context to a requested night mode via withNightMode
 * before reading. dpAttr reads a dimension in pixels and converts it back to Dp with the current
 * density. Each read obtains a one-entry TypedArray, takes index 0 and recycles it.
 */
package com.ixnelia.obmevo.common.widget.theme

import android.content.Context
import android.content.res.Configuration
import androidx.annotation.AttrRes
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import com.ixnelia.obmevo.base.common.utils.isNightMode

/**
 * 值为颜色的主题属性
 *
 * @param attr 主题属性id
 * @param useNightMode 是否使用夜间模式，默认使用配置
 */
@Composable
fun colorAttr(@AttrRes attr: Int, useNightMode: Boolean = darkTheme): Color = Color(
    LocalContext.current.resolveColor(attr, useNightMode)
)

/**
 * 值为Dp的主题属性
 * @param attr 主题属性id
 * @param defaultDp 获取不到值时使用的值
 */
@Composable
@ReadOnlyComposable
fun dpAttr(@AttrRes attr: Int, defaultDp: Dp = Dp.Unspecified): Dp {
    val context = LocalContext.current
    val density = LocalDensity.current
    val a = context.obtainStyledAttributes(null, intArrayOf(attr), 0, 0)
    // The default is scaled to pixels to match getDimension's unit; Dp.Unspecified is NaN, so a
    // missing attribute returns Unspecified.
    val px = a.getDimension(0, density.density * defaultDp.value)
    a.recycle()
    return Dp(px / density.density)
}

@JvmOverloads
fun Context.resolveColor(@AttrRes colorAttr: Int, useNightMode: Boolean? = null): Int {
    val ctx = if (useNightMode != null) {
        withNightMode(useNightMode)
    } else this
    val a = ctx.obtainStyledAttributes(null, intArrayOf(colorAttr), 0, 0)
    // A missing attribute yields 0, which is fully transparent.
    val color = a.getColor(0, 0)
    a.recycle()
    return color
}

/**
 * 当前夜间模式不同时替换Context的Configuration为指定夜间模式
 */
@JvmOverloads
fun Context.withNightMode(useNightMode: Boolean): Context {
    return if (isNightMode() != useNightMode) {
        val config = Configuration(resources.configuration)
        // Only the night bits are cleared and replaced, so other uiMode flags stay.
        config.uiMode = config.uiMode and Configuration.UI_MODE_NIGHT_MASK.inv() or
                if (useNightMode) Configuration.UI_MODE_NIGHT_YES else Configuration.UI_MODE_NIGHT_NO
        createConfigurationContext(config)
    } else this
}
