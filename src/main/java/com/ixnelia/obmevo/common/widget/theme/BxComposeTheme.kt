/*
 * Wraps Compose content in a brand-aware theme that can rescale density so a layout drawn for a
 * fixed design height fills the screen. An embedded AppInsertDetectionView reports a height plus
 * top and bottom values into state. Once the height is positive, BxComposeTheme replaces
 * LocalDensity, compensates fontScale, and passes top and bottom to the content. The color scheme
 * and the brand resource set come from the dark flag, the dynamic-color flag and getBrandType.
 * darkTheme and uiScale are top-level values that BxComposeTheme overwrites during composition, so
 * code outside the tree can read them.
 */
package com.ixnelia.obmevo.common.widget.theme

import android.os.Build
import android.util.Log
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ProvidedValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density
import androidx.compose.ui.viewinterop.AndroidView
import com.ixnelia.obmevo.common.widget.utils.AppInsertDetectionView
import com.ixnelia.obmevo.common.widget.utils.LayoutBoundsListener

/**
 * BxComposeTheme sets this to newDensity / oldDensity once a positive height is reported; it
 * starts at 1.
 */
var uiScale = 1f
/**
 * This is snapshot state, so composables that read darkTheme recompose when it changes.
 */
private val darkThemeState = mutableStateOf(false)

private val nightModeMethod by lazy {
    Class.forName("android.graphics.BaseCanvas")
        .getDeclaredMethod("setDefaultNightModeUseOf", Int::class.java)
}

var darkTheme: Boolean
    get() = darkThemeState.value
    set(value) {
        darkThemeState.value = value
    }

@Composable
private fun AppInsertDetection(listener: LayoutBoundsListener) {
    // The factory runs only once, so the view's adapter reads listenerState on each call rather
    // than capturing the first composition's listener.
    val listenerState = rememberUpdatedState(listener)

    AndroidView(
        factory = { context ->
            AppInsertDetectionView(context).apply {
                setListener(object : LayoutBoundsListener {
                    override fun onBoundsChanged(height: Int, top: Int, bottom: Int) {
                        listenerState.value.onBoundsChanged(height, top, bottom)
                    }
                })
            }
        },
        modifier = Modifier
            .fillMaxWidth(),
    )
}

/**
 * @param isDarkTheme 是否是黑暗主题
 * @param dynamicColor 是否动态颜色
 * @param enable 启用规范尺寸，否则会直接取屏幕像素
 * @param designHeight 设计图的高度。默认871
 * @param content 内容，参数为（top，bottom）
 */
@Composable
fun BxComposeTheme(
    isDarkTheme: Boolean = isSystemInDarkTheme(),
    dynamicColor: Boolean = false,
    enable: Boolean,
    designHeight: Float = 871f,
    content: @Composable (top: Int, bottom: Int) -> Unit
) {
    darkTheme = isDarkTheme
    // With enable off, content runs with (0, 0) and without MaterialTheme, the brand resources or
    // the density change.
    if (!enable) {
        content.invoke(0, 0)
        return
    }
    val oldFontScale = LocalDensity.current.fontScale
    val displayMetrics = LocalContext.current.resources.displayMetrics
    val oldDensity = displayMetrics.density
    val naviHeight = remember { mutableIntStateOf(0) }
    val statHeight = remember { mutableIntStateOf(0) }
    // These start at 0, so the first composition runs before any report arrives and uses the
    // system density.
    val screenHeight = remember { mutableIntStateOf(0) }
    // Dynamic colors are used only when requested and the SDK is at least Q; otherwise the fixed
    // dark or light palette applies.
    val colorScheme = when {
        dynamicColor && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q -> {
            val context = LocalContext.current
            if (isDarkTheme) dynamicDarkColorScheme(context) else dynamicLightColorScheme(
                context
            )
        }

        isDarkTheme -> DarkColorPalette
        else -> LightColorPalette
    }

    Log.i(
        "themeDebug",
        "appTheme = ${getBrandType()}, isDarkTheme = $isDarkTheme, uiMode = ${LocalConfiguration.current.uiMode}"
    )

    // Only Meizu has separate dark and light sets; Polestar and HongQi use one set whatever
    // isDarkTheme is.
    val appResources = when (getBrandType()) {
        BrandType.Meizu -> if (isDarkTheme) meizuDark else meizuLight
        BrandType.Polestar -> polestar
        BrandType.HongQi -> hongqi
    }

    AppInsertDetection(
        listener = object : LayoutBoundsListener {
            override fun onBoundsChanged(height: Int, top: Int, bottom: Int) {
                // Writing these states triggers recomposition, which recomputes providedValues
                // from the reported height.
                screenHeight.intValue = height
                statHeight.intValue = top
                naviHeight.intValue = bottom
            }
        }
    )
    Log.i(
        "themeDebug",
        "oldDensity = ${displayMetrics.density}, oldFontScale = $oldFontScale, screenHeight = ${screenHeight.intValue}, naviHeight = ${naviHeight.intValue}, statHeight = ${statHeight.intValue}"
    )

    // Until a positive height arrives, the system density stays and only the brand resources are
    // provided.
    val providedValues = if (screenHeight.intValue <= 0) {
        arrayOf<ProvidedValue<*>>(
            localAppResources provides appResources
        )

    } else {
        // 按设计图高度重新计算密度，字体缩放随之调整以保持文字像素大小不变
        val newDensity = screenHeight.intValue * 1f / designHeight
        // Example: a height of 1920 px with designHeight 871 and oldDensity 2.0 gives newDensity ≈
        // 2.204 and uiScale ≈ 1.102. A fontScale of 1.0 becomes ≈ 0.907, so density × fontScale
        // stays 2.0.
        uiScale = newDensity / oldDensity

        val newFontScale = oldFontScale * (oldDensity / newDensity)
        Log.i(
            "themeDebug",
            "newDensity = $newDensity, newFontScale = $newFontScale, screenHeight = ${screenHeight.intValue}, naviHeight = ${naviHeight.intValue}, statHeight = ${statHeight.intValue}"
        )
        arrayOf<ProvidedValue<*>>(
            LocalDensity provides Density(

                density = newDensity,
                fontScale = newFontScale
            ),
            localAppResources provides appResources
        )
    }

    MaterialTheme(
        colorScheme = colorScheme,
    ) {
        CompositionLocalProvider(
            *providedValues
        ) {
            // Content receives the reported top and bottom, both 0 until the view reports.
            content.invoke(statHeight.intValue, naviHeight.intValue)
        }
    }
}
