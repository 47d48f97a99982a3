/*
 * Lays out a linking screen with Compose: one function builds the screen's bottom block, the other
 * splits the full screen into slots supplied by the caller. The bottom block stacks, aligned to
 * the bottom, a centred text button that fires an optional install callback, a divider row with a
 * label between two hairlines, a bottom navigation built from the given tabs, and a final gap. The
 * slot layout stacks title, subtitle, poster and controller areas, with each height either fixed
 * by a parameter or left to the content, and lets the poster absorb leftover space.
 */
package com.ixnelia.obmevo.business.boxing.widget.layout

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ixnelia.obmevo.business.boxing.R
import com.ixnelia.obmevo.common.widget.base.BottomNavigationContent
import com.ixnelia.obmevo.common.widget.base.TabBean
import com.ixnelia.obmevo.common.widget.flyme.FlymeTextButton
import com.ixnelia.obmevo.common.widget.theme.CommonLib
import com.ixnelia.obmevo.common.widget.theme.contentPadding
import com.ixnelia.obmevo.common.widget.theme.titleBarHeight

@Composable
fun LinkBottomContent(
    context: Context,
    installAppText: String,
    installApp: (() -> Unit)?,
    tabData: Array<TabBean>,
) {
    // Every colour below is read through this one reference to the shared theme object.
    val commonLibClient = CommonLib
    Box {
        Column(
            modifier = Modifier
                .align(Alignment.BottomCenter),
        ) {
            Box(
                modifier = Modifier
                    .align(Alignment.CenterHorizontally),
            ) {
                // The safe call in onClick means a null installApp leaves the button clickable but
                // doing nothing, instead of throwing.
                FlymeTextButton(
                    text = installAppText,
                    textSize = 14,
                    textColor = commonLibClient.ColorPrimary.toArgb(),
                    onClick = { installApp?.invoke() },
                )
            }
            // Both hairlines take weight(1f), so they split the width left after the label and
            // spacers equally and keep the label centred whatever its text length.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 18.dp, top = 50.dp, end = 18.dp, bottom = 30.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Spacer(
                    modifier = Modifier
                        .weight(1f)
                        .height(1.dp)
                        .background(commonLibClient.ColorOutlineVariant)
                )

                Spacer(modifier = Modifier.width(15.dp))

                Text(
                    text = context.getString(R.string.other_link_type),
                    fontSize = 11.sp,
                    color = commonLibClient.ColorOnSurfaceVariant,
                    fontWeight = FontWeight.Medium,
                )

                Spacer(modifier = Modifier.width(15.dp).fillMaxWidth())

                Spacer(modifier = Modifier
                    .weight(1f)
                    .height(1.dp)
                    .background(commonLibClient.ColorOutlineVariant))
            }

            BottomNavigationContent(
                tabData = tabData
            )
            Spacer(modifier = Modifier.height(15.dp).fillMaxWidth())
        }
    }
}

@Composable
fun LinkingAdjustLayout(
    titleArea: @Composable ColumnScope.() -> Unit = {},
    subTitleArea: @Composable BoxScope.() -> Unit = {},
    posterArea: @Composable ColumnScope.() -> Unit = {},
    controllerArea: @Composable ColumnScope.() -> Unit = {},
    bottomHeight: Dp = 200.dp,
    subTitleHeight: Dp = contentPadding * 2 + 32.dp,
    posterHeight: Dp = 0.dp,
    background: Color = Color.Unspecified,
) {
    // The background sits behind all four slots; with the default Color.Unspecified nothing is
    // painted.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(background)
    ) {
        // 标题区域
        Column(
            modifier = Modifier.fillMaxWidth().height(titleBarHeight)
        ) {
            // The title slot always gets exactly titleBarHeight, whatever its content needs.
            titleArea.invoke(this)
        }

        // 副标题区域
        Box(
            modifier = if (subTitleHeight > 0.dp) {
                // A subtitle height of zero or less drops the fixed height so the box wraps its
                // content; the default is twice contentPadding plus 32dp.
                Modifier.fillMaxWidth().height(subTitleHeight)
            } else { Modifier.fillMaxWidth() },
            contentAlignment = Alignment.Center
        ) {
            subTitleArea.invoke(this)
        }

        // 海报区域
        Column(
            modifier = (if (posterHeight > 0.dp) {
                // A positive posterHeight fixes the poster's size; otherwise weight(1f) gives it
                // whatever height remains after the other slots are measured. With the default 0dp
                // and a 200dp bottomHeight, the poster fills the space between the subtitle and a
                // 200dp controller area.
                Modifier.height(posterHeight)
            } else { Modifier.weight(1f) }).fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            posterArea.invoke(this)
        }

        // 控制区域
        Column(
            modifier = if (bottomHeight > 0.dp) {
                // As with the subtitle, a bottomHeight of zero or less lets the controller slot
                // wrap its content instead of reserving a fixed height.
                Modifier.fillMaxWidth().height(bottomHeight)
            } else { Modifier.fillMaxWidth() },
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            controllerArea.invoke(this)
        }

    }
}
