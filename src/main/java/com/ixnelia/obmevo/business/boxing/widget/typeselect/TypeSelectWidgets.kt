/*
 * Builds the Compose screen where the user picks data categories to send: TypeSelectContent lays
 * out an action bar, a header showing the selected size around a scrollable list of TypeItem rows,
 * and a send button, then composes four dialogs after it. The header, list, button and
 * CancelDialog all get TypeSelectViewModel2 through viewModel(), so under one ViewModelStoreOwner
 * they share one instance and one selection state. Tapping a row either opens the item or asks
 * PermissionSyncViewModel to check its permission, depending on whether that permission is already
 * granted. MemoryCheckDialog needs the lifecycle owner to implement ShareVmUser and stores its
 * SpaceCheckViewModel in an owner taken from ShareVmManager. Both exit dialogs leave the screen
 * through a short delayed post on the current looper.
 */
package com.ixnelia.obmevo.business.boxing.widget.typeselect

import android.app.Activity
import android.os.Handler
import android.os.Looper
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.analytics.TransferEventReporter
import com.ixnelia.obmevo.business.boxing.R
import com.ixnelia.obmevo.business.boxing.ui.base.AppBaseActivity
import com.ixnelia.obmevo.business.boxing.utils.AppExitHelper
import com.ixnelia.obmevo.business.boxing.widget.layout.TransferAdjustLayout
import com.ixnelia.obmevo.business.boxing.widget.typeselect.sender.BoxingSenderViewModel
import com.ixnelia.obmevo.business.boxing.widget.typeselect.sender.PermissionSyncViewModel
import com.ixnelia.obmevo.business.boxing.widget.typeselect.sender.SpaceCheckViewModel
import com.ixnelia.obmevo.common.widget.base.BxActionBar
import com.ixnelia.obmevo.common.widget.base.BxBottomTextButton
import com.ixnelia.obmevo.common.widget.base.BxCheckBox
import com.ixnelia.obmevo.common.widget.base.BxDesc
import com.ixnelia.obmevo.common.widget.base.BxDoubleCheckDialog
import com.ixnelia.obmevo.common.widget.base.BxListHeader
import com.ixnelia.obmevo.common.widget.base.BxSingleCheckDialog
import com.ixnelia.obmevo.common.widget.base.ListHeaderBean
import com.ixnelia.obmevo.common.widget.base.dullClickable
import com.ixnelia.obmevo.common.widget.theme.CommonLib
import com.ixnelia.obmevo.common.widget.viewmodel.ShareVmManager
import com.ixnelia.obmevo.common.widget.viewmodel.ShareVmUser
import com.ixnelia.obmevo.base.common.utils.toSizeUnit

/**
 * Visibility follows vm.finished; dismissing reports false to TransferEventReporter and confirming
 * reports true. The context cast fails with ClassCastException if the host activity is not an
 * AppBaseActivity.
 */
@Composable
fun CancelDialog() {
    val vm = viewModel<TypeSelectViewModel2>()
    val activity = LocalContext.current as AppBaseActivity
    BxDoubleCheckDialog(
        showDialog = vm.finished,
        title = stringResource(R.string.stop_check),
        confirm = stringResource(R.string.broken),
        outTouchDismiss = false,
        onDismiss = {
            TransferEventReporter.reportCancelWait(false)
        },
        onConfirm = {
            Looper.myLooper()?.let { looper ->
                Handler(looper).postDelayed({
                    // Runs 10 ms after confirm on the calling thread's looper, not inside the
                    // click callback. When myLooper() returns null, the whole block is skipped,
                    // including the report.
                    activity.onUserFinishToHome()
                    TransferEventReporter.reportCancelWait(true)
                }, 10L)
            }
        }
    )
}

/**
 * Title and text come from SpaceCheckViewModel state; the single confirm button always exits
 * toward home.
 */
@Composable
fun MemoryCheckDialog() {
    val owner = LocalLifecycleOwner.current
    // Throws at once when the lifecycle owner is not a ShareVmUser, because the shared owner below
    // must be bound to it.
    if (owner !is ShareVmUser) throw RuntimeException("require IShareVmLifeOwner")

    // The shared entry is looked up under the view model's canonical class name.
    val vmName = SpaceCheckViewModel::class.java.canonicalName!!
    val parent = ShareVmManager.getViewModel(vmName)
    parent.bind(owner)
    // Passing parent as the ViewModelStoreOwner stores SpaceCheckViewModel there instead of in the
    // screen's own store.
    val vm = viewModel<SpaceCheckViewModel>(parent)
    val activity = LocalContext.current as Activity
    BxSingleCheckDialog(
        showDialog = vm.dialogVisible,
        title = vm.dialogTitle.value,
        desc = vm.dialogContent.value,
        confirm = stringResource(R.string.know),
    ) {
        // Same 10 ms deferral as CancelDialog. AppBaseActivity hosts use their own finish path;
        // any other activity falls back to AppExitHelper.exitToHome.
        Looper.myLooper()?.let { looper ->
            Handler(looper).postDelayed({
                if (activity is AppBaseActivity) {
                    activity.onUserFinishToHome()
                } else {
                    AppExitHelper.exitToHome(activity)
                }
            }, 10L)
        }
    }
}

@Composable
fun TypeDebugContent() {
    // Nothing is shown here.
}

/**
 * While totalBytes is zero or negative, the title is "--" and the subtitle is the loading string.
 * Otherwise the title is the selected label, a space, the size text, then the unit appended with
 * no space.
 */
