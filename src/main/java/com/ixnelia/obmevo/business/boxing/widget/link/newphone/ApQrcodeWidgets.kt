/*
 * Fills the four slots of LinkingAdjustLayout to build a QR-code linking screen. The slots are an
 * action bar with an empty title, a subtitle, a poster column, and a bottom area of zero height.
 * The subtitle and the poster each read viewModel.qrInfo.bitmap on their own. While it is null,
 * both show loading text, and once it is set they show the QR prompt and the image together. Under
 * the image come two numbered tips and one text button whose click passes the current Context to
 * the view model's openConnectPage.
 */
package com.ixnelia.obmevo.business.boxing.widget.link.newphone

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.ixnelia.obmevo.business.boxing.R
import com.ixnelia.obmevo.business.boxing.widget.layout.LinkingAdjustLayout
import com.ixnelia.obmevo.common.widget.base.BxActionBar
import com.ixnelia.obmevo.common.widget.base.BxImageQRCode
import com.ixnelia.obmevo.common.widget.base.BxTitle
import com.ixnelia.obmevo.common.widget.base.Loading
import com.ixnelia.obmevo.common.widget.base.TipTextItem
import com.ixnelia.obmevo.common.widget.base.BxTipsList
import com.ixnelia.obmevo.common.widget.flyme.FlymeTextButton
import com.ixnelia.obmevo.common.widget.theme.*
import com.ixnelia.obmevo.common.widget.theme.CommonLib

@Composable
fun ApQrcodeContent(onBackPressed: () -> Unit) {
    // viewModel() returns the instance held by the nearest ViewModelStoreOwner, so recompositions
    // and both slot lambdas below share one NewPhoneLinkViewModel.
    val viewModel: NewPhoneLinkViewModel = viewModel()
    LinkingAdjustLayout(titleArea = {
        BxActionBar(
            title = "",
            onBackPressed = onBackPressed
        )
    }, subTitleArea = {
        val bitmap = viewModel.qrInfo.bitmap?.asImageBitmap()
        BxTitle(
            text = stringResource(
                id = if (bitmap == null) R.string.loading_qrcode else R.string.choose_qr_link
            )
        )
    }, posterArea = {
        Spacer(modifier = Modifier.height(83.dp - getIconSize()))
        val bitmap = viewModel.qrInfo.bitmap?.asImageBitmap()
        if (bitmap == null) {
            // A null bitmap means no QR code is available yet, and in the same pass the subtitle
            // shows loading_qrcode.
            Loading(desc = stringResource(R.string.str_loading))
        } else {
            // The bitmap is converted with asImageBitmap and wrapped in a new BitmapPainter each
            // time this slot composes.
            BxImageQRCode(
                imagePainter = BitmapPainter(bitmap),
            )
        }
        Spacer(modifier = Modifier.height(78.dp - 40.dp))
        BxTipsList(
            tipsData = arrayOf(
                TipTextItem(
                    title = stringResource(id = R.string.tips_step_one),
                    desc = stringResource(
                        id = R.string.ap_tips_1
                    )
                ),
                TipTextItem(
                    title = stringResource(id = R.string.tips_step_two),
                    desc = stringResource(
                        id = R.string.ap_tips_2
                    )
                )
            )
        )

        Spacer(modifier = Modifier.height(43.dp - 9.dp))
        Box(
            modifier = Modifier.fillMaxWidth(),
            contentAlignment = Alignment.Center
        ) {
            // The context is read here because composition locals can only be read in composable
            // code, and the onClick lambda below is not composable.
            val ctx = LocalContext.current
            Row(modifier = Modifier, horizontalArrangement = Arrangement.SpaceEvenly) {
                FlymeTextButton(
                    text = stringResource(id = R.string.install_app_in_old_phone),
                    textSize = 14,
                    onClick = {
                        viewModel.openConnectPage(ctx)
                    }, textColor = CommonLib.ColorPrimary.toArgb()
                )
            }
        }
    }, bottomHeight = 0.dp)
}
