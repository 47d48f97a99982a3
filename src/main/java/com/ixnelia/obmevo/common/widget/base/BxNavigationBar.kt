/*
 * Builds a bottom navigation bar in which each TabBean becomes an equal-width tab showing a tinted
 * icon above a small label. BottomNavigationContent makes the row, BottomTab stacks one tab's
 * column, and BottomTabIcon and BottomTabText draw its two parts. All colours come from CommonLib.
 */
package com.ixnelia.obmevo.common.widget.base

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ixnelia.obmevo.common.widget.theme.CommonLib

@Composable
fun BottomNavigationContent(tabData: Array<TabBean>) {
    // Adds one tab per array entry in array order, so an empty array gives an empty full-width
    // row.
    Row(
        modifier = Modifier.fillMaxWidth()
    ) {
        tabData.forEach {
            BottomTab(
                it.icon, it.name, Modifier
                    .width(0.dp)
                    .weight(1f)
                    .dullClickable {
                        it.onClick.invoke()
                    }
            )
        }
    }
}

@Composable
fun BottomTab(icon: Int, text: String, modifier: Modifier = Modifier) {
    Column(
        modifier = modifier
    ) {
        BottomTabIcon(icon)
        // The 8dp top padding is the gap between the 36dp icon and the label.
        BottomTabText(
            text = text,
            modifier = Modifier
                .padding(top = 8.dp)
                .align(Alignment.CenterHorizontally)
                .wrapContentWidth()
        )
    }
}

/**
 * The ColumnScope receiver is what lets the image call align, so it can only be used inside a
 * Column.
 */
@Composable
fun ColumnScope.BottomTabIcon(
    icon: Int,
    modifier: Modifier = Modifier,
    contentDescription: String? = null
) {
    Image(
        painter = painterResource(id = icon),
        contentDescription = contentDescription,
        modifier = modifier
            .width(36.dp)
            .height(36.dp)
            .align(Alignment.CenterHorizontally),
        colorFilter = ColorFilter.tint(CommonLib.ColorOnPrimaryContainer)
    )
}

@Composable
fun ColumnScope.BottomTabText(text: String, modifier: Modifier = Modifier) {
    // The label is centred under the icon at 11sp in the surface text colour.
    androidx.compose.material3.Text(
        text = text,
        modifier = modifier.align(Alignment.CenterHorizontally),
        color = CommonLib.ColorOnSurface,
        fontSize = 11.sp,
        fontWeight = FontWeight.Normal
    )
}
