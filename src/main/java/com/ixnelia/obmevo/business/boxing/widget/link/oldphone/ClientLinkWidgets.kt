/*
 * Client-side linking screen built in Compose. ClientLinkContent gets an OldPhoneLinkViewModel and
 * hands it, with the screen state and callbacks, to ClientLinkMergeContent. That composable draws
 * a looping Lottie poster with a centred device item whose bounds are reported back to the
 * DeviceScreenState, then shows either linking content or the device list depending on
 * viewModel.isLinked(). DevicesList hosts a horizontal RecyclerView through AndroidView and pushes
 * the provided devices into its adapter on each update, while ScanningLinkNotice draws the bottom
 * retry-or-scan prompt.
 */
package com.ixnelia.obmevo.business.boxing.widget.link.oldphone

import android.annotation.SuppressLint
import android.util.Log
import android.view.ViewGroup
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.text.ClickableText
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.fileselect.DeviceScreenState
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieClipSpec
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.LottieConstants
import com.airbnb.lottie.compose.animateLottieCompositionAsState
import com.airbnb.lottie.compose.rememberLottieComposition
import com.ixnelia.obmevo.business.boxing.R
import com.ixnelia.obmevo.business.boxing.widget.layout.LinkingAdjustLayout
import com.ixnelia.obmevo.business.boxing.widget.link.oldphone.devicelist.DeviceItemDecoration
import com.ixnelia.obmevo.business.boxing.widget.link.oldphone.devicelist.DeviceListAdapter
import com.ixnelia.obmevo.business.boxing.widget.link.oldphone.devicelist.DeviceRecyclerView
import com.ixnelia.obmevo.common.widget.devicelayout.BigDeviceItem
import com.ixnelia.obmevo.common.widget.theme.BxTheme
import com.ixnelia.obmevo.common.widget.theme.*
import com.ixnelia.obmevo.common.widget.theme.CommonLib
import device.DeviceInfo
import animation.DeviceListItemAnimator

/**
 * Entry point; viewModel() returns the instance scoped to the nearest ViewModelStoreOwner, so
 * recompositions reuse the same view model.
 */
@Composable
fun ClientLinkContent(
    linkChange: DeviceScreenState,
    onBackPressed: () -> Unit,
    onScanningClick: () -> Unit,
    onHandClick: () -> Unit,
    onDeviceSelect: (DeviceInfo) -> Unit
) {
    val viewModel: OldPhoneLinkViewModel = viewModel()
    ClientLinkMergeContent(
        viewModel, linkChange,
        onBackPressed, onScanningClick, onHandClick, onDeviceSelect,
    )
}

@Composable
private fun ClientLinkMergeContent(
    viewModel: OldPhoneLinkViewModel,
    linkChange: DeviceScreenState,
    onBackPressed: () -> Unit,
    onScanningClick: () -> Unit,
    onHandClick: () -> Unit,
    onDeviceSelect: (DeviceInfo) -> Unit,
) {
    // The same card height sizes the poster layout's bottom area and is passed as a raw value to
    // whichever bottom content is shown.
    val cardHeight = getCardHeight()
    Box(
        modifier = Modifier.fillMaxSize(),
    ) {
        LinkingAdjustLayout(
            bottomHeight = cardHeight,
            posterArea = {
                Box(
                    modifier = Modifier.fillMaxSize(),
                ) {
                    val composition = rememberLottieComposition(
                        LottieCompositionSpec.RawRes(BxTheme.resources.triggerViewAnimResId)
                    )

                    // The first play runs the whole animation; after that only the part from 66%
                    // to the end repeats, so the intro is not replayed on each loop.
                    val fullClipSpec = LottieClipSpec.Progress(0f, 1f)
                    val secondClipSpec = LottieClipSpec.Progress(0.66f, 1f)
                    // Kept in remembered state so a change of clip range survives recomposition
                    // and is picked up by animateLottieCompositionAsState.
                    var clipSpec by remember {
                        mutableStateOf(fullClipSpec)
                    }
                    var initialLoad by remember {
                        mutableStateOf(true)
                    }

                    // progress is read during composition below, so this box recomposes as the
                    // animation advances, which is what lets the clip-point check run.
                    val progress by animateLottieCompositionAsState(
                        composition = composition.value,
                        clipSpec = clipSpec,
                        iterations = LottieConstants.IterateForever,
                    )

                    LottieAnimation(
                        composition = composition.value,
                        progress = { progress },
                        modifier = Modifier.fillMaxSize(),
                    )

                    // Both values stay null until the composition has loaded, which skips the
                    // switch below.
                    val curFrame = composition.value?.getFrameForProgress(progress)
                    val curProgress = curFrame?.let { composition.value?.getProgressForFrame(it.toFloat()) }
                    // Once the full animation has played past the clip point, loop only its tail
                    if (initialLoad && curProgress != null && curProgress.toFloat() >= 0.66f) {
                        Log.i("ComposeDebug", "ClientScan, curProgress = $curProgress, clipProgress = ${0.66f}")
                        // The state writes run in SideEffect, after composition succeeds, instead
                        // of during composition itself; clearing initialLoad makes the switch
                        // happen once.
                        SideEffect {
                            initialLoad = false
                            clipSpec = secondClipSpec
                            Log.i("ComposeDebug", "ClientScan, clipSpec = $clipSpec")
                        }
                    }
                    val statusDesc = linkChange.getStatusMessage()
                    // Reports the item's root-relative bounds to linkChange each time its layout
                    // position is delivered, and shows the state's current status message.
                    BigDeviceItem(
                        modifier = Modifier.align(Alignment.Center),
                        name = stringResource(R.string.my_old),
                        desc = statusDesc,
                        onGlobalCallback = { coordinates ->
                            linkChange.updatePosterInfo(coordinates.boundsInRoot())
                        },
                    )
                }
            },
        )
        // Chooses the bottom content from the view model's link state; both branches receive the
        // card height so they fit the space left under the poster.
        if (viewModel.isLinked()) {
            ClientLinkingContent(linkChange, cardHeight.value)
        } else {
            ClientListContent(
                cardHeight.value,
                viewModel, linkChange,
                onBackPressed, onScanningClick, onHandClick, onDeviceSelect,
            )
        }
    }
}

