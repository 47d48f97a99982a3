/*
 * Draws a raised circular 144dp card for a device, with a tinted phone icon, a bold name and a
 * one-line description stacked in its middle. An optional callback receives the card's layout
 * coordinates whenever it is positioned, so a caller can place other content relative to the card.
 */
package com.ixnelia.obmevo.common.widget.devicelayout

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ixnelia.obmevo.common.widget.R
import com.ixnelia.obmevo.common.widget.theme.CommonLib

@Composable
fun BigDeviceItem(
    modifier: Modifier,
    name: String,
    desc: String,
    onGlobalCallback: ((LayoutCoordinates) -> Unit)? = null,
) {
    // The caller's modifier is applied outermost, ahead of the fixed 144dp size, the circular
    // shadow and the position callback.
    Card(
        modifier = modifier
            .size(144.dp)
            .shadow(
                10.dp,
                CircleShape,
                ambientColor = CommonLib.ColorSurfaceShadow,
                spotColor = CommonLib.ColorSurfaceShadow
            )
            .onGloballyPositioned {
                // This runs after layout when the card's global coordinates may have changed. With
                // no callback given, it does nothing.
                onGlobalCallback?.invoke(it)
            },
        shape = CircleShape,
        colors = CardDefaults.cardColors(containerColor = CommonLib.ColorSurfaceContainerLowest),
        elevation = CardDefaults.cardElevation(10.dp)
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 10.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // This weighted spacer and the one at the bottom split the leftover height equally,
            // which keeps the icon and texts vertically centred whatever their heights.
            Spacer(modifier = Modifier.weight(1f))

            // The tint recolours the drawable in the brand colour, and Crop fills the 56dp square.
            Image(
                painter = painterResource(id = R.drawable.icon_self_phone),
                contentDescription = null,
                modifier = Modifier
                    .width(56.dp)
                    .height(56.dp),
                contentScale = ContentScale.Crop,
                colorFilter = ColorFilter.tint(CommonLib.ColorPrimary)
            )

            // Names longer than two lines are cut off, and the description below is limited to one
            // line.
            Text(
                text = name,
                color = CommonLib.ColorOnSurface,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
                maxLines = 2
            )

            Spacer(
                modifier = Modifier
                    .height(1.dp)
            )

            Text(
                text = desc,
                color = CommonLib.ColorOnSurfaceVariant,
                fontSize = 11.sp,
                maxLines = 1
            )

            Spacer(modifier = Modifier.weight(1f))
        }
    }
}
