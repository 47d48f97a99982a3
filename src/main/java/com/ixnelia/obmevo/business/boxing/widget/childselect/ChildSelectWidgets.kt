/*
 * Compose UI for a screen that lists GroupSendBean entries with checkboxes. ChildSelectContent
 * stacks ChildSelectTitle above a LazyColumn, and each bean adds a ChildSelectItem row plus a
 * ChildCompanionSelectItem row when its clone flag is on. Title and list each call viewModel(), so
 * they share one ChildSelectViewModel from the same owner. With name sort enabled, a letter index
 * overlays the list's right edge and reports its window bounds to the hosting ChildSelectActivity,
 * otherwise null is reported. Checkbox clicks write straight back to the bean through setSelected
 * or setCloneSelected.
 */
package com.ixnelia.obmevo.business.boxing.widget.childselect

import android.annotation.SuppressLint
import android.text.TextUtils
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.toAndroidRect
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.fileselect.GroupSendBean
import com.ixnelia.obmevo.common.widget.base.BxActionBar
import com.ixnelia.obmevo.common.widget.base.BxCheckBox
import com.ixnelia.obmevo.common.widget.base.letterscroll.BxLetterIndexTable
import com.ixnelia.obmevo.common.widget.base.menu.follow.BxFollowMenu
import com.ixnelia.obmevo.common.widget.theme.CommonLib
import com.ixnelia.obmevo.common.widget.thumbnail.rememberThumbnailPainter

/**
 * Second row for the same bean, bound to its clone selection rather than its main selection, and
 * indented 20dp against the main row's 16dp.
 */
