/*
 * Title slot for the old-phone selection screen. It is a BoxScope composable lambda that draws the
 * localized title at 32sp in bold through BxTitle.
 */
package com.ixnelia.obmevo.business.boxing.widget.oldselect

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.ixnelia.obmevo.business.boxing.R
import com.ixnelia.obmevo.common.widget.base.BxTitle

val OldSelectTitleContent: @Composable BoxScope.() -> Unit = {
    BxTitle(text = stringResource(R.string.old_select_title), fontSize = 32.sp, fontWeight = FontWeight.Bold)
}
