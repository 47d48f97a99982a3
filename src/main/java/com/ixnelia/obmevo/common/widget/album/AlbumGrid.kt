/*
 * Shows a four-column grid of album items. Each cell is a cropped thumbnail with a check icon in
 * its top-right corner, and video items also get a duration label that is loaded in the
 * background. AlbumGrid keeps one remembered ItemActionHolder and puts the newest callback into it
 * on each recomposition. Every cell reads that holder when tapped. Cells only report taps, so the
 * caller must pass an updated srcList before a check icon changes. BxHintBanner is a separate
 * centered hint line.
 */
package com.ixnelia.obmevo.common.widget.album

import android.util.Log
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.Dimension
import com.ixnelia.obmevo.common.widget.base.checkIconRes
import com.ixnelia.obmevo.common.widget.base.dullClickable
import com.ixnelia.obmevo.common.widget.base.loadImageBitmap
import com.ixnelia.obmevo.common.widget.theme.CommonLib
import com.ixnelia.obmevo.common.widget.thumbnail.rememberThumbnailPainter

/**
 * Top-to-bottom gradient from transparent to translucent black, applied as the thumbnail's
 * background.
 */
val overlayGradient = Brush.verticalGradient(
    colors = listOf(
        Color.Transparent,
        Color(0x3D000000)
    )
)

@Composable
internal fun AlbumGrid(
    srcList: List<AlbumItem>,
    onItemClick: OnItemClick = { _, _ ->}) {

    val holder = remember { ItemActionHolder() }
    // Set on every recomposition so the remembered holder always carries the caller's latest
    // callback without rebuilding the cells.
    holder.onItemAction = onItemClick

    val density = LocalDensity.current
    val screenWidth = LocalContext.current.resources.displayMetrics.widthPixels
    // A quarter of the display width in pixels, converted to dp. For example, 1080 px at density
    // 2.75 gives 270 px, about 98.2 dp.
    val itemSize = with(density){ (screenWidth / 4).toDp()}
    Log.i("compose", " itemSize = $itemSize")

    val gridPadding = 20.dp
    val itemSpacing = 0.5.dp

    LazyVerticalGrid(
        columns = GridCells.Fixed(4),
        modifier = Modifier
            .fillMaxSize()
            .padding(gridPadding),
        contentPadding = PaddingValues(itemSpacing)
    ) {
        // Keys are each item's hashCode, so they must be distinct within the list. Each cell is
        // drawn 18 dp smaller than the quarter width, so 98.2 dp becomes 80.2 dp.
        items(
            count = srcList.size,
            key = { srcList[it].hashCode()},
        ) { position ->
            AlbumGridItem(itemSize - 18.dp, srcList[position], position, holder)
        }
    }
}

@Composable
fun AlbumGridItem(itemSize: Dp, src: AlbumItem, position: Int, holder: ItemActionHolder) {
    // Wrapped in updated state so the click lambda reads the position and item current at tap
    // time, not the values captured when it was built.
    val positionState = rememberUpdatedState(position)
    val item = rememberUpdatedState(src)

    val context = LocalContext.current

    ConstraintLayout(
        modifier = Modifier.size(itemSize)
            .padding(0.5.dp)
            .dullClickable {
                    // Sends the negation of the current selection, so tapping an unselected item
                    // reports true. Nothing happens if no callback is set.
                    holder.onItemAction?.invoke(
                        positionState.value,
                        CheckResult(!item.value.isSelected)
                    )
                }
    ) {
        // 封面缩略图，叠加渐变遮罩
        Image(
            painter = rememberThumbnailPainter(src.payload),
            contentDescription = null,
            modifier = Modifier
                .fillMaxSize()
                .background(overlayGradient),
            contentScale = ContentScale.Crop
        )

        // Adds a label only for VIDEO items. It needs the ConstraintLayout scope because it
        // creates its own reference.
        VideoDurationText(src)

        // 创建引用
        val checkSign = createRef()

        // 右侧勾选框
        Image(
            bitmap = loadImageBitmap(context, checkIconRes(src.isSelected)),
            contentDescription = null,
            modifier = Modifier
                .constrainAs(checkSign) {
                    top.linkTo(parent.top, margin = 5.dp)
                    end.linkTo(parent.end, margin = 5.dp)
                    // The icon is fixed at 24 by 24 dp, inset 5 dp from the top and end edges.
                    width = Dimension.value(24.dp)
                    height = Dimension.value(24.dp)
                },
            contentScale = ContentScale.Crop
        )
    }
}

@Composable
fun BxHintBanner(title: String) {
    Box(
        modifier = Modifier.fillMaxWidth()
            .padding(top = 20.dp, bottom = 10.dp),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = title,
            color = CommonLib.ColorOnSurface,
            fontSize = 12.sp,
            textAlign = TextAlign.Center
        )
    }
}

@Composable
fun ConstraintLayoutScope.VideoDurationText(src: AlbumItem){
    if (src.itemType== AlbumItemType.VIDEO) {
        val item = rememberUpdatedState(src)
        // Stays empty until the async load completes, and is remembered for as long as this cell
        // remains in composition.
        var duration by remember { mutableStateOf("") }

        val durationRef = createRef()
        Text(
            text = duration,
            modifier = Modifier
                .constrainAs(durationRef) {
                    end.linkTo(parent.end)
                    bottom.linkTo(parent.bottom)
                }
                .padding(end = 4.dp, bottom = 2.dp),
            color = Color.White,
            fontSize = 10.sp
        )

        // Launched once, keyed on Unit, and only while the text is blank. The path is read at
        // launch time, and a null path leaves the label empty.
        if (duration.isBlank()) {
            LaunchedEffect(Unit) {
                val path = item.value.path ?: return@LaunchedEffect
                duration = VideoMetadataUtils.formatDurationAsync(path)
            }
        }
    }
}
