/*
 * Draws two kinds of tip cards, each a full-width rounded panel that stacks one row per array
 * entry in order. BxTipsIconList pairs a tinted 24dp icon with one line of text, while BxTipsList
 * shows a title above a smaller, muted description. Both use the same panel and row spacing, so
 * they look alike when placed together, and neither keeps any state between recompositions.
 */
package com.ixnelia.obmevo.common.widget.base

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ixnelia.obmevo.common.widget.theme.CommonLib

/**
 * @desc BxTipsIconList
 */
@Composable
fun BxTipsIconList(tipsData: Array<TipsIconBean>) {

    // Padding comes before background, so the 16dp is an outer margin the panel color does not
    // fill. With an empty array the panel has no visible height but still takes 32dp of vertical
    // space.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp)
            .background(
                color = CommonLib.ColorSurfaceContainerLowest,
                shape = RoundedCornerShape(CommonLib.CornerSmall)
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        // Each row has 24dp above and below it, so two neighbouring rows' contents end up 48dp
        // apart.
        tipsData.forEach { item ->
            Row(
                modifier = Modifier.padding(start = 16.dp, top = 24.dp, end = 16.dp, bottom = 24.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // item.icon is used as a drawable resource id. The tint repaints every
                // non-transparent pixel in the surface text color, so icons of any color match the
                // text. A null contentDescription means screen readers skip the icon.
                Image(
                    painter = painterResource(id = item.icon),
                    modifier = Modifier
                        .width(24.dp)
                        .height(24.dp),
                    contentScale = ContentScale.Fit,
                    contentDescription = null,
                    colorFilter = ColorFilter.tint(CommonLib.ColorOnSurface)
                )
                // Text begins 52dp from the panel's left edge: 16dp row padding, 24dp icon, 12dp
                // gap.
                Text(
                    modifier = Modifier.padding(start = 12.dp),
                    text = item.desc,
                    color = CommonLib.ColorOnSurface,
                    fontSize = 17.sp,
                    fontWeight = FontWeight.Medium
                )
            }
        }

    }
}

/**
 * Each entry is a title with a description; rows have no icons and are top-aligned, so long
 * descriptions extend downward.
 */
@Composable
fun BxTipsList(tipsData: Array<TipTextItem>) {

    // Uses the same outer margin and panel styling as BxTipsIconList, so it also takes 32dp of
    // empty space when tipsData is empty.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp)
            .background(
                color = CommonLib.ColorSurfaceContainerLowest,
                shape = RoundedCornerShape(CommonLib.CornerSmall)
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        // Rows show entries in array order, and duplicate entries show up as separate rows.
        tipsData.forEach { item ->
            Row(
                modifier = Modifier.padding(start = 16.dp, top = 24.dp, end = 16.dp, bottom = 24.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // The inner column keeps the title and description left-aligned and stacked with
                // no gap between them.
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        text = item.title,
                        color = CommonLib.ColorOnSurface,
                        fontSize = 17.sp,
                        fontWeight = FontWeight.Medium
                    )
                    // The 2dp start padding shifts the description a little to the right of the
                    // title's left edge, and its smaller, lighter style sets it apart from the
                    // title.
                    Text(
                        modifier = Modifier.padding(start = 2.dp),
                        text = item.desc,
                        color = CommonLib.ColorOnSurfaceVariant,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Normal
                    )
                }
            }
        }

    }
}
