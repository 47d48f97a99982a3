/*
 * Builds a layered entrance animation in Jetpack Compose: a background ring that sweeps around
 * with two marker dots, two side images that slide and fade in, and a center badge that grows.
 * Each layer owns its own Animatable and LaunchedEffect, so the layers are not linked and are
 * sequenced only by their delays: center 200–1200 ms, left 530–860 ms, ring 700–2200 ms, right
 * 1200–1533 ms. When animate is false, every Animatable starts at its end value and no effect is
 * launched, so the finished frame shows at once.
 */
package com.ixnelia.obmevo.common.widget.animation.waitselect

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Fill
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.ixnelia.obmevo.common.widget.R
import com.ixnelia.obmevo.common.widget.devicelayout.toRadians
import com.ixnelia.obmevo.common.widget.theme.CommonLib
import kotlinx.coroutines.delay
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sin

/**
 * Stacks the layers in draw order inside one Box. The ring is drawn first, so it sits behind
 * everything. The left and right images come next, and the center badge is last, so it covers the
 * spot where the two images overlap. Every layer gets the same animate flag.
 */
@Composable
fun WaitSelectAnimationContent(
    animate: Boolean
) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .fillMaxHeight()
    ) {
        BgItem(animate = animate)
        // The left box takes 1.2 of the 2.2 total weight, about 55% of the width. Because of that,
        // the BottomEnd corner of the left image reaches past the middle, and the spacer fills the
        // rest.
        Row(
            modifier = Modifier.fillMaxSize(),
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            Box(
                modifier = Modifier
                    .weight(1.2f)
                    .fillMaxHeight()
            ) {
                LeftSideItem(animate = animate)

            }
            Spacer(modifier = Modifier.weight(1f))
        }
        // Mirrors the row above, with the weighted box on the right. The 10 dp top padding shifts
        // the right image down.
        Row(
            modifier = Modifier
                .fillMaxSize()
                .padding(top = 10.dp),
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            Spacer(modifier = Modifier.weight(1f))
            Box(
                modifier = Modifier
                    .weight(1.2f)
                    .fillMaxHeight()
            ) {
                RightSideItem(animate = animate)
            }
        }
        CenterItem(animate = animate)
    }
}

@Composable
private fun BoxScope.CenterItem(animate: Boolean) {
    // remember has no key, so the start value is picked from animate on the first composition
    // only. A later change of animate does not reset it.
    val transIn = remember {
        if (animate) {
            Animatable(0f)
        } else {
            Animatable(1f)
        }
    }

    if (animate) {
        // LaunchedEffect(Unit) runs once while this call stays in composition. animateTo suspends
        // until the value reaches 1.
        LaunchedEffect(Unit) {
            // 等待200ms后再开始动画
            delay(200)
            transIn.animateTo(
                targetValue = 1f,
                animationSpec = tween(
                    durationMillis = 1000,
                    easing = CubicBezierEasing(0.4f, 0f, 0.2f, 1f)
                )
            )
        }
    }

    val value = transIn.value
    // Alpha uses the square, so the badge stays faint while it is small. At value 0.5 it is 49 dp
    // wide with alpha 0.25. The inner image scales by the same factor, so it keeps its 60:98 ratio
    // to the circle.
    Box(
        modifier = Modifier
            .alpha(value.pow(2))
            .size(98.dp * value)
            .align(Alignment.Center)
    ) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(CommonLib.ColorPrimary, CircleShape)
        )
        Image(
            painter = painterResource(R.mipmap.wait_select_anim_phone),
            contentDescription = null,
            modifier = Modifier
                .size(60.dp * value)
                .align(Alignment.Center),
            contentScale = ContentScale.Crop
        )
    }
}

@Composable
private fun BoxScope.LeftSideItem(animate: Boolean) {
    val transIn = remember {
        if (animate) {
            Animatable(0f)
        } else {
            Animatable(1f)
        }
    }

    if (animate) {
        // The 530 ms delay sits inside the tween, so the value stays 0 until then and reaches 1 at
        // 860 ms.
        LaunchedEffect(Unit) {
            transIn.animateTo(
                targetValue = 1f,
                animationSpec = tween(
                    durationMillis = 330,
                    delayMillis = 530,
                    easing = CubicBezierEasing(0.2f, 1f, 0.4f, 1f)
                )
            )
        }
    }

    // At value 0 the image is invisible and 65 dp left of where it comes to rest. Cubing the value
    // keeps it faint early on: at 0.5 the alpha is 0.125 and the shift is 32.5 dp.
    Image(
        painter = painterResource(R.drawable.img_wait_select_anim_left),
        contentDescription = null,
        modifier = Modifier
            .width(200.dp)
            .height(110.dp)
            .alpha(transIn.value.pow(3))
            .offset(x = (-65).dp * (1 - transIn.value))
            .align(Alignment.BottomEnd)
    )
}

