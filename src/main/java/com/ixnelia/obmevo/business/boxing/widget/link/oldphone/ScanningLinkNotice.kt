package com.ixnelia.obmevo.business.boxing.widget.link.oldphone

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.ixnelia.obmevo.business.boxing.R
import com.ixnelia.obmevo.common.widget.base.BxBottomTextButton

/** The link page's only action when the other link types are off: scan the new phone's code. */
@Composable
fun ScanningLinkNotice(toLink: () -> Unit) {
    BxBottomTextButton(stringResource(R.string.qr_link), onClick = toLink)
}
