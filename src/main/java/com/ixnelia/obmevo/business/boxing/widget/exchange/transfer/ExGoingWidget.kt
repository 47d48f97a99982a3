/*
 * Draws the screen shown while a transfer is running, all driven by a TransferViewModel.
 * ExGoingContent reads the view model's state snapshot to pick progress text or failure text, then
 * fills the three slots of TransferAdjustLayout: an action bar, a header that wraps the item list,
 * and the bottom dialog. ExGoingListContent draws one ExGoingItem row per transfer item, each with
 * a state icon at its right edge. ExGoingBottomContent ties the back key and a stop-confirmation
 * dialog to the view model's loading state and cancels the transfer once the user confirms. Every
 * value is read again from the view model on each recomposition.
 */
package com.ixnelia.obmevo.business.boxing.widget.exchange.transfer

import android.os.Handler
import android.os.Looper
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ixnelia.obmevo.business.boxing.R
import com.ixnelia.obmevo.business.boxing.ui.base.BaseTransActivity
import com.ixnelia.obmevo.business.boxing.widget.layout.TransferAdjustLayout
import androidx.activity.compose.BackHandler
import com.ixnelia.obmevo.common.widget.base.BxCircleProgressBar
import com.ixnelia.obmevo.common.widget.base.BxDoubleCheckDialog
import com.ixnelia.obmevo.common.widget.base.BxListHeader
import com.ixnelia.obmevo.common.widget.base.BxActionBar
import com.ixnelia.obmevo.common.widget.base.BxDesc
import com.ixnelia.obmevo.common.widget.base.ListHeaderBean
import com.ixnelia.obmevo.common.widget.theme.CommonLib
import app.boxing.RestoreState
import com.ixnelia.obmevo.base.common.utils.toSizeUnit

@Composable
fun ExGoingContent(transferViewModel: TransferViewModel<*>, title: String, stopDesc: String) {
    // The remembered flag is overwritten on every recomposition, so it always follows the latest
    // snapshot rather than keeping an earlier value.
    var isFailure by remember { mutableStateOf(false) }
    // Any state other than INIT, GOING or SUCCESS counts as failure.
    isFailure = when (transferViewModel.getStateSnapshot()) {
        RestoreState.INIT, RestoreState.GOING, RestoreState.SUCCESS -> false
        else -> true
    }
    // On failure the header switches to the broken tip and the connect-error tip, and the subtitle
    // becomes an empty string.
    val headerTitle = if (!isFailure) transferViewModel.getProgressText() else transferViewModel.getBrokenTip()
    val headerSubTitle = if (!isFailure) {
        "${transferViewModel.getSpeedText()}  ${stringResource(R.string.estimate)} ${transferViewModel.getRemainingTimeText()}"
    } else {
        ""
    }
    val headerDesc = if (!isFailure) transferViewModel.getMigrationWifiTip() else transferViewModel.getConnectErrorTip()
    var headerPgs by remember { mutableFloatStateOf(0f) }
    // Turns the 0–100 percent into the 0–1 fraction the header expects, so 45 becomes 0.45.
    headerPgs = transferViewModel.getPercent() / 100f
    TransferAdjustLayout(
        {
            BxActionBar(title = title)
        },
        {
            // The header is built from positional arguments, with isFailure passed last so the
            // header can show its failure look.
            BxListHeader(
                ListHeaderBean(headerTitle, headerSubTitle, headerDesc, true, headerPgs, true, isFailure)
            ) {
                ExGoingListContent(transferViewModel)
            }
        },
        {
            ExGoingBottomContent(transferViewModel, stopDesc)
        }
    )
}

@Composable
fun ColumnScope.ExGoingListContent(transferViewModel: TransferViewModel<*>) {
    // The receiver is ColumnScope because weight(1f) is only available inside a Column; the list
    // takes whatever height is left.
    LazyColumn(modifier = Modifier.fillMaxWidth().weight(1f)) {
        val list = transferViewModel.getTransferItems()
        items(list) { item ->
            ExGoingItem(item)
        }
    }
}

