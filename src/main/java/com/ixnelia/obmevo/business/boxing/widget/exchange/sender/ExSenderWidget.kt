/*
 * Chooses the sender screen from the view model's state snapshot. INIT, GOING and FAILURE share
 * the in-progress content with the sending and stop-send labels, SUCCESS shows the success
 * content, and any other state renders nothing.
 */
package com.ixnelia.obmevo.business.boxing.widget.exchange.sender

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import app.boxing.RestoreState
import com.ixnelia.obmevo.business.boxing.R
import com.ixnelia.obmevo.business.boxing.widget.exchange.transfer.ExGoingContent
import com.ixnelia.obmevo.business.boxing.widget.exchange.transfer.ExSuccessContent
import com.ixnelia.obmevo.common.widget.utils.instanceViewModel

@Composable
fun ExSenderContent() {
    val viewModel = instanceViewModel(ExSenderViewModel::class.java)
    when (viewModel.getStateSnapshot()) {
        RestoreState.INIT,
        RestoreState.GOING,
        RestoreState.FAILURE -> ExGoingContent(
            viewModel,
            stringResource(id = R.string.sending),
            stringResource(id = R.string.stop_send)
        )

        RestoreState.SUCCESS -> ExSuccessContent(viewModel)

        else -> {}
    }
}
