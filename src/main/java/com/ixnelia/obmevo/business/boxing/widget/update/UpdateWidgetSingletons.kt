/*
 * Holds two reusable composable lambdas whose receiver is a Column scope. One draws an action bar
 * with an empty title. The other centers a loading indicator with a traffic message in the
 * column's leftover space. As object properties, each lambda is created once and shared by every
 * caller.
 */
package com.ixnelia.obmevo.business.boxing.widget.update

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.ixnelia.obmevo.business.boxing.R
import com.ixnelia.obmevo.common.widget.base.BxActionBar
import com.ixnelia.obmevo.common.widget.base.Loading

/**
 * UpdateWidget 使用的可组合内容
 */
object UpdateWidgetSingletons {

    val baseWidgetContent: @Composable ColumnScope.() -> Unit = {
        BxActionBar(
            title = ""
        )
    }

    /**
     * weight(1f) needs the ColumnScope receiver; it makes the full-width Box take the column's
     * remaining height.
     */
    val notConsumeTrafficContent: @Composable ColumnScope.() -> Unit = {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f), contentAlignment = Alignment.Center
        ) {
            Loading(stringResource(com.ixnelia.obmevo.business.boxing.R.string.update_apk_do_not_consume_traffic))
        }
    }

}
