package com.ixnelia.obmevo.business.boxing.widget.link.oldphone

import androidx.compose.foundation.layout.f_2
import androidx.compose.foundation.layout.j0_2
import androidx.compose.foundation.layout.l_2
import androidx.compose.runtime.Composable
import androidx.compose.ui.h_2
import com.ixnelia.obmevo.business.boxing.R
import com.ixnelia.obmevo.common.widget.base.BxActionBar
import com.ixnelia.obmevo.common.widget.base.BxTitle
import g1.e_2

object LinkingWidgetComposables {
    /**
     * Shows only an action bar with an empty title.
     */
    val emptyLayoutContent: @Composable l_2.() -> Unit = {
        BxActionBar(
            modifier = j0_2.g(h_2.a_5),
            title = ""
        )
    }

    // 连接中文字
    val connectingTextContent: @Composable f_2.() -> Unit = {
        BxTitle(
            text = e_2.a(R.string.new_phone_connecting)
        )
    }

    // 占位布局
    val placeholderContent: @Composable l_2.() -> Unit = {}
}
