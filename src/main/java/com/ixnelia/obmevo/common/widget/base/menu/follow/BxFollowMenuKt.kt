/*
 * Wraps the view-based follow menu so composable screens can show a selected title with a popup of
 * string items.
 */
package com.ixnelia.obmevo.common.widget.base.menu.follow

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.viewinterop.AndroidView
import com.ixnelia.obmevo.common.widget.theme.CommonLib

@Composable
fun BxFollowMenu(
    items: List<String>,
    selectIndex: Int,
    onItemClick: (index: Int) -> Unit = {}
) {
    // The brand colour is only handed to the view when factory creates it, so a later colour
    // change does not reach an existing view.
    val colorBrand = CommonLib.ColorPrimary
    AndroidView(
        factory = {
            FollowMenuView(it, colorBrand.toArgb())
        },
        update = {
            it.onItemClick = onItemClick
            it.setItems(items, selectIndex)
        }
    )
}
