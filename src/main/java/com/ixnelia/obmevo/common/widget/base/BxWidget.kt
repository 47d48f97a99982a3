/*
 * Builds bottom-aligned confirmation dialogs and a rounded text button with Compose.
 * BxDoubleCheckContentDialog lays out an optional title, optional caller content and a
 * cancel/confirm button row inside CustomDialog. BxDoubleCheckDialog reuses it by turning a
 * description string into that content. BxSingleCheckDialog repeats the same layout with a single
 * confirm button. Each dialog's visibility comes from the caller's MutableState<Boolean>, which
 * the buttons set to false before running their callbacks, while BxTextButton reads its click
 * handler through rememberUpdatedState.
 */
package com.ixnelia.obmevo.common.widget.base

import android.view.ViewGroup
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ixnelia.obmevo.common.widget.R
import com.ixnelia.obmevo.common.widget.base.dialog.CustomDialog
import com.ixnelia.obmevo.common.widget.flyme.FlymeNormalButton
import com.ixnelia.obmevo.common.widget.theme.CommonLib

/**
 * Cancel always sets showDialog to false and then calls onCancel. Confirm clears it only when
 * closeWhenConfirm is true, then calls onConfirm. The default button labels are resolved from
 * string resources during composition, so the dialog must be called from a composable context.
 */
@Composable
fun BxDoubleCheckContentDialog(
    showDialog: MutableState<Boolean>,
    title: String? = null,
    cancel: String = stringResource(R.string.cancel),
    confirm: String = stringResource(R.string.sure),
    outTouchDismiss: Boolean = true,
    closeWhenConfirm: Boolean = true,
    content: (@Composable ColumnScope.() -> Unit)? = null,
    onCancel: () -> Unit = {},
    onConfirm: () -> Unit = {},
    onDismiss: () -> Unit = {}
) {
    CustomDialog(
        showDialog = showDialog,
        alignment = Alignment.BottomCenter,
        onDismiss = onDismiss,
        outTouchDismiss = outTouchDismiss
    ) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // A null or empty title removes both the text and its 38dp top spacer, so the first
            // visible element becomes the 20dp content gap or the 38dp gap above the buttons.
            if (!title.isNullOrEmpty()) {
                Spacer(modifier = Modifier.height(38.dp))
                Text(
                    modifier = Modifier.padding(horizontal = 24.dp),
                    text = title,
                    color = CommonLib.ColorOnSurface,
                    textAlign = TextAlign.Center,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Bold
                )
            }

            // When content is null, the 20dp spacer is skipped too, so there is never an empty gap
            // above the buttons.
            content?.let {
                Spacer(modifier = Modifier.height(20.dp))
                it()
            }

            Spacer(modifier = Modifier.height(38.dp))

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 24.dp, end = 24.dp),
                horizontalArrangement = Arrangement.Start
            ) {
                // Both boxes use weight 1f, so the two buttons split the remaining width equally.
                // For example, a 360dp row loses 48dp to padding and 12dp to the spacer, leaving
                // 150dp for each button.
                Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.Center) {
                    // showDialog is set to false before onCancel runs, so the callback already
                    // sees the dialog state as closed.
                    FlymeNormalButton(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        cancel,
                        false,
                        backgroundDrawableId = R.drawable.dialog_btn_negtive_bg,
                        textColor = CommonLib.ColorPrimary.toArgb(), onClick = {
                            showDialog.value = false
                            onCancel()
                        })
                }
                Spacer(modifier = Modifier.width(12.dp))
                Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.Center) {
                    // With closeWhenConfirm false, the dialog stays visible after onConfirm unless
                    // that callback sets showDialog to false itself.
                    FlymeNormalButton(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        text = confirm,
                        false,
                        backgroundDrawableId = R.drawable.dialog_btn_positive_bg,
                        textColor = CommonLib.ColorPrimary.toArgb(),
                        onClick = {
                            if (closeWhenConfirm)
                                showDialog.value = false
                            onConfirm()
                        }
                    )
                }
            }

            Spacer(modifier = Modifier.height(24.dp))
        }
    }
}

/**
 * Passes every argument straight through to BxDoubleCheckContentDialog. The only transformation is
 * desc, which becomes the content slot.
 */
