/*
 * Builds the Compose dialogs an AppBaseActivity screen can show, plus setBxContent, which lays out
 * a screen and attaches those dialogs. setBxContent puts the caller's content between a status-bar
 * spacer and a navigation-bar spacer inside BxComposeTheme, then composes BxDialogs with the
 * activity's dialogState. Each dialog's visibility comes from one MutableState field of that
 * WidgetState. Button callbacks open system settings with startActivityForResult request codes,
 * post navigation to the activity through a Handler, or report an event. Seven of the dialogs
 * hard-cast LocalContext, so they must be composed inside an Activity.
 */
package com.ixnelia.obmevo.business.boxing.widget

import app.analytics.TransferEventReporter
import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.Log
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.ixnelia.obmevo.base.common.utils.ResourceUtils
import com.ixnelia.obmevo.business.boxing.R
import com.ixnelia.obmevo.business.boxing.ui.base.AppBaseActivity
import com.ixnelia.obmevo.business.boxing.utils.AppExitHelper
import com.ixnelia.obmevo.common.widget.base.BxDoubleCheckDialog
import com.ixnelia.obmevo.common.widget.base.BxSingleCheckDialog
import com.ixnelia.obmevo.common.widget.base.dialog.CustomDialog
import com.ixnelia.obmevo.common.widget.theme.BxComposeTheme
import com.ixnelia.obmevo.common.widget.theme.CommonLib

@Composable
public fun BackHomeDialog(showDialog: MutableState<Boolean>) {
    // Safe cast: if the host is not an AppBaseActivity, the confirm button does nothing.
    val activity = LocalContext.current as? AppBaseActivity
    BxDoubleCheckDialog(
        showDialog = showDialog,
        title = ResourceUtils.getString(R.string.sure_back),
        onConfirm = {
            activity?.onUserFinishToHome()
        },
    )
}

@Composable
public fun BluetoothDialog(showDialog: MutableState<Boolean>) {
    // Hard cast: composing this where LocalContext is not an Activity throws ClassCastException.
    val activity = LocalContext.current as Activity
    BxDoubleCheckDialog(
        showDialog = showDialog,
        title = ResourceUtils.getString(R.string.request_bluetooth),
        cancel = ResourceUtils.getString(R.string.know),
        confirm = ResourceUtils.getString(R.string.agree),
        onConfirm = {
            if (
                ContextCompat.checkSelfPermission(
                    activity,
                    Manifest.permission.BLUETOOTH_CONNECT,
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                // This runs only when BLUETOOTH_CONNECT is already granted; otherwise confirming
                // does nothing here. The user's answer to the enable prompt comes back to the
                // activity's onActivityResult under request code 104.
                ActivityCompat.startActivityForResult(
                    activity,
                    Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE),
                    104,
                    null,
                )
            }
        },
    )
}

/**
 * Each dialog shows while the WidgetState field passed to it here is true.
 */
@Composable
public fun BxDialogs(state: WidgetState) {
    LocationPermissionDialog(state.locationPermissionDialogShown)
    WlanPermissionDialog(state.wlanPermissionDialogShown)
    LinkErrorDialog(state.linkErrorDialogShown)
    LinkGuideDialog(state.linkGuideDialogShown)
    RestartWlanDialog(state.restartWlanDialogShown)
    WlanConflictDialog(state.wlanConflictDialogShown)
    SmsPermissionDialog(state.smsPermissionDialogShown)
    BluetoothDialog(state.bluetoothDialogShown)
    BackHomeDialog(state.backHomeDialogShown)
    // Only this dialog also gets text. statusText is read as notice.value inside its content, so
    // changing it updates a dialog that is already open.
    BxLoadingDialog(state.loadingDialogShown, state.statusText)
}

/**
 * Padding comes before background, so the rounded surface is inset 50 dp left and right and 20 dp
 * top and bottom. The text has no inner padding against that surface.
 */
@Composable
public fun BxLoadingDialog(showDialog: MutableState<Boolean>, notice: MutableState<String>) =
    CustomDialog(
        shape = RoundedCornerShape(10.dp),
        showDialog = showDialog,
        alignment = Alignment.Center,
        outTouchDismiss = true,
        content = {
            Box(
                modifier = Modifier
                    .padding(50.dp, 20.dp)
                    .background(CommonLib.ColorSurfaceContainerLowest, RoundedCornerShape(5.dp)),
                contentAlignment = Alignment.Center,
            ) {
                Text(text = notice.value)
            }
        },
    )

