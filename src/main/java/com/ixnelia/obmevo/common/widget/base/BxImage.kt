/*
 * Provides two fixed-size image composables: a 90 dp done icon tinted with the theme's primary
 * colour, and a 200 dp rounded tile filled with the colorOnBrand attribute that frames a painter
 * supplied by the caller. Both pass a null content description.
 */
package com.ixnelia.obmevo.common.widget.base

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.ixnelia.obmevo.common.widget.R
import com.ixnelia.obmevo.common.widget.theme.CommonLib
import com.ixnelia.obmevo.common.widget.theme.colorAttr

@Composable
fun BxImageFinish() {
    Image(
        painter = painterResource(id = R.drawable.icon_done),
        contentDescription = null,
        modifier = Modifier.size(90.dp),
        contentScale = ContentScale.Fit,
        colorFilter = ColorFilter.tint(CommonLib.ColorPrimary)
    )
}

@Composable
fun BxImageQRCode(imagePainter: Painter) {
    Box(
        modifier = Modifier
            .size(200.dp)
            .background(
                colorAttr(R.attr.colorOnBrand),
                RoundedCornerShape(CommonLib.CornerLarge)
            ),
        contentAlignment = Alignment.Center
    ) {
        // The 10 dp inset leaves a 180 dp square; ContentScale.Inside keeps the aspect ratio and
        // only shrinks a painter larger than that square, never enlarging a smaller one.
        Image(
            painter = imagePainter,
            contentDescription = null,
            modifier = Modifier
                .fillMaxSize()
                .padding(all = 10.dp),
            contentScale = ContentScale.Inside,
        )
    }
}
