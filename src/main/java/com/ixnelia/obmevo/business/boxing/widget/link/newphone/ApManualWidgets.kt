/*
 * Builds the manual linking screen for a new phone inside LinkingAdjustLayout. It has a title bar
 * with only a back action, a subtitle slot filled by manualLinkContent, and a poster column below.
 * The poster column stacks a spacer, the connect image, a second spacer, two icon tips and two
 * instruction paragraphs. The two tips show qrInfo.text and qrInfo.plainText from
 * NewPhoneLinkViewModel, beside the Wi-Fi and lock icons. bottomHeight is 0.dp, so the layout gets
 * no bottom area height.
 */
package com.ixnelia.obmevo.business.boxing.widget.link.newphone

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.material3.Text
import androidx.lifecycle.viewmodel.compose.viewModel

import com.ixnelia.obmevo.business.boxing.R
import com.ixnelia.obmevo.business.boxing.widget.layout.LinkingAdjustLayout
import com.ixnelia.obmevo.common.widget.base.BxActionBar
import com.ixnelia.obmevo.common.widget.base.BxTipsIconList
import com.ixnelia.obmevo.common.widget.base.TipsIconBean
import com.ixnelia.obmevo.common.widget.theme.BxTheme
import com.ixnelia.obmevo.common.widget.theme.CommonLib
import com.ixnelia.obmevo.common.widget.theme.titleBarHeight

/**
 * The only input is the back callback, which is wrapped and passed to the action bar along with an
 * empty title.
 */
@Composable
fun ApManualContent(onBackPressed: () -> Unit) {
    // viewModel() with no key returns the instance scoped to the nearest ViewModelStoreOwner. That
    // instance survives recomposition and is shared with any other caller of this type under the
    // same owner.
    val viewModel: NewPhoneLinkViewModel = viewModel()
    // The first spacer subtracts titleBarHeight, so a taller bar shrinks the gap; with a 48dp bar it
    // is 83 - 48 - 31 = 4dp. The spacer below the image is a fixed 78 - 50 = 28dp.
    LinkingAdjustLayout(
        titleArea = {
            BxActionBar(title = "", onBackPressed = { onBackPressed() })
        },
        subTitleArea = manualLinkContent,
        posterArea = {
            Spacer(
                modifier = Modifier.height(83.dp - titleBarHeight - 31.dp)
            )
            Image(
                painter = painterResource(BxTheme.resources.pageConnectBg),
                contentDescription = null,
                modifier = Modifier
                    .width(119.dp)
                    .height(247.dp)
            )
            Spacer(
                modifier = Modifier.height(78.dp - 50.dp)
            )

            BxTipsIconList(
                tipsData = arrayOf(
                    TipsIconBean(
                        R.drawable.mz_titlebar_ic_wifi,
                        viewModel.qrInfo.text
                    ),
                    TipsIconBean(
                        R.drawable.mz_titlebar_ic_lock,
                        viewModel.qrInfo.plainText
                    )
                )
            )

            Column(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 32.dp)
            ) {
                // Both paragraphs use 14sp text, a 22sp line height and the same colour. Change
                // them together to keep the two tips matching.
                Text(
                    text = stringResource(R.string.manual_tip1),
                    fontSize = 14.sp,
                    color = CommonLib.ColorOnSurfaceVariant,
                    lineHeight = 22.sp
                )
                // This fixed 6dp gap between the paragraphs does not depend on titleBarHeight,
                // unlike the top spacer.
                Spacer(modifier = Modifier.height(6.dp))
                Text(
                    text = stringResource(R.string.manual_tip2),
                    fontSize = 14.sp,
                    color = CommonLib.ColorOnSurfaceVariant,
                    lineHeight = 22.sp
                )
            }

        },
        bottomHeight = 0.dp
    )
}