@Composable
public fun LinkErrorDialog(showDialog: MutableState<Boolean>) {
    // Hard cast to Activity; the else branch below covers hosts that are not AppBaseActivity.
    val activity = LocalContext.current as Activity
    BxSingleCheckDialog(
        showDialog = showDialog,
        title = stringResource(R.string.link_interrupted),
        desc = stringResource(R.string.wlan_exception),
        confirm = stringResource(R.string.know),
        outTouchDismiss = false,
        onConfirm = {
            Looper.myLooper()?.let {
                // Looper.myLooper() returns the calling thread's looper, or null on a thread
                // without one, in which case confirm does nothing. The action is posted 10 ms
                // later instead of running inline, so it runs after the click callback has
                // returned.
                Handler(it).postDelayed({
                    if (activity is AppBaseActivity) {
                        activity.onUserFinishToHome()
                    } else {
                        // Any other Activity is passed to AppExitHelper.exitApp instead of going
                        // home.
                        AppExitHelper.exitApp(activity)
                    }
                }, 10)
            }
        },
    )
}

@Composable
public fun LinkGuideDialog(showDialog: MutableState<Boolean>) {
    // Safe cast: if the host is not an AppBaseActivity, both buttons still schedule their delayed
    // post, but the posted action does nothing.
    val activity = LocalContext.current as? AppBaseActivity
    BxDoubleCheckDialog(
        showDialog = showDialog,
        title = ResourceUtils.getString(R.string.link_failed),
        desc = ResourceUtils.getString(R.string.link_guide_to_scan),
        confirm = ResourceUtils.getString(R.string.scan_qr_link),
        outTouchDismiss = false,
        onCancel = {
            Looper.myLooper()?.let {
                // Same 10 ms Handler deferral as LinkErrorDialog. Cancel calls stayCurrentPage and
                // confirm calls startCapturePage.
                Handler(it).postDelayed({ activity?.stayCurrentPage() }, 10)
            }
        },
        onConfirm = {
            Looper.myLooper()?.let {
                Handler(it).postDelayed({ activity?.startCapturePage() }, 10)
            }
        },
    )
}

@Composable
public fun LocationPermissionDialog(showDialog: MutableState<Boolean>) {
    val activity = LocalContext.current as Activity
    BxDoubleCheckDialog(
        showDialog = showDialog,
        title = stringResource(R.string.allow_enable_location_tip),
        desc = null,
        cancel = ResourceUtils.getString(R.string.not_agree),
        confirm = ResourceUtils.getString(R.string.agree),
        onCancel = {
            if (activity is AppBaseActivity) {
                // Declining only goes home on AppBaseActivity hosts; on any other Activity, cancel
                // does nothing here. Confirm opens location source settings, and its result
                // arrives under request code 102.
                activity.onUserFinishToHome()
            }
        },
        onConfirm = {
            ActivityCompat.startActivityForResult(
                activity,
                Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),
                102,
                null,
            )
        },
    )
}

@Composable
public fun RestartWlanDialog(showDialog: MutableState<Boolean>) {
    // Both buttons call reportWlanClosed, with "1" for cancel and "0" for confirm, so the report
    // records which was chosen. Confirm then opens Wi-Fi settings under request code 101.
    val activity = LocalContext.current as Activity
    BxDoubleCheckDialog(
        showDialog = showDialog,
        title = ResourceUtils.getString(R.string.device_error),
        desc = ResourceUtils.getString(R.string.error_restart_notice),
        cancel = ResourceUtils.getString(R.string.know),
        confirm = ResourceUtils.getString(R.string.restart_wifi),
        onCancel = {
            TransferEventReporter.reportWlanClosed("1")
        },
        onConfirm = {
            // 先上报，再触发跳转
            TransferEventReporter.reportWlanClosed("0")

            ActivityCompat.startActivityForResult(
                activity,
                Intent(Settings.ACTION_WIFI_SETTINGS),
                101,
                null,
            )
        },
    )
}