/**
 * Every remember here has no keys, so the sizes, decoration, adapter and layout manager are
 * computed once and are not redone if screenWidth changes while this call stays in composition.
 */
@SuppressLint("RememberReturnType")
@Composable
fun DevicesList(
    viewModel: OldPhoneLinkViewModel,
    modifier: Modifier,
    devicesProvider: () -> List<DeviceInfo>,
    onDeviceSelect: (DeviceInfo) -> Unit,
) {
    val context = LocalContext.current
    val screenWidth = context.resources.displayMetrics.widthPixels
    // Even item diameter so that four items with spacing on both sides fit the screen width
    val itemWidth = remember {
        val itemCount = 4
        val itemSpace = 0.12
        // screenWidth / itemCount is integer division before the double divide; for 1080 px:
        // 1080/4 = 270, 270/1.24 ≈ 217.7, toInt 217, then (217+1)/2*2 = 218.
        val width = screenWidth / itemCount / (1 + 2 * itemSpace)
        ((width.toInt() + 1) / 2) * 2
    }

    // With a 218 px item the space is (218*0.12).toInt() = 26, and the leading padding below is
    // 1080 - (26*7 + 218*3.5) = 1080 - 945 = 135.
    val spaceWidth = remember { (itemWidth * 0.12).toInt() }
    // Leading padding that leaves three and a half items visible
    val paddingWidth = remember { (screenWidth - (spaceWidth * 7 + itemWidth * 3.5)).toInt() }
    Log.i(
        "ComposeDebug", "DevicesList, diameter = $itemWidth, " +
                "itemPadding = $spaceWidth, listPadding = $paddingWidth"
    )

    val itemDecoration = remember { DeviceItemDecoration(spaceWidth) }
    // One adapter instance is shared by the view factory and the update block, so updates reach
    // the adapter already attached to the list.
    val adapter = remember {
        DeviceListAdapter(
            context,
            itemWidth,
            viewModel,
        ).apply {
            onItemClick = { onDeviceSelect(it) }
        }
    }
    // Remembered so the update block can ask the same manager for the first visible position.
    val layoutManager = remember { LinearLayoutManager(context, RecyclerView.HORIZONTAL, false) }
    AndroidView(
        factory = {
            DeviceRecyclerView(it, viewModel.isConnected).apply {
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                )
                this.layoutManager = layoutManager
                this.adapter = adapter
                this.removeItemDecoration(itemDecoration)
                this.addItemDecoration(itemDecoration)
                this.itemAnimator = DeviceListItemAnimator(this)
                // Only the left side is padded; with clipToPadding off, items scroll through the
                // padded area instead of being cut at its edge.
                setPadding(paddingWidth, 0, 0, 0)
                clipToPadding = false
                // Lets children draw outside their own bounds, e.g. while the item animator moves
                // them.
                clipChildren = false
            }
        },
        modifier = modifier,
        update = {
            val devices = devicesProvider()
            adapter.updateDevices(
                devices,
                layoutManager.findFirstVisibleItemPosition(),
            )
        }
    )
}

/**
 * Extension on ColumnScope so the weighted spacer can push the prompt row to the bottom of the
 * parent column.
 */
@Composable
fun ColumnScope.ScanningLinkNotice(
    onScanningClick: () -> Unit
) {
    // Keeps the click handler pointing at the latest onScanningClick without recreating the
    // ClickableText.
    val onScanningClickState = rememberUpdatedState(onScanningClick)
    val retryDesc = buildAnnotatedString {
        withStyle(
            SpanStyle(
                color = Color(0x80000000),
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold,
            )
        ) {
            append(stringResource(R.string.disconnect_retry))
        }
    }
    val linkDesc = buildAnnotatedString {
        withStyle(
            SpanStyle(
                color = CommonLib.ColorPrimary,
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold,
            )
        ) {
            // The annotation tag is not queried; onClick ignores the character offset, so a tap
            // anywhere on the link text triggers the scan.
            pushStringAnnotation(tag = "scanning", annotation = "")
            append(stringResource(R.string.scan_link))
            pop()
        }
    }
    Spacer(modifier = Modifier.weight(1f))
    Row {
        Text(
            text = retryDesc,
        )
        ClickableText(
            text = linkDesc,
            onClick = { onScanningClickState.value() },
        )
    }
    // Fixed gap kept between the prompt row and the bottom of the column.
    Spacer(modifier = Modifier.height(64.dp))
}
