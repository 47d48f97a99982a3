/*
 * Defines a shared composable lambda for a BoxScope that centers a column in the box, with 10dp of
 * padding on each side, holding the install_migration title.
 */
package com.ixnelia.obmevo.business.boxing.widget.link.newphone

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.ixnelia.obmevo.business.boxing.R
import com.ixnelia.obmevo.common.widget.base.BxTitle

val installMigrationContent: @Composable BoxScope.() -> Unit = {
    Column(
        modifier = Modifier
            .align(Alignment.Center)
            .padding(horizontal = 10.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The column centers the title horizontally, and align(Alignment.Center) centers the
        // column itself, so the title sits in the middle of the box.
        BxTitle(text = stringResource(id = R.string.install_migration))
    }
}
