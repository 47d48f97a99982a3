/*
 * Builds a QR scanning screen laid over a camera preview: an opaque top bar, a square viewfinder
 * with white corner marks and a repeating green sweep, and an opaque notice area below it.
 * CaptureFrame reports its layout position through a callback. ScanningQrCodeContent converts that
 * position to window bounds and stores it as viewBounds on the shared ScanViewModel, next to the
 * previewBounds that CameraXPreview reports. The view model's showError flag controls a retry
 * dialog. Its exit path hands resultListener an empty string, and its rescan path calls
 * dismissError.
 */
package com.ixnelia.obmevo.business.boxing.ui.capture

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.clipPath
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel

import com.ixnelia.obmevo.business.boxing.R
import com.ixnelia.obmevo.business.boxing.utils.camera.CameraXController
import com.ixnelia.obmevo.common.widget.base.BxActionBar
import com.ixnelia.obmevo.common.widget.base.BxDoubleCheckDialog
import com.ixnelia.obmevo.common.widget.base.dullClickable
import com.ixnelia.obmevo.common.widget.theme.CommonLib

/**
 * The viewfinder side is the screen width minus 70dp. The two weighted spacers split the leftover
 * width equally, so a 360dp screen gives a 290dp box with a 35dp colorSurface strip on each side.
 */
@Composable
fun CaptureFrame(
    colorSurface: Color,
    onFramePositioned: (LayoutCoordinates) -> Unit
) {
    // onGloballyPositioned keeps the lambda it first received, so reading through this state makes
    // it call the latest callback after recomposition.
    val onframePositionedState = rememberUpdatedState(onFramePositioned)
    // A new Any() never equals the previous key, so writing one at the end of the effect
    // relaunches it. The sweep therefore loops for as long as the frame stays composed.
    val repeatKey = remember { mutableStateOf(Any()) }
    val animateAble = remember { Animatable(0f) }
    // One sweep per run; replacing the key afterwards restarts the effect
    LaunchedEffect(repeatKey.value) {
        // Resetting to zero before each 2000ms run makes the gradient grow from the top edge again
        // instead of staying full.
        animateAble.snapTo(0f)
        animateAble.animateTo(
            1f, animationSpec = tween(2000, easing = FastOutSlowInEasing)
        )
        repeatKey.value = Any()
    }

    val strokeWidth = with(LocalDensity.current) { 4.dp.toPx() }
    val cornerLength = with(LocalDensity.current) { 24.dp.toPx() }
    val boxWidth = LocalConfiguration.current.screenWidthDp.dp - 70.dp
    Row(
        modifier = Modifier.fillMaxWidth().height(boxWidth)
    ) {
        Spacer(
            modifier = Modifier.weight(1f)
                .fillMaxHeight()
                .background(colorSurface)
        )

        Canvas(
            modifier = Modifier.size(boxWidth).onGloballyPositioned { coordinates ->
                onframePositionedState.value(coordinates)
            }
        ) {
            // A line's stroke is centred on its path, so insetting every edge by half the stroke
            // keeps the whole 4dp stroke inside the canvas. With a 4px stroke, p is 2 and the
            // frame runs from 2 to size minus 2.
            val p = strokeWidth / 2f
            val w = size.width - strokeWidth
            val h = size.height - strokeWidth
            val l = p
            val t = p
            val r = l + w
            val b = t + h
            // Each vertical corner line starts p beyond the corner (t - p here, b + p below). This
            // covers the square end of the matching horizontal line so the outer corner has no
            // notch.
            drawLine(
                color = Color.White,
                start = Offset(l, t - p),
                end = Offset(l, t + cornerLength),
                strokeWidth = strokeWidth
            )
            drawLine(
                color = Color.White,
                start = Offset(l, t),
                end = Offset(l + cornerLength, t),
                strokeWidth = strokeWidth
            )
            drawLine(
                color = Color.White,
                start = Offset(r, t - p),
                end = Offset(r, t + cornerLength),
                strokeWidth = strokeWidth
            )
            drawLine(
                color = Color.White,
                start = Offset(r - cornerLength, t),
                end = Offset(r, t),
                strokeWidth = strokeWidth
            )
            drawLine(
                color = Color.White,
                start = Offset(l, b - cornerLength),
                end = Offset(l, b + p),
                strokeWidth = strokeWidth
            )
            drawLine(
                color = Color.White,
                start = Offset(l, b),
                end = Offset(l + cornerLength, b),
                strokeWidth = strokeWidth
            )
            drawLine(
                color = Color.White,
                start = Offset(r, b - cornerLength),
                end = Offset(r, b + p),
                strokeWidth = strokeWidth
            )
            drawLine(
                color = Color.White,
                start = Offset(r - cornerLength, b),
                end = Offset(r, b),
                strokeWidth = strokeWidth
            )

            // The clip rectangle matches the frame edges, so the sweep cannot paint outside the
            // area bounded by the corner marks.
            val path = Path().apply {
                addRect(
                    Rect(l, t, r, b)
                )
            }

            clipPath(path, clipOp = ClipOp.Intersect) {
                // The sweep height follows the animation progress. At 0.5 the rectangle covers the
                // top half of h, and the gradient fades from transparent at t to translucent green
                // at its moving lower edge.
                val currentProgressHeight = animateAble.value * h
                drawRect(
                    brush = Brush.verticalGradient(
                        colors = listOf(
                            Color.Transparent,
                            Color(0x3D19E236)
                        ), startY = t, endY = t + currentProgressHeight
                    ), topLeft = Offset(l, t), size = Size(w, currentProgressHeight)
                )
            }
        }

        Spacer(
            modifier = Modifier.weight(1f)
                .fillMaxHeight()
                .background(colorSurface)
        )
    }
}