@Composable
public fun SmsPermissionDialog(showDialog: MutableState<Boolean>) {
    // Confirm passes request code 11 to AppExitHelper.openSettingsForResult. No onCancel is given,
    // so cancel does only what BxDoubleCheckDialog does by default.
    val activity = LocalContext.current as Activity
    BxDoubleCheckDialog(
        showDialog = showDialog,
        title = ResourceUtils.getString(R.string.not_msg_app),
        desc = stringResource(R.string.restore_sms),
        cancel = ResourceUtils.getString(R.string.know),
        confirm = ResourceUtils.getString(R.string.go_setting),
        onConfirm = {
            AppExitHelper.openSettingsForResult(
                activity,
                11,
            )
        },
    )
}

@Composable
public fun WlanConflictDialog(showDialog: MutableState<Boolean>) {
    // Confirm names the Settings app's TetherSettings activity as an explicit component with
    // ACTION_VIEW. It starts it with startActivity, so no result or request code comes back.
    val activity = LocalContext.current as Activity
    BxDoubleCheckDialog(
        showDialog = showDialog,
        title = ResourceUtils.getString(R.string.wifi_used),
        desc = ResourceUtils.getString(R.string.wifi_used_notice),
        cancel = ResourceUtils.getString(R.string.know),
        confirm = ResourceUtils.getString(R.string.go_close),
        onConfirm = {
            val intent = Intent()
            intent.setComponent(
                ComponentName(
                    "com.android.settings",
                    "com.android.settings.TetherSettings",
                ),
            )
            intent.setAction(Intent.ACTION_VIEW)
            activity.startActivity(intent)
        },
    )
}

@Composable
public fun WlanPermissionDialog(showDialog: MutableState<Boolean>) {
    // Requires an AppBaseActivity host; the hard cast throws for any other Activity. No cancel
    // label is passed, so the default is used. Cancel sends the user home, and confirm opens Wi-Fi
    // settings under request code 103.
    val activity = LocalContext.current as AppBaseActivity
    BxDoubleCheckDialog(
        showDialog = showDialog,
        title = stringResource(R.string.enable_wlan_tip),
        desc = stringResource(R.string.use_wlan_link),
        confirm = stringResource(R.string.to_setting_page),
        outTouchDismiss = false,
        onCancel = {
            activity.onUserFinishToHome()
        },
        onConfirm = {
            ActivityCompat.startActivityForResult(
                activity,
                Intent(Settings.ACTION_WIFI_SETTINGS),
                103,
                null,
            )
        },
    )
}

/**
 * 内容区位于顶部状态栏与底部导航栏的占位之间，弹窗统一挂在内容之后
 */
public fun AppBaseActivity.setBxContent(
    naviColor: Color? = null,
    statColor: Color? = null,
    content: @Composable BoxScope.() -> Unit,
) {
    setContent {
        // BxComposeTheme hands back the top and bottom sizes in pixels, and toDp divides by screen
        // density. For example, 66 px at density 2.75 becomes 24 dp.
        BxComposeTheme(enable = true) { top, bottom ->
            val topDp = with(LocalDensity.current) { top.toDp() }
            val bottomDp = with(LocalDensity.current) { bottom.toDp() }
            // Logs on every recomposition of this theme lambda, not only on first layout.
            Log.i("themeDebug", "topDp = $topDp, bottomDp = $bottomDp")
            Column(
                modifier = Modifier.fillMaxSize().background(CommonLib.ColorSurface),
            ) {
                // The status-bar spacer uses statColor; when that is null it is transparent, so
                // the Column's ColorSurface background shows through.
                Spacer(
                    modifier = Modifier
                        .background(statColor ?: Color.Transparent)
                        .fillMaxWidth()
                        .height(with(LocalDensity.current) { top.toDp() }),
                )
                // weight(1f) gives the content Box all the height left after both spacers. For
                // example, an 800 dp column with 24 dp and 48 dp spacers leaves 728 dp for
                // content.
                Box(
                    modifier = Modifier.fillMaxWidth().weight(1f),
                ) {
                    content()
                }

                // The navigation-bar spacer mirrors the top one, using naviColor and the bottom
                // size.
                Spacer(
                    modifier = Modifier
                        .background(naviColor ?: Color.Transparent)
                        .fillMaxWidth()
                        .height(with(LocalDensity.current) { bottom.toDp() }),
                )
            }
            // This sits inside the theme lambda but outside the Column. Every screen set up
            // through setBxContent composes all ten dialogs from its activity's dialogState on
            // each recomposition.
            BxDialogs(dialogState)
        }
    }
}
