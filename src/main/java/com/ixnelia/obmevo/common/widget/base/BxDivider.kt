/*
 * Draws a full-width horizontal line of the given colour and thickness, centred vertically in a
 * row of fixed height, with an equal optional inset at each end.
 */
package com.ixnelia.obmevo.common.widget.base

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

@Composable
fun BxDivider(
    color: Color,
    height: Dp,
    padding: Dp = 0.dp,
    thick: Dp = 1.dp,
) {
    // The row height sets the space taken and thick sets only the line, so a 16 dp height with the
    // default 1 dp line leaves 7.5 dp above and below it.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(height),
        verticalAlignment = Alignment.CenterVertically
    ) {
        HorizontalDivider(
            modifier = Modifier.padding(horizontal = padding),
            thickness = thick,
            color = color
        )
    }
}
