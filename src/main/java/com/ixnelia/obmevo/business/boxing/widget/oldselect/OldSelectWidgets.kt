/*
 * Builds the screen where the user chooses which kind of old phone to link from. OldSelectContent
 * reads its state from an OldPhoneTypeViewModel. When the view model's showDialog flag is set, it
 * shows a QR-code install page. Otherwise it shows three OldSelectButton rows: the platform's own
 * brand, other Android phones and Apple. Each row's click passes the current Context to a
 * view-model call that starts a linking flow, so the composables only read and write view-model
 * flags and hold no state of their own.
 */
package com.ixnelia.obmevo.business.boxing.widget.oldselect

import android.content.Context
import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.ixnelia.obmevo.business.boxing.R
import com.ixnelia.obmevo.business.boxing.widget.layout.LinkingAdjustLayout
import com.ixnelia.obmevo.business.boxing.widget.link.newphone.InstallQrcodeContent
import com.ixnelia.obmevo.common.widget.base.BxActionBar
import com.ixnelia.obmevo.common.widget.base.dullClickable
import com.ixnelia.obmevo.common.widget.theme.BxTheme
import com.ixnelia.obmevo.common.widget.theme.CommonLib
import com.ixnelia.obmevo.common.widget.utils.PlatformBrand
import com.ixnelia.obmevo.common.widget.utils.PlatformUtil

/**
 * Draws one tappable row 120 dp tall. A fixed 110 dp slot centers the logo, which is scaled with
 * Fit inside imageWidth by imageHeight, so the text column starts at the same place whatever the
 * logo size. Because background has a default but the parameters after it do not, callers pass
 * imageWidth and imageHeight by name.
 */
@Composable
fun OldSelectButton(
    title: String,
    desc: String,
    @DrawableRes logo: Int,
    background: Color = CommonLib.ColorSurfaceContainerLowest,
    imageWidth: Dp,
    imageHeight: Dp,
    onClick: () -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(
                color = background,
                shape = RoundedCornerShape(CommonLib.CornerMedium)
            )
            .height(120.dp)
            .dullClickable { onClick() },
        verticalAlignment = Alignment.CenterVertically
    ) {
        Spacer(modifier = Modifier.width(8.dp))
        Box(
            modifier = Modifier
                .fillMaxHeight()
                .width(110.dp),
            contentAlignment = Alignment.Center
        ) {
            Image(
                painter = painterResource(logo),
                contentDescription = null,
                modifier = Modifier
                    .width(imageWidth)
                    .height(imageHeight),
                contentScale = ContentScale.Fit
            )
        }
        Column {
            Text(
                title,
                color = CommonLib.ColorOnSurface,
                fontSize = 20.sp,
                fontWeight = FontWeight.Medium,
            )
            Spacer(modifier = Modifier.height(4.dp))
            Text(
                desc,
                modifier = Modifier.padding(start = 2.dp),
                color = CommonLib.ColorOnSurfaceVariant,
                fontSize = 12.sp,
            )
        }
        // The weighted spacer takes up the rest of the row's width, which keeps the text column
        // packed against the logo slot.
        Spacer(modifier = Modifier.weight(1f))
    }
}

@Composable
fun OldSelectContent(onBackPressed: () -> Unit) {
    // viewModel() returns the instance held by the nearest ViewModelStoreOwner, so the flags
    // survive recomposition and are shared by every click handler below.
    val vm: OldPhoneTypeViewModel = viewModel()
    val ctx: Context = LocalContext.current
    // showDialog is read as a Compose state value, so changing it in the view model recomposes
    // this branch and swaps between the QR page and the selection list.
    if (vm.showDialog.value) {
        InstallQrcodeContent(
            isIos = vm.isIos.value, isNew = true, onBackPressed = onBackPressed
        ) {
            // Only this QR-page retry clears showLinkToast before calling startServerLink; the
            // brand button below calls the same method and leaves that flag unchanged.
            vm.showLinkToast = false
            vm.startServerLink(ctx)
        }
    } else {
        // The action bar has an empty title and its back action forwards onBackPressed. The
        // subtitle comes from OldSelectWidgetCache.content, there is no poster, and the bottom
        // area is given no height.
        LinkingAdjustLayout(titleArea = {
            BxActionBar(title = "") {
                onBackPressed()
            }
        }, subTitleArea = OldSelectWidgetCache.content, posterArea = {}, controllerArea = {
            Spacer(modifier = Modifier.height(61.dp))
            Column(modifier = Modifier
                .fillMaxWidth()
                .padding(start = 25.dp, end = 25.dp)) {
                // Both when expressions have no else branch, so they must list every PlatformBrand
                // value; adding a brand will not compile until both are updated. For example,
                // Polestar gets a 67 by 15 dp logo box, while Hongqi gets a square 46 by 46 dp
                // box.
                val width = when (PlatformUtil.brand) {
                    PlatformBrand.Meizu -> 48.dp
                    PlatformBrand.Polestar -> 67.dp
                    PlatformBrand.Hongqi -> 46.dp
                }
                val height = when (PlatformUtil.brand) {
                    PlatformBrand.Meizu -> 32.dp
                    PlatformBrand.Polestar -> 15.dp
                    PlatformBrand.Hongqi -> 46.dp
                }

                OldSelectButton(
                    title = stringResource(BxTheme.resources.name),
                    desc = stringResource(BxTheme.resources.desc),
                    logo = BxTheme.resources.logo,
                    imageWidth = width,
                    imageHeight = height,
                ) {
                    // isIos is forced to false before linking because the same flag is what
                    // OldSelectContent later passes to InstallQrcodeContent as isIos.
                    vm.isIos.value = false
                    vm.startServerLink(ctx)
                }
                Spacer(modifier = Modifier.height(14.dp))
                OldSelectButton(
                    title = stringResource(id = R.string.others_android),
                    desc = stringResource(id = R.string.others_android_desc),
                    logo = R.mipmap.icon_phone_type_other,
                    imageWidth = 38.dp,
                    imageHeight = 27.dp
                ) {
                    // Other Android phones use their own view-model flow rather than
                    // startServerLink, and this row's logo size is fixed instead of depending on
                    // the brand.
                    vm.startAndroidFlow(ctx)
                }
                Spacer(modifier = Modifier.height(14.dp))
                OldSelectButton(
                    title = stringResource(id = R.string.apple),
                    desc = "iPhone",
                    logo = R.mipmap.icon_phone_type_apple,
                    imageWidth = 37.dp,
                    imageHeight = 44.dp
                ) {
                    // The Apple row uses a literal "iPhone" description rather than a string
                    // resource, so that text is not localized.
                    vm.startIosFlow(ctx)
                }
            }
        }, bottomHeight = 0.dp)
    }
}
