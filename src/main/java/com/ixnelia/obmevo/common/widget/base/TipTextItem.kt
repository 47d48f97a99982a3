package com.ixnelia.obmevo.common.widget.base

/**
 * One row of BxTipsList: a title with its description below.
 */
data class TipTextItem(
    val title: String,
    val desc: String,
)