@Composable
private fun BoxScope.RightSideItem(animate: Boolean) {
    val transIn = remember {
        if (animate) {
            Animatable(0f)
        } else {
            Animatable(1f)
        }
    }

    if (animate) {
        // Starts at 1200 ms, the moment the center badge finishes its 200 ms wait plus its 1000 ms
        // tween.
        LaunchedEffect(Unit) {
            transIn.animateTo(
                targetValue = 1f,
                animationSpec = tween(
                    durationMillis = 333,
                    delayMillis = 1200,
                    easing = CubicBezierEasing(0.34f, 0.36f, 0.7f, 1f)
                )
            )
        }
    }

    // Slides in from 79 dp to the right, mirroring the left image, and fades in with the same
    // cubed alpha.
    Image(
        painter = painterResource(R.drawable.img_wait_select_anim_right),
        contentDescription = null,
        modifier = Modifier
            .width(200.dp)
            .height(110.dp)
            .alpha(transIn.value.pow(3))
            .offset(x = 79.dp * (1 - transIn.value))
            .align(Alignment.TopStart)
    )
}

@Composable
private fun BgItem(animate: Boolean) {
    // Here the value is a sweep in degrees, from 0 to 360, rather than a fraction from 0 to 1.
    val bgAnimation = remember {
        if (animate) {
            Animatable(0f)
        } else {
            Animatable(360f)
        }
    }

    if (animate) {
        LaunchedEffect(Unit) {
            bgAnimation.animateTo(
                targetValue = 360f,
                animationSpec = tween(
                    durationMillis = 1500,
                    delayMillis = 700,
                    easing = CubicBezierEasing(0.33f, 0f, 0.67f, 1f)
                )
            )
        }
    }

    // Stroke width and dot radius are in pixels. Each dot is 15 dp across.
    val lineWidth = with(LocalDensity.current) { 18.dp.toPx() }
    val smallCircleRadius = with(LocalDensity.current) { 15.dp.toPx() } / 2
    val angle = bgAnimation.value

    Canvas(
        modifier = Modifier.fillMaxSize()
    ) {

        // 绘制圆环
        val arcDiameter = min(size.width - 200, size.height) - lineWidth
        // arcDiameter is the side of the arc's square box, so arcRadius is the ring's radius. The 200
        // is in pixels, not dp. Subtracting lineWidth keeps the centered stroke inside the canvas.
        // Example: 1000×600 px at density 3 gives min(800, 600) − 54 = 546, so arcRadius is 273.
        val arcRadius = arcDiameter / 2
        // Compose measures angles clockwise from 3 o'clock with y pointing down, so 90° is the
        // bottom. The ring therefore grows clockwise from the bottom, through the left and over
        // the top. The gradient spans exactly the ring's height: opaque at its top edge and
        // transparent at its bottom.
        drawArc(
            brush = Brush.verticalGradient(
                0.0f to Color(0xE6F8F8F8),
                1.0f to Color.Transparent,
                startY = center.y - arcRadius,
                endY = center.y + arcRadius
            ),
            startAngle = 90f,
            sweepAngle = angle,
            useCenter = false,
            topLeft = Offset(center.x - arcRadius, center.y - arcRadius),
            size = Size(arcDiameter, arcDiameter),
            style = Stroke(width = lineWidth, cap = StrokeCap.Round)
        )

        // 绘制左上角小圆点
        if ((90 + angle).toInt() > 225) {
            // Dot at 225°, the upper left of the ring. It appears once the arc's end passes it.
            // Because toInt truncates, it shows when angle is 136 or more; at 135.9 the sum is
            // 225.9, which becomes 225 and fails the test.
            drawCircle(
                color = Color(0xFFFFBE0A),
                radius = smallCircleRadius, // 小圆点半径
                center = Offset(
                    center.x - cos(45f.toRadians()) * arcRadius,
                    center.y - sin(45f.toRadians()) * arcRadius
                ),
                style = Fill
            )
        }

        // 绘制右下角小圆点
        if ((90f + angle).toInt() > 405) {
            // Dot at 405°, which is 45°, the lower right. The arc's end reaches it only after 315°
            // of sweep, so the dot shows once angle is 316 or more. That is near the end of the
            // animation, and always when animate is false, since angle is then 360.
            drawCircle(
                color = Color(0xFF2EB860),
                radius = smallCircleRadius, // 小圆点半径
                center = Offset(
                    center.x + cos(45f.toRadians()) * arcRadius,
                    center.y + arcRadius * sin(45f.toRadians())
                ),
                style = Fill
            )
        }
    }
}
