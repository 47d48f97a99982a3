/*
 * Two composables draw progress with Material 3 indicators, each wrapped in a Column and colored
 * from CommonLib by default. The circular one takes a percentage and turns it into a fraction
 * first. The linear one takes a fraction directly and draws a full-width bar 36dp tall with
 * rounded corners.
 */
package com.ixnelia.obmevo.common.widget.base

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.ixnelia.obmevo.common.widget.theme.CommonLib

@Composable
fun BxCircleProgressBar(
    progress: Int,
    strokeWidth: Dp,
    modifier: Modifier,
    pgsColor: Color = CommonLib.ColorBrand,
    trackColor: Color = CommonLib.ColorSurfaceContainerHigh
) {
    Column {
        // Dividing by the Float 100f keeps the fraction, so 45 becomes 0.45; dividing by the Int
        // 100 would truncate it to 0.
        val value = progress / 100f
        // The arguments are positional, so their order must stay as progress, modifier, color,
        // stroke width, then track color.
        CircularProgressIndicator(
            value, modifier, pgsColor, strokeWidth, trackColor
        )
    }
}

@Composable
fun BxProgressBar(
    progress: Float,
    pgsColor: Color,
    trackColor: Color = CommonLib.ColorSurfaceContainer
) {
    Column {
        // Unlike the circular bar, progress here is already a fraction, and the clip rounds the
        // bar's ends.
        LinearProgressIndicator(progress,
            Modifier
                .fillMaxWidth()
                .height(36.dp)
                .clip(RoundedCornerShape(CommonLib.CornerSmall)),
            pgsColor,
            trackColor)
    }
}