@SuppressLint("UnrememberedMutableState")
@Composable
fun ChildCompanionSelectItem(
    groupBean: GroupSendBean,
    hasIndex: Boolean,
){
    // Lets the checkbox lambda act on the bean from the latest recomposition instead of the one
    // captured when the lambda was first created.
    val currentItem by rememberUpdatedState(groupBean)
    Box(modifier = Modifier.height(78.dp).fillMaxSize()) {
        Row(
            modifier = Modifier.fillMaxSize().padding(start = 20.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Picks the thumbnail size from the file type, so types outside the square set get a
            // 31x37dp frame instead of 46x46dp.
            val fileType = groupBean.fileBean.type
            // File types 30, 40 and 42 get a square thumbnail
            val imageModifier = if (fileType != 30 && fileType != 40 && fileType != 42) {
                Modifier.width(31.dp).height(37.dp)
            } else {
                Modifier.width(46.dp).height(46.dp)
            }
            Image(
                rememberThumbnailPainter(groupBean.toAlbumItem()),
                null, modifier = imageModifier,
                contentScale = ContentScale.Crop
            )
            Spacer(modifier = Modifier.fillMaxHeight().width(16.dp))
            // A null file name shows as an empty title, and the second line uses the size
            // description instead of getDescription.
            ExContentText(
                groupBean.fileBean.name ?: "",
                groupBean.sizeDescription
            )
            // Weighted spacer takes the leftover width, which pushes the checkbox to the row's
            // end.
            Spacer(modifier = Modifier.weight(1F))
            BxCheckBox(
                checked = groupBean.isCloneSelected,
                align = Alignment.Center
            ) {
                currentItem.setCloneSelected(it, true)
            }
            // hasIndex matches the condition that draws the letter index over the list, so the
            // wider 15dp gap keeps the checkbox clear of that column.
            Spacer(
                modifier = Modifier
                    .width(if (hasIndex) 15.dp else 5.dp)
            )
        }
    }
}

@Composable
fun ChildSelectContent(

) {
    // viewModel() without a key returns the instance held by the nearest ViewModelStoreOwner, the
    // same one ChildSelectTitle gets.
    val viewModel: ChildSelectViewModel = viewModel()
    // Casting the context assumes this content is hosted directly by ChildSelectActivity, and any
    // other host throws ClassCastException.
    val activity = LocalContext.current as ChildSelectActivity
    Column(
        Modifier
            .fillMaxSize()
    ) {
        ChildSelectTitle()
        val lazyListState = rememberLazyListState()
        // The remembered state survives recomposition and is handed to the view model on every
        // pass, so the view model holds the state this list is bound to.
        viewModel.setLazyListState(lazyListState)
        // The else branch chains padding and the rounded background, so a reached limit gives a
        // bare full-size list and otherwise the list is inset 16/20dp on a rounded card.
        val listModifier = if (viewModel.isSelectionLimitReached()) Modifier.fillMaxSize() else Modifier
            .fillMaxWidth()
            .padding(start = 16.dp, top = 20.dp, end = 16.dp, bottom = 20.dp)
            .background(CommonLib.ColorSurfaceContainerLowest, RoundedCornerShape(CommonLib.CornerSmall))
        Box(modifier = Modifier.fillMaxSize()) {
            LazyColumn(
                listModifier,
                lazyListState
            ) {
                val groupList = viewModel.getGroups()
                // One list item may emit two rows, so a bean with cloning enabled takes twice the
                // height inside a single lazy item.
                itemsIndexed(groupList) { _, groupBean ->
                    ChildSelectItem(
                        groupBean,
                        viewModel.isNameSortEnabled()
                    )
                    if (groupBean.isCloneEnabled) {
                        ChildCompanionSelectItem(
                            groupBean,
                            viewModel.isNameSortEnabled()
                        )
                    }
                }
            }
            // The Row fills the Box over the list, and the weighted spacer pushes the index table
            // to the right edge, 4dp in.
            if (viewModel.isNameSortEnabled()) {
                Row(
                    modifier = Modifier.fillMaxSize(),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Spacer(modifier = Modifier.weight(1F))
                    BxLetterIndexTable(
                        modifier = Modifier.onGloballyPositioned {
                            // Fires whenever the table is laid out or moved, reporting its bounds
                            // in window coordinates.
                            activity.onContentRectChanged(it.boundsInWindow().toAndroidRect())
                        },
                        callback = {
                            viewModel.scrollToLetter(it)
                        }
                    )
                    Spacer(modifier = Modifier.width(4.dp))
                }
            }else{
                // Runs as a side effect during composition, so the null report repeats on every
                // recomposition while name sort is off.
                activity.onContentRectChanged(null)
            }
        }
    }
}

/**
 * Main row for a bean: fixed 46dp square thumbnail from toAlbumItemDefault, getDescription as
 * subtitle, checkbox bound to isSelected.
 */
@SuppressLint("UnrememberedMutableState")
@Composable
fun ChildSelectItem(
    groupBean: GroupSendBean,
    hasIndex: Boolean,
) {
    val currentItem by rememberUpdatedState(groupBean)
    Box(modifier = Modifier.height(78.dp).fillMaxSize()) {
        Row(
            modifier = Modifier.fillMaxSize().padding(start = 16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Image(
                rememberThumbnailPainter(groupBean.toAlbumItemDefault()),
                null, modifier = Modifier.width(46.dp).height(46.dp),
                contentScale = ContentScale.Crop
            )
            Spacer(modifier = Modifier.fillMaxHeight().width(16.dp))
            ExContentText(
                groupBean.fileBean.name ?: "",
                groupBean.getDescription()
            )
            Spacer(modifier = Modifier.weight(1F))
            BxCheckBox(
                checked = groupBean.isSelected,
                align = Alignment.Center
            ) {
                // Passes the checkbox's new checked value to the current bean.
                currentItem.setSelected(it)
            }
            Spacer(
                modifier = Modifier
                    .width(if (hasIndex) 15.dp else 5.dp)
            )
        }
    }
}


@Composable
fun ChildSelectTitle(
) {
    val viewModel: ChildSelectViewModel = viewModel()
    // Summary text and total size are read on each recomposition of the title.
    val title = viewModel.buildSelectionSummary()
    val size = viewModel.getSelectedTotalSize()
    Column(
        Modifier
            .fillMaxWidth()
    ) {
        // The action bar's all-select state and toggle both go through the view model.
        BxActionBar(
            title = title,
            desc = size,
            showAllSelect = true,
            isAllSelected = viewModel.isAllSelected(),
            onClickSelect = { viewModel.toggleAllSelected() }
        )
        Column(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp)
        ) {
            // The sort menu and its 18dp/8dp spacing appear only while isSelectionFull is true,
            // and the selected index is reported back through onSortSelected.
            if (viewModel.isSelectionFull()) {
                Spacer(
                    modifier = Modifier.height(18.dp)
                )
                BxFollowMenu(
                    viewModel.getSortNames(),
                    viewModel.getCurrentSortIndex()
                ) {
                    viewModel.onSortSelected(it)
                }
                Spacer(
                    Modifier
                        .height(8.dp)
                )
            }
        }
    }
}

/**
 * Title capped at half the available width on one ellipsized line, with an optional smaller
 * subtitle below.
 */
@Composable
fun ExContentText(
    title: String,
    content: String?,
) {
    Column {
        Text(
            text = title,
            modifier = Modifier.fillMaxWidth(0.5f),
            color = CommonLib.ColorOnSurface,
            fontSize = 16.sp,
            fontWeight = FontWeight.Medium,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
        // TextUtils.isEmpty is true for both null and "", so the !! below is only reached with a
        // non-null value and the subtitle is dropped entirely otherwise.
        if (!TextUtils.isEmpty(content)) {
            Text(
                text = content!!,
                color = CommonLib.ColorOnSurfaceVariant,
                fontSize = 12.sp,
            )
        }
    }
}
