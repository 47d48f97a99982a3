/*
 * Draws the new phone's linking screen while it waits for a peer, with the layout picked from the
 * global link mode. ServerLinkContent reads LinkState.mode and shows the P2P content or one of the
 * two AP contents. P2pLinkContent puts CirclePhoneSelf in the poster area and a bottom card of
 * link-type tabs. These tabs either stop the service and move to code linking, or ask the shared
 * NewPhoneLinkViewModel to switch to AP. CirclePhoneSelf layers two Lottie animations under a
 * device item, and after the long animation's first pass it loops only that animation's tail.
 */
package com.ixnelia.obmevo.business.boxing.widget.link.newphone

import android.content.Context
import android.util.Log
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieClipSpec
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.animateLottieCompositionAsState
import com.airbnb.lottie.compose.rememberLottieComposition
import com.ixnelia.obmevo.business.boxing.R
import com.ixnelia.obmevo.business.boxing.ui.base.BaseLinkingActivity
import com.ixnelia.obmevo.business.boxing.widget.layout.LinkBottomContent
import com.ixnelia.obmevo.business.boxing.widget.layout.LinkingAdjustLayout
import com.ixnelia.obmevo.common.widget.base.BxActionBar
import com.ixnelia.obmevo.common.widget.base.TabBean
import com.ixnelia.obmevo.common.widget.devicelayout.BigDeviceItem
import com.ixnelia.obmevo.common.widget.theme.BxTheme
import com.ixnelia.obmevo.common.widget.theme.getCardHeight
import app.fileselect.DeviceScreenState
import obmevo.device.LinkMode
import obmevo.device.LinkState
import app.router.RouterNavigator

/**
 * Stacks three layers in one Box: a short logo animation that plays once, a looping long logo
 * animation, and the device name with its tip. The tip defaults to a string resource that is read
 * during composition.
 */
@Composable
fun CirclePhoneSelf(
    selfName: String,
    modifier: Modifier,
    tip: String = stringResource(id = R.string.self_phone_new)
) {
    Box(modifier = modifier) {
        //手机播动画
        val selfCompositionResult = rememberLottieComposition(
            LottieCompositionSpec.RawRes(BxTheme.resources.logoAnimShortResId)
        )
        val selfComposition = selfCompositionResult.value
        // No clipSpec or iterations are given here, so the short composition plays once from 0 to
        // 1.
        val selfState = animateLottieCompositionAsState(composition = selfComposition)
        LottieAnimation(
            composition = selfComposition,
            progress = { selfState.value },
            modifier = Modifier.fillMaxSize()
        )

        // The clip is kept in remembered state, so replacing it changes the clipSpec passed to the
        // long animation below. It starts as the full 0 to 1 range.
        val dynamicTimeClipSpec =
            remember {
                mutableStateOf(
                    LottieClipSpec.Progress(
                        0f,
                        1f
                    )
                )
            }
        // This is the tail segment the loop is narrowed to after the first pass. Its start, 0.66,
        // is the same threshold the check below compares against.
        val reverseClass = LottieClipSpec.Progress(0.66f, 1f)

        val transientCompositionResult = rememberLottieComposition(
            LottieCompositionSpec.RawRes(BxTheme.resources.logoAnimLongResId)
        )
        val transientComposition = transientCompositionResult.value
        // Int.MAX_VALUE iterations keeps the long animation repeating within whatever clip is
        // current.
        val transientState = animateLottieCompositionAsState(
            composition = transientComposition,
            clipSpec = dynamicTimeClipSpec.value,
            iterations = Int.MAX_VALUE
        )
        // Stays true until the clip is switched, so the narrowing happens at most once.
        val initialLoad = remember { mutableStateOf(true) }
        LottieAnimation(
            composition = transientComposition,
            progress = { transientState.value },
            modifier = Modifier.fillMaxSize()
        )

        // Converts progress to a frame and back again. The result is null while the composition is
        // still loading, and a null value skips the check below.
        val curProgress = transientComposition?.getFrameForProgress(transientState.value)
            ?.let { frame -> transientComposition?.getProgressForFrame(frame) }

        // Once the first full pass reaches the clip point, keep looping only the tail segment
        if (initialLoad.value && curProgress != null && curProgress >= 0.66f) {
            Log.i("ComposeDebug", "ServerScan, curProgress = $curProgress, clipProgress = ${0.66f}")
            // SideEffect holds the state writes until the composition is applied, rather than
            // changing state in the middle of composing. For example, if the first pass reaches
            // 0.70, the clip becomes 0.66 to 1 and initialLoad becomes false, so later passes
            // cycle from 0.66 to 1.
            SideEffect {
                initialLoad.value = false
                dynamicTimeClipSpec.value = reverseClass
                Log.i("ComposeDebug", "ServerScan, clipSpec = ${dynamicTimeClipSpec.value}")
            }
        }

        // Declared after both animations so it draws on top of them: centered and pushed down by
        // 5dp.
        BigDeviceItem(
            Modifier
                .align(Alignment.Center)
                .padding(top = 5.dp),
            selfName,
            tip
        )
    }
}


