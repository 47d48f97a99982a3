/*
 * Embeds a CameraX PreviewView in Compose, starts the preview after the view is laid out, and
 * reports the composable's window bounds on each layout pass.
 */
package com.ixnelia.obmevo.business.boxing.ui.capture

import androidx.camera.view.PreviewView
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.viewinterop.AndroidView
import com.ixnelia.obmevo.business.boxing.utils.camera.CameraXController
import androidx.compose.ui.geometry.Rect

@Composable
fun CameraXPreview(
    cameraX: CameraXController,
    onWindowBounds: (Rect) -> Unit = {}
) {
    AndroidView(
        factory = { context ->
            PreviewView(context).apply {
                implementationMode = PreviewView.ImplementationMode.COMPATIBLE
                // Posting defers the start until after layout, so width and height are the
                // measured size rather than zero.
                post {
                    cameraX.startPreviewWhenReady(this.surfaceProvider, this.width, this.height)
                }
            }
        },
        update = {},
        modifier = Modifier
            .fillMaxSize()
            .onGloballyPositioned { onWindowBounds(it.boundsInWindow()) }
    )
}
