/*
 * Draws a device circle with its name that slides from a start position over a 200 ms animation,
 * placed in the poster area of a LinkingAdjustLayout whose other areas come from
 * LinkingWidgetComposables. The start position, travel and size come from
 * DeviceScreenState.getPhoneInfo. Each time the circle is placed, its root bounds go back to the
 * same state through LinkBoundsCallback.
 */
package com.ixnelia.obmevo.business.boxing.widget.link.oldphone

import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.viewinterop.AndroidView
import app.fileselect.DeviceScreenState
import com.ixnelia.obmevo.business.boxing.R
import com.ixnelia.obmevo.business.boxing.widget.layout.LinkingAdjustLayout

@Composable
fun CirclePhoneOther(name: String, modifier: Modifier = Modifier, width: Int, height: Int) {
    // The view is built by DeviceItemFactory, and update writes the name and size onto that view.
    AndroidView(factory = DeviceItemFactory, modifier = modifier, update = { item ->
        item.findViewById<TextView>(R.id.view_device_name)!!.text = name
        val view = item.findViewById<View>(R.id.view_device)
        val circleImg = view as CardView
        if (width > 0 && height > 0) {
            circleImg.layoutParams.width = width
            circleImg.layoutParams.height = height
            circleImg.requestLayout()
            // A radius of half the width makes a square card round, so a width of 120 px gives a
            // radius of 60.
            circleImg.radius = width / 2f
        }
    })
}

@Composable
fun ClientLinkFrameContentNew(controllerHeight: Float, linkChange: DeviceScreenState) {
    // Progress is remembered across recompositions, and LaunchedEffect(Unit) starts only when the
    // composable enters, so the slide plays once per entry.
    val animate = remember { Animatable(0f) }
    val phonePos = linkChange.getPhoneInfo()
    LaunchedEffect(Unit) {
        animate.animateTo(1f, tween(durationMillis = 200, easing = FastOutSlowInEasing))
    }
    LinkingAdjustLayout(titleArea = LinkingWidgetComposables.emptyLayoutContent,
        subTitleArea = LinkingWidgetComposables.connectingTextContent, posterArea = {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                val density = LocalDensity.current
                // The position is start plus progress times travel, in pixels, then converted to
                // dp: with initOffsetX 100, offset.x 200 and progress 0.5, x is 200 px.
                val offsetX = with(density) {
                    (phonePos.initOffsetX + (animate.value * phonePos.offset.x)).toDp()
                }
                val offsetY = with(density) {
                    (phonePos.initOffsetY + (animate.value * phonePos.offset.y)).toDp()
                }

                // TextUtils.isEmpty is true for null as well as "", so both fall back to the
                // string resource.
                val targetDeviceName = if (TextUtils.isEmpty(linkChange.getDeviceName())) {
                    stringResource(R.string.ap_new_phone)
                } else {
                    linkChange.getDeviceName()
                }
                // The circle stays invisible while initOffsetX is zero.
                CirclePhoneOther(
                    targetDeviceName,
                    Modifier.offset(x = offsetX, y = offsetY)
                        .alpha((if (phonePos.initOffsetX != 0f) 1f else 0f))
                        .onGloballyPositioned { c -> LinkBoundsCallback(linkChange).reportBounds(c) },
                    phonePos.width,
                    phonePos.height
                )

            }
        },
        controllerArea = LinkingWidgetComposables.placeholderContent,
        bottomHeight = controllerHeight.dp,
        background = Color.Transparent)
}

@Composable
fun ClientLinkingContent(linkChange: DeviceScreenState, controllerHeight: Float) {
    ClientLinkFrameContentNew(controllerHeight, linkChange)
}
