/*
 * Draws the completion screen for a transfer and reads only two things from the view model:
 * isAvailable, which picks the send or resume wording, and the formatted total size. One title
 * string feeds both the action bar and the large heading. The exit button leaves through a back
 * press on the hosting Activity.
 */
package com.ixnelia.obmevo.business.boxing.widget.exchange.transfer

import android.app.Activity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ixnelia.obmevo.base.common.utils.ResourceUtils
import com.ixnelia.obmevo.business.boxing.R
import com.ixnelia.obmevo.common.widget.base.BxActionBar
import com.ixnelia.obmevo.common.widget.base.BxBottomTextButton
import com.ixnelia.obmevo.common.widget.base.BxDesc
import com.ixnelia.obmevo.common.widget.base.BxImageFinish
import com.ixnelia.obmevo.common.widget.theme.CommonLib

@Composable
fun ExSuccessContent(transferVm: TransferViewModel<*>) {
    val context = LocalContext.current
    // When isAvailable() is false the send string is used, otherwise the resume string; the chosen
    // word goes into both the title and the description.
    val sendOrResume = stringResource(if (!transferVm.isAvailable()) R.string.send else R.string.str_resume)
    // The title is formatted through ResourceUtils with two arguments, the chosen word and the
    // finish string.
    val title = ResourceUtils.getString(
        R.string.send_or_resume_title,
        sendOrResume,
        stringResource(R.string.finish),
    )


    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
    ) {
        BxActionBar(title = title)
        // weight(1f) gives this box all the height left between the action bar and the button, so
        // the content is centered and the exit button stays at the bottom.
        Box(
            Modifier
                .fillMaxWidth()
                .weight(1f), contentAlignment = Alignment.Center
        ) {
            Column(
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 26.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                BxImageFinish()
                Spacer(modifier = Modifier.height(32.dp))

                Text(
                    text = title, color = CommonLib.ColorOnSurface,
                    fontSize = 20.sp, fontWeight = FontWeight.Medium,
                )

                Spacer(modifier = Modifier.height(5.dp))

                // The description is formatted with the same chosen word and the view model's
                // total-size text.
                BxDesc(
                    desc = ResourceUtils.getString(
                        R.string.send_or_resume_finish,
                        sendOrResume,
                        transferVm.getTotalSizeText()
                    ),
                    fontSize = 12.sp
                )
            }
        }

        // The cast requires LocalContext to be an Activity; any other context type throws
        // ClassCastException when the button is pressed.
        BxBottomTextButton(text = stringResource(R.string.exit)) {
            (context as Activity).onBackPressed()
        }
    }
}
