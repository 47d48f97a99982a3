/*
 * Shows a loading state as a centered column: a small circular spinner in the brand color, an 8dp
 * gap, then the caller's description text drawn by BxDesc. It holds no state and can be dropped
 * into any layout that needs a busy indicator with a caption.
 */
package com.ixnelia.obmevo.common.widget.base

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ixnelia.obmevo.common.widget.theme.CommonLib

/**
 * @desc Loading
 */
@Composable
fun Loading(desc: String) {

    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // With no progress value passed, the spinner runs indefinitely; the track color paints the
        // part of the ring the arc has not covered.
        CircularProgressIndicator(
            modifier = Modifier.size(26.dp),
            color = CommonLib.ColorBrand,
            strokeWidth = 2.5.dp,
            trackColor = CommonLib.ColorSurfaceContainerHigh
        )
        // Only the 8dp height matters here, as the gap under the spinner; the 1dp width is
        // narrower than the other children, so it does not widen the column.
        Spacer(
            modifier = Modifier
                .height(8.dp)
                .width(1.dp)
        )
        // The desc string goes to BxDesc unchanged, so an empty string still leaves the spinner
        // and gap in place.
        BxDesc(desc = desc, textAlign = TextAlign.Center, fontSize = 17.sp)
    }
}
