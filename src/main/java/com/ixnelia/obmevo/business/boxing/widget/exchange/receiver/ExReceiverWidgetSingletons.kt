/*
 * Holds two shared Compose slot lambdas for the receiver screens. selectAndSendContent draws a
 * centered title with a small gap below it inside a Box. dividerContent pads by a height that
 * depends on the icon size, then fills the rest of the Column with the common page background.
 */
package com.ixnelia.obmevo.business.boxing.widget.exchange.receiver

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.ixnelia.obmevo.business.boxing.R
import com.ixnelia.obmevo.common.widget.base.BxTitle
import com.ixnelia.obmevo.common.widget.theme.BxTheme
import com.ixnelia.obmevo.common.widget.theme.*

object ExReceiverWidgetSingletons {
    val selectAndSendContent: @Composable BoxScope.() -> Unit = {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 10.dp), horizontalAlignment = Alignment.CenterHorizontally
        ) {
            BxTitle(text = stringResource(R.string.select_and_send))
            Spacer(modifier = Modifier.height(8.dp))
        }
    }
    // The spacer shrinks as getIconSize() grows, e.g. an icon of 24.dp gives 83 - 24 = 59.dp. The
    // image then fills the remaining space, stretched by FillBounds without keeping its aspect
    // ratio.
    val dividerContent: @Composable ColumnScope.() -> Unit = {
        Spacer(
            modifier = Modifier.height(
                83.dp - getIconSize()
            )
        )
        Image(
            painter = painterResource(BxTheme.resources.pageCommonBg),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.FillBounds
        )
    }
}