@Composable
fun TypeHeaderContent(listContent: @Composable ColumnScope.() -> Unit = {}) {
    val vm = viewModel<TypeSelectViewModel2>()
    val total = vm.totalBytes
    // Converted on every composition, even while total is still zero; the result is only read once
    // total is above zero.
    val size = vm.selectedBytes.toSizeUnit()
    BxListHeader(
        data = ListHeaderBean(
            title = (if (total <= 0) {
                "--"
            } else {
                stringResource(R.string.str_has_selected_detail) + " " + size.sizeString()
            }) + (if (total <= 0) "" else size.unit),
            subTitle = if (total <= 0) {
                stringResource(R.string.data_loading)
            } else {
                vm.sizeLabel
            },
            desc = stringResource(R.string.change_net_error),
            showDesc = false
        ),
        listContent = listContent
    )
}

@Composable
fun TypeItem(
    bean: TypeSelectBean,
    onItemClick: () -> Unit = {},
    onItemChecked: (Boolean) -> Unit = {},
) {
    rememberUpdatedState(bean)
    // Holding the callbacks in updated state means the click and check handlers always call the
    // lambdas from the latest composition.
    val itemCheckState = rememberUpdatedState(onItemChecked)
    val itemClickState = rememberUpdatedState(onItemClick)
    Row(
        modifier = Modifier
            .dullClickable { itemClickState.value() }
            .height(78.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            modifier = Modifier.size(48.dp),
            contentAlignment = Alignment.Center,
        ) {
            Image(
                painter = painterResource(bean.imgId),
                contentDescription = null,
                modifier = Modifier.size(46.dp),
                contentScale = ContentScale.Fit,
            )
        }
        Spacer(modifier = Modifier.width(13.dp))
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(top = 10.dp, bottom = 10.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // The name is dimmed when the category has nothing selectable.
            val color = if (bean.hasSelection()) {
                CommonLib.ColorOnSurface
            } else {
                CommonLib.ColorSurfaceContainerHigh
            }
            Text(
                text = stringResource(bean.nameId),
                color = color,
                fontSize = 17.sp,
                fontWeight = FontWeight.Medium
            )
            BxDesc(desc = bean.statusText, enable = bean.hasSelection(), fontSize = 14.sp, lineHeight = 16.sp)
        }
        // The thin vertical divider appears only for categories that have a sub page.
        if (bean.hasSubPage) {
            Spacer(
                modifier = Modifier
                    .width(1.dp)
                    .height(20.dp)
                    .background(CommonLib.ColorOutlineVariant)
            )
        }
        // Checked mirrors hasSelectedItems, and the box is selectable only when hasSelection is
        // true; toggles go to the latest onItemChecked.
        BxCheckBox(
            checked = bean.hasSelectedItems(),
            selectAble = bean.hasSelection(),
            onCheckedChanged = { itemCheckState.value(it) },
        )
    }
}

/**
 * Declared on ColumnScope so weight(1f) can give the list the height left in the header's column.
 */
@Composable
fun ColumnScope.TypeListContent() {
    val vm = viewModel<TypeSelectViewModel2>()
    val permissionVm = viewModel<PermissionSyncViewModel>()
    val context = LocalContext.current
    LazyColumn(modifier = Modifier.weight(1f)) {
        items(vm.items) { item ->
            TypeItem(item, {
                // An ungranted permission turns the row tap into a permission check instead of
                // opening the item.
                if (item.permission.hasPermissionGranted.value) {
                    vm.openItem(context, item)
                } else {
                    permissionVm.checkPermission(item.permission)
                }
            }, {
                // Checkbox toggles write the selection straight into the shared view model, which
                // the header total and send button then read.
                vm.setItemSelected(item, it)
            })
        }
    }
}

@Composable
fun TypeSelectContent() {
    val vm = viewModel<TypeSelectViewModel2>()
    TransferAdjustLayout(
        titleArea = {
            BxActionBar(title = stringResource(R.string.select_data)) {
                // The back handler only calls markFinished; leaving the screen happens in the
                // dialogs' confirm handlers.
                vm.markFinished()
            }
        },
        posterArea = {
            TypeHeaderContent {
                TypeListContent()
            }
        },
        bottomArea = {
            BxBottomTextButton(
                text = stringResource(R.string.send_data),
                enable = vm.getHasSelection(),
                onClick = {
                    vm.runLoadAction()
                }
            )
        }
    )
    // All four dialogs are composed on every recomposition, and each decides from its own view
    // model state whether it is shown.
    TypeDebugContent()
    MemoryCheckDialog()
    WxQqCheckDialog()
    CancelDialog()
}

/**
 * Visibility follows BoxingSenderViewModel.showPrompt; the two buttons call confirmSend with false
 * or true. This view model comes from the screen's own store, not from ShareVmManager.
 */
@Composable
fun WxQqCheckDialog() {
    val vm = viewModel<BoxingSenderViewModel>()
    BxDoubleCheckDialog(
        showDialog = vm.showPrompt,
        title = stringResource(R.string.wx_qq_tip1),
        desc = stringResource(R.string.wx_qq_tip2),
        cancel = stringResource(R.string.not_transfer),
        onCancel = {
            vm.confirmSend(false)
        },
        confirm = stringResource(R.string.sure_transfer),
        onConfirm = {
            vm.confirmSend(true)
        }
    )
}
