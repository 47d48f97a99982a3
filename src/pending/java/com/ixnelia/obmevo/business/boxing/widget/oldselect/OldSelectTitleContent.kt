package com.ixnelia.obmevo.business.boxing.widget.oldselect

import androidx.compose.foundation.layout.f_2
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.y_2
import com.ixnelia.obmevo.business.boxing.R
import com.ixnelia.obmevo.common.widget.base.BxTitle
import g1.e_2
import app.units.q_2

/**
 * A top-level lambda value is built once and can be handed around as composable content.
 */
val OldSelectTitleContent: @Composable f_2.() -> Unit = {
    BxTitle(title = e_2.a(R.string.old_select_title), textSize = q_2.d(32), fontWeight = y_2.b.a())
}
