/*
 * Draws a title bar in Compose: a fixed-height column holding one row with a back control, a title
 * block and an optional select-all label, followed by a divider line. The back area is a single
 * clickable row covering the optional left spacer, the icon and the gap after it, so the whole
 * region answers taps. Selection state is owned by the caller: isAllSelected picks the label and
 * onClickSelect reports taps, while the composable keeps no state of its own. The divider below
 * the row is drawn only when the theme resources allow it.
 */
package com.ixnelia.obmevo.common.widget.base

import android.app.Activity
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ixnelia.obmevo.common.widget.R
import com.ixnelia.obmevo.common.widget.theme.BxTheme
import com.ixnelia.obmevo.common.widget.theme.CommonLib
import com.ixnelia.obmevo.common.widget.theme.getTabHeight
import com.ixnelia.obmevo.common.widget.theme.titleBarHeight
import com.ixnelia.obmevo.common.widget.utils.PlatformUtil

/**
 * The outer column is titleBarHeight tall while the content row uses getTabHeight(), with the
 * divider placed under that row. The 20dp end padding applies to the whole bar, so the select
 * label ends 20dp before the edge.
 */
@Composable
fun BxActionBar(
    modifier: Modifier = Modifier,
    title: String,
    desc: String? = null,
    colorFilter: ColorFilter? = ColorFilter.tint(
        CommonLib.ColorOnSurface
    ),
    withLeftPadding: Boolean = true,
    onBackPressed: (() -> Unit)? = null,
    showAllSelect: Boolean = false,
    isAllSelected: Boolean = true,
    onClickSelect: () -> Unit = {},
) {
    // The context is read here because LocalContext.current can only be read during composition,
    // not inside the click lambda below.
    val context = LocalContext.current
    Column(
        modifier = modifier
            .height(titleBarHeight)
            .padding(end = 20.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
        content = {
            Row(
                modifier = Modifier.height(getTabHeight()),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
                content = {
                    Row(
                        modifier = Modifier
                            .fillMaxHeight()
                            .dullClickable(onClick = {
                                // Without a callback, fall back to the hosting activity's back handling
                                if (onBackPressed == null) {
                                    (context as? Activity)?.onBackPressed()
                                } else {
                                    // onBackPressed is smart-cast to non-null in this branch
                                    // because it is a read-only parameter.
                                    onBackPressed.invoke()
                                }
                            }),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically,
                        content = {
                            if (withLeftPadding) {
                                // With withLeftPadding false, the icon sits flush with the bar's
                                // start edge. Either way the spacer is inside the clickable row,
                                // so it also widens the tap target.
                                Spacer(
                                    modifier = Modifier
                                        .fillMaxHeight()
                                        .width(18.dp)
                                )
                            }
                            Image(
                                painter = painterResource(BxTheme.resources.titlebarBack),
                                contentDescription = null,
                                modifier = Modifier.size(24.dp),
                                alignment = Alignment.Center,
                                contentScale = ContentScale.Fit,
                                colorFilter = if (PlatformUtil.isPolestar) null else colorFilter,
                            )

                            Spacer(modifier = Modifier.width(16.dp))
                        },
                    )

                    Column {
                        // Blank text counts as absent, so desc = "  " shows only the title line,
                        // exactly as null would.
                        if (desc.isNullOrBlank()) {
                            Text(
                                text = title,
                                color = CommonLib.ColorOnSurface,
                                fontSize = 20.sp,
                                fontWeight = FontWeight.Medium,
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 1,
                            )
                        } else {
                            // Both lines keep maxLines = 1 with an ellipsis, so long text is cut
                            // off rather than wrapping onto extra lines.
                            Text(
                                text = title,
                                color = CommonLib.ColorOnSurface,
                                fontSize = 20.sp,
                                fontWeight = FontWeight.Medium,
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 1,
                            )
                            // desc is smart-cast to String here because isNullOrBlank returned
                            // false, which means it is not null.
                            Text(
                                text = desc,
                                color = CommonLib.ColorOnSurfaceVariant,
                                fontSize = 14.sp,
                                fontWeight = FontWeight.Normal,
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 1,
                            )
                        }
                    }

                    if (showAllSelect) {
                        // The weighted spacer takes all remaining row width and pushes the label
                        // to the end. It only exists when showAllSelect is true, so otherwise the
                        // title block sits right after the back control.
                        Spacer(modifier = Modifier.weight(1f))
                        // true shows the cancel-all text and false shows select-all. Because the
                        // default is true, a caller that enables showAllSelect without passing
                        // state sees the cancel label.
                        val selectText = stringResource(if (isAllSelected) R.string.cancel_all else R.string.select_all)
                        // Tapping only calls onClickSelect. The label changes only when the caller
                        // recomposes with a new isAllSelected.
                        Text(
                            text = selectText,
                            color = CommonLib.ColorPrimary,
                            fontSize = 18.sp,
                            fontWeight = FontWeight.SemiBold,
                            modifier = Modifier.dullClickable(onClickSelect)
                        )
                    }
                },
            )

            BxTitleBarDivider()
        },
    )
}

@Composable
fun BxTitleBarDivider() {
    // When the theme turns this off, the function emits nothing, so callers can include it
    // unconditionally.
    if (!BxTheme.resources.supportTitlebarShow) {
        return
    }

    // The line starts 20dp in and runs to the end. Inside BxActionBar, the parent's 20dp end
    // padding also shortens it on the right.
    HorizontalDivider(
        modifier = Modifier.padding(
            start = 20.dp,
            top = 0.dp,
            end = 0.dp,
            bottom = 0.dp,
        ),
    )
}
