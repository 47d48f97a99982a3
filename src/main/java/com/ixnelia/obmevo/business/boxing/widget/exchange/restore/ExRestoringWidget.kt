/*
 * Shows the restore-in-progress screen: an action bar, a centered loading indicator whose text
 * includes the view model's progressValue as a percentage, and a bottom "stop restore" button. The
 * button only triggers the host activity's back press. The stop confirmation dialog's visibility
 * comes from transferVm.goingState, which this screen does not set. Confirming cancels the
 * transfer and reports a stopped recovery. Cancelling runs RestoreStopCheckAction.
 */
package com.ixnelia.obmevo.business.boxing.widget.exchange.restore

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource

import app.analytics.TransferEventReporter
import com.ixnelia.obmevo.base.common.utils.ResourceUtils
import com.ixnelia.obmevo.business.boxing.R
import com.ixnelia.obmevo.business.boxing.ui.base.BaseTransActivity
import com.ixnelia.obmevo.business.boxing.widget.exchange.receiver.ExReceiverViewModel
import com.ixnelia.obmevo.business.boxing.widget.typeselect.MemoryCheckDialog
import com.ixnelia.obmevo.common.widget.base.BxActionBar
import com.ixnelia.obmevo.common.widget.base.BxBottomTextButton
import com.ixnelia.obmevo.common.widget.base.BxDoubleCheckDialog
import com.ixnelia.obmevo.common.widget.base.Loading

/**
 * @Description: 还原恢复中界面
 */
@Composable
fun ExRestoringContent(transferVm: ExReceiverViewModel) {
    // This is null when the host is not a BaseTransActivity; both the stop button and the dialog
    // confirm then do nothing to the transfer.
    val context = LocalContext.current as? BaseTransActivity

    Column(
        modifier = Modifier.fillMaxSize(),
    ) {
        BxActionBar(title = stringResource(R.string.data_restore))

        //进度指示器
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f),
            contentAlignment = Alignment.Center
        ) {
            // The percent is appended with a leading space, so a progressValue of 42 passes " 42%"
            // as the second format argument.
            Loading(
                desc = ResourceUtils.getString(
                    R.string.send_or_resume_title,
                    stringResource(R.string.data_restoring),
                    " " + transferVm.progressValue + "%"
                )
            )

        }

        BxBottomTextButton(
            text = stringResource(R.string.stop_restore),
        ) {
            context?.onBackPressed()
        }
    }

    // The dialog sits outside the Column, so it is drawn over the whole screen rather than inside
    // the layout.
    BxDoubleCheckDialog(
        showDialog = transferVm.goingState,
        title = stringResource(R.string.stop_restore),
        desc = stringResource(R.string.restore_stop_check),
        confirm = stringResource(R.string.stop_restore),
        onConfirm = {
            context?.let { transferVm.onCancelTransfer(it) }
            TransferEventReporter.reportStopRecovery(true)
        },
        onCancel = RestoreStopCheckAction
    )
    MemoryCheckDialog()

}