@Composable
fun BxDoubleCheckDialog(
    showDialog: MutableState<Boolean>,
    title: String? = null,
    desc: String? = null,
    outTouchDismiss: Boolean = true,
    cancel: String = stringResource(R.string.cancel),
    confirm: String = stringResource(R.string.sure),
    closeWhenConfirm: Boolean = true,
    onCancel: () -> Unit = {},
    onConfirm: () -> Unit = {},
    onDismiss: () -> Unit = {}
) {

    BxDoubleCheckContentDialog(
        showDialog = showDialog,
        title = title,
        cancel = cancel,
        confirm = confirm,
        outTouchDismiss = outTouchDismiss,
        closeWhenConfirm = closeWhenConfirm,
        content = if (desc.isNullOrEmpty()) {
            // A null content here makes the content dialog skip its 20dp gap, so a dialog without
            // a description shows only the title and buttons.
            null
        } else {
            {
                // The description gets 50dp side padding, which is wider than the title's 24dp, so
                // it sits inset under the title.
                BxDesc(
                    modifier = Modifier
                        .padding(horizontal = 50.dp),
                    desc = desc
                )
            }
        },
        onCancel = onCancel,
        onConfirm = onConfirm,
        onDismiss = onDismiss
    )
}

/**
 * Same layout as the double dialog, with one confirm button. It accepts no onCancel or onDismiss
 * and forwards no onDismiss to CustomDialog.
 */
@Composable
fun BxSingleCheckDialog(
    showDialog: MutableState<Boolean>,
    title: String? = null,
    desc: String? = null,
    confirm: String = stringResource(R.string.sure),
    outTouchDismiss: Boolean = true,
    closeWhenConfirm: Boolean = true,
    onConfirm: () -> Unit = {}
) {
    CustomDialog(
        showDialog = showDialog,
        alignment = Alignment.BottomCenter,
        outTouchDismiss = outTouchDismiss
    ) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            if (!title.isNullOrEmpty()) {
                Spacer(modifier = Modifier.height(38.dp))
                Text(
                    modifier = Modifier.padding(horizontal = 24.dp),
                    text = title,
                    color = CommonLib.ColorOnSurface,
                    textAlign = TextAlign.Center,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Bold
                )
            }
            // Mirrors the content slot of the double dialog: the 20dp gap appears only when desc
            // is non-empty.
            if (!desc.isNullOrEmpty()) {
                Spacer(modifier = Modifier.height(20.dp))
                BxDesc(
                    modifier = Modifier
                        .padding(horizontal = 50.dp),
                    desc = desc
                )
            }

            Spacer(modifier = Modifier.height(38.dp))

            Row(
                modifier = Modifier
                    .padding(start = 24.dp, end = 24.dp),
                horizontalArrangement = Arrangement.Start
            ) {
                // The single button's Box fills the row, so it spans the full width inside the
                // 24dp side padding.
                Box(modifier = Modifier.fillMaxWidth()) {
                    FlymeNormalButton(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        text = confirm,
                        true,
                        backgroundDrawableId = R.drawable.dialog_btn_positive_bg,
                        textColor = CommonLib.ColorPrimary.toArgb(),
                        onClick = {
                            if (closeWhenConfirm) {
                                // Cleared before onConfirm runs, the same order the double dialog
                                // uses, so callers see a consistent state in either dialog.
                                showDialog.value = false
                            }
                            onConfirm()
                        })
                }
            }

            Spacer(modifier = Modifier.height(24.dp))
        }
    }
}

/**
 * Draws a 12dp rounded background behind 17sp text padded 28dp horizontally and 9dp vertically.
 * The default Color.Unspecified lets Text fall back to its own color resolution instead of forcing
 * one.
 */
@Composable
fun BxTextButton(
    modifier: Modifier = Modifier,
    text: String,
    background: Color = CommonLib.ColorPrimary,
    fontColor: Color = Color.Unspecified,
    onclick: () -> Unit = {}
) {
    // rememberUpdatedState keeps a state holder that each recomposition refreshes with the newest
    // onclick. A click therefore runs the latest handler even if the clickable lambda was created
    // earlier.
    val onClickState = rememberUpdatedState(onclick)
    Box(
        modifier = modifier
            .background(
                color = background,
                shape = RoundedCornerShape(12.dp)
            )
            .dullClickable {
                // Reading .value at click time, not at composition, is what picks up a handler
                // passed after recomposition.
                onClickState.value()
            },
        contentAlignment = Alignment.Center
    ) {
        Box(
            modifier = Modifier.padding(
                horizontal = 28.dp,
                vertical = 9.dp
            )
        ) {
            // The inner Box adds only padding. Centering the text inside it keeps the label in the
            // middle when the caller's modifier makes the button larger than its content.
            Text(
                modifier = Modifier.align(Alignment.Center),
                text = text,
                color = fontColor,
                fontSize = 17.sp,
                fontWeight = FontWeight.Normal
            )
        }

    }
}
