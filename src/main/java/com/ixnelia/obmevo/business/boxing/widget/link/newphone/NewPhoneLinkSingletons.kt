/*
 * Holds one title-slot lambda in an object, so callers share a single instance that shows the
 * old-phone link text.
 */
package com.ixnelia.obmevo.business.boxing.widget.link.newphone

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.ixnelia.obmevo.business.boxing.R
import com.ixnelia.obmevo.common.widget.base.BxTitle

object NewPhoneLinkSingletons {

    val oldPhoneTextLambda: @Composable ColumnScope.() -> Unit = {
        BxTitle(text = stringResource(id = R.string.link_phone_in_old))
    }

}