/**
 * The hosting Context must be a BaseLinkingActivity, because the cast below throws for any other
 * context.
 */
@Composable
fun P2pLinkContent(stopService: () -> Unit, onBackPressed: () -> Unit) {
    val viewModel = viewModel<NewPhoneLinkViewModel>()
    val context: Context = LocalContext.current
    // The status message from linkChange is passed to CirclePhoneSelf as the name shown in the
    // center.
    val linkInfo: DeviceScreenState = (context as BaseLinkingActivity).linkChange
    LinkingAdjustLayout(
        titleArea = {
            BxActionBar(title = "", onBackPressed = onBackPressed)
        },
        posterArea = {
            CirclePhoneSelf(
                linkInfo.getStatusMessage(),
                Modifier
                    .align(Alignment.CenterHorizontally)
                    .weight(1f)
            )
            Spacer(
                modifier = Modifier
                    .height(40.dp)
            )
        }, controllerArea = {
            Column(
                modifier = Modifier.fillMaxSize()
            ) {

                Spacer(
                    modifier = Modifier.weight(1f)
                )
                Box(
                    modifier = Modifier.fillMaxWidth()
                ) {
                    // The lambda opens the connect page through the view model. The code tab calls
                    // stopService before notifying the router of the link-type change. The QR and
                    // manual tabs differ only in the flag they pass to switchToAp.
                    LinkBottomContent(
                        context,
                        stringResource(id = R.string.link_toast_install_old_phone),
                        {
                            viewModel.openConnectPage(context)
                        },
                        arrayOf(
                            TabBean(
                                name = context.getString(R.string.link_type_code),
                                icon = R.drawable.icon_code_link,
                                onClick = {
                                    stopService()
                                    RouterNavigator.notifyLinkTypeChange(context, true)
                                }
                            ),
                            TabBean(
                                name = context.getString(R.string.qr_link),
                                icon = R.drawable.icon_qrcode_link,
                                onClick = {
                                    viewModel.switchToAp()
                                }
                            ),
                            TabBean(
                                name = context.getString(R.string.manual_link),
                                icon = R.drawable.icon_manual_link,
                                onClick = {
                                    viewModel.switchToAp(true)
                                }
                            )
                        )
                    )
                }
            }
        },
        bottomHeight = getCardHeight()
    )
}

/**
 * viewModel() returns the instance scoped to the current ViewModelStoreOwner, which is the same
 * one P2pLinkContent gets when it shares that owner.
 */
@Composable
fun ServerLinkContent(stopService: () -> Unit, onBackPressed: () -> Unit) {
    val viewModel = viewModel<NewPhoneLinkViewModel>()
    // Any mode other than P2P or AP falls to the empty branch and draws nothing.
    when (LinkState.mode) {
        LinkMode.P2P -> {
            P2pLinkContent(stopService, onBackPressed)
        }

        LinkMode.AP -> {
            // isManualMode decides between the QR-code AP screen and the manual AP screen.
            if (!viewModel.isManualMode()) {
                ApQrcodeContent(onBackPressed)
            } else ApManualContent(onBackPressed)
        }

        else -> {}
    }
}
