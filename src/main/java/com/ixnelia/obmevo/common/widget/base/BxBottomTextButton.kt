/*
 * Draws a full-width bottom text button by wrapping FlymeButton in a Compose layout. An outer
 * column insets it by 44dp on each side and 17dp above and below. A fixed-height box centers the
 * button, which fills that box through MATCH_PARENT for both width and height. The activeAction
 * flag picks one of two visual styles, and text, enable and onClick pass unchanged to either one.
 */
package com.ixnelia.obmevo.common.widget.base

import android.view.ViewGroup
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.unit.dp
import com.ixnelia.obmevo.common.widget.R
import com.ixnelia.obmevo.common.widget.flyme.FlymeButton
import com.ixnelia.obmevo.common.widget.theme.CommonLib

/**
 * @Description : 底部文字按钮
 */
@Composable
fun BxBottomTextButton(
    text: String,
    enable: Boolean = true,
    activeAction: Boolean = true,
    onClick: () -> Unit = {}
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 44.dp, vertical = 17.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The 44dp height fixes the button's size, since FlymeButton uses MATCH_PARENT and so
        // takes the box's bounds.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(44.dp),
            contentAlignment = Alignment.Center
        ) {
            // When true, the default-state background is used with the button's own text color.
            // When false, a light background is used with brand-colored text.
            if (activeAction) {
                FlymeButton(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    text,
                    true,
                    enable,
                    0,
                    0,
                    backgroundDrawableId = R.drawable.mz_btn_corner_default_state_color,
                    onClick = onClick
                )
            } else {
                // Only this branch sets textColor. ColorBrand is converted to an ARGB Int because
                // FlymeButton takes a plain color value.
                FlymeButton(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    text,
                    true,
                    enable,
                    0,
                    0,
                    textColor = CommonLib.ColorBrand.toArgb(),
                    backgroundDrawableId = R.drawable.mz_btn_corner_light_bg_state_drawable,
                    onClick = onClick
                )
            }

        }
    }
}
