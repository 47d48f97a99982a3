/*
 * Sets an activity's Compose content inside BxComposeTheme, which hands over a top and a bottom
 * padding in pixels. Those paddings are converted to dp, and a full-screen column is laid out on
 * the surface colour. The column stacks an optional top spacer, a weighted box for the caller's
 * content and an optional bottom spacer. The caller also receives the top padding so it can place
 * its own content.
 */
package com.ixnelia.obmevo.common.widget.base

import android.util.Log
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import com.ixnelia.obmevo.base.common.app.BaseActivity
import com.ixnelia.obmevo.common.widget.theme.BxComposeTheme
import com.ixnelia.obmevo.common.widget.theme.CommonLib

fun BaseActivity.setBxContent(
    isTransparent: Boolean = false,
    content: @Composable (BoxScope.(topPadding: Dp) -> Unit)
) {
    setContent {
        BxComposeTheme(enable = true) { topPadInt, bottomPadInt ->
            val topPadding = with(LocalDensity.current) { topPadInt.toDp() }
            val bottomPadding = with(LocalDensity.current) { bottomPadInt.toDp() }
            Log.i("themeDebug", "topDp = $topPadding, bottomDp = $bottomPadding")
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .background(CommonLib.ColorSurface)
            ) {
                // When isTransparent is true neither spacer is emitted, so the box spans the whole
                // column from its very top.
                if (!isTransparent) {
                    Spacer(
                        modifier = Modifier
                            .background(Color.Transparent)
                            .fillMaxWidth()
                            .height(topPadding),
                    )
                }
                // weight(1f) gives the box all the height the spacers leave, which keeps the
                // bottom spacer on screen.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f),
                    contentAlignment = Alignment.TopStart,
                ) {
                    // The caller gets topPadding in both modes, even when the top spacer has
                    // already taken that space.
                    content(topPadding)
                }
                if (!isTransparent) {
                    Spacer(
                        modifier = Modifier
                            .background(Color.Transparent)
                            .fillMaxWidth()
                            .height(bottomPadding),
                    )
                }
            }
        }
    }
}
