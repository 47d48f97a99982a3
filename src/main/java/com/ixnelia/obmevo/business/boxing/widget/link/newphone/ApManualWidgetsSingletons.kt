/*
 * Defines a shared composable lambda, callable inside any BoxScope, that shows the manual_link
 * string as a title.
 */
package com.ixnelia.obmevo.business.boxing.widget.link.newphone

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.ixnelia.obmevo.business.boxing.R
import com.ixnelia.obmevo.common.widget.base.BxTitle

val manualLinkContent: @Composable BoxScope.() -> Unit = {
    BxTitle(text = stringResource(id = R.string.manual_link))
}
