/*
 * Draws a list page header as one card: a surface with rounded top corners, inset from the edges,
 * that fills the available width and height. The ListHeaderBean flows one way into the texts,
 * BxProgressBar and BxDivider, and no state is kept here. The progress bar and the description
 * appear only when their flags are set. The caller's list content comes last, stacked under the
 * divider.
 */
package com.ixnelia.obmevo.common.widget.base

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ixnelia.obmevo.common.widget.theme.CommonLib

/**
 * listContent defaults to an empty lambda, so a header with no list still draws the card, the
 * texts and the divider; fillMaxHeight stretches the card to the parent's height even when the
 * list is short.
 */
@Composable
fun BxListHeader(
    data: ListHeaderBean,
    listContent: @Composable ColumnScope.() -> Unit = {}
) {
    // Card with rounded top corners that hosts the header texts and the list below them
    Column(
        modifier = Modifier
            .padding(start = 16.dp, top = 16.dp, end = 16.dp)
            .fillMaxWidth()
            .fillMaxHeight()
            .background(
                CommonLib.ColorSurfaceContainerLowest,
                RoundedCornerShape(topStart = CommonLib.CornerMedium, topEnd = CommonLib.CornerMedium)
            )
    ) {
        // Title, subtitle, optional progress bar and optional description
        Column(modifier = Modifier.padding(start = 16.dp, top = 16.dp, end = 16.dp, bottom = 8.dp)) {
            Text(
                text = data.title,
                color = CommonLib.ColorOnSurface,
                fontSize = 30.sp,
                fontWeight = FontWeight.Bold
            )
            Text(
                text = data.subTitle,
                color = CommonLib.ColorOnSurface,
                fontSize = 14.sp,
                fontWeight = FontWeight.Normal
            )
            if (data.showProgress) {
                // The spacer sits inside the if, so no gap is left when the progress bar is
                // hidden.
                Spacer(modifier = Modifier.height(6.dp))
                // The progress bar uses colorPrimary only while isFail is false; a failed task
                // shows it in red instead.
                BxProgressBar(
                    data.progress,
                    if (!data.isFail) CommonLib.ColorPrimary else Color.Red
                )
            }
            if (data.showDesc) {
                // As above, the 6 dp gap exists only while the description is shown.
                Spacer(modifier = Modifier.height(6.dp))
                Text(
                    text = data.desc,
                    color = CommonLib.ColorOnSurfaceVariant,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Normal
                )
            }
        }
        // Separator followed by the caller's list content
        Column(modifier = Modifier.padding(horizontal = 16.dp)) {
            BxDivider(CommonLib.ColorOutlineVariant, 17.dp)
            Spacer(modifier = Modifier.height(16.dp))
            // The content runs inside the padded column, so it sits 16 dp further in on each side
            // than the card's edge.
            listContent()
        }
    }
}
