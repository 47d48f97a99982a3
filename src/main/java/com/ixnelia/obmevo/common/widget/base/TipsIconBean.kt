/*
 * Pairs an Int icon with the description text of a tip.
 */
package com.ixnelia.obmevo.common.widget.base

data class TipsIconBean(
    val icon: Int,
    val desc: String,
)
