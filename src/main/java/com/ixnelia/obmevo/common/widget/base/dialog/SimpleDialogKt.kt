/*
 * Drives a dialog from Compose: each recomposition copies the parameters into one remembered
 * DialogState, then sync shows or dismisses the dialog to match showDialog, and leaving the
 * composition dismisses it.
 */
package com.ixnelia.obmevo.common.widget.base.dialog

import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

@Composable
fun CustomDialog(
    margin: Dp = 18.dp,
    shape: RoundedCornerShape = RoundedCornerShape(24.dp),
    showDialog: MutableState<Boolean>,
    alignment: Alignment,
    onDismiss: () -> Unit = {},
    outTouchDismiss: Boolean = true,
    wrapWidth: Boolean = false,
    bottomSheet: Boolean = false,
    content: @Composable () ->
    Unit,
) {
    val view = LocalView.current
    // The cast throws if the local context is not an AppCompatActivity.
    val activity = LocalContext.current as AppCompatActivity
    // Keyed on the view, so showDialog and activity are captured once; later values are ignored
    // until the view changes.
    val dialogState = remember(view) {
        DialogState(showDialog, activity)
    }
    dialogState.outTouchDismiss = outTouchDismiss
    dialogState.margin = margin
    dialogState.shape = shape
    dialogState.alignment = alignment
    dialogState.wrapWidth = wrapWidth
    dialogState.onDismiss = onDismiss
    dialogState.content = content
    dialogState.bottomSheet = bottomSheet
    // Runs on every recomposition; while showDialog is true, each run rebuilds and reshows the
    // dialog.
    dialogState.sync()

    DisposableEffect(dialogState) {
        onDispose {
            dialogState.dismiss()
        }
    }
}