/**
 * The preview is emitted first so that the Column composed after it draws on top of the camera
 * image. Only the viewfinder area is left without a colorSurface background.
 */
@Composable
internal fun ScanningQrCodeContent(
    top: Dp, cameraX: CameraXController, colorSurface: Color = CommonLib.ColorSurfaceCamera
) {
    // viewModel() returns the instance held by the nearest ViewModelStoreOwner, so the bounds
    // written here go to that shared instance.
    val viewModel: ScanViewModel = viewModel()
    CameraXPreview(cameraX, {
        viewModel.previewBounds = it
    })
    Column(
        modifier = Modifier.dullClickable { }) {

        // The status bar spacer of height top, the action bar and the 60dp gap together set how
        // far down the screen the viewfinder sits.
        Column(
            modifier = Modifier.fillMaxWidth()
                .background(colorSurface)) {
            // 导航栏占位
            Spacer(
                Modifier.background(Color.Transparent).fillMaxWidth().height(top)
            )
            BxActionBar(
                title = "",
                colorFilter = ColorFilter.tint(Color.White)
            )
            Spacer(
                modifier = Modifier.height(60.dp).fillMaxWidth()
            )
        }

        // Bounds are taken in window coordinates each time the frame is positioned, so viewBounds
        // follows any layout change.
        CaptureFrame(
            colorSurface = colorSurface, onFramePositioned = { layoutCoordinates ->
                viewModel.viewBounds = layoutCoordinates.boundsInWindow()
            }
        )

        // weight(1f) gives this area all the height left below the frame, so the surface colour
        // covers the rest of the screen.
        Column(
            modifier = Modifier.fillMaxWidth()
                .weight(1f)
                .background(colorSurface)
        ) {
            //底部额外高度
            Spacer(
                Modifier.size(47.dp)
            )

            Text(
                stringResource(R.string.scanning_notice), modifier = Modifier.padding(
                    horizontal = 20.dp
                ), color = Color.White, fontSize = 15.sp, textAlign = TextAlign.Center
            )

            // This trailing weighted spacer absorbs the remaining height, keeping the notice text
            // directly under the 47dp gap.
            Spacer(
                modifier = Modifier.weight(1f)
            )
        }
    }

    //扫码失败
    // The exit button leaves the scan with an empty result, as a dismissal does; the rescan
    // button scans again.
    BxDoubleCheckDialog(
        showDialog = viewModel.showError,
        title = stringResource(R.string.scanning_fai),
        desc = stringResource(R.string.qr_fai_retry),
        false,
        cancel = stringResource(R.string.exit_scanning),
        confirm = stringResource(R.string.rescan_qr),
        onCancel = {
            viewModel.resultListener.invoke("")
        },
        onDismiss = {
            viewModel.resultListener.invoke("")
        },
        onConfirm = {
            viewModel.dismissError()
        })
}
