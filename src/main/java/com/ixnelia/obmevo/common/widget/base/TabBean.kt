/*
 * Pairs a tab's name and Int icon with the callback it runs on click.
 */
package com.ixnelia.obmevo.common.widget.base

data class TabBean(
    val name: String,
    val icon: Int,
    val onClick: () -> Unit
)