@Composable
fun ExGoingBottomContent(transferViewModel: TransferViewModel<*>, stopDesc: String) {
    // The cast throws ClassCastException unless this is hosted in a BaseTransActivity.
    val activity = LocalContext.current as BaseTransActivity
    // Only the GOING state adds the may_not_restore warning after the caller's stopDesc; every
    // other state, INIT included, shows the stop_check text.
    val content = if (transferViewModel.getStateSnapshot() == RestoreState.GOING) {
        stopDesc + stringResource(R.string.may_not_restore)
    } else {
        stringResource(R.string.stop_check)
    }
    // The back key is intercepted only while the loading state is true, which is the same state
    // passed to the dialog as showDialog; at that time it goes to the activity's onBackPressed.
    BackHandler(transferViewModel.getLoading().value) {
        activity.onBackPressed()
    }
    BxDoubleCheckDialog(
        showDialog = transferViewModel.getLoading(),
        title = content,
        confirm = stringResource(R.string.broken),
        onConfirm = {
            // Stop the transfer shortly afterwards on the current looper
            Looper.myLooper()?.let { looper ->
                Handler(looper).postDelayed({
                    // This runs 10 ms after confirm, and only if the confirming thread had a
                    // looper.
                    transferViewModel.onCancelTransfer(activity)
                }, 10L)
            }
        }
    )
}

@Composable
fun ExGoingItem(model: ExGoingModel) {
    // For itemCount 3 and totalCount 10 this gives "3/10" followed by two spaces and the formatted
    // total size.
    val desc = "${model.itemCount}/${model.totalCount}  ${model.totalSize.toSizeUnit()}"
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(78.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The 48dp box centers a 46dp cropped image, leaving a small margin around the icon.
        Box(
            modifier = Modifier.size(48.dp),
            contentAlignment = Alignment.Center
        ) {
            Image(
                painter = painterResource(id = model.imgId),
                contentDescription = null,
                modifier = Modifier.size(46.dp),
                contentScale = ContentScale.Crop
            )
        }
        Spacer(modifier = Modifier.width(13.dp))
        Column(
            modifier = Modifier.padding(top = 10.dp, bottom = 10.dp)
        ) {
            Text(
                text = stringResource(id = model.nameId),
                color = CommonLib.ColorOnSurface,
                fontSize = 16.sp,
                fontWeight = FontWeight.Medium
            )
            Spacer(modifier = Modifier.height(2.dp))
            BxDesc(desc = desc)
        }
        // This weighted spacer pushes the state icon to the right edge of the row.
        Spacer(modifier = Modifier.weight(1f))
        Box(
            modifier = Modifier.width(40.dp),
            contentAlignment = Alignment.CenterEnd
        ) {
            // The icon area is always 40dp wide and aligned to the end, so rows in different
            // states keep the same text layout.
            when (model.state) {
                RestoreState.INIT -> {
                    Image(
                        painter = painterResource(id = R.drawable.icon_type_waiting),
                        contentDescription = null,
                        modifier = Modifier.size(24.dp)
                    )
                }
                // A failed item keeps showing its progress ring at the percent it reached, exactly
                // as a running item does.
                RestoreState.GOING, RestoreState.FAILURE -> {
                    BxCircleProgressBar(model.percent, 2.5.dp, Modifier.size(20.dp))
                }
                // Success uses a tinted check image; any state without a branch here leaves the
                // icon area empty.
                RestoreState.SUCCESS -> {
                    Image(
                        painter = painterResource(id = R.mipmap.icon_ex_type_success),
                        contentDescription = null,
                        modifier = Modifier.size(24.dp),
                        colorFilter = ColorFilter.tint(CommonLib.ColorPrimary)
                    )
                }
                else -> {}
            }
        }
    }
}
