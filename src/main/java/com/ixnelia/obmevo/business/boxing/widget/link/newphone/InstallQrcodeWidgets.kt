/*
 * Renders a screen with an app-download QR code, choosing the QR image and the instruction text by
 * target platform. These values fill the slots of LinkingAdjustLayout: an untitled action bar, a
 * column with the QR and a one-step tip, and a bottom button that reports a guide event and then
 * calls onNext.
 */
package com.ixnelia.obmevo.business.boxing.widget.link.newphone

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.analytics.TransferEventReporter
import com.ixnelia.obmevo.business.boxing.R
import com.ixnelia.obmevo.business.boxing.widget.layout.LinkingAdjustLayout
import com.ixnelia.obmevo.common.widget.base.BxActionBar
import com.ixnelia.obmevo.common.widget.base.BxBottomTextButton
import com.ixnelia.obmevo.common.widget.base.BxImageQRCode
import com.ixnelia.obmevo.common.widget.base.BxTipsList
import com.ixnelia.obmevo.common.widget.base.TipTextItem
import com.ixnelia.obmevo.common.widget.theme.*

@Composable
fun InstallQrcodeContent(
    isIos: Boolean,
    isNew: Boolean,
    onBackPressed: () -> Unit,
    onNext: () -> Unit
) {
    val qrImg =
        if (isIos) R.mipmap.icon_ios_download_qr else {
            R.mipmap.downloadapp
        }

    // The iOS text places the app name, wrapped in curly quotes, between three fragments in this
    // order: tip1, “name”, tip2, “name”, tip3.
    val desc = if (isIos) {
        "${stringResource(id = R.string.install_ios_tip1)}“${
            stringResource(
                id = R.string.app_name
            )
        }”${stringResource(id = R.string.install_ios_tip2)}“${
            stringResource(
                id = R.string.app_name
            )
        }”${stringResource(id = R.string.install_ios_tip3)}"
    } else {
        // On Android, isNew true selects install_qr_android_tip and false selects
        // install_qr_android_tip_new.
        if (isNew) stringResource(id = R.string.install_qr_android_tip) else
            stringResource(id = R.string.install_qr_android_tip_new)
    }

    LinkingAdjustLayout(
        {
            BxActionBar(
                title = "",
                onBackPressed = { onBackPressed() }
            )
        },
        installMigrationContent,
        {
            // The top gap is 83dp reduced by getIconSize(), so the QR's vertical position follows
            // that value.
            Spacer(modifier = Modifier.height(83.dp - (getIconSize())))
            BxImageQRCode(imagePainter = painterResource(id = qrImg))
            // The gap below the QR works out to 48dp (78 − 30).
            Spacer(modifier = Modifier.height(78.dp - 30.dp))
            BxTipsList(
                tipsData = arrayOf(
                    TipTextItem(
                        title = stringResource(id = R.string.tips_step_one),
                        desc = desc
                    )
                )
            )

        },
        {
            // The event is reported with "0" before onNext runs, so it is logged before navigation
            // happens.
            BxBottomTextButton(
                stringResource(id = R.string.installed_mover),
                onClick = {
                    TransferEventReporter.reportDownloadGuideStay("0")
                    onNext()
                })
        },
        0.dp
    )
}
