/*
 * Stacks three caller-supplied slots in a full-screen column over a single background color: a
 * title row, a poster area, and an optional bottom bar. Each slot runs in its own ColumnScope. The
 * title row's height is fixed by the theme. The poster and bottom heights come from the
 * parameters.
 */
package com.ixnelia.obmevo.business.boxing.widget.layout

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.ixnelia.obmevo.common.widget.theme.*
import com.ixnelia.obmevo.common.widget.theme.CommonLib

/**
 * With every default, the layout draws a transparent column with an empty title row, an empty
 * weighted poster area and an empty 78 dp bottom bar.
 */
@Composable
fun TransferAdjustLayout(
    titleArea: @Composable (ColumnScope.() -> Unit) = {},
    posterArea: @Composable (ColumnScope.() -> Unit) = {},
    bottomArea: @Composable (ColumnScope.() -> Unit) = {},
    posterHeight: Dp = 0.dp,
    bottomHeight: Dp = 78.dp,
    background: Color = Color.Transparent,
) {
    Column(modifier = Modifier.fillMaxSize().background(background)) {
        // The title row always gets exactly spacing of height, whatever titleArea
        // draws.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .height(spacing)
        ) {
            titleArea()
        }
        // For example, with posterHeight 0.dp and bottomHeight 78.dp, the poster receives the
        // screen height minus spacing minus 78 dp.
        Column(
            // Without a positive posterHeight the poster area takes the remaining space.
            modifier = if (posterHeight > 0.dp) {
                Modifier
                    .height(posterHeight)
                    .fillMaxWidth()
            } else {
                Modifier
                    .weight(1f)
                    .fillMaxWidth()
            },
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            posterArea()
        }
        // A zero or negative bottomHeight omits the bar entirely, so bottomArea is never invoked;
        // otherwise the bar paints its own surface color over the layout background.
        if (bottomHeight > 0.dp) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(bottomHeight)
                    .background(color = CommonLib.ColorSurfaceContainer),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                bottomArea()
            }
        }
    }
}
