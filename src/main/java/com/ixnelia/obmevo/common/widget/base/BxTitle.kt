/*
 * Wraps Material3 Text in three preset styles for descriptions, subtitles and titles. Default
 * colours come from CommonLib theme values. Each function needs only the text, and the other
 * parameters have defaults. Default sizes are 14, 17 and 26 sp.
 */
package com.ixnelia.obmevo.common.widget.base

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp
import com.ixnelia.obmevo.common.widget.theme.CommonLib

@Composable
fun BxDesc(
    modifier: Modifier = Modifier,
    desc: String,
    enable: Boolean = true,
    fontSize: TextUnit = 14.sp,
    textAlign: TextAlign? = null,
    fontWeight: FontWeight = FontWeight.Normal,
    lineHeight: TextUnit = TextUnit.Unspecified
) {
    // A disabled description keeps its text and changes only its colour, from on-surface-variant
    // to surface-container-high.
    val descColor = if (enable) {
        CommonLib.ColorOnSurfaceVariant
    } else {
        CommonLib.ColorSurfaceContainerHigh
    }
    Text(
        text = desc,
        modifier = modifier,
        color = descColor,
        fontSize = fontSize,
        fontWeight = fontWeight,
        textAlign = textAlign,
        lineHeight = lineHeight
    )
}

@Composable
fun BxSubTitle(
    modifier: Modifier = Modifier,
    text: String,
    fontSize: TextUnit = 17.sp,
    textColor: Color = CommonLib.ColorOnSurface
) {
    // The weight is fixed at Medium here, so callers cannot change a subtitle's weight as they can
    // in BxDesc and BxTitle.
    Text(
        text = text,
        modifier = modifier,
        color = textColor,
        fontSize = fontSize,
        fontWeight = FontWeight.Medium
    )
}

/**
 * Unlike BxDesc, alignment defaults to Start rather than null, so Text always gets an explicit
 * alignment.
 */
@Composable
fun BxTitle(
    modifier: Modifier = Modifier,
    text: String,
    textAlign: TextAlign = TextAlign.Start,
    textColor: Color = CommonLib.ColorOnSurface,
    fontSize: TextUnit = 26.sp,
    fontWeight: FontWeight = FontWeight.Medium
) {
    Text(
        text = text,
        modifier = modifier,
        color = textColor,
        fontSize = fontSize,
        fontWeight = fontWeight,
        textAlign = textAlign
    )
}
