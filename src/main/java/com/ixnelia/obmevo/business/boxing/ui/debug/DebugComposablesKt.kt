/*
 * Renders a debug menu in which each category becomes a collapsible section whose body lists one
 * button per item. DebugContent loops over the categories and hands each one to ExpandableItem,
 * passing the button list as that section's body. ExpandableItem owns the open or closed state and
 * the arrow animation, and composes the body only while expanded. A tap on any button passes its
 * item to the caller's onClick, which by default does nothing.
 */
package com.ixnelia.obmevo.business.boxing.ui.debug

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.ixnelia.obmevo.common.widget.base.BxSubTitle
import com.ixnelia.obmevo.common.widget.base.BxTextButton

@Composable
fun DebugContent(
    modifier: Modifier = Modifier,
    categoryList: List<DebugCategory>,
    onClick: (DebugItem) -> Unit = {}
) {
    Column(modifier = modifier) {
        // No key is given per category, so each section's remembered expanded state is tied to its
        // position in the list, not to the category itself.
        categoryList.forEach { category ->
            ExpandableItem(
                title = category.title,
                modifier = Modifier.padding(vertical = 5.dp)
            ) {
                LazyColumn {
                    items(category.items) { item ->
                        // Read the state so the button recomposes when it changes
                        item.state.value
                        BxTextButton(
                            modifier = Modifier.padding(vertical = 2.dp),
                            text = item.title
                        ) {
                            // The item itself goes to the callback, so the caller decides what a
                            // tap does and can read or change item.state.
                            onClick(item)
                        }
                    }
                }
            }
        }
    }
}



@Composable
fun ExpandableItem(
    title: String,
    modifier: Modifier = Modifier,
    endText: String = "",
    subItemStartPadding: Int = 8,
    subItem: @Composable () -> Unit
) {
    // Each section starts collapsed, and this flag is local to that one call, so sections open and
    // close independently of one another.
    var isExpanded by remember { mutableStateOf(false) }
    // The angle eases between 0 and 90 degrees, turning the right-pointing arrow to point down
    // when open.
    val currentRotation by animateFloatAsState(
        targetValue = if (isExpanded) 90f else 0f,
    )
    Column(modifier) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable {
                    isExpanded = !isExpanded
                },
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            BxSubTitle(text = title)
            Row(
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.CenterVertically
            ) {
                if(endText.isNotBlank()) {
                    // A label longer than 100 dp is cut to one line with an ellipsis, so it cannot
                    // push the arrow off the row.
                    Text(
                        text = endText,
                        modifier = Modifier
                            .padding(
                                end = 4.dp
                            )
                            .widthIn(min = 0.dp, max = 100.dp),
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                }
                Icon(
                    imageVector = Icons.Default.KeyboardArrowRight,
                    contentDescription = title,
                    modifier = Modifier.rotate(currentRotation)
                )
            }
        }
        AnimatedVisibility(visible = isExpanded) {
            // The Int padding becomes dp here, so the default of 8 indents the body by 8 dp.
            Column(modifier = Modifier.padding(start = subItemStartPadding.dp)) {
                subItem()
            }
        }
    }
}
