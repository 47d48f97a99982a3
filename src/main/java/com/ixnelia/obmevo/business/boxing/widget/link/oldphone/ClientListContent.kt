/*
 * Builds the old-phone linking screen by filling the slots of LinkingAdjustLayout: a back-only
 * action bar, a subtitle picked from the link state, a poster delegated to ClientLinkPoster, and a
 * bottom controller area. The caller's callbacks are forwarded unchanged, while the view model
 * supplies the linked check and the install-page action. AppFlags decides which of two bottom
 * controllers is shown.
 */
package com.ixnelia.obmevo.business.boxing.widget.link.oldphone

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import com.ixnelia.obmevo.business.boxing.R
import com.ixnelia.obmevo.business.boxing.app.AppFlags
import com.ixnelia.obmevo.business.boxing.widget.layout.LinkBottomContent
import com.ixnelia.obmevo.business.boxing.widget.layout.LinkingAdjustLayout
import com.ixnelia.obmevo.common.widget.base.BxActionBar
import com.ixnelia.obmevo.common.widget.base.BxTitle
import com.ixnelia.obmevo.common.widget.base.TabBean
import device.DeviceInfo
import app.fileselect.DeviceScreenState

/**
 * controllerHeight is taken as a raw number and turned into dp for the layout's bottom height, so
 * 200f gives a 200.dp controller area.
 */
@Composable
fun ClientListContent(
    controllerHeight: Float,
    viewModel: OldPhoneLinkViewModel,
    linkChange: DeviceScreenState,
    onBackPressed: () -> Unit,
    onScanningClick: () -> Unit,
    onHandClick: () -> Unit,
    onDeviceSelect: (DeviceInfo) -> Unit,
) {
    LinkingAdjustLayout(
        titleArea = {
            BxActionBar(
                modifier = Modifier.fillMaxWidth(),
                title = "",
                onBackPressed = {
                    onBackPressed()
                },
            )
        },
        subTitleArea = {
            // Read before the view model check so the state is always observed.
            val isEmpty = linkChange.isEmpty
            val title = if (viewModel.isLinked()) {
                // Being linked takes priority over the device list, so a linked view model shows
                // the connecting text even when linkChange is empty.
                stringResource(id = R.string.new_phone_connecting)
            } else if (isEmpty) {
                // Only reached when not linked and no devices have been found yet.
                stringResource(id = R.string.finding_device)
            } else {
                // Not linked but at least one device is listed, so the user is prompted to pick
                // one.
                stringResource(id = R.string.click_new_to_connect)
            }
            BxTitle(
                text = title,
            )
        },
        posterArea = {
            ClientLinkPoster(viewModel, linkChange, onDeviceSelect)
        },
        controllerArea = {
            Column(
                modifier = Modifier.fillMaxSize(),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The weighted spacer takes all free height, pushing whichever controller follows
                // to the bottom of the column.
                Spacer(modifier = Modifier.weight(1f))
                // With the flag off, only the scanning notice is shown, so the manual link tab and
                // the install prompt never appear.
                if (!AppFlags.isDefaultEnabled()) {
                    ScanningLinkNotice(toLink = { onScanningClick() })
                } else {

                    // LocalContext can only be read during composition, so it is captured here for
                    // the click lambda to use later.
                    val context = LocalContext.current
                    val toastText =
                        stringResource(id = R.string.link_toast_install_new_phone)
                    val onClick: () -> Unit = { viewModel.openLinkPage(context) }
                    // The tabs are shown in array order, with QR link first and manual link
                    // second.
                    LinkBottomContent(
                        context = context,
                        installAppText = toastText,
                        installApp = onClick,
                        tabData = arrayOf(
                            TabBean(
                                name = context.getString(R.string.qr_link),
                                icon = R.drawable.icon_qrcode_link,
                                onClick = { onScanningClick() },
                            ),
                            TabBean(
                                name = context.getString(R.string.manual_link),
                                icon = R.drawable.icon_manual_link,
                                onClick = { onHandClick() },
                            ),
                        ),
                    )
                }
            }
        },
        bottomHeight = controllerHeight.dp,
        background = Color.Transparent,
    )
}
