/*
 * Groups reusable Compose content lambdas: a column slot with a full-width action bar whose title
 * is empty, a box slot showing the connecting text, and a column slot that draws nothing.
 */
package com.ixnelia.obmevo.business.boxing.widget.link.oldphone

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.ixnelia.obmevo.business.boxing.R
import com.ixnelia.obmevo.common.widget.base.BxActionBar
import com.ixnelia.obmevo.common.widget.base.BxTitle

object LinkingWidgetComposables {
    /**
     * Stored as typed lambda values, so callers can pass them directly wherever a matching
     * composable slot is expected.
     */
    val emptyLayoutContent: @Composable ColumnScope.() -> Unit = {
        BxActionBar(
            modifier = Modifier.fillMaxWidth(),
            title = ""
        )
    }

    // 连接中文字
    val connectingTextContent: @Composable BoxScope.() -> Unit = {
        BxTitle(
            text = stringResource(R.string.new_phone_connecting)
        )
    }

    // 占位布局
    val placeholderContent: @Composable ColumnScope.() -> Unit = {}
}
