/*
 * Chooses the receiver screen from the view model's RestoreState snapshot and draws the waiting
 * screen with its stop confirmation. Back and disconnect only raise initNeededState. The
 * confirmation dialog bound to that flag reports the choice and, on confirm, cancels the transfer
 * through the view model after a short delay. The waiting screen also hosts the link error dialog
 * bound to reinstallState.
 */
package com.ixnelia.obmevo.business.boxing.widget.exchange.receiver

import app.analytics.TransferEventReporter
import android.os.Handler
import android.os.Looper
import androidx.compose.foundation.layout.Spacer
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import app.boxing.RestoreState
import com.ixnelia.obmevo.business.boxing.R
import com.ixnelia.obmevo.business.boxing.ui.base.BaseTransActivity
import com.ixnelia.obmevo.business.boxing.widget.exchange.restore.ExRestoringContent
import com.ixnelia.obmevo.business.boxing.widget.exchange.transfer.ExGoingContent
import com.ixnelia.obmevo.business.boxing.widget.exchange.transfer.ExSuccessContent
import com.ixnelia.obmevo.business.boxing.widget.layout.LinkingAdjustLayout
import com.ixnelia.obmevo.business.boxing.widget.LinkErrorDialog
import com.ixnelia.obmevo.common.widget.base.BxActionBar
import com.ixnelia.obmevo.common.widget.base.BxDoubleCheckDialog
import com.ixnelia.obmevo.common.widget.base.BxBottomTextButton
import com.ixnelia.obmevo.common.widget.utils.instanceViewModel

@Composable
fun ExReceiverContent() {
    val viewModel = instanceViewModel(ExReceiverViewModel::class.java)

    // && binds tighter than ||, so the waiting screen shows for INIT, or for FAILURE right after
    // INIT; a FAILURE after any other state falls through to the progress view below.
    if (viewModel.getStateSnapshot() == RestoreState.INIT ||
        viewModel.getStateSnapshot() == RestoreState.FAILURE &&
        viewModel.peekPreviousState() == RestoreState.INIT
    ) {
        ExWaitReceiveContent(viewModel, true)
    } else if (viewModel.getStateSnapshot() == RestoreState.GOING) {
        ExGoingContent(
            viewModel,
            stringResource(R.string.receiving),
            stringResource(R.string.stop_receive)
        )
    } else if (viewModel.getStateSnapshot() == RestoreState.FAILURE) {
        // A failure here shows the same progress content and texts as GOING.
        ExGoingContent(
            viewModel,
            stringResource(R.string.receiving),
            stringResource(R.string.stop_receive)
        )
    } else if (viewModel.getStateSnapshot() == RestoreState.SUCCESS) {
        // Inside SUCCESS the separate restoreState picks the view: GOING shows restore progress,
        // and any other value shows the success screen. A snapshot that matches no branch draws
        // nothing.
        when (viewModel.restoreState) {
            RestoreState.GOING -> {
                ExRestoringContent(viewModel)
            }

            else -> {
                ExSuccessContent(viewModel)
            }
        }
    }
}

@Composable
fun ExWaitReceiveContent(viewModel: ExReceiverViewModel, animate: Boolean) {
    // The cast throws if the composition's context is not a BaseTransActivity.
    val activity = LocalContext.current as BaseTransActivity
    ExReceiverWidgetSingletons.apply {
        LinkingAdjustLayout(
            titleArea = {
                BxActionBar(
                    title = "",
                    onBackPressed = {
                        viewModel.initNeededState.value = true
                    }
                )
            },
            subTitleArea = selectAndSendContent,
            posterArea = dividerContent,
            controllerArea = {
                Spacer(modifier = Modifier.weight(1f))
                BxBottomTextButton(
                    text = stringResource(R.string.disconnect)
                ) {
                    // Like back, this only opens the confirmation; nothing is cancelled until the
                    // dialog is confirmed.
                    viewModel.initNeededState.value = true
                }
            }
        )
    }

    // Shown while initNeededState is true and not dismissed by an outside touch; cancel reports
    // false and confirm reports true.
    BxDoubleCheckDialog(
        showDialog = viewModel.initNeededState,
        title = stringResource(R.string.stop_check),
        confirm = stringResource(R.string.broken),
        outTouchDismiss = false,
        onCancel = {
            TransferEventReporter.reportCancelWait(false)
        },
        onConfirm = {
            Handler(Looper.myLooper() ?: return@BxDoubleCheckDialog).postDelayed({
                // Runs 10 ms after confirm on the confirming thread's Looper; if that thread has
                // no Looper the lambda returns early and neither the report nor the cancel
                // happens.
                TransferEventReporter.reportCancelWait(true)
                viewModel.onCancelTransfer(activity)
            }, 10L)
        }
    )

    LinkErrorDialog(viewModel.reinstallState)
}
