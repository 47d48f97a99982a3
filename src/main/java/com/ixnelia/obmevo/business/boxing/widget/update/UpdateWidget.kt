/*
 * Draws two Compose screens for an app-update transfer, and each one picks its strings by whether
 * the device is receiving or sending. The success screen stacks an action bar, a centred result
 * block and a fixed-height bottom button. Only its button click goes back to the caller. The
 * transfer screen fills a shared linking layout with two prebuilt contents from
 * UpdateWidgetSingletons and a role-specific title between them.
 */
package com.ixnelia.obmevo.business.boxing.widget.update

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ixnelia.obmevo.base.common.utils.ResourceUtils
import com.ixnelia.obmevo.business.boxing.R
import com.ixnelia.obmevo.business.boxing.widget.layout.LinkingAdjustLayout
import com.ixnelia.obmevo.common.widget.base.BxActionBar
import com.ixnelia.obmevo.common.widget.base.BxBottomTextButton
import com.ixnelia.obmevo.common.widget.base.BxDesc
import com.ixnelia.obmevo.common.widget.base.BxImageFinish
import com.ixnelia.obmevo.common.widget.base.BxTitle
import com.ixnelia.obmevo.common.widget.theme.CommonLib

/**
 * Shows the finished-update screen. The same isReceiver flag picks the title verb, the description
 * and the button label, so the three always agree on one role.
 */
@Composable
fun UpdateSuccessWidget(isReceiver: Boolean, onBottomClick: () -> Unit) {
    // Built once and used for both the action bar and the large heading. For example, with
    // isReceiver true the template gets the receive string and the finish string as its two
    // arguments.
    val sendResumeTitle = ResourceUtils.getString(
        R.string.send_or_resume_title,
        stringResource(if (isReceiver) R.string.bx_receive else R.string.send),
        stringResource(R.string.finish)
    )
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        BxActionBar(title = sendResumeTitle)

        // With weight(1f, fill = true), this box takes all the height left after the action bar
        // and the fixed 88dp button strip. That keeps the 250dp block centred in the free space.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f, true),
            contentAlignment = Alignment.Center
        ) {
            Column(
                modifier = Modifier.size(250.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                BxImageFinish()
                Spacer(modifier = Modifier.height(32.dp))
                androidx.compose.material3.Text(
                    text = sendResumeTitle,
                    color = CommonLib.ColorOnSurface,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Medium
                )
                Spacer(modifier = Modifier.height(5.dp))
                BxDesc(
                    desc = ResourceUtils.getString(
                        if (isReceiver) {
                            R.string.receive_update_apk_sucess_desc
                        } else {
                            R.string.send_update_apk_sucess_desc
                        }
                    ),
                    fontSize = 12.sp,
                    textAlign = TextAlign.Center,
                    lineHeight = 22.sp
                )
                Spacer(modifier = Modifier.height(40.dp))
            }
        }

        Box(
            modifier = Modifier
                .height(88.dp)
                .fillMaxWidth(),
            contentAlignment = Alignment.Center
        ) {
            // A receiver sees the install label and a sender sees the relink label. Both labels
            // call the same onBottomClick, so the caller must choose the action from its own
            // knowledge of the role.
            BxBottomTextButton(
                stringResource(
                    if (isReceiver) {
                        R.string.install_update_apk
                    } else {
                        R.string.bx_relink
                    }
                ),
                onClick = { onBottomClick() }
            )
        }
    }
}

/**
 * Shows the in-progress transfer screen. The three arguments fill LinkingAdjustLayout's slots by
 * position, so swapping them would move the shared contents into a different slot.
 */
@Composable
fun UpdateTransferWidget(
    isReceive: Boolean
) {
    LinkingAdjustLayout(
        UpdateWidgetSingletons.baseWidgetContent,
        {
            // Centred within the area the layout gives this middle slot. The horizontal padding
            // here and on the title keeps long translated titles off the screen edges.
            Column(
                modifier = Modifier
                    .align(Alignment.Center)
                    .padding(horizontal = 10.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                BxTitle(
                    modifier = Modifier.padding(horizontal = 15.dp),
                    stringResource(
                        if (isReceive) {
                            R.string.update_apk_title_receive
                        } else {
                            R.string.update_apk_title_send
                        }
                    )
                )
            }
        },
        UpdateWidgetSingletons.notConsumeTrafficContent
    )
}
