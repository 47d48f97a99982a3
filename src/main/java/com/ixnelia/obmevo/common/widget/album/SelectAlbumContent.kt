/*
 * Lays out the selection screen from the shared AlbumSelectionViewModel: an action bar with the
 * selected summary, size and select-all toggle, an optional privacy banner, then the album grid
 * inside a padded, rounded surface. Select-all taps and grid item events are sent back to the view
 * model rather than handled here.
 */
package com.ixnelia.obmevo.common.widget.album

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.ixnelia.obmevo.common.widget.base.BxActionBar
import com.ixnelia.obmevo.common.widget.theme.CommonLib

@Composable
fun SelectAlbumContent() {
    // Resolved from the composition's ViewModelStoreOwner rather than passed in, so one must be in
    // scope.
    val viewModel = viewModel<AlbumSelectionViewModel>()

    val context = LocalContext.current
    Column(
        modifier = Modifier.Companion,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // These values are recomputed whenever this content recomposes.
        BxActionBar(
            title = viewModel.getSelectedSummary(context),
            desc = viewModel.getSelectedSizeText(context),
            showAllSelect = true,
            isAllSelected = viewModel.isAllSelected(),
            onClickSelect = { viewModel.toggleSelectAll() },
        )
        val privacyTip = viewModel.getPrivacyTip()
        if (privacyTip != null) {
            BxHintBanner(title = privacyTip)
        }
        //内容区域再加一个圆角背景
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp)
                .background(
                    CommonLib.ColorSurfaceContainerLowest,
                    RoundedCornerShape(CommonLib.CornerSmall)
                ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Forwards each grid event's index and action unchanged to handleItemEvent.
            AlbumGrid(viewModel.items) { i, action -> viewModel.handleItemEvent(i, action) }
        }
    }
}
